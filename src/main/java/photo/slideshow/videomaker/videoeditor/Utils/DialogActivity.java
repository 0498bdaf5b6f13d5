package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rd.veuisdk.SdkEntry;

import photo.slideshow.videomaker.videoeditor.R;

/**
 * The app's trim dialog for the picked clip (UtilsData.mediaObject): its length, a start and a
 * length to keep; OK hands them to SdkEntry, which makes the video of that part.
 */
public class DialogActivity extends Activity {
    public EditText start, keep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trim);
        UtilsData.mediaObject = SdkEntry.trimMedia;
        float length = UtilsData.mediaObject.getIntrinsicDuration();
        ((TextView) findViewById(R.id.length)).setText("Length: " + length + " s");
        start = findViewById(R.id.start);
        keep = findViewById(R.id.keep);
        start.setText("0");
        keep.setText(String.valueOf(length));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SdkEntry.onTrimmed(DialogActivity.this, Float.parseFloat(start.getText().toString()),
                            Float.parseFloat(keep.getText().toString()));
                    finish();
                } catch (NumberFormatException e) {
                }
            }
        });
    }
}
