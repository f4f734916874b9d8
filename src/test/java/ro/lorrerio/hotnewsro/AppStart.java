/*
 * Makes no assertions. It passes unless the launch or a view lookup throws, and it only prints a
 * screenshot failure. It prints the application class, the version label and the state of five
 * splash buttons, then renders the decor view into a PNG.
 */
package ro.lorrerio.hotnewsro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (not part of the test suite; see README): Robolectric boots the
 * application named in the manifest, starts the launcher activity and prints what the splash
 * shows, with a screenshot in target/splash.png when the graphics allow it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The intent is taken from the manifest's launcher entry, not built by hand, so the
        // activity is started as a launcher start would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so onCreate has run and the
        // views exist before they are read.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Application: " + splash.getApplication().getClass().getName());
        System.out.println("Launcher: " + splash.getClass().getName());
        System.out.println("Version label: " + ((TextView) splash.findViewById(R.id.textVersion)).getText());
        // A missing id in the splash layout would make findViewById return null and the next line
        // throw.
        for (int id : new int[] {R.id.btnMainReadOnline, R.id.btnMainLoad, R.id.btnMainReadOffline, R.id.btnMainReset, R.id.btnMainRate}) {
            Button b = splash.findViewById(id);
            // GONE and INVISIBLE both print as hidden; only VISIBLE prints as visible.
            System.out.println("Button: " + b.getText() + (b.isEnabled() ? " (enabled" : " (disabled")
                    + (b.getVisibility() == View.VISIBLE ? ", visible)" : ", hidden)"));
        }
        // Throwable is caught, not only Exception, so errors from native graphics that cannot load
        // also end as a printed message.
        try {
            View root = splash.getWindow().getDecorView();
            // createBitmap throws when the width or height is zero, which the catch reports
            // instead of failing the run.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            File out = new File("target/splash.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("No screenshot: " + t);
        }
    }
}
