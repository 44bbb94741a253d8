// A crafting recipe: ingredient pairs of id and count (id 99 is money), an extra item and the result.
public class Recipe
{
    String name;
    byte[] ingredients;
    byte extraItem;
    int extraCount;
    byte result;
}
