package au.com.zaldanor.radps.model.enums;

/**
 * The kinds of delivery service entity. Each has the name the delivery service uses for it in
 * the "entityType" field.
 */
public enum EntityType
{
    PUBLICATION("publication"),
    COLLECTION("collection"),
    ARTICLE("article"),
    LAYOUT("layout"),
    CARD_TEMPLATE("cardTemplate"),
    BANNER("banner");

    private final String _name;

    EntityType(String name)
    {
        _name = name;
    }

    /**
     * The delivery service's name of this type, e.g. "cardTemplate".
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Accepts the delivery service names, the enum names and "view" (the collection target of a
     * LoadAt), ignoring case. Returns null for null or an unknown name.
     */
    public static EntityType parse(String name)
    {
        if (name == null)
            return null;

        if ("view".equalsIgnoreCase(name))
            return COLLECTION;

        for (EntityType type : values())
        {
            if (type._name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name))
                return type;
        }

        return null;
    }
}
