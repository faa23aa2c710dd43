/*
 * Adapts a list of saved places to a ListView, each row showing the place name and address.
 * getView reuses a recycled row by reading the MyViewHolder stored in its tag, and only inflates
 * and looks up child views when no row is offered.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanor.R;
import com.eltanor.model.Saved_place_model;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<Saved_place_model> savedPlaces = null;

    public ListViewAdapter(Context context,
                      List<Saved_place_model> savedPlaces) {
        mContext = context;
        this.savedPlaces = savedPlaces;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return savedPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return savedPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a place when the list changes.
        return position;
    }
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public class MyViewHolder {
        public RelativeLayout r_foreground;
        public TextView  saved_place_address, saved_place_name;
    }

    public View getView( final int position, View view, ViewGroup parent) {
        MyViewHolder holder;
        if (view == null) {
            holder = new MyViewHolder();
            // Inflating with a null parent means the XML root's layout parameters are not resolved
            // against the ListView.
            view = inflater.inflate(R.layout.layout_single_saved_place, null);

            holder.r_foreground=(RelativeLayout)view. findViewById(R.id.view_foreground);
            holder.saved_place_name = (TextView) view.findViewById(R.id.save_place_name);
            holder.saved_place_address = (TextView) view.findViewById(R.id.save_place_address);
            // The else branch reads this tag back; a row offered without it would fail the cast.
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        // Capture position and set to the TextViews
        holder.saved_place_name.setText(savedPlaces.get(position).getSave_place_name());
        holder.saved_place_address.setText(savedPlaces.get(position).getSaveplace_address());
        return view;
    }
}
