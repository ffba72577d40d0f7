/*
 * Opens Downloads the way a user does: it picks the drawer's downloaded item on Startup, takes the
 * intent that Startup starts and builds Downloads from it. Each of the activity's fragments is
 * then read for its row count or for a shown empty view. Rows are added beforehand with
 * StartupListTest.insert, so the expected counts come straight from the inserted data rows.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import ir.jalnomex.xinsta.downloader.Downloads;
import ir.jalnomex.xinsta.downloader.FragmentVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 5: the Downloads screen, opened from the drawer, lists the data rows by type. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {

    /**
     * Fails at once if the drawer item starts any activity other than Downloads; the idle
     * afterwards lets work posted on the main looper fill the lists before they are counted.
     */
    private Downloads open() {
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        NavigationView nav = startup.findViewById(R.id.nav_view);
        startup.onNavigationItemSelected(nav.getMenu().findItem(R.id.item_downloaded));
        Intent intent = shadowOf(startup).getNextStartedActivity();
        assertEquals(Downloads.class.getName(), intent.getComponent().getClassName());
        Downloads downloads = Robolectric.buildActivity(Downloads.class, intent).setup().get();
        StartupListTest.idle(100);
        return downloads;
    }

    /** Row count of the images tab and the videos tab; -1 when the tab shows its empty view. */
    private int[] tabs(Downloads downloads) {
        // A tab with no fragment keeps its default of 0, which differs from the -1 of a tab
        // showing its empty view.
        int[] rows = new int[2];
        for (Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            View view = f.requireView();
            RecyclerView list = view.findViewById(R.id.fragment_list_recycler);
            boolean empty = view.findViewById(R.id.fragment_list_empty).getVisibility() == View.VISIBLE;
            // The empty view and the list must never be visible together, and exactly one of them
            // must be visible.
            assertEquals(empty, list.getVisibility() != View.VISIBLE);
            // FragmentVideos goes to slot 1 and any other fragment goes to slot 0, so a second
            // fragment that is not FragmentVideos would overwrite slot 0.
            rows[f instanceof FragmentVideos ? 1 : 0] = empty ? -1 : list.getAdapter().getItemCount();
        }
        return rows;
    }

    @Test
    public void imagesAndVideosTabsListTheirRows() {
        StartupListTest.insert("data", "img1", "image");
        StartupListTest.insert("data", "vid1", "video");
        StartupListTest.insert("data", "img2", "image");
        StartupListTest.insert("temp", "pending", "image");
        // img1 and img2 are image rows in data, giving 2, and vid1 gives 1; the temp row "pending"
        // is left out, so the result is {2, 1}.
        assertArrayEquals(new int[]{2, 1}, tabs(open()));
    }

    @Test
    public void emptyTabsAndBackArrowFinishes() {
        Downloads downloads = open();
        assertArrayEquals(new int[]{-1, -1}, tabs(downloads));
        // android.R.id.home is the toolbar's up arrow, and selecting it must finish the screen.
        downloads.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(downloads.isFinishing());
    }
}
