package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.enums.Orientation;
import au.com.zaldanor.radps.model.vo.CardTemplateDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A card template of a layout in one version: how the card of an element looks on the browse
 * page. Its settings are kept as the delivery service gives them; the distilled forms (the image
 * size for a card matrix and orientation) are read from them under "distilled" -> matrix name ->
 * "landscape"|"portrait" -> "image" -> "width", "height". A template listed without its settings is
 * a shell and is refreshed on its own.
 */
@DatabaseTable(tableName = "cardTemplate")
public class CardTemplate extends Entity<CardTemplateDescriptor>
{
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "templateIndex")
    int _index;

    @DatabaseField(columnName = "data", dataType = DataType.SERIALIZABLE)
    HashMap<String, Object> _data;

    public CardTemplate()
    {
    }

    public static Dao<CardTemplate, String> getDao() throws SQLException
    {
        return ModelDao.getDao(CardTemplate.class);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.CARD_TEMPLATE;
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream in) throws IOException, EntityDeliveryServiceParserException
    {
        return _entityParser.parseCardTemplate(in);
    }

    @Override
    protected void applyDescriptor(EntityDescriptor desc)
    {
        super.applyDescriptor(desc);

        if (desc instanceof CardTemplateDescriptor)
        {
            CardTemplateDescriptor ctd = (CardTemplateDescriptor) desc;
            if (ctd.entityName != null)
                _index = ctd.index;
            if (ctd.data != null)
                _data = new HashMap<String, Object>(ctd.data);
        }
    }

    @Override
    protected boolean isShellDescriptor(EntityDescriptor desc)
    {
        return !(desc instanceof CardTemplateDescriptor) || ((CardTemplateDescriptor) desc).data == null;
    }

    /**
     * Position of the template in its layout.
     */
    public int getIndex()
    {
        return _index;
    }

    @Override
    public synchronized boolean isShell()
    {
        return _data == null;
    }

    public boolean hasDistilled(CardMatrix matrix, Orientation orientation)
    {
        return getDistilled(matrix, orientation) != null;
    }

    /**
     * The template for the matrix and orientation, or null when its settings have none.
     */
    public synchronized DistilledCardTemplate getDistilled(CardMatrix matrix, Orientation orientation)
    {
        Map<?, ?> image = getMap(getMap(getMap(getMap(_data, "distilled"), matrix.getName()), orientation.name().toLowerCase(Locale.US)), "image");
        if (image == null || !(image.get("width") instanceof Number) || !(image.get("height") instanceof Number))
            return null;

        return new DistilledCardTemplate(new Dimension(((Number) image.get("width")).intValue(), ((Number) image.get("height")).intValue()));
    }

    private static Map<?, ?> getMap(Map<?, ?> map, String key)
    {
        if (map == null)
            return null;
        Object value = map.get(key);
        return value instanceof Map ? (Map<?, ?>) value : null;
    }
}
