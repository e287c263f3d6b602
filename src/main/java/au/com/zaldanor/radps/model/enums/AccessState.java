package au.com.zaldanor.radps.model.enums;

/**
 * Who may read a content element: anyone (FREE), anyone up to the metering limit (METERED), or
 * only an entitled reader (PROTECTED).
 */
public enum AccessState
{
    FREE,
    METERED,
    PROTECTED;

    /**
     * Parses the delivery service value ("free", "metered", "protected", any case). Null or an
     * unknown value is FREE.
     */
    public static AccessState parse(String value)
    {
        if (value != null)
        {
            for (AccessState state : values())
            {
                if (state.name().equalsIgnoreCase(value))
                    return state;
            }
        }
        return FREE;
    }
}
