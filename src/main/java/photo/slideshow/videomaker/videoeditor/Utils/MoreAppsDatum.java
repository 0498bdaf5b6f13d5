/*
 * Holds one promoted app's name, icon URL and store link, filled from the JSON feed and written
 * back by Gson under the same snake_case keys.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoreAppsDatum {

    @SerializedName("app_name")
    @Expose
    public String appName;
    @SerializedName("app_icon")
    @Expose
    public String appIcon;
    @SerializedName("app_link")
    @Expose
    public String appLink;
}
