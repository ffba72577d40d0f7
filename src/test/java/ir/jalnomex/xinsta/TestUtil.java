package ir.jalnomex.xinsta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Looper;

import ir.jalnomex.xinsta.downloader.example.utils.DBHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.function.BooleanSupplier;

/** Reads the app's database, and waits for work that runs on background threads and posts back to the main looper. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** The first column of the query's first row, or null when it has no row. */
    public static String first(String sql) {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getData(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The address and destination of the newest DownloadManager request, or null when none. */
    public static String[] lastDownload() {
        ShadowDownloadManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        for (long id = 1000; id >= 0; id--) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request != null) {
                return new String[] {shadowOf(request).getUri().toString(), shadowOf(request).getDestination().getPath()};
            }
        }
        return null;
    }
}
