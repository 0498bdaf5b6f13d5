/*
 * Shows a catalogue of other apps: the first three entries go into a top carousel pager and the
 * rest into a vertical list. Entries come from the process-wide UtilsData.list. When that list is
 * empty, a Volley GET fetches the JSON feed, appends each parsed entry and then builds both views;
 * otherwise the views are built at once from the entries already there. Each build also saves the
 * whole list as JSON in shared preferences. The static lists and FIRST_PAGE keep their values
 * after the screen closes, and each build replaces the two lists.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photo.slideshow.videomaker.videoeditor.R;

public class MoreActivity extends AppCompatActivity {
    /**
     * Carousel entries: at most the first three of UtilsData.list, replaced by a fresh list on
     * each setupCategory.
     */
    public static List<MoreAppsDatum> ViewPagerList;
    public Activity activity;
    /**
     * Entries from index 3 on, handed to MoreAppsAdapter; empty when the catalogue has three or
     * fewer entries.
     */
    public static List<MoreAppsDatum> recList;
    /**
     * Starting carousel page. It stays 0 until a successful download sets it to 3, and as a static
     * it keeps 3 for later openings in the same process.
     */
    public static int FIRST_PAGE;
    public static int count = 3;
    public ViewPager viewpager_top;
    public CarouselPagerAdapter adapter;
    public RecyclerView recycler_views;
    public MoreAppsAdapter adapters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // no carousel pages are restored: they read ViewPagerList, which is made again once the list is loaded
        super.onCreate(null);
        setContentView(R.layout.activity_more);
        init();
    }

    /**
     * Must run after setContentView, since it looks up both views by id. Once a download has added
     * entries, later openings reuse them without a network call; a null list leaves both views
     * without adapters.
     */
    public final void init() {
        activity = this;
        viewpager_top =  findViewById(R.id.viewpager_top);
        recycler_views = findViewById(R.id.recycler_views);

        if (UtilsData.list != null) {
            if (UtilsData.list.size() == 0) {
                LoadingMoreData();
            } else {
                setData();
            }
        }
    }

    public void LoadingMoreData() {
        // Volley delivers both listeners on the main thread, so onResponse can build the views
        // directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, UtilsData.app_data_service, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The feed must be an object whose "data" array holds one object per app.
                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject newsObj = array.getJSONObject(i);
                        MoreAppsDatum fromJsonArray = new MoreAppsDatum();
                        // Each getString here throws JSONException when its key is missing. That
                        // stops the loop, keeps the entries already appended and skips setData.
                        newsObj.getString("id");
                        fromJsonArray.appName = newsObj.getString("app_name");
                        fromJsonArray.appIcon = newsObj.getString("app_icon");
                        fromJsonArray.appLink = newsObj.getString("app_link");
                        newsObj.getString("package_name");
                        newsObj.getString("point");
                        UtilsData.list.add(fromJsonArray);
                        FIRST_PAGE = 3;
                    }
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure only a debug log is written, and the screen stays
                // without adapters.
                VolleyLog.d("uvsssssssss", "Error: " + error.getMessage());
            }
        });
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // the queue's threads end once its one request has finished
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<JSONObject>() {
            @Override
            public void onRequestFinished(Request<JSONObject> request) {
                requestQueue.stop();
            }
        });
        requestQueue.add(jsObjRequest);
    }

    public final void setData() {
        setupCategory();
    }

    public final void setupCategory() {
        // Saved before splitting, so the stored JSON matches UtilsData.list at the time of this
        // build.
        MoreActivity.storeData(activity, UtilsData.list);
        ViewPagerList = new ArrayList<>();
        recList = new ArrayList<>();
        // With 5 entries, indices 0–2 go to the carousel and 3–4 to the list; with 2 entries the
        // list stays empty.
        for (int i = 0; i < UtilsData.list.size(); i++) {
            if (i < 3) {
                ViewPagerList.add(UtilsData.list.get(i));
            } else {
                recList.add(UtilsData.list.get(i));
            }
        }
        // set viewpager adapter
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division: on a 1080-pixel-wide screen quarterWidth is 270 and the page margin
        // becomes -540, so neighbouring pages overlap each other by 540 pixels.
        int quarterWidth = displayMetrics.widthPixels / 4;
        viewpager_top.setPageMargin(-(quarterWidth * 2));
        adapter = new CarouselPagerAdapter(MoreActivity.this, getSupportFragmentManager());
        viewpager_top.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewpager_top.addOnPageChangeListener(adapter);
        // With FIRST_PAGE 0 the pager opens on its first page; 3 is the value set after a
        // download.
        viewpager_top.setCurrentItem(FIRST_PAGE);
        // Keeps three pages on each side of the current one attached instead of recreating them
        // while swiping.
        viewpager_top.setOffscreenPageLimit(3);
        // set Recyclerview adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recycler_views.setLayoutManager(linearLayoutManager);
        // The adapter keeps a reference to recList, not a copy.
        adapters = new MoreAppsAdapter(MoreActivity.this, recList);
        recycler_views.setAdapter(adapters);
    }

    public static void storeData(Context context, List<MoreAppsDatum> list) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("uvsss", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("uvsStoreData", json);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
