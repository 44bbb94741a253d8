// Permanent stat boosts of each hero, one row a hero id.
public class StatTable
{
    static short[][] values;
}
