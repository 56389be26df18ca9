/*
 * Opens the SQLite file "AppStoreCache.db" at schema version 6 through OrmLite, handing out DAOs
 * that are created on first request and cached in fields. On first creation it builds ten tables
 * and inserts one sample row into the application, category, item, permission and three link
 * tables. On upgrade from version 4 or older it drops all ten tables first, and every upgrade then
 * reruns onCreate. Failures in either path are reported through ErrorLogger and logged instead of
 * thrown.
 */
package ir.lansatec.android.mobibook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ir.lansatec.android.mobibook.logging.ErrorLogger;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// upgrading from this version or older drops all tables first
	private static final int lastMainDifferentVersion = 4;
	// name of the database file for your application
	private static final String DATABASE_NAME = "AppStoreCache.db";

	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 6;

	// cached DAO objects
	private Dao<ApplicationData, Integer> AppDao = null;
	private Dao<CategoryData, Integer> CatDao = null;
	private Dao<ItemData, Integer> ItemDao = null;
	private Dao<PermissionData, Integer> PermissionDao = null;

	private Dao<ApplicationCategoryData, Integer> AppCatDao = null;
	private Dao<ApplicationItemData, Integer> AppItemDao = null;
	private Dao<ApplicationPermissionData, Integer> AppPermDao = null;

	private Dao<DownloadingAPK, Integer> DLAPKDao = null;
	private Dao<AutoUpdateApp, Integer> AutoUpdateDao = null;
	private Dao<LocalAutoUpdateApp, Integer> LocalAutoUpdateDao = null;
	/**
	 * Kept only so the catch blocks in onCreate and onUpgrade can pass a Context to
	 * ErrorLogger.report.
	 */
	Context mContext;
	public DatabaseHelper(Context context) {
		// No cursor factory is passed; the Android open helper compares the version stored in the
		// file with 6 to decide between onCreate, onUpgrade or neither.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Close the database connections and clear the cached application DAO.
	 */
	@Override
	public void close() {
		super.close();
		AppDao = null;
	}

	/**
	 * Each DAO getter follows the same pattern: the first call asks OrmLite's getDao and stores
	 * the result, and later calls return that stored instance.
	 */
	public Dao<ApplicationCategoryData, Integer> getApplicationCategoryDataDao()
			throws SQLException {
		if (AppCatDao == null) {
			AppCatDao = getDao(ApplicationCategoryData.class);
		}
		return AppCatDao;
	}

	public Dao<ApplicationData, Integer> getApplicationDataDao()
			throws SQLException {
		// AppDao is the DAO that close() sets back to null, so the first call after close fetches
		// it from getDao again.
		if (AppDao == null) {
			AppDao = getDao(ApplicationData.class);
		}
		return AppDao;
	}

	public Dao<ApplicationItemData, Integer> getApplicationItemDataDao()
			throws SQLException {
		if (AppItemDao == null) {
			AppItemDao = getDao(ApplicationItemData.class);
		}
		return AppItemDao;
	}

	public Dao<ApplicationPermissionData, Integer> getApplicationPermissionDataDao()
			throws SQLException {
		if (AppPermDao == null) {
			AppPermDao = getDao(ApplicationPermissionData.class);
		}
		return AppPermDao;
	}

	public Dao<AutoUpdateApp, Integer> getAutoUpdateDao() throws SQLException {
		if (AutoUpdateDao == null) {
			AutoUpdateDao = getDao(AutoUpdateApp.class);
		}
		return AutoUpdateDao;
	}

	public Dao<CategoryData, Integer> getCategoryDataDao() throws SQLException {
		if (CatDao == null) {
			CatDao = getDao(CategoryData.class);
		}
		return CatDao;
	}

	public Dao<DownloadingAPK, Integer> getDlApksDao() throws SQLException {
		if (DLAPKDao == null) {
			DLAPKDao = getDao(DownloadingAPK.class);
		}
		return DLAPKDao;
	}

	public Dao<ItemData, Integer> getItemDataDao() throws SQLException {
		if (ItemDao == null) {
			ItemDao = getDao(ItemData.class);
		}
		return ItemDao;
	}

	public Dao<LocalAutoUpdateApp, Integer> getLocalAutoUpdateDao()
			throws SQLException {
		if (LocalAutoUpdateDao == null) {
			LocalAutoUpdateDao = getDao(LocalAutoUpdateApp.class);
		}
		return LocalAutoUpdateDao;
	}

	public Dao<PermissionData, Integer> getPermissionDataDao()
			throws SQLException {
		if (PermissionDao == null) {
			PermissionDao = getDao(PermissionData.class);
		}
		return PermissionDao;
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tables are created one after another; if any call throws, the rest are skipped and the
		// tables already made stay in place.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource,
					LocalAutoUpdateApp.class);
			TableUtils.createTable(connectionSource,
					AutoUpdateApp.class);
			TableUtils.createTable(connectionSource, ApplicationData.class);
			TableUtils.createTable(connectionSource, CategoryData.class);
			TableUtils.createTable(connectionSource, ItemData.class);
			TableUtils.createTable(connectionSource, PermissionData.class);
			TableUtils.createTable(connectionSource,
					ApplicationCategoryData.class);
			TableUtils.createTable(connectionSource, ApplicationItemData.class);
			TableUtils.createTable(connectionSource,
					ApplicationPermissionData.class);
			TableUtils.createTable(connectionSource, DownloadingAPK.class);
			// here we try inserting data in the on-create as a test
			long millis = System.currentTimeMillis();

			// DAOs are fetched through the getters, so they also fill the cache fields used later
			// by callers.
			Dao<ApplicationData, Integer> appDAO = getApplicationDataDao();
			appDAO.create(new ApplicationData());

			Dao<CategoryData, Integer> catDAO = getCategoryDataDao();
			// The category, item and permission rows each get the same fixed first string and
			// "Test"; CategoryData also takes a trailing 1.
			catDAO.create(new CategoryData("\u00ff\u2122\u00ff\u2265\u00ff\u2122", "Test", 1));

			Dao<ItemData, Integer> itemDAO = getItemDataDao();
			itemDAO.create(new ItemData("\u00ff\u2122\u00ff\u2265\u00ff\u2122", "Test"));

			Dao<PermissionData, Integer> permDAO = getPermissionDataDao();
			permDAO.create(new PermissionData("\u00ff\u2122\u00ff\u2265\u00ff\u2122", "Test"));

			Dao<ApplicationCategoryData, Integer> appcatDAO = getApplicationCategoryDataDao();
			// Each of the three link tables gets one row built from the arguments (1, 1).
			appcatDAO.create(new ApplicationCategoryData(1, 1));

			Dao<ApplicationItemData, Integer> appItemDAO = getApplicationItemDataDao();
			appItemDAO.create(new ApplicationItemData(1, 1));

			Dao<ApplicationPermissionData, Integer> appPermDAO = getApplicationPermissionDataDao();
			appPermDAO.create(new ApplicationPermissionData(1, 1));

			Log.i(DatabaseHelper.class.getName(),
					"created new entries in onCreate: " + millis);
		} catch (SQLException e) {
			// The exception is not rethrown, so database opening carries on with whatever tables
			// exist at this point.
			ErrorLogger.report(mContext, e);
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
		}

	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Catches any Exception, not just SQLException, so a failure while dropping or recreating
		// is reported and logged without stopping the open.
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// Stored version 4 going to 6 drops all ten tables; stored version 5 skips this block
			// and goes straight to onCreate. The true flag ignores errors, so tables that do not
			// exist do not throw.
			if (oldVersion <= lastMainDifferentVersion) {
			TableUtils.dropTable(connectionSource, ApplicationData.class,
					true);
			TableUtils.dropTable(connectionSource, CategoryData.class, true);
			TableUtils.dropTable(connectionSource, ItemData.class, true);
			TableUtils.dropTable(connectionSource, PermissionData.class, true);

			TableUtils.dropTable(connectionSource,
					ApplicationCategoryData.class, true);
			TableUtils.dropTable(connectionSource, ApplicationItemData.class,
					true);
			TableUtils.dropTable(connectionSource,
					ApplicationPermissionData.class, true);
			TableUtils.dropTable(connectionSource, DownloadingAPK.class, true);
			TableUtils.dropTable(connectionSource,
					AutoUpdateApp.class, true);
			TableUtils.dropTable(connectionSource, LocalAutoUpdateApp.class,
					true);
			}
			// Runs for every upgrade, rebuilding the tables and sample rows after the drops above.
			onCreate(db, connectionSource);
		} catch (Exception e) {
			ErrorLogger.report(mContext, e);
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
		}
	}

}
