/*
 * Drives the story saver tab from Startup through the login screen, the story list and a saved
 * download, with the servers from standin.StandIns started before each test. Helpers launch
 * Startup and select the saver item in its bottom bar. saverOpens then reports which activity the
 * tab starts. signIn posts credentials to the login address itself and returns where the redirect
 * points. The tests cover no network and a missing or refused session. A full run goes from the
 * sign-in code to a stored session, a four-item list, and a tap that queues one DownloadManager
 * request and writes one database row.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.jalnomex.xinsta.downloader.example.utils.DBHelper;
import ir.jalnomex.xinsta.storysaver.AllStoryActivity;
import ir.jalnomex.xinsta.storysaver.LoginApi.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

/** Issue 8: the story saver tab, sign-in at the Instagram stand-in, the story list and saving a story. */
@RunWith(RobolectricTestRunner.class)
public class StorySaverTest {
    /**
     * The Robolectric application, used for system services and for the "instaSave" preferences
     * the app keeps its session in.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        // Runs before every test, so saverOpens and signIn always have something to answer their
        // requests.
        standin.StandIns.start();
    }

    private static Startup launch() {
        return Robolectric.buildActivity(Startup.class).setup().get();
    }

    private static void tapSaver(Startup startup) {
        startup.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_menu_saver);
    }

    /** The screen the saver tab opens after Startup's session check. */
    private static String saverOpens(Startup startup) {
        tapSaver(startup);
        Intent[] next = new Intent[1];
        // The next activity starts only after a background session check posts back to the main
        // looper, so waitFor keeps idling it. getNextStartedActivity removes the intent it
        // returns, so the one-element array keeps that intent for the return line.
        TestUtil.waitFor(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Signs in at the stand-in as its login form does; the address the sign-in ends on. */
    private static String signIn(String user, String password) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.instagram.com/oauth/login").openConnection();
        // Redirects are not followed, so the 302 and its Location header reach the caller instead
        // of the page they point to.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // The form body is not URL-encoded, so user and password must not contain '&', '=' or
        // other reserved characters.
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes());
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void saverOfflineToasts() {
        Startup startup = launch();
        // The network is removed only after launch, so only the tab tap sees the missing
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapSaver(startup);
        assertEquals("لطفا از اتصال خود به اینترنت مطمئن شوید!", ShadowToast.getTextOfLatestToast());
        // Offline, the tap must only toast and start nothing.
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void noSessionOrRefusedSessionOpensLogin() {
        assertEquals(MainActivity.class.getName(), saverOpens(launch()));
        // commit() writes synchronously, so the next launch already reads this forged cookie and
        // session id, which the check must refuse.
        app.getSharedPreferences("instaSave", 0).edit()
                .putString("cook", "sessionid=forged").putString("sessionId", "forged").commit();
        assertEquals(MainActivity.class.getName(), saverOpens(launch()));
    }

    @Test
    public void codeBecomesSavedSessionThenStoriesListAndTapSaves() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login activity shows its WebView inside a dialog. The test calls that WebView's
        // client directly with the address the sign-in ends on, as if the page had just loaded.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, signIn("user_a", "pass_a"));
        // The code-for-session exchange runs off the main thread, and the activity finishes only
        // once it has posted back.
        TestUtil.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AllStoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getSharedPreferences("instaSave", 0).getString("cook", "").contains("sessionid="));
        // "1001" is the user id the tests expect for user_a.
        assertEquals("1001", app.getSharedPreferences("instaSave", 0).getString("userId", null));
        // With the session now stored, a fresh launch goes straight to the story list instead of
        // the login screen.
        assertEquals(AllStoryActivity.class.getName(), saverOpens(launch()));

        // Started with the intent the login activity produced, so it gets the same extras.
        AllStoryActivity stories = Robolectric.buildActivity(AllStoryActivity.class, next).setup().get();
        RecyclerView list = stories.findViewById(R.id.story_list);
        // The list fills asynchronously. The wait ends once at least two items appear, and the
        // assert that follows expects all four.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(4, list.getAdapter().getItemCount());
        // Advances the main looper clock by 100 ms, so posts delayed up to that long (such as
        // layout) run before the view holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        String[] request = TestUtil.lastDownload();
        String url = "https://scontent.cdninstagram.com/media/story_5002.mp4";
        assertEquals(url, request[0]);
        // The file name joins the username and the story id, here user_a and 5002.
        assertTrue(request[1].endsWith("/xInsta/user_a_5002.mp4"));
        // The queued download is also recorded in the app's own data table.
        try (Cursor c = new DBHelper(app).getData("select name, by, type, status, temp_url from data")) {
            assertTrue(c.moveToFirst());
            // Joining the five columns with '|' checks the whole row in one assert; status 1 and
            // temp_url equal to the media address are expected.
            assertEquals("user_a_5002|user_a|video|1|" + url, c.getString(0) + "|" + c.getString(1) + "|"
                    + c.getString(2) + "|" + c.getInt(3) + "|" + c.getString(4));
            assertEquals(1, c.getCount());
        }
    }
}
