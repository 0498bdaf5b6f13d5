/*
 * Application subclass that sets up shared services once per process. In `onCreate` it starts an
 * asynchronous POST that fills `UtilsData.Big_native` with promoted-app entries. It then
 * initializes the editing SDK with the app files directory and keys, registers a crash handler and
 * face handler, sets up language switching, installs MultiDex and sets a default Calligraphy font.
 * Before any of this, `attachBaseContext` swaps in a context localized to the saved language.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rd.veuisdk.MyCrashHandler;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.manager.ChangeLanguageHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photo.slideshow.videomaker.videoeditor.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppImpl extends Application {

    public String mStrCustomPath;


    @Override
    public void onCreate() {
        super.onCreate();
        // Only queues the request. Results arrive later on a callback, so `Big_native` can still
        // be empty when the first screens read it.
        LoadDataForAd(getApplicationContext());
        initializeSdk();
        ChangeLanguageHelper.init(this);
        MultiDex.install(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aileron-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    public void attachBaseContext(final Context base) {
        // Wraps the base context with the stored app language before handing it to the superclass,
        // so resources resolve in that language from the start.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(base, ChangeLanguageHelper.getAppLanguage(base)));
    }

    public void initializeSdk() {
        SdkEntry.enableDebugLog(true);
        // The SDK gets the absolute path of the internal files directory as its working path, and
        // the public field keeps that path.
        mStrCustomPath = getFilesDir().getAbsolutePath();
        String API_KEY = "YOUR_API_KEY";
        String LICENSE_KEY = "YOUR_LICENSE_KEY";
        SdkEntry.initialize(this, mStrCustomPath, API_KEY, LICENSE_KEY, new SdkHandler().getCallBack());
        MyCrashHandler.getInstance().init(this);
        FaceHandler.initialize(this);

    }

    /**
     * Builds a new Volley queue on each call and POSTs to `UtilsData.app_Ad_service`, sending the
     * `getParams` map as form parameters. On success it parses the response and appends entries to
     * `UtilsData.Big_native`, so each further call appends another copy of each entry.
     */
    public static void LoadDataForAd(final Context ctx) {
        RequestQueue requestQueue = Volley.newRequestQueue(ctx);
        String app_Ad_service = UtilsData.app_Ad_service;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                app_Ad_service,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray;
                        try {
                            // The response must be a JSON object with a "data" array. `getString`
                            // throws when any of the six keys is absent, which ends the loop.
                            // Entries added before that point stay in the list.
                            jsonArray = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                                AppAddDataList appAddDataList = new AppAddDataList();
                                appAddDataList.setPackage_name(jsonObjectSub.getString("package_name"));
                                appAddDataList.setApp_link(jsonObjectSub.getString("app_link"));
                                appAddDataList.setNative_banner(jsonObjectSub.getString("native_banner"));
                                appAddDataList.setNative_icon(jsonObjectSub.getString("native_icon"));
                                appAddDataList.setNative_title(jsonObjectSub.getString("native_title"));
                                appAddDataList.setNative_desc(jsonObjectSub.getString("native_desc"));
                                // An entry whose package name equals this app's own package is
                                // skipped.
                                if (!ctx.getPackageName().equals(appAddDataList.getPackage_name())) {
                                    UtilsData.Big_native.add(appAddDataList);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appkey", "YOUR_APP_KEY");
                params.put("device", "0");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
