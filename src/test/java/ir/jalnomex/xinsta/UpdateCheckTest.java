/*
 * Checks the update prompt Startup shows at launch, with the servers from standin.StandIns started
 * and storage write permission granted before each test. Each launch first sets the package's
 * versionName. A launch at 1.0 must get a forced, non-cancelable dialog whose update button opens
 * the APK link. A plain release given straight to StartupCheckUpdateListener must be cancellable.
 * A current version or a stopped server must show no dialog. updateDialog accepts the latest
 * dialog only if it holds the version text view.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: the update check at start against the backend stand-in, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() {
        standin.StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Startup launch(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package info in place, so the app reads this versionName when it
        // asks the package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return Robolectric.buildActivity(Startup.class).setup().get();
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other latest dialog, or none at all, counts as no update dialog.
        return dialog != null && dialog.findViewById(R.id.dialog_update_txt_version) != null ? dialog : null;
    }

    private static void settle() throws InterruptedException {
        // A check that shows nothing gives no condition to wait on. So settle sleeps two real
        // seconds for the request to finish, then a waitFor whose condition is already true idles
        // the main looper once to run what it posted.
        Thread.sleep(2000);
        TestUtil.waitFor(() -> true);
    }

    @Test
    public void newerForcedReleaseCannotBeCancelledAndUpdateOpensLink() {
        Startup startup = launch("1.0");
        TestUtil.waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        // 2.0.1 is the newest release offered to a 1.0 install.
        assertEquals("2.0.1", ((TextView) dialog.findViewById(R.id.dialog_update_txt_version)).getText().toString());
        assertFalse(dialog.findViewById(R.id.dialog_update_btn_cancel).isEnabled());
        assertFalse(shadowOf(dialog).isCancelable());
        ((Button) dialog.findViewById(R.id.dialog_update_btn_update)).performClick();
        Intent view = shadowOf(startup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://backend.example/xinsta_api/download/xinsta-2.0.1.apk", view.getDataString());
    }

    @Test
    public void plainReleaseIsCancelled() throws Exception {
        Startup startup = launch("2.0.1");
        // Feeds the listener a response directly, with force_update "0" and version 3.0, skipping
        // the network.
        new StartupCheckUpdateListener(startup).OnSuccessListener(new JSONObject(
                "{\"description\":\"d\",\"force_update\":\"0\",\"version\":\"3.0\",\"link\":\"http://x/\"}"));
        TestUtil.waitFor(() -> updateDialog() != null && updateDialog().isShowing());
        Dialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.dialog_update_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upToDateOrServerDownShowsNoDialog() throws Exception {
        // The installed version already equals the newest release, so nothing newer is offered.
        launch("2.0.1");
        settle();
        assertEquals(null, updateDialog());
        // With the server stopped, the check fails, and the finally block starts it again even if
        // an assert throws.
        standin.StandIns.stop();
        try {
            launch("1.0");
            settle();
            assertEquals(null, updateDialog());
        } finally {
            standin.StandIns.start();
        }
    }
}
