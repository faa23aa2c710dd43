/*
 * Lists review reasons in a ListView as a single-choice list. Tapping a row or its checkbox stores
 * that position in prevSelection, saves the reason's review id under "review_id" through
 * Preferences, and calls notifyDataSetChanged, so every visible row rebinds and only the stored
 * position shows checked.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanor.R;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Review_list_model;

import java.util.List;

public class Review_adapter extends BaseAdapter {
    private List<Review_list_model> review_list_models;
    Context context;
    LayoutInflater inflater;
    /**
     * -1 means nothing is selected yet, so no row starts checked.
     */
    private int prevSelection = -1;
    Preferences preferences;
    boolean isLangCambodian;

    public class MyViewHolder {
        TextView review_reason;
        CheckBox check_reason;
        RelativeLayout layout_reason;
    }

    public Review_adapter(List<Review_list_model> review_list_models, Context context) {
        this.review_list_models = review_list_models;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return review_list_models.size();
    }

    @Override
    public Object getItem(int i) {
        return review_list_models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MyViewHolder holder;
        if (view == null) {
            holder = new MyViewHolder();
            // Preferences is created only when a row is inflated, and the click handlers use this
            // shared field; the first getView call always inflates, so it is set before any click.
            preferences = new Preferences(context);
            view = inflater.inflate(R.layout.layout_single_rating_list, null);
            holder.review_reason = (TextView) view.findViewById(R.id.txt_rating_reason);
            holder.check_reason = (CheckBox) view.findViewById(R.id.check_service_rating);
            holder.layout_reason = (RelativeLayout) view.findViewById(R.id.layout_reason);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        holder.review_reason.setText(review_list_models.get(position).getReview_reason());

        // Listeners are replaced on every bind because a recycled row may have shown another
        // position; each closure captures this call's final position.
        holder.layout_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review_adapter.this.prevSelection = position;
                preferences.storeStringPreference(context, "review_id", review_list_models.get(position).getReview_id());
                notifyDataSetChanged();
            }
        });

        // The checkbox gets the same handler as the row; its own toggle is overwritten by the
        // rebind that follows, which sets it from prevSelection.
        holder.check_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review_adapter.this.prevSelection = position;
                preferences.storeStringPreference(context, "review_id", review_list_models.get(position).getReview_id());
                notifyDataSetChanged();
            }
        });

        // only the last selected reason stays checked
        if (prevSelection == position) {
            // Both branches set the state so a check carried over by a recycled row is cleared.
            holder.check_reason.setChecked(true);
        } else {
            holder.check_reason.setChecked(false);
        }
        return view;
    }


}
