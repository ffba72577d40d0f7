/*
 * Gesture listener that forwards long presses on RecyclerView rows to the touch listener's click
 * listener, passing the row view and its position.
 */
package ir.jalnomex.xinsta

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class StartupRecyclerTouchGestureListener internal constructor(
    private val listener: Startup.RecyclerTouchListener,
    private val recyclerView: RecyclerView
) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // Returning true tells the detector that single taps are handled.
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        // Null when the press lands outside any row, and then nothing is forwarded.
        val child = recyclerView.findChildViewUnder(e.x, e.y)
        if (child != null && listener.clickListener != null) {
            listener.clickListener?.onLongClick(
                child,
                recyclerView.getChildPosition(child)
            )
        }
    }
}
