/*
 * Handles a successful update-check response by reading four string fields and passing them to a
 * dialog runnable on the UI thread. The listener exposes startup so the runnable can reach the
 * activity.
 */
package ir.jalnomex.xinsta

import ir.jalnomex.xinsta.api.API

import org.json.JSONException
import org.json.JSONObject

internal class StartupCheckUpdateListener(val startup: Startup) : API.successJsonListener {

    override fun OnSuccessListener(json: JSONObject) {
        // getString throws JSONException if any of the four keys is missing, so no dialog is shown
        // and only a stack trace is printed.
        try {
            val description = json.getString("description")
            val forceUpdate = json.getString("force_update")
            val version = json.getString("version")
            val link = json.getString("link")
            // runOnUiThread runs the work at once on the UI thread, or posts it there from any
            // other thread, so views are only touched on the UI thread.
            startup.runOnUiThread(
                StartupCheckUpdateDialogRunnable(
                    this,
                    forceUpdate,
                    description,
                    version,
                    link
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
