/*
 * Stores one row linking a layout to a card template at a position, and loads that template on
 * demand. The three-argument constructor keeps the given template, so getCardTemplate needs no
 * query. Rows the DAO reads fill only the id columns, so their first getCardTemplate queries the
 * template under CardTemplate's lock and caches it.
 */
package au.com.zaldanor.radps.model.joins;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.ModelDao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Links a layout version to one of its card templates, at the template's index in the layout.
 */
@DatabaseTable(tableName = "layoutCardTemplate")
public class LayoutCardTemplate
{
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "id", generatedId = true)
    Integer _id;

    @DatabaseField(columnName = "layoutId", index = true)
    String _layoutId;

    @DatabaseField(columnName = "cardTemplateId")
    String _cardTemplateId;

    @DatabaseField(columnName = "templateIndex")
    int _index;

    /**
     * Not a database column, so it stays null on rows read from the table until getCardTemplate
     * loads it.
     */
    private CardTemplate _cardTemplate = null;

    public LayoutCardTemplate()
    {
    }

    public LayoutCardTemplate(Layout layout, CardTemplate cardTemplate, int index)
    {
        _layoutId = layout.getId();
        _cardTemplate = cardTemplate;
        _cardTemplateId = cardTemplate.getId();
        _index = index;
    }

    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException
    {
        return ModelDao.getDao(LayoutCardTemplate.class);
    }

    public int getIndex()
    {
        return _index;
    }

    public synchronized CardTemplate getCardTemplate()
    {
        // A failed query leaves the field null, so the method returns null and the next call
        // queries again.
        if (_cardTemplate == null)
        {
            synchronized (CardTemplate.DATABASE_LOCK)
            {
                try
                {
                    _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplateId);
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CardTemplate %s", _cardTemplateId);
                }
            }
        }
        return _cardTemplate;
    }
}
