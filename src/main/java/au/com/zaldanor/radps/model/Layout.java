/*
 * Keeps a layout row with its background flag, plus a list of LayoutCardTemplate join rows that is
 * held in memory and sorted by index. applyDescriptor builds a new list from the descriptor and
 * marks it changed. When no list is held, getCardTemplates loads one from the database. persist
 * writes the layout row and rewrites the join rows only when the list changed. The object's own
 * monitor guards the list and its flag, and LayoutCardTemplate.DATABASE_LOCK serializes work on
 * the join table, taken inside this monitor in getCardTemplates.
 */
package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.joins.LayoutCardTemplate;
import au.com.zaldanor.radps.model.vo.CardTemplateDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.LayoutDescriptor;
import au.com.zaldanor.radps.model.vo.LinkDescriptor;
import au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The layout of a collection's browse page in one version: whether it shows the collection's
 * background image, and its card templates in order (LayoutCardTemplate rows, rewritten when the
 * layout is stored after its templates changed).
 */
@DatabaseTable(tableName = "layout")
public class Layout extends Entity<LayoutDescriptor>
{
    /**
     * One lock shared by every Layout instance, handed out through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "useBackgroundImage")
    boolean _useBackgroundImage;

    /**
     * Null means not loaded yet: getCardTemplates fills it from the database, and applyDescriptor
     * replaces it outright.
     */
    private List<LayoutCardTemplate> _cardTemplates = null;
    /**
     * Set only by applyDescriptor and cleared by persist when it takes its snapshot.
     */
    private boolean _cardTemplatesChanged = false;

    public Layout()
    {
    }

    public static Dao<Layout, String> getDao() throws SQLException
    {
        return ModelDao.getDao(Layout.class);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.LAYOUT;
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream in) throws IOException, EntityDeliveryServiceParserException
    {
        return _entityParser.parseLayout(in);
    }

    @Override
    protected EntityRefreshOperation createRefreshOperation()
    {
        return _operationFactory.createLayoutRefreshOperation(this);
    }

    /**
     * Besides the shared fields, takes the background flag and, when the "cardTemplates" link
     * lists templates, links this layout to them (getting or creating each template).
     */
    @Override
    protected void applyDescriptor(EntityDescriptor desc)
    {
        super.applyDescriptor(desc);

        if (desc instanceof LayoutDescriptor)
        {
            LayoutDescriptor ld = (LayoutDescriptor) desc;
            // The background flag is taken only when entityName is present; otherwise the previous
            // value stays.
            if (ld.entityName != null)
                _useBackgroundImage = ld.useBackgroundImage;

            LinkDescriptor link = ld.links != null ? ld.links.get("cardTemplates") : null;
            // The list sits in the link's otherData under the same key; when it is absent or not a
            // List, the templates and the changed flag are left as they were.
            Object listed = link != null ? link.otherData.get("cardTemplates") : null;
            if (listed instanceof List)
            {
                List<LayoutCardTemplate> cardTemplates = new ArrayList<LayoutCardTemplate>();
                for (Object item : (List<?>) listed)
                {
                    // Each item must be a CardTemplateDescriptor, or the cast throws
                    // ClassCastException.
                    CardTemplateDescriptor ctd = (CardTemplateDescriptor) item;
                    CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                    cardTemplates.add(new LayoutCardTemplate(this, template, ctd.index));
                }
                // Sorted before it is published, so indexes 2, 0, 1 come out as 0, 1, 2.
                sortByIndex(cardTemplates);

                // The list is built without the lock, then swapped in together with the flag so
                // persist sees both at once.
                synchronized (this)
                {
                    _cardTemplates = cardTemplates;
                    _cardTemplatesChanged = true;
                }
            }
        }
    }

    public boolean useBackgroundImage()
    {
        return _useBackgroundImage;
    }

    /**
     * The layout's card templates in index order, loaded from the database on first use.
     */
    public synchronized List<LayoutCardTemplate> getCardTemplates()
    {
        if (_cardTemplates == null)
        {
            List<LayoutCardTemplate> cardTemplates = null;
            synchronized (LayoutCardTemplate.DATABASE_LOCK)
            {
                try
                {
                    cardTemplates = LayoutCardTemplate.getDao().queryBuilder().where().eq("layoutId", new SelectArg(getId())).query();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load card templates of Layout %s", getId());
                }
            }
            // After a failed query an empty list is cached, so later calls return it without
            // querying again.
            _cardTemplates = cardTemplates != null ? cardTemplates : new ArrayList<LayoutCardTemplate>();
            sortByIndex(_cardTemplates);
        }
        // A copy, so callers cannot reorder or change the cached list.
        return new ArrayList<LayoutCardTemplate>(_cardTemplates);
    }

    /**
     * Stores the layout and, if its templates changed, replaces its template rows.
     */
    @Override
    public void persist() throws SQLException
    {
        // The layout row is stored on every call, even when the templates are unchanged.
        super.persist();

        List<LayoutCardTemplate> cardTemplates;
        synchronized (this)
        {
            if (!_cardTemplatesChanged)
                return;
            // Snapshot taken under the monitor; the database work below runs outside it.
            cardTemplates = new ArrayList<LayoutCardTemplate>(_cardTemplates);
            _cardTemplatesChanged = false;
        }

        synchronized (LayoutCardTemplate.DATABASE_LOCK)
        {
            Dao<LayoutCardTemplate, Integer> dao = LayoutCardTemplate.getDao();
            DeleteBuilder<LayoutCardTemplate, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("layoutId", new SelectArg(getId()));
            // All of this layout's rows are deleted first, so templates no longer listed do not
            // remain; the current ones are then inserted one by one.
            deleteBuilder.delete();

            for (LayoutCardTemplate cardTemplate : cardTemplates)
                dao.create(cardTemplate);
        }
    }

    private static void sortByIndex(List<LayoutCardTemplate> cardTemplates)
    {
        Collections.sort(cardTemplates, new Comparator<LayoutCardTemplate>()
        {
            @Override
            public int compare(LayoutCardTemplate a, LayoutCardTemplate b)
            {
                // Collections.sort is stable, so templates with equal indexes keep their relative
                // order.
                return a.getIndex() < b.getIndex() ? -1 : (a.getIndex() == b.getIndex() ? 0 : 1);
            }
        });
    }
}
