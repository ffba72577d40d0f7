/*
 * A dialog click listener that takes no action when clicked.
 */
package ir.jalnomex.xinsta

import android.content.DialogInterface

internal object StartupSaveSiteCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
