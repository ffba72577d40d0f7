/*
 * Watches the clipboard from a started service and turns each copied post link into a download.
 * onStartCommand registers the clipboard listener once. Each clip change is checked against the
 * auto-download flag and the link prefix; then fetch reads the page on a new thread and posts
 * download back to the main thread. download queues the file with DownloadManager into
 * Download/<app_name>/ and writes a row into tables data and temp. onDestroy removes the listener,
 * so a destroyed service gets no more callbacks.
 */
package ir.jalnomex.xinsta.downloader

import android.app.DownloadManager
import android.app.Service
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import ir.jalnomex.xinsta.R
import ir.jalnomex.xinsta.downloader.example.utils.Constants
import ir.jalnomex.xinsta.downloader.example.utils.DBHelper
import org.jsoup.Jsoup
import java.io.File
import java.util.Random

/**
 * Auto-download: while Constants.isAutoDownload is on, an Instagram post link copied anywhere is
 * fetched and downloaded the way Startup's manual download does it.
 */
class DownloadService : Service(), ClipboardManager.OnPrimaryClipChangedListener {

    companion object {
        const val ACTION_START = "ir.jalnomex.xinsta.action.START"
    }

    /**
     * Null until the first onStartCommand; the null check there makes repeated starts register the
     * listener only once.
     */
    private var clipboard: ClipboardManager? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (clipboard == null) {
            clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard!!.addPrimaryClipChangedListener(this)
        }
        // START_STICKY lets the system recreate the service after killing it. It calls
        // onStartCommand again with a null intent, which registers a fresh listener.
        return START_STICKY
    }

    override fun onDestroy() {
        // The ?. skips removal when the service is destroyed before any start set clipboard.
        clipboard?.removePrimaryClipChangedListener(this)
        super.onDestroy()
    }

    override fun onPrimaryClipChanged() {
        if (!Constants.isAutoDownload) {
            return
        }
        // primaryClip can be null, for example after the clipboard is cleared, hence the null and
        // empty checks.
        val clip = clipboard?.primaryClip
        if (clip == null || clip.itemCount == 0) {
            return
        }
        // coerceToText turns a non-text item such as a URI into text. trim lets a link copied with
        // surrounding spaces or a newline still match the prefix.
        val link = clip.getItemAt(0).coerceToText(this).toString().trim()
        if (link.startsWith("https://www.instagram.com/")) {
            // The page is fetched off the main thread; the download is queued back on it.
            Thread { fetch(link) }.start()
        }
    }

    /**
     * Reads the og tags as GetUrl does. A login page, a page without "@owner" or a failed fetch
     * downloads nothing.
     */
    private fun fetch(link: String) {
        try {
            val doc = Jsoup.connect(link).get()
            if (doc.toString().contains("Login • Instagram")) {
                return
            }
            val img = doc.select("meta[property=og:image]").attr("content")
            val vid = doc.select("meta[property=og:video:secure_url]").attr("content")
            val description = doc.select("meta[property=og:description]").attr("content")
            // Owner is the text between the first "@" and the next "•". For example, "10 likes -
            // @alice • x" gives "alice".
            val by = description.split("@")[1].split("•")[0].trim()
            // Random number from 0 to 899999998, used both as the file name and as the row's name.
            val name = Random().nextInt(899999999).toString()
            Handler(Looper.getMainLooper()).post { download(img, vid, by, name) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun download(img: String, vid: String, by: String, name: String) {
        val isVideo = vid != ""
        val url = if (isVideo) vid else img
        // Neither tag found means there is nothing to download.
        if (url == "") {
            return
        }
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name)).mkdirs()
        // For example, name "123" with a video gives "123.mp4".
        val fname = name + if (isVideo) ".mp4" else ".jpeg"
        val request = DownloadManager.Request(Uri.parse(url))
            .setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
            .setAllowedOverRoaming(false)
            .setTitle(getString(R.string.DownloaderName))
            .setDescription(getString(R.string.Downloading) + fname)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "/" + getString(R.string.app_name) + "/" + fname
            )
        (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)

        // The same values Startup.insertToDatabase writes: the saved path in the column of the
        // post's kind, the text "null" as the video of an image.
        val path = Environment.getExternalStorageDirectory().absolutePath +
                "/Download/" + getString(R.string.app_name) + "/" + name
        val dbHelper = DBHelper(this)
        // Two rows share the same name: data with status 1 and temp with status 0.
        for ((table, status) in listOf("data" to 1, "temp" to 0)) {
            dbHelper.dml(
                "insert into " + table + " (name,by,image,video,type,status,temp_url) values (?,?,?,?,?,?,?)",
                name, by, if (isVideo) img else path, if (isVideo) path else "null",
                if (isVideo) "video" else "image", status, url
            )
        }
    }
}
