/*
 * Shows one text row per path in the given list with the file's name. A tap opens the file in
 * whichever app handles ACTION_VIEW for "video/mp4", passing a content URI with read permission
 * instead of the raw path. The adapter reads the caller's list directly, so the caller must call
 * the notify methods after changing it.
 */
package photo.slideshow.videomaker.videoeditor.Utils.Creation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * My creations: one row per video path, naming the video; a tap plays it.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.ViewHolder> {
    public Activity activity;
    public ArrayList<String> videos;

    public CreationAdapter(Activity activity, ArrayList<String> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the platform one-line layout, and ViewHolder finds its text view by
        // android.R.id.text1.
        return new ViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind makes a new File and listener, so a recycled row plays the video it currently
        // shows.
        final File video = new File(videos.get(position));
        holder.name.setText(video.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority must match a FileProvider declared with the package name plus
                // ".fileprovider". FileProvider throws IllegalArgumentException for a file outside
                // that provider's configured paths. The type is always "video/mp4", whatever the
                // extension.
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", video), "video/mp4");
                // Lets the receiving app read the content URI without storage permission of its
                // own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // When no app can view the video, the exception is caught and the tap does
                    // nothing.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }
}
