/*
 * The RecyclerView counterpart of Review_adapter for the same single-choice list of review
 * reasons: a tap on a row or its checkbox records the position, saves that reason's review id
 * under "review_id", and refreshes all rows so the checkbox follows prevSelection. Each bind also
 * writes the static Config.lang from AppUtils.isLangCambodian.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanor.R;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Review_list_model;
import com.eltanor.utils.Config;

import java.util.List;

public class Review_list_adapter extends RecyclerView.Adapter<Review_list_adapter.MyViewHolder> {
    private List<Review_list_model> review_list_models;
    Context context;
    /**
     * Index of the selected reason, -1 for none; being a position, it refers to whatever item sits
     * there if the list changes.
     */
    private int prevSelection = -1;
    Preferences preferences;
    boolean isLangCambodian;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView review_reason;
        CheckBox check_reason;
        RelativeLayout layout_reason;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            review_reason = (TextView) itemView.findViewById(R.id.txt_rating_reason);
            check_reason = (CheckBox) itemView.findViewById(R.id.check_service_rating);
            layout_reason = (RelativeLayout) itemView.findViewById(R.id.layout_reason);
        }
    }

    public Review_list_adapter(List<Review_list_model> review_list_models, Context context) {
        this.review_list_models = review_list_models;
        this.context = context;
    }

    @NonNull
    @Override
    public Review_list_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_single_rating_list, parent, false);
        return new Review_list_adapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Review_list_adapter.MyViewHolder holder, final int position) {
        // A new Preferences object is made on every bind and kept in the field, so the click
        // handlers use the one from the latest bind.
        preferences = new Preferences(context);
        isLangCambodian = AppUtils.isLangCambodian(context);
        // Gives "km-KH" when the Cambodian check passes and "en" otherwise; this runs for each
        // bound row, not once per adapter.
        if (isLangCambodian) {
            Config.lang = "km-KH";
        } else {
            Config.lang = "en";
        }
        Review_list_model review_list_model = review_list_models.get(position);

        holder.review_reason.setText(review_list_models.get(position).getReview_reason());

        // The position captured here is the one passed to this bind; notifyDataSetChanged rebinds
        // every row, so captured positions are refreshed after each selection.
        holder.layout_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review_list_adapter.this.prevSelection = position;
                preferences.storeStringPreference(context, "review_id", review_list_models.get(position).getReview_id());
                notifyDataSetChanged();
            }
        });

        // Same effect as tapping the row; the checkbox's own toggle is replaced by the state set
        // in the rebind that follows.
        holder.check_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review_list_adapter.this.prevSelection = position;
                preferences.storeStringPreference(context, "review_id", review_list_models.get(position).getReview_id());
                notifyDataSetChanged();
            }
        });

        // only the last selected reason stays checked
        if (prevSelection == position) {
            // Both branches set the state because a recycled holder keeps the check from its
            // previous position.
            holder.check_reason.setChecked(true);
        } else {
            holder.check_reason.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return review_list_models.size();
    }
}
