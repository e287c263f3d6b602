package au.com.zaldanor.radps.persistence;

import android.database.sqlite.SQLiteDatabase;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Banner;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.PagedChunk;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.LayoutCardTemplate;
import au.com.zaldanor.radps.model.joins.UnversionedReference;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings the database schema to the current version. Version 0 is a new database: every table is
 * created. There are no step-by-step migrations for older versions; their tables only hold what
 * the delivery service can give again, so they are dropped and created anew.
 */
@Singleton
public class UpgradeHelper {

	/**
	 * Every class stored in the database, in the order its tables are created.
	 */
	static final Class<?>[] PERSISTED_CLASSES = {
			Publication.class,
			FilteredCollection.class,
			Article.class,
			Layout.class,
			CardTemplate.class,
			Banner.class,
			SharedResource.class,
			PagedChunk.class,
			CollectionElement.class,
			ArticleSharedResource.class,
			LayoutCardTemplate.class,
			UnversionedReference.class,
	};

	@Inject
	public UpgradeHelper() {
	}

	public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
		DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);

		ConnectionSource connectionSource = new AndroidConnectionSource(database);
		try {
			for (Class<?> clazz : PERSISTED_CLASSES) {
				if (oldVersion > 0) {
					TableUtils.dropTable(connectionSource, clazz, true);
				}
				TableUtils.createTable(connectionSource, clazz);
			}
		} catch (SQLException e) {
			// Thrown on, so the open helper rolls the schema change back and does not record the
			// new version.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to upgrade database from version %d to %d", oldVersion, newVersion);
			throw new IllegalStateException("Unable to upgrade database", e);
		}
	}
}
