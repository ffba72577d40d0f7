/*
 * The main screen. It wires a navigation drawer with auto-download and notification toggles, a
 * bottom navigation bar, and a list of saved entries read from the "temp" table of the local
 * database. At creation it starts the download service, asks the server about updates, builds a
 * local broadcast receiver for push messages and requests a banner ad. A download runs in one
 * path: GetUrl scrapes a page's meta tags into the activity's shared fields, then downloadimage or
 * downloadVideo enqueue the file with the system DownloadManager and record it in both "data" and
 * "temp". The saver tab checks the stored session in the background before it opens either the
 * story list or the login screen.
 */
package ir.jalnomex.xinsta

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.MenuItemCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

import dmax.dialog.SpotsDialog

import ir.jalnomex.xTools.xTextView
import ir.jalnomex.xTools.xToast
import ir.jalnomex.xTools.xUtils
import ir.jalnomex.xinsta.api.API
import ir.jalnomex.xinsta.downloader.DownloadService
import ir.jalnomex.xinsta.downloader.Downloads
import ir.jalnomex.xinsta.downloader.MainActivity
import ir.jalnomex.xinsta.downloader.SharedPreference
import ir.jalnomex.xinsta.downloader.example.adapter.PendingAdapter
import ir.jalnomex.xinsta.downloader.example.utils.Constants
import ir.jalnomex.xinsta.downloader.example.utils.DBHelper
import ir.jalnomex.xinsta.downloader.example.utils.DownloadItems
import ir.jalnomex.xinsta.downloader.example.utils.Methods
import ir.jalnomex.xinsta.fcm.GeneralThings
import ir.jalnomex.xinsta.fcm.NotificationUtils
import ir.jalnomex.xinsta.storysaver.AllStoryActivity
import ir.jalnomex.xinsta.storysaver.InstaAction
import ir.jalnomex.xinsta.utils.Utils
import ir.tapsell.plus.AdRequestCallback
import ir.tapsell.plus.TapsellPlus
import ir.tapsell.plus.TapsellPlusBannerType

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Random
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException

import org.jsoup.Jsoup

/**
 * The activity is its own drawer listener (set in onCreate), and it also holds the fields that the
 * download tasks and database inserts share.
 */
class Startup : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var drawer: DrawerLayout
    lateinit var txtHeader : xTextView
    lateinit var toolbar: Toolbar
    /**
     * Action views of the two drawer items. Their checked state mirrors Constants.isAutoDownload
     * and Constants.isElan, and it is set only through the two set...CheckBoxState methods.
     */
    lateinit var navigationDrawerAutoDonwloadCheckBox: CheckBox
    lateinit var navigationDrawerNotificationCheckBox: CheckBox
    lateinit var bottomNavigationView : BottomNavigationView
    /**
     * Filled from the "instaSave" preferences in SessionCheckTask.onPreExecute, with "1.0" when
     * nothing is stored.
     */
    private lateinit var uname: String
    lateinit var dbHelper: DBHelper
    /**
     * The progress dialog shown when the saver tab is picked. It is assigned just before
     * SessionCheckTask starts, and that task's onPostExecute dismisses it.
     */
    lateinit var dialog: android.app.AlertDialog
    lateinit var alertDialog: AlertDialog
    lateinit var menu: Menu
    /**
     * Written on the background thread by SessionCheckTask and read in its onPostExecute. If
     * sessionCheck throws, the field keeps its earlier value, which is false on the first run.
     */
    private var isEnter = false

    /**
     * The order of steps matters here: the checkboxes are looked up before their state is synced,
     * dbHelper is built before loadCompletedData queries it, and the lists exist before the
     * adapter wraps them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_drawer)

        drawer = findViewById(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.app_name)
        Utils.changeToolbarFont(
            toolbar,
            this
        )
        val toggle =
            ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        val item = navigationView.menu.findItem(R.id.item_autodownload)
        val itemNoti = navigationView.menu.findItem(R.id.item_notification)
        navigationDrawerAutoDonwloadCheckBox = MenuItemCompat.getActionView(item) as CheckBox
        navigationDrawerNotificationCheckBox = MenuItemCompat.getActionView(itemNoti) as CheckBox
        // These listeners only store the value they were handed. Each real toggle goes through
        // onNavigationItemSelected, which flips the Constants flag and then resyncs the box.
        navigationDrawerAutoDonwloadCheckBox.setOnCheckedChangeListener { compoundButton, setChecked ->
            navigationDrawerAutoDonwloadCheckBox.isChecked = setChecked

        }
        navigationDrawerNotificationCheckBox.setOnCheckedChangeListener { compoundButton, isCheck ->
            navigationDrawerNotificationCheckBox.isChecked = isCheck
        }
        // Sets both boxes from the Constants flags and also writes those flags to the shared
        // preferences.
        setNotificationCheckBoxState()
        setAutoDownloadCheckBoxState()
        // Sends ACTION_START to DownloadService every time the activity is created.
        val downloadService = Intent(
            this@Startup,
            DownloadService::class.java
        )
            .setAction(DownloadService.ACTION_START)
        startService(downloadService)

        bottomNavigationView = findViewById(R.id.navigation)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        txtHeader = navigationView.getHeaderView(0).findViewById(R.id.navigation_menu_header_textview)
        val custom_font = Typeface.createFromAsset(assets, "billabong.ttf")
        txtHeader.typeface = custom_font

        // createDataBase runs before any query. An IOException is only printed, so the later
        // queries run against whatever database already exists.
        dbHelper = DBHelper(this)
        try {
            dbHelper.createDataBase()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        view = findViewById(R.id.view_main)
        // Methods gets the main root view. showHideEmptyView is then fed the empty layout, the
        // list and the current item count.
        methods = Methods(this)
        methods.setView(view)

        linearLayout = findViewById(R.id.activity_startup_main_layout)
        // Completed Download View
        arrayList = java.util.ArrayList()
        // Parallel lists: index i of arrayList_id holds the database id of the row at index i of
        // arrayList. PendingAdapter keeps these same list objects, so refilling them in onResume
        // changes what it shows.
        arrayList_id= java.util.ArrayList()

        emptyLayout = findViewById(R.id.layout_emptyView_main)
        recyclerView = findViewById(R.id.recyclerView)
        pendingAdapter = PendingAdapter(
            arrayList,
            arrayList_id,
            this
        )
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setHasFixedSize(true)
        // The lists are filled before the adapter is attached. The empty-state view is then chosen
        // from the resulting item count.
        loadCompletedData()
        recyclerView.setAdapter(pendingAdapter)
        methods.showHideEmptyView(
            emptyLayout,
            recyclerView,
            pendingAdapter.itemCount
        )
        // Completed Download View
        //On Click Item Recycler
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(this, recyclerView, object : MainActivity.ClickListener {
            // Taps and long presses on rows are detected by RecyclerTouchListener, but these
            // handlers do nothing with them.
            override fun onClick(view: View?, position: Int) {
            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))

        //On Click Item Recycler

        //Swipe View Recycler
        val itemTouchHelper = ItemTouchHelper(
            StartupItemTouchHelperCallback(this, 0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        )
        // The drag flags are 0 and the swipe flags are left and right, so rows can only be swiped.
        // StartupItemTouchHelperCallback receives the activity and decides what a swipe does.
        itemTouchHelper.attachToRecyclerView(recyclerView)
        //Swipe View Recycler

        checkUpdate()

        // The receiver object is only built here. It is registered in onResume and unregistered in
        // onPause.
        registerBroadCastReceiver()

        // When the screen is opened from a notification with a "url" extra, that url is opened at
        // once through GeneralThings.openUrl.
        val uri = intent.getStringExtra("url")
        val id = intent.getStringExtra("id")
        val type = intent.getStringExtra("type")
        if (uri != null) {
            GeneralThings.openUrl(this, uri)

        }

//        Tapsell
        val standardBannerContainer = findViewById<RelativeLayout>(R.id.standardBanner)

        // The SDK is initialized with the key from resources before the banner request. The
        // request's response and error callbacks only write to the log.
        TapsellPlus.initialize(this, getString(R.string.tapsell_api_key))

        TapsellPlus.showBannerAd(
            this,
            standardBannerContainer,
            getString(R.string.tapsell_standard_banner),
            TapsellPlusBannerType.BANNER_320x50,
            object : AdRequestCallback() {
                override fun response() {
                    Log.e("response", "response: ")
                }

                override fun error(message: String) {
                    Log.e("error", "error: $message")
                }
            }
        )

    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it leave the activity.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Closes the drawer and then acts on the chosen item. The return value comes from the
     * activity's options-item handling of the same item.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        drawer.closeDrawers()

        when (menuItem.itemId) {
            R.id.item_downloaded -> {
                startActivity(Intent(this, Downloads::class.java))
                drawer.closeDrawers()
            }
            // Turning auto-download off always works. Turning it on needs the stored "isPer" flag,
            // which becomes true once storage write permission is granted; without it a warning
            // shows and the flag stays off. Either way the box is resynced and the flag saved.
            R.id.item_autodownload -> {
                if (Constants.isAutoDownload) {
                    xToast.success(this,getString(R.string.auto_download_off)).show()
                    Constants.isAutoDownload = false
                } else {
                    if (SharedPreference.instance.getBoolean("isPer", false)) {
                        xToast.success(this,getString(R.string.auto_download_on)).show()
                        Constants.isAutoDownload = true
                    } else {
                        xToast.warning(this,getString(R.string.permission)).show()
                    }
                }
                setAutoDownloadCheckBoxState()
            }
            // Same pattern as auto-download, except that without "isPer" the flag stays off with
            // no message.
            R.id.item_notification -> {
                if (Constants.isElan) {
                    xToast.success(this,getString(R.string.notification_off)).show()
                    Constants.isElan = false
                } else if (SharedPreference.instance.getBoolean("isPer", false)) {
                    xToast.success(this,getString(R.string.notification_on)).show()
                    Constants.isElan = true
                }
                setNotificationCheckBoxState()
            }

            // The confirm-and-clear dialog is shown only when the list has at least one row. An
            // empty list just shows an info toast.
            R.id.item_clear -> {
                if (pendingAdapter.itemCount > 0) {
                    clearAll()
                } else {
                    xToast.info(this,getString(R.string.no_file)).show()
                }
            }
            // Builds a dialog with a text field for a link. On OK, StartupSaveSiteListener
            // receives this activity and the field; Cancel just closes the dialog.
            R.id.item_download -> {
                val builder = AlertDialog.Builder(this)
                val layoutInflater = this.layoutInflater
                val view = layoutInflater.inflate(R.layout.handy_download, null)
                builder.setView(view)
                val editText = view.findViewById<EditText>(R.id.DastiDownload)
                builder.setTitle(R.string.manual_download)
                builder.setPositiveButton(
                    getString(R.string.ok),
                    StartupSaveSiteListener(this, editText)
                )
                builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.cancel()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Skips dismissal when the activity is destroyed (API 17 and up) or finishing (older
     * versions), because dismissing a dialog whose window is gone can throw. A null or hidden
     * dialog is also left alone.
     */
    private fun dismissDialog(activity: Activity, dialog: Dialog?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed) {
                return
            }
        } else {
            if (activity.isFinishing) {
                return
            }
        }

        if (dialog != null && dialog.isShowing) {
            dismissWithTryCatch(dialog)
        }
    }


    /**
     * Any exception from dismiss is swallowed, so closing the dialog never breaks the caller.
     */
    fun dismissWithTryCatch(dialog: Dialog) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            //do nothing
        }
    }
    /**
     * onPreExecute, on the main thread, copies the stored cookie, csrf token, user id and session
     * id into InstaAction. doInBackground checks the session with those values. onPostExecute
     * dismisses the dialog and schedules the next screen based on isEnter.
     */
    private inner class SessionCheckTask:AsyncTask<Void, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            //cook & user_id
            val preferences = getSharedPreferences("instaSave", Context.MODE_PRIVATE)
            // Missing values default to "1.0", while the csrf token defaults to null.
            val cook = preferences.getString("cook", "1.0")
            uname = preferences.getString("uname", "1.0").toString()

            InstaAction.setCookies(cook)
            InstaAction.setCsrf(preferences.getString("csrf", null),null)
            InstaAction.setDs_user_id(preferences.getString("userId", "1.0"))
            InstaAction.setSessionId(preferences.getString("sessionId", "1.0"))

        }
        override fun doInBackground(vararg p0: Void?): String? {
            try {
                // The check's outcome is passed along only through isEnter. doInBackground always
                // returns null.
                isEnter = InstaAction.sessionCheck()

            }catch (e: Exception){
                e.printStackTrace()
            }
            return null
        }
        override fun onPostExecute(result: String?) {
            dismissDialog(this@Startup, dialog)

            val loginIntent = Intent(applicationContext, ir.jalnomex.xinsta.storysaver.LoginApi.MainActivity::class.java)
            val afterIntent = Intent(applicationContext, AllStoryActivity::class.java)

            val preferences = getSharedPreferences("instaSave", Context.MODE_PRIVATE)
            // Marks the "u" flag as 1 the first time this runs. commit writes it synchronously.
            if (preferences.getInt("u", 0) == 0) {
                val editor = preferences.edit()
                editor.putInt("u", 1)
                editor.commit()
            }

            // A valid session opens the story list after 1 s. Otherwise the login screen opens
            // after 2 s. Timer runs the task on its own background thread, which the task ends.
            val timer = Timer()
            if (isEnter){
                timer.schedule(AfterLogin(afterIntent, timer),1000)
            }
            else {
                timer.schedule(TimerLogin(loginIntent, timer),2000)
            }

        }
        inner class AfterLogin(val afterIntent: Intent, val timer: Timer) : TimerTask() {
            override fun run() {
                startActivity(afterIntent)
                // Canceling from inside the task stops the timer from running anything again. The
                // current run still finishes, so the activity has already started by then.
                timer.cancel()
            }
        }
        inner class TimerLogin(val loginIntent: Intent, val timer: Timer) : TimerTask() {
            override fun run() {
                startActivity(loginIntent)
                timer.cancel()
            }
        }
    }

    /**
     * Copies the flag into the box, which also fires the box's listener with the same value. It
     * then saves the flag under "isauto" with a synchronous commit.
     */
    fun setAutoDownloadCheckBoxState() {
        if (Constants.isAutoDownload) {
            navigationDrawerAutoDonwloadCheckBox.isChecked = true
        } else {
            navigationDrawerAutoDonwloadCheckBox.isChecked = false
        }
        SharedPreference.editor.putBoolean("isauto",Constants.isAutoDownload)
        SharedPreference.editor.commit()

    }

    /**
     * Same as the auto-download sync, for Constants.isElan under the "iselan" key.
     */
    fun setNotificationCheckBoxState() {
        if (Constants.isElan) {
            navigationDrawerNotificationCheckBox.isChecked = true
        } else {
            navigationDrawerNotificationCheckBox.isChecked = false
        }
        SharedPreference.editor.putBoolean("iselan",Constants.isElan)
        SharedPreference.editor.commit()

    }

    // Completed Download View
    lateinit var linearLayout: LinearLayout
    lateinit var arrayList: ArrayList<DownloadItems>
    lateinit var arrayList_id: ArrayList<Int>
    lateinit var pendingAdapter: PendingAdapter
    /**
     * Holds the most recently built item. loadCompletedData and GetUrl.onPostExecute both
     * overwrite it.
     */
    lateinit var downloadItems: DownloadItems
    lateinit var emptyLayout: LinearLayout
    lateinit var recyclerView: RecyclerView
    lateinit var view: View
    lateinit var methods: Methods

    /**
     * Appends every "temp" row with status 0 to both lists without clearing them first, so callers
     * must clear before reloading, as onResume does. For example, 3 matching rows add 3 items and
     * 3 ids in cursor order. A null cursor adds nothing, and a non-null cursor is always closed.
     */
    fun loadCompletedData() {
        val cursor: Cursor? = dbHelper.getData("select * from temp where status = 0")
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val by = cursor.getString(cursor.getColumnIndex("by"))
                val image = cursor.getString(cursor.getColumnIndex("image"))
                val video = cursor.getString(cursor.getColumnIndex("video"))
                val type = cursor.getString(cursor.getColumnIndex("type"))
                val temp_url = cursor.getString(cursor.getColumnIndex("temp_url"))
                downloadItems = DownloadItems(name, by, image, video, type, temp_url)
                arrayList.add(downloadItems)
                arrayList_id.add(id)
                cursor.moveToNext()
            }
        }
        cursor?.close()
    }

    /**
     * Deletes the row with this id. The empty view is then set from the adapter's current count,
     * so it shows the change only if the adapter has already dropped the row.
     */
    fun deleteFromDatabase(id: Int, position: Int) {
        dbHelper.dml("delete from temp where id = '$id'")
        methods.showHideEmptyView(
            emptyLayout,
            recyclerView,
            pendingAdapter.itemCount
        )
    }

    /**
     * Asks for confirmation first. On OK it empties the adapter, updates the empty view, deletes
     * every status-0 row of "temp" and shows a toast. Cancel changes nothing.
     */
    fun clearAll() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.AllDelet))
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { dialog, id ->
            pendingAdapter.removeAll()
            methods.showHideEmptyView(
                emptyLayout,
                recyclerView,
                pendingAdapter.itemCount
            )
            dbHelper.dml("delete from temp where status = 0")
            xToast.success(this,getString(R.string.all_deleted)).show()
        }.setNegativeButton(getString(R.string.cancel)) { dialog, id ->
            dialog.cancel()
        }
        val alert = builder.create()
        alert.show()
    }

    // Completed Download View
    interface ClickListener {
        fun onClick(view: View?, position: Int)
        fun onLongClick(view: View?, position: Int)
    }

    /**
     * Turns raw touches into click and long-click callbacks through a GestureDetector. The
     * listener type is MainActivity.ClickListener, not the ClickListener declared above.
     */
    inner class RecyclerTouchListener(
        context: Context?,
        recyclerView: RecyclerView,
        val clickListener: MainActivity.ClickListener?
    ) : RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector

        /**
         * Always returns false, so the RecyclerView keeps scrolling and swiping itself. A click
         * fires only when the detector reports a completed single tap over a row.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val childView = rv.findChildViewUnder(e.x, e.y)
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(childView, rv.getChildPosition(childView))
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        init {
            gestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true here makes the detector report the finger-up of a tap as
                    // handled, and that is what triggers onClick in onInterceptTouchEvent.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }

                    // Long presses come from the detector's own callback. The row is found in the
                    // RecyclerView passed to the constructor.
                    override fun onLongPress(e: MotionEvent) {
                        val child = recyclerView.findChildViewUnder(e.x, e.y)
                        if (child != null && clickListener != null) {
                            clickListener.onLongClick(child, recyclerView.getChildPosition(child))
                        }
                    }
                }
            )
        }
    }


    /**
     * The downloader item does nothing, since it is this screen. The saver item, when online,
     * shows the dialog and starts the session check; offline it shows a warning toast. Returning
     * true lets the tapped item become selected, and onResume later resets the selection to the
     * downloader item.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_menu_downloader -> {
            }
            R.id.navigation_menu_saver -> {
                if(xUtils(this@Startup).isOnline){
                    dialog = SpotsDialog(this@Startup, R.style.Customs)
                    dialog.show()
                    SessionCheckTask().execute()
                }
                else{
                    xToast.warning(this@Startup,"لطفا از اتصال خود به اینترنت مطمئن شوید!").show()

                }



            }
        }

        true
    }

    /**
     * State shared by one download: GetUrl writes it on a background thread, then onPostExecute,
     * downloadimage, downloadVideo and the two-argument insertToDatabase read it.
     */
    var publicUrl:String=""
    var img: String = ""
    var vid: String = ""
    var name: String = ""
    var by: String = ""
    var temp_url: String = ""
    var isError: Boolean = false
    var isVideo: Boolean = false
    var isAutoDismiss: Boolean = true

    /**
     * doInBackground scrapes the page's og meta tags into the activity fields. onPostExecute, on
     * the main thread, then starts an image or a video download from them, unless the page failed.
     */
    inner class GetUrl : AsyncTask<String, String, String>() {
        /**
         * Only isError is reset, so the other fields keep values from the previous run until the
         * scrape overwrites them.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            isError = false
        }

        override fun doInBackground(vararg strings: String): String? {

            if (strings[0] != null) {
                publicUrl=strings[0]
            }

            try {
                // A blocking fetch and parse of the page, which is why it runs in doInBackground.
                val doc = Jsoup.connect(strings[0]).get()
                val docC = doc.toString()

                // A page containing the login title is not parsed, and counts as an error.
                if (!docC.contains("Login • Instagram")) {
                    val elementsImg = doc.select("meta[property=og:image]")
                    img = elementsImg.attr("content")
                    val elementsVid = doc.select("meta[property=og:video:secure_url]")
                    vid = elementsVid.attr("content")
                    val elementsBy = doc.select("meta[property=og:description]")
                    // The author is the text after the first "@" and before the first "•",
                    // trimmed. For example, "text @alice • more" splits into "text " and "alice •
                    // more", which gives "alice". With no "@", by[1] throws, and the general catch
                    // marks an error.
                    val by = elementsBy.attr("content").split("@".toRegex()).toTypedArray()
                    this@Startup.by = ((by[1].split("•".toRegex()).toTypedArray())[0]).trim { it <= ' ' }
                    // A random number from 0 to 899999998, written in decimal, becomes the file
                    // name and the name stored in the database.
                    name = Random().nextInt(899999999).toString()
                    // The post counts as a video exactly when the secure video meta tag has a
                    // non-empty content value.
                    isVideo = vid != ""
                } else {
                    Snackbar.make(
                        this@Startup.window.decorView.rootView,
                        "please login",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    isError = true
                }
            } catch (e: IOException) {
                isError = true
                isVideo = false
                e.printStackTrace()
            } catch (e: Exception) {
                isError = true
                isVideo = false
                e.printStackTrace()
            }

            return null
        }

        /**
         * On success, temp_url is set to the video link or the image link, and an item typed with
         * the matching string resource is built before the download starts.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            if (isError) {
                return
            }
            if (isVideo) {
                temp_url = vid
                downloadItems = DownloadItems(
                    name,
                    by,
                    img,
                    vid,
                    getString(R.string.video),
                    temp_url
                )
                downloadVideo(vid, name, downloadItems)
            } else {
                temp_url = img
                downloadItems = DownloadItems(
                    name,
                    by,
                    img,
                    vid,
                    getString(R.string.Image),
                    temp_url
                )
                downloadimage(img, name, downloadItems)
            }
        }
    }


    /**
     * With permission already granted, "isPer" is stored as true. Without it, from API 23 a dialog
     * offers to request it. On older versions nothing happens here.
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.storage_permission))
                builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
                    requestPermissions(
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                    )
                }
                builder.setNegativeButton(getString(R.string.later)) { dialog, which ->
                    dialog.dismiss()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }
        } else {
            SharedPreference.editor.putBoolean("isPer", true)
            SharedPreference.editor.commit()
        }
    }

    /**
     * The request code that onRequestPermissionsResult matches to recognize the storage permission
     * reply.
     */
    val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // An empty result array, as when the request is interrupted, takes the error branch
            // just like a denial.
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                SharedPreference.editor.putBoolean("isPer", true)
                SharedPreference.editor.commit()
            } else {
                xToast.error(this,getString(R.string.no_permission)).show()
            }
        }
    }

    /**
     * Each return to the screen reloads the list from the database, clearing first so rows are not
     * duplicated. It also resets the bottom bar to the downloader item and checks the permission
     * again, so the request dialog can reappear until permission is granted.
     */
    override fun onResume() {
        arrayList.clear()
        arrayList_id.clear()
        loadCompletedData()
        recyclerView.adapter = pendingAdapter
        methods.showHideEmptyView(
            emptyLayout,
            recyclerView,
            pendingAdapter.itemCount
        )
        bottomNavigationView.setSelectedItemId(R.id.navigation_menu_downloader);
        checkPermission()

        super.onResume()
        // Registered here and unregistered in onPause, so the receiver only gets
        // "registrationComplete" and "pushNotification" broadcasts while the screen is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mRegistrationBroadcastReceiver, IntentFilter(
                "registrationComplete"
            )
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mRegistrationBroadcastReceiver, IntentFilter(
                "pushNotification"
            )
        )
    }

    /**
     * Only the release of the menu key is swallowed. Its press and all other keys go to the
     * default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val action = event.action

        // The menu key release is consumed
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            return true
        } else
            return super.dispatchKeyEvent(event)
    }

    /**
     * The counterpart of the two registrations in onResume. One unregister call removes the
     * receiver from both filters.
     */
    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
            mRegistrationBroadcastReceiver
        )

        super.onPause()
    }

    // Download Image
    fun downloadimage(url: String, name: String?, di: DownloadItems) {

        // An empty link returns early, so nothing is downloaded and no database row is written.
        if (url == "") {
            return
        }
        // Makes sure the app folder under external storage exists. DownloadManager itself writes
        // to the public Downloads directory.
        val file = File(
            Environment.getExternalStorageDirectory()
                .toString() + "/" + "Download" + "/" + getString(R.string.app_name) + "/"
        )
        if (!file.exists()) {
            file.mkdirs()
        }
        // Uses the current time in milliseconds as the name when the item has none.
        val fname: String = if (di.name == "") {
            System.currentTimeMillis().toString()
        } else {
            di.name

        }
        val downloadManager = this.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        // Allows Wi-Fi or mobile data but not roaming. For example, with the app name "X" and
        // fname "123", the file is saved as Downloads/X/123.jpeg.
        request
            .setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
            .setAllowedOverRoaming(false) // Set if download is allowed on roaming network
            .setTitle(getString(R.string.DownloaderName)) // Description of the Download
            // Notification
            .setDescription(getString(R.string.Downloading) + fname + ".jpeg")
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "/" + getString(R.string.app_name) + "/" + fname + ".jpeg"
            ) // Set the local destination for the downloaded file to a path
        // enqueue only queues the download. The two database rows below are written right away,
        // before the file finishes.
        downloadManager.enqueue(request)

        // The "data" row (status 1) is built from the item, while the "temp" row (status 0) is
        // built from the activity's shared fields, so both need the values GetUrl set.
        insertToDatabase(1, "data", di)
        insertToDatabase(0, "temp")


    }

    // Download Image

    // download videos
    fun downloadVideo(url: String?, name: String?, di: DownloadItems) {

        // Creates a "videos" subfolder, but the request below saves the file straight into the
        // app's Downloads folder.
        val file = File(
            Environment.getExternalStorageDirectory()
                .toString() + "/" + "Download" + "/" + getString(R.string.app_name) + "/videos/"
        )
        if (!file.exists()) {
            file.mkdirs()
        }
        // Unlike downloadimage, there is no fallback name here; the item's name is used as it is.
        val fname = di.name

        val downloadManager = this.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request
            .setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
            .setAllowedOverRoaming(false) // Set if download is allowed on roaming network
            .setTitle(getString(R.string.DownloaderName)) // Description of the Download
            // Notification
            .setDescription(getString(R.string.Downloading) + fname + ".mp4")
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "/" + getString(R.string.app_name) + "/" + fname + ".mp4"
            ) // Set the local destination for the downloaded file to a path
        downloadManager.enqueue(request)

        insertToDatabase(1, "data", di)
        insertToDatabase(0, "temp")

    }

    /**
     * Builds the row from the shared fields. For an image, the image column gets the local path
     * (the external storage root, then /Download/<app name>/<name>, with no extension) and the
     * video column gets the text 'null'. For a video, the image column keeps the remote image link
     * and the video column gets that local path.
     */
    fun insertToDatabase(status: Int, table: String) {
        // Quotes in the scraped text are doubled so they stay inside the SQL literal
        val safeBy = by.replace("'", "''")
        val imgValue = img.replace("'", "''")
        val tempUrlValue = temp_url.replace("'", "''")
        // An empty vid field selects the image form of the row.
        val query: String = if (vid == "") {
            "insert into '" + table + "' (name,by,image,video,type,status,temp_url) values ('" + name + "','" + safeBy + "','" + Environment.getExternalStorageDirectory().absolutePath + "/Download/" +getString(R.string.app_name) + "/" + name + "','" + null + "','image','" +
                    status + "','" + tempUrlValue + "')"
        } else {
            "insert into '" + table + "' (name,by,image,video,type,status,temp_url) values ('" + name + "','" + safeBy + "','" + imgValue + "','" + Environment.getExternalStorageDirectory().absolutePath + "/Download/" + getString(
                        R.string.app_name) + "/" + name + "','video','" +
                    status + "','" + tempUrlValue + "')"
        }
        // The status value is written as a quoted literal. For example, status 0 on table "temp"
        // yields ... 'image','0','<link>').
        dbHelper.dml(query)
        Log.e("--Data::", "inserted")
    }


    /**
     * The same row layout, built from the item instead. The image or video form is chosen by
     * dwi.video, but in the video form the image column still comes from the activity's img field.
     * A null by or temp_url is written as the text null.
     */
    fun insertToDatabase(status: Int, table: String, dwi: DownloadItems) {
        val query: String
        val name = dwi.name
        // Quotes in the scraped text are doubled so they stay inside the SQL literal
        val by = dwi.by?.replace("'", "''")
        val temp_url = dwi.temp_url?.replace("'", "''")
        val imgValue = img.replace("'", "''")
        if (dwi.video == "") {
            query = "insert into '" + table + "' (name,by,image,video,type,status,temp_url) values ('" + name + "','" + by + "','" + Environment.getExternalStorageDirectory().absolutePath + "/Download/" + getString(
                        R.string.app_name) + "/" + name + "','" + null + "','image','" +
                    status + "','" + temp_url + "')"
            Log.e("--Data::", "image inserted")
        } else {
            query = "insert into '" + table + "' (name,by,image,video,type,status,temp_url) values ('" + name + "','" + by + "','" + imgValue + "','" + Environment.getExternalStorageDirectory().absolutePath + "/Download/" + getString(
                        R.string.app_name) + "/" + name + "','video','" +
                    status + "','" + temp_url + "')"
            Log.e("--Data::", "video inserted")
        }
        dbHelper.dml(query)
    }



    /**
     * Only runs when online. The installed versionName is sent to the server, and a newer release
     * in the reply is shown in the update dialog.
     */
    private fun checkUpdate() {
        if(xUtils(this).isOnline){
            var pInfo: PackageInfo? = null
            try {
                pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val version = pInfo!!.versionName



            // The installed versionName is sent to the server. StartupCheckUpdateListener gets
            // this activity for the reply, and StartupCheckUpdateErrorListener handles failures.
            API().checkUpdate(version, StartupCheckUpdateListener(this), StartupCheckUpdateErrorListener)
        }
    }
    /**
     * Broadcast receiver calls in two scenarios
     * 1. gcm registration is completed
     * 2. when new push notification is received
     */
    private lateinit var mRegistrationBroadcastReceiver: BroadcastReceiver
    /**
     * Only creates the receiver. It receives broadcasts only between onResume and onPause.
     */
    private fun registerBroadCastReceiver() {
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // checking for type intent filter
                if (intent.action != null) {
                    // Once registration completes, the app subscribes to the "global" topic.
                    if (intent.action == "registrationComplete") {

                        // gcm successfully registered
                        // now subscribe to `global` topic to receive app wide notifications
                        FirebaseMessaging.getInstance().subscribeToTopic("global")
                    } else if (intent.action == "pushNotification") {

                        // new push notification is received

                        val message = intent.getStringExtra("message")
                        val title = intent.getStringExtra("title")
                        val image = intent.getStringExtra("image")
                        val urlN = intent.getStringExtra("url")
                        val idN = intent.getStringExtra("id")

                        val typeN = intent.getStringExtra("type")

                        var isHandled = false
                        // isHandled records that the push was handled without a notification being
                        // shown.
                        if (!(urlN == null)) {
                            // A push with a url opens it right away instead of showing a
                            // notification.
                            isHandled = true
                            GeneralThings.openUrl(this@Startup,urlN)
                        } else if (!(idN == null) && !(typeN == null)) {
                            // A push with both id and type is marked as handled and nothing else
                            // is done.
                            isHandled = true
                        }


                        // Any other push clears the existing notifications and shows a new one.
                        // The incoming intent is reused, with the new-task and clear-task flags,
                        // as the notification's intent. The image form is used only when the image
                        // extra is neither null nor empty.
                        if (!isHandled) {

                            val notificationUtils = NotificationUtils(context)

                            NotificationUtils.clearNotifications(this@Startup)
                            intent
                                .setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )

                            if (TextUtils.isEmpty(image)) {
                                notificationUtils.showNotificationMessage(
                                    title,
                                    message, "0", intent
                                )
                            } else {
                                notificationUtils.showNotificationMessage(
                                    title,
                                    message, "0", intent, image
                                )
                            }
                        }


                    }
                }
            }
        }
    }
}
