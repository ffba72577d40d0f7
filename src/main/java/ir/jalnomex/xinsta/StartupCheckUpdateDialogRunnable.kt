/*
 * Builds and shows the update dialog on the UI thread, using values parsed from the update-check
 * response. It inflates the dialog_update layout into an AlertDialog and fills in the description
 * and version text. The cancel button gets a dismiss listener, and the update button opens the
 * link. A force_update value of exactly "1" disables cancel and makes the dialog non-cancelable,
 * so the update button is the only way out.
 */
package ir.jalnomex.xinsta

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

internal class StartupCheckUpdateDialogRunnable(
    private val outer: StartupCheckUpdateListener,
    private val forceUpdate: String,
    private val description: String,
    private val version: String,
    private val link: String
) : Runnable {

    override fun run() {
        val dialogUpdate = AlertDialog.Builder(outer.startup).create()
        val inflater = outer.startup.layoutInflater
        val updateDialog = inflater.inflate(R.layout.dialog_update, null)
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialogUpdate.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogUpdate.setView(updateDialog)
        val btnUpdate = updateDialog.findViewById<Button>(R.id.dialog_update_btn_update)
        val btnCancel = updateDialog.findViewById<Button>(R.id.dialog_update_btn_cancel)
        // Any other value, such as "0" or "true", leaves both cancel paths working.
        if (forceUpdate == "1") {
            btnCancel.isEnabled = false
            dialogUpdate.setCancelable(false)
        }
        val txtDescription = updateDialog.findViewById<TextView>(R.id.dialog_update_txt_description)
        val txtVersion = updateDialog.findViewById<TextView>(R.id.dialog_update_txt_version)
        txtDescription.text = description
        txtVersion.text = version
        btnCancel.setOnClickListener(StartupCheckUpdateDismissListener(dialogUpdate))
        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the link with whatever app handles ACTION_VIEW, and the dialog itself
                // stays open.
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                outer.startup.startActivity(viewIntent)
            }
        })
        dialogUpdate.show()
    }
}
