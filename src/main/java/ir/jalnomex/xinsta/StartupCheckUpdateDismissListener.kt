/*
 * Click listener that dismisses the dialog it was built with, serving as the update dialog's
 * cancel button.
 */
package ir.jalnomex.xinsta

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class StartupCheckUpdateDismissListener(private val dialogUpdate: AlertDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        dialogUpdate.dismiss()
    }
}
