/*
 * Tests Startup's list of pending temp rows, its swipe with undo, its Clear, the drawer switches,
 * and back and menu keys. The static helpers insert, count and idle are also used by the other
 * test classes: they write rows straight through DBHelper, count a table through a closed cursor
 * and advance the paused main looper. Each test launches its own Startup, and the static Constants
 * flags and saved preferences carry the switch state between the activity and
 * Application.onCreate.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import ir.jalnomex.xinsta.downloader.SharedPreference;
import ir.jalnomex.xinsta.downloader.example.utils.Constants;
import ir.jalnomex.xinsta.downloader.example.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 3: the main screen's list of temp rows, its swipe and Clear, and the drawer switches. */
@RunWith(RobolectricTestRunner.class)
public class StartupListTest {

    /**
     * Values are bound as parameters; status is 0 for temp rows and 1 for any other table, and
     * owner, image, video and temp_url are fixed.
     */
    static void insert(String table, String name, String type) {
        new DBHelper(RuntimeEnvironment.getApplication()).dml("insert into " + table
                + " (name,by,image,video,type,status,temp_url) values (?,'owner','i','v',?,?,'u')",
                name, type, "temp".equals(table) ? 0 : 1);
    }

    static int count(String table) {
        // The cursor is closed by try-with-resources once its count is read.
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getData("select * from " + table)) {
            return c.getCount();
        }
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due within that time,
        // such as delayed posts and Snackbar timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Startup launch() {
        Startup activity = Robolectric.buildActivity(Startup.class).setup().get();
        // The short idle lets the list loading posted at start-up finish before the test reads the
        // adapter.
        idle(100);
        return activity;
    }

    private boolean select(Startup activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Returns whatever Startup's handler returns for the menu item with that id.
        return activity.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowsListedThenSwipeUndoKeepsRowAndDismissalDeletesIt() {
        insert("temp", "first", "image");
        insert("temp", "second", "video");
        insert("temp", "done", "image");
        // With done marked status 1, only the two rows with status 0 are listed, in insertion
        // order, so "first" sits at position 0.
        new DBHelper(RuntimeEnvironment.getApplication()).dml("update temp set status = 1 where name = ?", "done");
        Startup activity = launch();
        assertEquals(2, activity.pendingAdapter.getItemCount());
        assertEquals("first", activity.arrayList.get(0).getName());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());

        // The callback of the ItemTouchHelper that Startup attached to its list.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(activity.recyclerView.getItemDecorationAt(0), "mCallback");
        assertTrue(swipe instanceof StartupItemTouchHelperCallback);
        // The swipe is fed straight to the callback without a gesture, and the row leaves the
        // adapter at once, taking the count from 2 to 1.
        swipe.onSwiped(activity.recyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(1, activity.pendingAdapter.getItemCount());
        // The Snackbar needs time to appear before its action view can be found.
        idle(300);
        View undo = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action);
        assertTrue(undo.performClick());
        // Waiting past the Snackbar's life shows that undo keeps the row for good; the table still
        // holds all 3 rows, including done.
        idle(5000);
        assertEquals(2, activity.pendingAdapter.getItemCount());
        assertEquals("first", activity.arrayList.get(0).getName());
        assertEquals(3, count("temp"));

        idle(100);
        // No undo this time, so once the Snackbar is gone the row is deleted: 1 row listed, and 3
        // minus 1 gives 2 in temp.
        swipe.onSwiped(activity.recyclerView.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        idle(5000);
        assertEquals(1, activity.pendingAdapter.getItemCount());
        assertEquals(2, count("temp"));
    }

    @Test
    public void clearAsksThenEmptiesListAndTable_orSaysNoFile() {
        Startup empty = launch();
        assertEquals(View.VISIBLE, empty.emptyLayout.getVisibility());
        assertEquals(View.GONE, empty.recyclerView.getVisibility());
        // With nothing listed, Clear only shows no_file and opens no confirmation dialog.
        select(empty, R.id.item_clear);
        assertEquals(empty.getString(R.string.no_file), toast());

        insert("temp", "a", "image");
        insert("temp", "b", "image");
        Startup activity = launch();
        select(activity, R.id.item_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, activity.pendingAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        assertEquals(0, count("temp"));
        assertEquals(activity.getString(R.string.all_deleted), toast());
    }

    @Test
    public void switchesNeedPermissionAndAreSavedAndRestored() {
        Startup activity = launch();
        // Without storage permission neither switch turns on, and auto-download shows the
        // permission toast.
        select(activity, R.id.item_autodownload);
        assertEquals(activity.getString(R.string.permission), toast());
        assertFalse(Constants.isAutoDownload);
        select(activity, R.id.item_notification);
        assertFalse(Constants.isElan);

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied result shows no_permission and leaves isPer false, since the default given here
        // is false; a granted one stores true.
        activity.onRequestPermissionsResult(102, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_permission), toast());
        assertFalse(SharedPreference.instance.getBoolean("isPer", false));
        activity.onRequestPermissionsResult(102, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(SharedPreference.instance.getBoolean("isPer", false));

        // A tap on the box itself goes past it to its row.
        View box = activity.navigationDrawerAutoDonwloadCheckBox;
        // The check box does not consume the touch, so a tap passes on to its row, whose click is
        // what toggles the setting.
        assertFalse(box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        ((View) box.getParent().getParent()).performClick();
        assertEquals(activity.getString(R.string.auto_download_on), toast());
        select(activity, R.id.item_notification);
        assertEquals(activity.getString(R.string.notification_on), toast());
        assertTrue(activity.navigationDrawerAutoDonwloadCheckBox.isChecked());
        assertTrue(activity.navigationDrawerNotificationCheckBox.isChecked());
        assertTrue(SharedPreference.instance.getBoolean("isauto", false));
        assertTrue(SharedPreference.instance.getBoolean("iselan", false));

        // App restores both at the next start.
        Constants.isAutoDownload = false;
        Constants.isElan = false;
        // Both static flags are cleared, and rerunning Application.onCreate must read isauto and
        // iselan back from preferences and set them again.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(Constants.isAutoDownload);
        assertTrue(Constants.isElan);

        select(activity, R.id.item_autodownload);
        assertEquals(activity.getString(R.string.auto_download_off), toast());
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(SharedPreference.instance.getBoolean("isauto", true));
    }

    @Test
    public void backClosesOpenDrawerFirstAndMenuKeyReleaseIsSwallowed() {
        Startup activity = launch();
        // The drawer opens without animation, but the back press closes it with a slide.
        activity.drawer.openDrawer(GravityCompat.START, false);
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // Thirty steps of 20 ms, each followed by computeScroll, push the drawer's close animation
        // through to the end.
        for (int i = 0; i < 30; i++) { // the slide advances frame by frame
            idle(20);
            activity.drawer.computeScroll();
        }
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer already closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Startup reports the release of the menu key as handled, which the true result confirms.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
    }
}
