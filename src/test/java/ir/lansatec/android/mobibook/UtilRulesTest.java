/*
 * Robolectric tests of small utility rules: size formatting and the numeric check, comparing an
 * installed version with a given one, and picking the user id from the login id or the temporary
 * id.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import ir.lansatec.android.mobibook.util.AppVersionUtil;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.util.ValueUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void formatSizeBandsAndNumbers() {
        // The default locale is fixed so the expected strings keep their decimal point; 1536 bytes
        // is 1536 / 1024 = 1.50 KB and 1048576 is exactly 1.00 MB.
        Locale.setDefault(Locale.US);
        assertEquals("1.50 KB", ValueUtil.formatSize(1536, ctx));
        assertEquals("1.00 MB", ValueUtil.formatSize(1048576, ctx));
        assertEquals("2.00 MB", ValueUtil.formatSize(2097152, ctx));
        // A leading minus sign still counts as numeric, while a URL does not.
        assertTrue(ValueUtil.isNumeric("-1", ctx));
        assertFalse(ValueUtil.isNumeric("http://x/a.apk", ctx));
    }

    @Test
    public void compareInstalledVersion() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionCode = 3;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        // As asserted: 0 for a package not installed, 1 when the installed code equals the given
        // one, 2 when the given one is newer.
        assertEquals(0, AppVersionUtil.compareInstalledVersion(ctx, "com.example.chess", 1));
        assertEquals(1, AppVersionUtil.compareInstalledVersion(ctx, "com.example.notes", 3));
        assertEquals(2, AppVersionUtil.compareInstalledVersion(ctx, "com.example.notes", 4));
        // Installed version 3 is at least 2.
        assertTrue(AppVersionUtil.isVersionAtLeast(ctx, "com.example.notes", 2));
    }

    /** The login id wins; without one the device's temporary id; a bad temporary id gives 0. */
    @Test
    public void userIdFallsBackToTemporaryId() throws Exception {
        ApiTestSupport.start(); // drops the store UserSession kept from an earlier test
        PreferenceStore login = new PreferenceStore(ctx, "SP_LOGIN");
        // With no login id stored, the temporary id string is parsed and returned as the user id.
        login.putString("SP_TEMP_USERID", "1001");
        assertEquals(1001, UserSession.getLoginUserId(ctx));
        login.putLong("SP_LOGIN_USERID", 2);
        assertEquals(2, UserSession.getLoginUserId(ctx));
        // A login id of 0 counts as absent, so the temporary id is tried, and one that does not
        // parse gives 0 rather than an exception.
        login.putLong("SP_LOGIN_USERID", 0);
        login.putString("SP_TEMP_USERID", "x");
        assertEquals(0, UserSession.getLoginUserId(ctx));
    }
}
