/*
 * Dialog button listener that sends the user to the system Wi-Fi settings screen. It reaches the
 * activity through the save-site listener that created it.
 */
package ir.jalnomex.xinsta

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class StartupInternetSettingsListener(val outer: StartupSaveSiteListener) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        outer.startup.startActivityForResult(
            Intent(Settings.ACTION_WIFI_SETTINGS),
            0
        )
    }
}
