/*
 * A screen helper built on a context. showHideEmptyView is what a list screen calls after loading,
 * passing its row count.
 */
package ir.jalnomex.xinsta.downloader.example.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class Methods {
    private Context context;
    private View view;

    public Methods(Context context) {
        this.context = context;
    }

    public void setView(View view) {
        this.view = view;
    }

    // With no rows the empty view takes the list's place; otherwise the list shows.
    public void showHideEmptyView(LinearLayout empty, RecyclerView list, int count) {
        // For example, count 0 shows the empty view, and count 3 shows the list. GONE, unlike
        // INVISIBLE, frees the hidden view's layout space.
        if (count == 0) {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
