/*
 * Click listener for MainActivity whose click and long-click handlers both do nothing.
 */
package ir.jalnomex.xinsta

import android.view.View

import ir.jalnomex.xinsta.downloader.MainActivity

class StartupOnCreateClickListener : MainActivity.ClickListener {

    override fun onClick(view: View, position: Int) {

    }

    override fun onLongClick(view: View, position: Int) {

    }
}
