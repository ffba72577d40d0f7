/*
 * Starts StandIns, resolves the manifest's launcher activity through the package manager and
 * builds it by reflection with that launch intent. After a wait, it prints every visible non-empty
 * text on the screen, and on any dialog still showing, then draws the window into a bitmap and
 * writes it as a PNG. Native graphics mode makes that drawing produce real pixels.
 */
package ir.jalnomex.xinsta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): starts the stand-in servers, launches the
 * manifest's launcher activity as the phone would, prints what the screen shows and saves a
 * picture of it to target/startup.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        standin.StandIns.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // The two-second sleep lets background threads settle before the screen is read.
        Thread.sleep(2000);
        TestUtil.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(root);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; it is printed only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== and over it, a dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // setup() has laid the window out, so its width and height are nonzero; createBitmap
        // throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/startup.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture saved to target/startup.png");
    }

    /**
     * Walks the tree depth first in child order. A view that is GONE or INVISIBLE cuts off its
     * whole subtree, and buttons and edit fields count as TextView too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
