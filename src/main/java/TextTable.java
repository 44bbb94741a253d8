// Quest texts: the detail text of each quest and the tutorial pages; an instance is one quest.
public class TextTable
{
    static String[] questTexts;
    static String[] pageTexts;
    String title;
}
