package ir.jalnomex.xinsta.utils

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

// Walks the tab strip and each tab view, setting the typeface on every TextView found.
fun TabLayout.applyFont(typeface: Typeface) {
    // The tab strip must be the first child and each tab a ViewGroup, or the cast fails. Only
    // direct TextView children are changed.
    val tabs = this.getChildAt(0) as ViewGroup
    for (j in 0 until tabs.childCount) {
        val tabChild: ViewGroup = tabs.getChildAt(j) as ViewGroup
        for (i in 0 until tabChild.childCount) {
            val tabViewChild = tabChild.getChildAt(i)
            if (tabViewChild is TextView) {
                tabViewChild.typeface = typeface
            }
        }
    }
}
