/*
 * Loads the rows of table data of one kind into a PendingAdapter and shows either the list or its
 * empty view. The kind comes from the constructor, so the videos subclass only passes "video". The
 * cursor is read once when the view is created, and each row's id is collected beside its item so
 * both lists stay index-aligned.
 */
package ir.jalnomex.xinsta.downloader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.jalnomex.xinsta.R
import ir.jalnomex.xinsta.downloader.example.adapter.PendingAdapter
import ir.jalnomex.xinsta.downloader.example.utils.DBHelper
import ir.jalnomex.xinsta.downloader.example.utils.DownloadItems
import ir.jalnomex.xinsta.downloader.example.utils.Methods

/**
 * The Images tab: the rows of table "data" whose type is 'image', oldest first, or the empty
 * view when there are none. FragmentVideos is the same list for 'video'.
 */
open class FragmentImages(private val type: String = "image") : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        val items = ArrayList<DownloadItems>()
        val ids = ArrayList<Int>()
        // use closes the cursor even when reading throws. type is bound to the ?, and "order by
        // id" gives insertion order.
        DBHelper(requireContext()).getData("select * from data where type = ? order by id", type).use {
            while (it.moveToNext()) {
                ids.add(it.getInt(it.getColumnIndex("id")))
                items.add(
                    DownloadItems(
                        it.getString(it.getColumnIndex("name")),
                        it.getString(it.getColumnIndex("by")),
                        it.getString(it.getColumnIndex("image")),
                        it.getString(it.getColumnIndex("video")),
                        type,
                        it.getString(it.getColumnIndex("temp_url"))
                    )
                )
            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.fragment_list_recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // ids must have the same length and order as items, because the adapter's remove and undo
        // change both at one index.
        recyclerView.adapter = PendingAdapter(items, ids, requireContext())
        // An items.size of 0 shows the empty view in place of the list.
        Methods(requireContext()).showHideEmptyView(
            view.findViewById<LinearLayout>(R.id.fragment_list_empty),
            recyclerView,
            items.size
        )
        return view
    }
}
