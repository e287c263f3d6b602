/*
 * Opens the app's SQLite database through OrmLite and hands both creation and migration to an
 * injected UpgradeHelper. Creation is treated as an upgrade from version 0 to DATABASE_VERSION, so
 * a fresh install runs the same path as an existing database being migrated. The constructor
 * rejects any second instance and registers the OperationType data persister as it builds.
 */
package au.com.zaldanor.radps.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.persistence.datatypes.OperationType;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Database open helper to setup database
 */
@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "au.com.zaldanor.radps.db";
	/**
	 * Raising this number makes SQLite call onUpgrade with the version stored on the device as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 29;

	@Inject
	UpgradeHelper _upgradeHelper;

	/**
	 * Counts helpers built in this process, so a second construction can be refused.
	 */
	private static final AtomicInteger _instanceCount = new AtomicInteger(0);

	/**
	 * Injection only constructor, should only be created by Dagger.
	 *
	 * @param context Android context injected in by Dagger
	 */
	@Inject
	public ApplicationOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		// A second construction raises the count to 2, which is decremented back to 1 before
		// throwing, so the count stays at 1.
		if (_instanceCount.incrementAndGet() != 1) {
			_instanceCount.decrementAndGet();
			throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. " +
					"Use Dagger Injection!");
		}
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		onUpgrade(sqLiteDatabase, connectionSource, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
	                      int oldVersion, int newVersion) {
		// Relies on the field-injected _upgradeHelper, which is null until Dagger fills it after
		// the constructor returns.
		_upgradeHelper.upgradeDatabase(sqLiteDatabase, oldVersion, newVersion);
	}
}
