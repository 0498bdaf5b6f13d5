/*
 * Queries the DATA column of the content URI the activity was started with, lists the file names
 * in a multiple-choice list, and on "done" sends the file paths of the checked rows to
 * SdkEntry.onMediaPicked and closes. Rows keep the query's order, so a row's position indexes
 * paths directly.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rd.veuisdk.SdkEntry;

import java.io.File;
import java.util.ArrayList;

import photo.slideshow.videomaker.videoeditor.R;

/**
 * Lists the media of the content URI it is opened with and hands the picks to SdkEntry.
 */
public class AlbumActivity extends Activity {
    /**
     * Full paths, parallel to the displayed names by position.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public ListView media;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // A null cursor leaves paths empty and the list blank. try-with-resources skips closing a
        // null resource.
        try (Cursor cursor = getContentResolver().query(getIntent().getData(),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            // Only the last path segment is shown; two files with the same name in different
            // folders appear as identical rows.
            names.add(new File(path).getName());
        }
        media = findViewById(R.id.media);
        media.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picks = new ArrayList<>();
                SparseBooleanArray checked = media.getCheckedItemPositions();
                // Positions come from the list view and map back to paths by index. Picks keep
                // list order, not the order they were tapped.
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        picks.add(paths.get(i));
                    }
                }
                // Called even when nothing is checked, with an empty list.
                SdkEntry.onMediaPicked(AlbumActivity.this, picks);
                finish();
            }
        });
    }
}
