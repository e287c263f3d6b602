package au.com.zaldanor.radps.model;

/**
 * The grid a browse page is laid out in, named by the device class it is made for ("phone" or
 * "tablet"). Card templates keep their distilled forms per matrix.
 */
public class CardMatrix
{
    public static final String PHONE = "phone";
    public static final String TABLET = "tablet";

    private final String _name;

    public CardMatrix(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }
}
