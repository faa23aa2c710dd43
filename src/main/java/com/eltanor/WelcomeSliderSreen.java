/*
 * Shows a full-screen welcome pager that starts with the four fixed slide layouts in layouts,
 * drawn by the inner MyViewPagerAdapter. GetHomebanners then fetches banner JSON in the
 * background. If its status is "true", it fills the shared list with Slider_model entries and
 * switches the pager to a SliderAdapter over that list. The dot row under the pager is rebuilt by
 * addBottomDots on each page selection, counted from layouts until sliderAdapter exists. The login
 * button opens Login and closes this screen.
 */
package com.eltanor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.eltanor.adapter.SliderAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.model.Slider_model;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeSliderSreen extends AppCompatActivity implements View.OnClickListener {
    AutoScrollViewPager viewPager;
    SliderAdapter sliderAdapter;
    /**
     * Filled only by GetHomebanners.onPostExecute and handed to SliderAdapter in setAdapters,
     * whose cast needs this to be an ArrayList, as onCreate makes it.
     */
    List<Slider_model> list;
    private LinearLayout dotsLayout;
    /**
     * Resource ids of the placeholder slides, where the index is the page position. Its length is
     * also the dot count while sliderAdapter is still null.
     */
    private int[] layouts;
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_slider_sreen);
        // The stable and fullscreen layout flags let the slides draw behind the status bar; they
        // are only applied on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        viewPager = findViewById(R.id.view_pager);
        // With a 6000 ms interval the pager advances every six seconds, wraps from the last page
        // back to the first, and stops auto-scrolling once the user touches it.
        viewPager.startAutoScroll();             //自动播放开始
        viewPager.setInterval(6000);             //设置滚动间隔时间
        viewPager.setCycle(true);          //是否是可以循环滚动
        viewPager.setStopScrollWhenTouch(true);

        dotsLayout = findViewById(R.id.layoutDots);
        login=findViewById(R.id.login);
        login.setOnClickListener(this);
        list = new ArrayList<>();
        list.clear();
        layouts = new int[]{
                R.layout.slider2,R.layout.slider3,
                R.layout.slider4, R.layout.slider5};
        // No adapter is set yet and sliderAdapter is null, so this draws layouts.length = 4 dots
        // with the first one active.
        addBottomDots(0);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // The request starts after the placeholder adapter is attached, so the fixed slides are
        // visible while it runs; the parsing happens back on the main thread.
        new GetHomebanners().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // finish() removes this screen from the back stack, so pressing Back in Login does
                // not return here.
                startActivity(new Intent(WelcomeSliderSreen.this, Login.class));
                finish();
                break;

        }
    }

    /**
     * Rebuilds the whole dot row on every call. Both colour arrays are indexed by currentPage, so
     * array_dot_active and array_dot_inactive each need at least as many entries as there are
     * pages. Once the banners have replaced the slides, there is one dot per banner.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[sliderAdapter == null ? layouts.length : sliderAdapter.getCount()];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            // Every dot first takes the inactive colour indexed by the current page, so all dots
            // share that page's colour. The selected dot is then recoloured below.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // With zero pages there are no dots, and indexing dots[currentPage] would throw, so the
        // highlight is skipped.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }


    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The newly selected position is both the dot to highlight and the index into both
            // colour arrays.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Inflates one view per entry in layouts. The inflated view itself is the page key, so
     * isViewFromObject is a plain identity check.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int layoutPosition) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[layoutPosition], container, false);
            // The PagerAdapter contract requires instantiateItem to attach the view itself;
            // destroyItem detaches the same object when the page leaves the cache.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int layoutPosition, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View layoutView, Object object) {
            return layoutView == object;
        }
    }

    /**
     * Replaces whatever adapter the pager holds with a new SliderAdapter over list, and
     * re-registers the page listener so dots keep following page changes.
     */
    public void setAdapters() {
        sliderAdapter = new SliderAdapter(this, (ArrayList<Slider_model>) list);
        viewPager.setAdapter(sliderAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * Performs a GET to Config.Home_banner_images off the main thread and passes the raw body text
     * to onPostExecute.
     */
    public class GetHomebanners extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * If the call throws, this empty string is returned, new JSONObject("") raises a
         * JSONException that onPostExecute catches, and the fixed slides stay in place.
         */
        String jsonData = "";

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.Home_banner_images);
            Request request = new Request.Builder()
                    .url(Config.Home_banner_images)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // The whole body is read into one string; any exception from the call or the read
                // leaves jsonData unchanged.
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String s) {
            AppUtils.Message("banners -" + s);
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                // Only a status of "true", in any letter case, adds banners; any other status
                // leaves list and the pager as they were.
                if (json.optString("status").equalsIgnoreCase("true")) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json1 = jsonArray.optJSONObject(i);
                        Slider_model model = new Slider_model();
                        // optString yields an empty string for a missing key, so each banner gets
                        // all three fields even when some are absent.
                        model.setTitle(json1.optString("splash_text"));
                        model.setHeading(json1.optString("heading"));
                        model.setImage_file(json1.optString("image_file"));
                        list.add(model);
                        // This runs inside the loop, so with three banners three SliderAdapters
                        // are built and only the last one, seeing all three entries, stays on the
                        // pager.
                        setAdapters();
                    }
                    // The dots are redrawn once after the loop, now counted from
                    // sliderAdapter.getCount() instead of layouts.
                    addBottomDots(0);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
