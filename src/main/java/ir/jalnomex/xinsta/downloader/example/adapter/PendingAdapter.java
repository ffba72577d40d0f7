package ir.jalnomex.xinsta.downloader.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ir.jalnomex.xTools.xTextView;
import ir.jalnomex.xinsta.R;
import ir.jalnomex.xinsta.downloader.example.utils.DownloadItems;

/**
 * Rows of downloaded posts. items and ids are parallel lists: entry i of ids is the database id
 * of entry i of items, so every change below touches both.
 */
public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.ViewHolder> {
    private ArrayList<DownloadItems> items;
    private ArrayList<Integer> ids;
    private Context context;

    public PendingAdapter(ArrayList<DownloadItems> items, ArrayList<Integer> ids, Context context) {
        this.items = items;
        this.ids = ids;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pending, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadItems item = items.get(position);
        holder.name.setText(item.getName());
        holder.by.setText(item.getBy());
        // Rows read from the database carry 'image' or 'video'; those show as the app's words.
        if ("image".equals(item.getType())) {
            holder.type.setText(R.string.Image);
        } else if ("video".equals(item.getType())) {
            holder.type.setText(R.string.video);
        } else {
            holder.type.setText(item.getType());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeAll() {
        items.clear();
        ids.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
        ids.remove(position);
        notifyItemRemoved(position);
    }

    // Puts a removed row back at its old place.
    public void undo(int position, DownloadItems item, int id) {
        items.add(position, item);
        ids.add(position, id);
        notifyItemInserted(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        xTextView name, by, type;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_pending_name);
            by = view.findViewById(R.id.item_pending_by);
            type = view.findViewById(R.id.item_pending_type);
        }
    }
}
