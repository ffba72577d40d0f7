/*
 * Launches Startup through Robolectric's full lifecycle and checks its first screen: the toolbar
 * title is app_name, the nav_view drawer is closed, and the bottom bar has two items with the
 * downloader item selected. With nothing to list yet, the empty layout shows and the recycler view
 * is gone.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: the launcher screen starts and shows its main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launchShowsMainScreen() {
        // setup() runs create, start, resume and visible, so the fields and views read below exist
        // before any assert.
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();

        assertEquals(startup.getString(R.string.app_name), startup.toolbar.getTitle().toString());
        assertFalse(startup.drawer.isDrawerOpen(startup.<NavigationView>findViewById(R.id.nav_view)));
        BottomNavigationView bar = startup.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_menu_downloader, bar.getSelectedItemId());
        assertEquals(2, bar.getMenu().size());
        assertEquals(View.VISIBLE, startup.emptyLayout.getVisibility());
        assertEquals(View.GONE, startup.recyclerView.getVisibility());
    }
}
