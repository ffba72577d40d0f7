/*
 * Implements swipe-to-delete with undo for the pending list held by Startup. A swipe removes the
 * row from the adapter at once but keeps the item and its id. The Snackbar then either restores
 * the row through undo or, once dismissed without undo, deletes it from the database. The
 * Startup.isAutoDismiss flag links the two paths: undo clears it, and onDismissed reads it and
 * then resets it to true.
 */
package ir.jalnomex.xinsta

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar

class StartupItemTouchHelperCallback(
    private val startup: Startup,
    dragDirs: Int,
    swipeDirs: Int
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Drag-to-reorder is never accepted.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Position and id are captured before removal, so the closures below still refer to the
        // swiped row.
        val position = viewHolder.adapterPosition
        val id = startup.arrayList_id[position]
        // The removed item is kept on startup.downloadItems so that undo can put it back.
        startup.downloadItems = startup.arrayList[position]
        startup.pendingAdapter.remove(position)
        // Empty-state visibility follows the new count; for example, removing the only row gives
        // 0.
        startup.methods.showHideEmptyView(
            startup.emptyLayout, startup.recyclerView,
            startup.pendingAdapter.itemCount
        )
        // showing snack bar with Undo option
        Snackbar.make(
            startup.linearLayout,
            startup.getString(R.string.deleted),
            Snackbar.LENGTH_SHORT
        )
            .setAction(startup.getString(R.string.cancel), object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Snackbar calls onDismissed after an action click as well, so clearing the
                    // flag here stops the restored row from being deleted.
                    startup.isAutoDismiss = false
                    startup.pendingAdapter.undo(
                        position,
                        startup.downloadItems,
                        id
                    )
                    startup.methods.showHideEmptyView(
                        startup.emptyLayout,
                        startup.recyclerView,
                        startup.pendingAdapter.itemCount
                    )
                }
            })
            .setCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar, event: Int) {
                    // Only a dismissal without undo, such as a timeout or a swipe-away, reaches
                    // the database delete.
                    if (startup.isAutoDismiss) {
                        startup.deleteFromDatabase(id, position)
                    }
                    // The flag is reset so the next swipe starts in delete-on-dismiss mode.
                    startup.isAutoDismiss = true
                    super.onDismissed(snackbar, event)
                }
            }).show()
    }
}
