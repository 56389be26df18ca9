/*
 * Tests DatabaseHelper's creation of its tables with their first rows, its upgrade rule and the
 * local wishlist row kept by ApplicationData. Each helper is opened over the app's database file
 * and closed after use, so a reopen runs the helper's create or upgrade step again.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.DatabaseHelper;
import ir.lansatec.android.mobibook.db.DownloadingAPK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A new database has every table and its first rows. */
    @Test
    public void createsTablesWithFirstRows() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(ctx);
        // Seeded counts: one application, one category titled Test, four rows across the item and
        // permission tables and their link tables, one application-category link, and no download
        // or auto-update rows.
        assertEquals(1, helper.getApplicationDataDao().countOf());
        assertEquals("Test", helper.getCategoryDataDao().queryForAll().get(0).getTitleEn());
        assertEquals(4, helper.getItemDataDao().countOf() + helper.getPermissionDataDao().countOf()
                + helper.getApplicationItemDataDao().countOf() + helper.getApplicationPermissionDataDao().countOf());
        assertEquals(1, helper.getApplicationCategoryDataDao().countOf());
        assertEquals(0, helper.getDlApksDao().countOf() + helper.getAutoUpdateDao().countOf()
                + helper.getLocalAutoUpdateDao().countOf());
        helper.close();
    }

    /** Upgrading from version 4 or older starts afresh; from 5 the rows are kept. */
    @Test
    public void upgradeDropsOnlyFromOldVersions() throws Exception {
        assertEquals(0, downloadsAfterUpgradeFrom(4));
        assertEquals(1, downloadsAfterUpgradeFrom(5));
    }

    private long downloadsAfterUpgradeFrom(int version) throws Exception {
        // Deleting the file first makes every call start from a freshly created database.
        ctx.deleteDatabase("AppStoreCache.db");
        DatabaseHelper helper = new DatabaseHelper(ctx);
        helper.getDlApksDao().create(new DownloadingAPK());
        // Writing an older version number and reopening makes the helper run its upgrade from that
        // version: the download row survives only from 5, while the category count stays 1 because
        // the tables come back with their first rows.
        helper.getWritableDatabase().setVersion(version);
        helper.close();
        helper = new DatabaseHelper(ctx);
        long count = helper.getDlApksDao().countOf();
        assertEquals(1, helper.getCategoryDataDao().countOf());
        helper.close();
        return count;
    }

    /** The wishlist's local row of a package is stored once and removed. */
    @Test
    public void wishlistRowFollowsUpdateAndDelete() throws Exception {
        // Gson fills the object from the server's field names, giving id 101 and its package.
        ApplicationData app = new Gson().fromJson("{\"ID\":101,\"PackageName\":\"com.example.notes\"}", ApplicationData.class);
        assertFalse(app.isWished("com.example.notes", ctx));
        app.setWished(true);
        app.update(ctx, app);
        // The second update leaves a single local row: the count of 2 is the seeded application
        // plus this one.
        app.update(ctx, app);
        assertTrue(app.isWished("com.example.notes", ctx));
        assertFalse(app.isWished("com.example.chess", ctx));
        DatabaseHelper helper = new DatabaseHelper(ctx);
        assertEquals(2, helper.getApplicationDataDao().countOf());
        helper.close();
        app.delete(ctx, app);
        assertFalse(app.isWished("com.example.notes", ctx));
    }
}
