/*
 * Holds only ClickListener, which reports a tap or long press with the row position.
 */
package ir.jalnomex.xinsta.downloader;

import android.view.View;

public class MainActivity {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
