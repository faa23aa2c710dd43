/*
 * Shows each VehicleTypes entry as a row inflated from layout_single_vehicle, with its name,
 * capacity, the getMax_distance value in the fare field, and a logo loaded by Glide. A tap on a
 * row's r_vehicle layout records its position in selected and stores that entry's id under
 * "vehicle_selection_id". It then rebinds every row, so only the selected one is painted
 * colorAccent and the rest transparent.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltanor.R;
import com.eltanor.helper.Preferences;
import com.eltanor.model.VehicleTypes;

import java.util.List;

/**
 * Vehicle types for the trip: logo, name, capacity and base fare. A tap selects the row and
 * stores its id as "vehicle_selection_id".
 */
public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.MyViewHolder> {
    private List<VehicleTypes> vehicleTypes;
    Context context;
    Preferences preferences;
    /**
     * Adapter position of the highlighted row; -1 matches no position, so no row is highlighted
     * before the first tap.
     */
    private int selected = -1;

    public VehicleTypeAdapter(Context context, List<VehicleTypes> vehicleTypes) {
        this.context = context;
        this.vehicleTypes = vehicleTypes;
        preferences = new Preferences(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_single_vehicle, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        VehicleTypes vehicleType = vehicleTypes.get(position);
        holder.name.setText(vehicleType.getVehicle_type_name());
        holder.capacity.setText(vehicleType.getPerson_capacity());
        holder.fare.setText(vehicleType.getMax_distance());
        Glide.with(context).load(vehicleType.getVehicle_logo()).into(holder.logo);
        // Both branches set the background on every bind because recycled holders keep the colour
        // of the row they last showed; e.g. after row 2 is tapped, a holder reused for row 5 goes
        // back to transparent.
        holder.r_vehicle.setBackgroundColor(position == selected
                ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return vehicleTypes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout r_vehicle;
        ImageView logo;
        TextView name, capacity, fare;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            r_vehicle = itemView.findViewById(R.id.r_vehicle);
            logo = itemView.findViewById(R.id.vehicle_logo);
            name = itemView.findViewById(R.id.vehicle_name);
            capacity = itemView.findViewById(R.id.vehicle_capacity);
            fare = itemView.findViewById(R.id.vehicle_fare);
            r_vehicle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row's data awaits a layout pass; the tap is then
            // ignored rather than indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selected = position;
            preferences.storeStringPreference(context, "vehicle_selection_id", vehicleTypes.get(selected).getId());
            // A full rebind is needed because the previously highlighted position is not kept
            // anywhere else, so its row could not be cleared on its own.
            notifyDataSetChanged();
        }
    }
}
