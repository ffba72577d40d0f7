/*
 * Builds a downloads screen with a toolbar, a colored status bar and two tabs, images and videos,
 * shown in a view pager; on creation it also requests a rewarded video ad and shows it once the
 * request succeeds. onCreate fixes the order: the toolbar becomes the action bar before its up
 * button and title are set, and the pager gets its adapter before the tab layout is linked to it.
 * The inner adapter holds fragments and titles in two parallel lists indexed by page position.
 */
package ir.jalnomex.xinsta.downloader

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ir.jalnomex.xinsta.R
import ir.jalnomex.xinsta.downloader.example.utils.Constants
import ir.jalnomex.xinsta.downloader.example.utils.Methods
import ir.jalnomex.xinsta.utils.Utils
import ir.tapsell.plus.AdRequestCallback
import ir.tapsell.plus.TapsellPlus
import java.util.ArrayList

class Downloads : AppCompatActivity() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    var toolbar: Toolbar? = null
    var view: View? = null
    var methods: Methods? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)
        tabLayout = findViewById(R.id.tabs)
        toolbar = findViewById(R.id.toolbar_downloads)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.TitleDownloads)
        Utils.changeToolbarFont(toolbar, this)
        setStatusColor()
        // Clears the shared first-visit flag once the screen opens; this class never reads it.
        if (Constants.isDownloadPageFirst) {
            Constants.isDownloadPageFirst = false
        }
        view = findViewById(R.id.view_downloads)
        methods = Methods(this)
        methods!!.setView(view)
        viewPager = findViewById(R.id.viewpager)
        setupViewPager(viewPager)
        // Tabs are built from the adapter's count and getPageTitle, so setupViewPager must run
        // first.
        tabLayout!!.setupWithViewPager(viewPager)
        requestAd()
    }

    private fun requestAd() {
        // A new request is sent on every onCreate, rotation included; the ad is shown only from
        // the success callback, and errors are dropped with no retry.
        TapsellPlus.requestRewardedVideo(this@Downloads, getString(R.string.ZONE_ID_REWARD_VIDEO), object : AdRequestCallback() {
            override fun response() {
                TapsellPlus.showAd(this@Downloads, getString(R.string.ZONE_ID_REWARD_VIDEO))
            }

            override fun error(message: String) {}
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts as back; super is still called and its result returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViewPager(viewPager: ViewPager?) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Insertion order is tab order: position 0 is images, position 1 is video.
        adapter.addFragment(FragmentImages(), getString(R.string.Image))
        adapter.addFragment(FragmentVideos(), getString(R.string.video))
        viewPager!!.adapter = adapter
    }

    fun setStatusColor() {
        // statusBarColor needs API 21; on older devices the theme's color stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }
    }

    inner class ViewPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {
        /**
         * addFragment appends to both lists together, so position n gives a fragment and its
         * title; any index past the end throws.
         */
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}
