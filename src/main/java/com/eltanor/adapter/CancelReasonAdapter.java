/*
 * Lists cancellation reasons, each with a checkbox, and lets exactly one be chosen. A tap on
 * either the checkbox or the row records the row's position in prevSelection and writes that
 * reason's id and text to Preferences under "cancel_id" and "cancel_reason". The whole list is
 * then refreshed, so on rebind only the chosen row ends up checked.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanor.R;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Cancelmodel;

import java.util.List;

public class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.MyViewHolder> {
    private List<Cancelmodel> cancelmodels;
    Preferences preferences;
    Context context;
    /**
     * -1 means no choice yet, so every box binds unchecked until the first tap.
     */
    private int prevSelection = -1;
    SparseBooleanArray itemStateArray = new SparseBooleanArray();

    public CancelReasonAdapter(List<Cancelmodel> cancelmodels, Context context) {
        this.cancelmodels = cancelmodels;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_cancel_reason, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // A new Preferences is created on each bind; the click handlers below use whichever
        // instance the latest bind made.
        preferences = new Preferences(context);
        Cancelmodel cancelmodel = cancelmodels.get(position);
        holder.reason.setText(cancelmodels.get(position).getCancel_reason());
        holder.check_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; the full refresh that follows rebinds
                // every row, so the captured positions are renewed each time.
                prevSelection = position;
                preferences.storeStringPreference(context, "cancel_id", cancelmodels.get(position).getCancel_id());
                preferences.storeStringPreference(context, "cancel_reason", cancelmodels.get(position).getCancel_reason());
                Log.e("reason",cancelmodels.get(position).getCancel_reason());

                // A full refresh is needed because the previously checked row must be unchecked
                // too. For example, choosing row 1 and then row 3 rebinds row 1 as false and row 3
                // as true.
                notifyDataSetChanged();
            }
        });
        holder.r_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevSelection = position;
                preferences.storeStringPreference(context, "cancel_id", cancelmodels.get(position).getCancel_id());
                preferences.storeStringPreference(context, "cancel_reason", cancelmodels.get(position).getCancel_reason());
                Log.e("reason",cancelmodels.get(position).getCancel_reason());

                notifyDataSetChanged();
            }
        });
        // Both states are set explicitly because recycled holders keep their old check. The rebind
        // also undoes the CheckBox's own toggle, so tapping the already chosen box leaves it
        // checked.
        if (prevSelection == position)
            holder.check_id.setChecked(true);

        else
            holder.check_id.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return cancelmodels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView reason;
        CheckBox check_id;
        RelativeLayout r_cancel;
        EditText custombox;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.txt_reason);
            check_id = itemView.findViewById(R.id.check_id);
            r_cancel = itemView.findViewById(R.id.cancel_layout);
            custombox = itemView.findViewById(R.id.custom_box);
        }
    }
}
