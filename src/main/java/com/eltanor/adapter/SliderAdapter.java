/*
 * Supplies ViewPager pages, one per Slider_model in the list, each inflated from
 * layout_slider_item with its heading, text and an image loaded by Glide. The pager calls
 * instantiateItem to build and attach a page and keeps the returned view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem detaches the same view.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltanor.R;
import com.eltanor.model.Slider_model;

import java.util.ArrayList;

/**
 * Welcome pages built from the downloaded banners: image, heading and text.
 */
public class SliderAdapter extends PagerAdapter {
    Context context;
    ArrayList<Slider_model> list;

    public SliderAdapter(Context context, ArrayList<Slider_model> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the view comes back unattached; it is added to the container
        // explicitly below, once.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_slider_item, container, false);
        Slider_model model = list.get(position);
        ((TextView) view.findViewById(R.id.slider_heading)).setText(model.getHeading());
        ((TextView) view.findViewById(R.id.slider_text)).setText(model.getTitle());
        Glide.with(context).load(model.getImage_file()).into((ImageView) view.findViewById(R.id.slider_image));
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // The count reads the list the caller passed, since only its reference is kept.
        return list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
