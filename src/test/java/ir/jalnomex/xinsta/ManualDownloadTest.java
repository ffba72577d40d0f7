/*
 * Drives the drawer's manual download: it types a link into the dialog, presses OK, then checks
 * the toast, the saved site, the last DownloadManager request and the rows written to the data and
 * temp tables. setUp starts StandIns, grants storage permission and builds a new Startup, so every
 * test begins from a live main screen. The last test takes the clipboard path through
 * DownloadService instead, and gates it with the static Constants.isAutoDownload.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import ir.jalnomex.xinsta.downloader.DownloadService;
import ir.jalnomex.xinsta.downloader.SharedPreference;
import ir.jalnomex.xinsta.downloader.example.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the drawer's manual download and auto-download, against the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManualDownloadTest {
    private Startup startup;

    @Before
    public void setUp() {
        standin.StandIns.start();
        // The permission is granted before Startup is built, so the download runs with write
        // access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startup = Robolectric.buildActivity(Startup.class).setup().get();
    }

    private void download(String link) {
        NavigationView nav = startup.findViewById(R.id.nav_view);
        startup.onNavigationItemSelected(nav.getMenu().findItem(R.id.item_download));
        // The dialog is found as the latest one shown, so each download call works on the dialog
        // that this selection opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DastiDownload)).setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> true);
    }

    /**
     * Reads a single text value back from the app's database for the assertions.
     */
    private static String saved(String sql) {
        return TestUtil.first(sql);
    }

    @Test
    public void photoPostIsQueuedAndRecorded() {
        String link = "https://www.instagram.com/p/Bphoto01/";
        download(link);
        assertEquals(startup.getString(R.string.link_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(link, SharedPreference.getSite());
        TestUtil.waitFor(() -> TestUtil.lastDownload() != null);
        String[] request = TestUtil.lastDownload();
        // The URL is passed as the failure message, so a mismatch prints the address that was
        // actually requested.
        assertTrue(request[0], request[0].startsWith("https://scontent.cdninstagram.com/") && request[0].endsWith(".jpg"));
        // Index 1 of the request must end in .jpeg even though the source URL ends in .jpg.
        assertTrue(request[1].endsWith(".jpeg"));
        // The SQL joins owner and type with a space, so one data row by user_a of type image reads
        // "user_a image".
        assertEquals("user_a image", saved("select by || ' ' || type from data"));
        assertEquals("user_a", saved("select by from temp where status = 0"));
    }

    @Test
    public void videoPostIsQueuedAsVideo() {
        download("https://www.instagram.com/p/Bvideo02/");
        TestUtil.waitFor(() -> TestUtil.lastDownload() != null);
        assertTrue(TestUtil.lastDownload()[0].endsWith(".mp4"));
        assertTrue(TestUtil.lastDownload()[1].endsWith(".mp4"));
        assertEquals("user_b video", saved("select by || ' ' || type from data"));
    }

    @Test
    public void privatePostMissingPostOrBadLinkDownloadsNothing() throws Exception {
        // A host other than Instagram is refused with link_error and queues nothing.
        download("https://example.com/p/Bphoto01/");
        assertEquals(startup.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        download("https://www.instagram.com/p/Bphoto01/");
        TestUtil.waitFor(() -> TestUtil.lastDownload() != null);
        download("https://www.instagram.com/p/Bprivate3/");
        download("https://www.instagram.com/p/Bmissing9/");
        // The sleep gives the two later links time to finish any background work, so a late
        // download would still show up in the counts.
        Thread.sleep(1500);
        TestUtil.waitFor(() -> true);
        DownloadManager manager = startup.getSystemService(DownloadManager.class);
        // Exactly one request, one data row and one temp row remain, all from the photo link; the
        // private and missing posts add nothing.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(1, StartupListTest.count("data"));
        assertEquals(1, StartupListTest.count("temp"));
    }

    @Test
    public void offlineOffersWifiSettings() {
        // A null active network makes the app treat the phone as offline, so the dialog shown is
        // the no-internet one rather than a download.
        shadowOf(startup.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        download("https://www.instagram.com/p/Bphoto01/");
        android.app.Dialog noInternet = ShadowDialog.getLatestDialog();
        ((AlertDialog) noInternet).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestUtil.waitFor(() -> true);
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
    }

    @Test
    public void copiedLinkIsDownloadedOnlyWhileAutoDownloadIsOn() throws Exception {
        // The service is created and started with ACTION_START before any copy, so it is already
        // running when the clipboard changes.
        DownloadService service = Robolectric.buildService(DownloadService.class,
                new Intent().setAction(DownloadService.ACTION_START)).create().startCommand(0, 1).get();
        ClipboardManager clipboard = service.getSystemService(ClipboardManager.class);
        Constants.isAutoDownload = false;
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bvideo02/"));
        // With auto-download off, a second and a half passes with no request recorded.
        Thread.sleep(1500);
        TestUtil.waitFor(() -> true);
        assertEquals(null, TestUtil.lastDownload());
        Constants.isAutoDownload = true;
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/Bphoto01/"));
        TestUtil.waitFor(() -> TestUtil.lastDownload() != null);
        assertEquals("user_a image", saved("select by || ' ' || type from data"));
        // Unlike the manual test, this query does not filter temp by status.
        assertEquals("user_a", saved("select by from temp"));
        // The flag is static and outlives this test, so it is set back to off for the tests that
        // follow.
        Constants.isAutoDownload = false;
    }
}
