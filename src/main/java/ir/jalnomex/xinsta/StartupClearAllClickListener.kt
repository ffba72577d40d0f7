/*
 * A dialog click listener whose onClick does nothing at all.
 */
package ir.jalnomex.xinsta

import android.content.DialogInterface

internal object StartupClearAllClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
