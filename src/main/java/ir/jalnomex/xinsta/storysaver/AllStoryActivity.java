/*
 * Lists the stories visible to the saved session and saves one on tap. onCreate loads the session
 * from preferences "instaSave" into InstaAction, then fetches the stories on a new thread. The
 * result, or an error text, comes back to the main thread through a Handler. show replaces the
 * shared story list that StoryAdapter reads. A tap on a row calls save, which queues the file with
 * DownloadManager and inserts a row into table data.
 */
package ir.jalnomex.xinsta.storysaver;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ir.jalnomex.xTools.xToast;
import ir.jalnomex.xinsta.R;
import ir.jalnomex.xinsta.downloader.example.utils.DBHelper;

/**
 * The stories the saved session can see, each with its owner and kind. A tap saves that story's
 * media into Download/<app_name>/ and records it in table data, as the post downloads are.
 */
public class AllStoryActivity extends AppCompatActivity {
    /**
     * Read by StoryAdapter and replaced only in show, which runs on the main thread.
     */
    private final List<InstaAction.Story> stories = new ArrayList<>();
    private RecyclerView list;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_story);
        list = findViewById(R.id.story_list);
        empty = findViewById(R.id.story_empty);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before loading, so the list starts empty until show fills it.
        list.setAdapter(new StoryAdapter());

        // The session saved by the login screen, as Startup's session check loads it.
        SharedPreferences prefs = getSharedPreferences("instaSave", MODE_PRIVATE);
        // A key never saved loads as null. The null second argument to setCsrf then leaves csrf
        // null.
        InstaAction.setCookies(prefs.getString("cook", null));
        InstaAction.setCsrf(prefs.getString("csrf", null), null);
        InstaAction.setDs_user_id(prefs.getString("userId", null));
        InstaAction.setSessionId(prefs.getString("sessionId", null));

        final Handler main = new Handler(Looper.getMainLooper());
        // InstaAction's calls block on the network, so they cannot run on the main thread.
        new Thread(() -> {
            try {
                List<InstaAction.Story> found = InstaAction.stories();
                main.post(() -> show(found));
            } catch (Exception e) {
                // Any failure ends here, whether a refused reply, a network error or unexpected
                // JSON, and only the error text changes.
                main.post(() -> empty.setText(R.string.stories_error));
            }
        }).start();
    }

    /**
     * The whole list is replaced, hence notifyDataSetChanged. The empty view shows only when no
     * stories came back.
     */
    private void show(List<InstaAction.Story> found) {
        stories.clear();
        stories.addAll(found);
        list.getAdapter().notifyDataSetChanged();
        empty.setText(R.string.stories_empty);
        empty.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Queues the download like Startup.downloadimage and records the row like its insertToDatabase. */
    void save(InstaAction.Story story) {
        String app = getString(R.string.app_name);
        // For example, owner "alice" with story id "123" gives "alice_123", and "alice_123.mp4"
        // for a video.
        String name = story.owner + "_" + story.id;
        String file = name + (story.isVideo() ? ".mp4" : ".jpeg");
        // Makes sure Download/<app_name> exists before DownloadManager writes into it.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app).mkdirs();
        String url = story.isVideo() ? story.video : story.image;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(getString(R.string.DownloaderName))
                .setDescription(getString(R.string.Downloading) + file)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + app + "/" + file);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

        // The recorded path has no file extension, as in DownloadService's rows.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + app + "/" + name;
        // Only table data gets a row, with status fixed at 1 in the SQL. For a video, the image
        // column holds the remote picture address.
        new DBHelper(this).dml("insert into data (name,by,image,video,type,status,temp_url) values (?,?,?,?,?,1,?)",
                name, story.owner, story.isVideo() ? story.image : path, story.isVideo() ? path : "null",
                story.isVideo() ? "video" : "image", url);
        // The toast confirms queueing, not a finished download.
        xToast.success(this, getString(R.string.story_saved)).show();
    }

    private class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            /**
             * Field initializers run after super(view) has set itemView, so findViewById works
             * here.
             */
            final TextView owner = itemView.findViewById(R.id.story_owner);
            final TextView type = itemView.findViewById(R.id.story_type);

            Holder(View view) {
                super(view);
                view.setOnClickListener(v -> {
                    // The position can be NO_POSITION while the list is changing; the check keeps
                    // get from being called with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) save(stories.get(position));
                });
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            InstaAction.Story story = stories.get(position);
            holder.owner.setText("@" + story.owner);
            // setText with a resource id shows the localized word for the kind.
            holder.type.setText(story.isVideo() ? R.string.video : R.string.Image);
        }

        @Override
        public int getItemCount() {
            return stories.size();
        }
    }
}
