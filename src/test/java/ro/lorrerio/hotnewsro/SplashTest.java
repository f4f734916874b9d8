package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.lorrerio.hotnewsro.ro.RoApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherStartsWithFiveButtonsInThemeColours() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ro.lorrerio.hotnewsro");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(splash.getApplication() instanceof RoApplication);
        int fg = splash.getResources().getColor(R.color.light_fg);
        int bg = splash.getResources().getColor(R.color.light_bg_read);
        for (int id : new int[] {R.id.btnMainReadOnline, R.id.btnMainLoad, R.id.btnMainReadOffline, R.id.btnMainReset, R.id.btnMainRate}) {
            Button b = splash.findViewById(id);
            assertEquals(View.VISIBLE, b.getVisibility());
            assertTrue(b.isEnabled());
            assertEquals(fg, b.getCurrentTextColor());
            assertEquals(bg, ((ColorDrawable) b.getBackground()).getColor());
        }
    }
}
