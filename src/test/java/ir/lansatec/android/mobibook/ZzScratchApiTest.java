package ir.lansatec.android.mobibook;
import static org.junit.Assert.assertEquals;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ir.lansatec.android.mobibook.util.UserSession;
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZzScratchApiTest {
    @Test public void a() { ApiTestSupport.signIn(RuntimeEnvironment.getApplication(), 5, "x"); assertEquals(5, UserSession.getLoginUserId(RuntimeEnvironment.getApplication())); }
    @Test public void b() { ApiTestSupport.signIn(RuntimeEnvironment.getApplication(), 1, "ali"); assertEquals(1, UserSession.getLoginUserId(RuntimeEnvironment.getApplication())); }
}
