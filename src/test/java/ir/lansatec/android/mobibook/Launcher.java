package ir.lansatec.android.mobibook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher (New2HomeActivity in MonoApplication) under
 * Robolectric against the API stand-in on the sample catalogue of stubs/, and prints what the
 * home screen shows. Left out of the test run unless asked for with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        ApiTestSupport.start();
        New2HomeActivity home = Robolectric.buildActivity(New2HomeActivity.class).setup().get();
        ApiTestSupport.idleUntil(() -> home.rowsView.getChildCount() > 0);
        System.out.println("== " + home.getSupportActionBar().getTitle());
        print(home.rowsView, "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), view.getParent() == null ? indent : indent + "  ");
    }
}
