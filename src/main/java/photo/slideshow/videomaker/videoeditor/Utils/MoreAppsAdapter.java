/*
 * Binds catalogue entries to rows of the item_download layout. Each row shows the entry's icon,
 * loaded from its URL with Glide, and its name, and a tap on the row opens the entry's link with
 * ACTION_VIEW. The adapter reads the list passed in by reference, so its size and contents are
 * whatever that list holds when rows are bound.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import photo.slideshow.videomaker.videoeditor.R;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MyViewHolder> {

    public Activity activity;
    public List<MoreAppsDatum> recList;
    public LayoutInflater inflater;
    public View view;

    public MoreAppsAdapter(Activity activity, List<MoreAppsDatum> recList) {
        this.activity = activity;
        this.recList = recList;
        // Taken from the activity, so inflated rows use the activity's theme.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the field holds only
        // the most recently inflated row.
        view = inflater.inflate(R.layout.item_download, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppsAdapter.MyViewHolder holder, final int position) {
        // Glide ties the request to the activity's lifecycle, so loading stops when the activity
        // is destroyed.
        Glide.with(activity).load(recList.get(position).appIcon).into(holder.img_thumb);
        holder.txt_app_name.setText(recList.get(position).appName);
        holder.relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // BROWSABLE limits the match to activities that declare the browsable
                    // category. When none can handle the link, the exception is caught and the tap
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recList.get(position).appLink));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_thumb;
        public TextView txt_app_name;
        public RelativeLayout relative_layout;

        public MyViewHolder(@NonNull View view) {
            super(view);
            img_thumb = view.findViewById(R.id.img_thumb);
            txt_app_name = view.findViewById(R.id.txt_app_name);
            TextView img_download = view.findViewById(R.id.img_download);
            relative_layout = view.findViewById(R.id.relative_layout);
        }
    }
}
