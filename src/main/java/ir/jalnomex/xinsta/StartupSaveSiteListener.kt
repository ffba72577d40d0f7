/*
 * Handles the save-site dialog's confirm button. It checks connectivity, requires the entered text
 * to start with the Instagram address, stores it, and runs a GetUrl task on a link built from it.
 * When offline, it instead shows a dialog whose button opens Wi-Fi settings through
 * StartupInternetSettingsListener.
 */
package ir.jalnomex.xinsta

import android.content.DialogInterface
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import ir.jalnomex.xTools.xToast
import ir.jalnomex.xTools.xUtils
import ir.jalnomex.xinsta.downloader.SharedPreference

internal class StartupSaveSiteListener(val startup: Startup, val saveSite: EditText) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val site = saveSite.text.toString()
        if (xUtils(startup).isOnline()) {
            // Both branches apply the same prefix check and the same actions, so the outcome does
            // not depend on whether the text ends with the stored site.
            if (site.endsWith(SharedPreference.getSite())) {
                if (site.startsWith("https://www.instagram.com/")) {
                    SharedPreference.setSite(site)
                    val link =
                        site + "/?access_token=YOUR_ACCESS_TOKEN&e=YOUR_E_TOKEN"
                    startup.GetUrl().execute(link)
                    xToast.info(startup, startup.getString(R.string.link_ok)).show()
                } else
                    xToast.error(startup, startup.getString(R.string.link_error)).show()
            } else if (site.startsWith("https://www.instagram.com/")) {
                SharedPreference.setSite(site)
                val link =
                    site + "/?access_token=YOUR_ACCESS_TOKEN&e=YOUR_E_TOKEN"
                startup.GetUrl().execute(link)
                xToast.info(startup, startup.getString(R.string.link_ok)).show()
            } else
                xToast.error(startup, startup.getString(R.string.link_error)).show()
        } else {
            // The title and the message use the same string resource.
            val builder = AlertDialog.Builder(startup)
            builder.setTitle(startup.getString(R.string.no_internet))
            builder.setMessage(startup.getString(R.string.no_internet))
            builder.setNegativeButton(
                startup.getString(R.string.internet_setting),
                StartupInternetSettingsListener(this)
            )
            builder.show()
        }
    }
}
