/*
 * Binds each booking in the given list to a trip row showing price with currency, pickup, one or
 * two drop points, distance, vehicle image and name, booking time in local time, and badges for
 * status and payment method. The list is stored by reference, so a caller that changes it must
 * notify this adapter. Tapping a row reads its booking status at click time. It opens
 * Supplier_ongoing for status "2" and Book_details otherwise, passing that booking's order_id.
 */
package com.eltanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltanor.Book_details;
import com.eltanor.R;
import com.eltanor.Supplier_ongoing;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Booking_list_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.MyViewHolder> {
    private List<Booking_list_model> trip_history_models;
    private boolean isLoadingAdded = false;
    Preferences preferences;
    boolean isLangCambodian = false;
    String str_order_id;
    Context context;
    Activity activity;
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * The cast throws ClassCastException unless the RecyclerView's layout manager is a
     * LinearLayoutManager, a subclass of it, or null.
     */
    public BookingListAdapter(Context context, List<Booking_list_model> orderSummaryModels, RecyclerView mRecyclerView){
        this.context=context;
        this.trip_history_models = orderSummaryModels;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_single_trip, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The price and currency are joined by a space, for example "1500" and "USD" become "1500
        // USD".
        holder.base_price.setText(trip_history_models.get(position).getTotal_price() + " " +
                trip_history_models.get(position).getStr_currency());
        holder.pickup.setText(trip_history_models.get(position).getPickup_location());
        String book_time = trip_history_models.get(position).getBook_time();
        // "Km" is appended with no space, so a distance of 4.2 shows as "4.2Km".
        holder.distance.setText(trip_history_models.get(position).getDistance() + "Km");

        // The pattern expects milliseconds and a literal trailing Z, read as UTC. The result is
        // reformatted in the device zone without milliseconds, so 10:15:30.000Z shows as 17:15:30
        // on a UTC+7 device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        // If the string does not match the pattern, booking_time shows it as it came.
        try {
            date = sdf.parse(book_time);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getDefault());
            holder.booking_time.setText(sdf1.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.booking_time.setText(book_time);
        }
        // Glide loads the vehicle image asynchronously into the recycled ImageView, replacing any
        // earlier request for that view.
        Glide.with(context).load(trip_history_models.get(position).getVehicle_image()).into(holder.vehicle_image);
        holder.vehicle_name.setText(trip_history_models.get(position).getVehicle_name());
        holder.drop1.setText(trip_history_models.get(position).getFirst_location());

        // Status "2" shows the status badge, and the same value decides which screen a tap opens.
        if (trip_history_models.get(position).getBooking_status().equalsIgnoreCase("2")) {
            holder.r_book_status.setVisibility(View.VISIBLE);
        } else {
            holder.r_book_status.setVisibility(View.GONE);
        }
        // Both branches set both visibilities because holders are recycled; without the GONE
        // branch a row with no second stop would keep the previous row's drop2 and dotted
        // connector.
        if (trip_history_models.get(position).getSecond_location().equalsIgnoreCase("")) {
            holder.r_drop2.setVisibility(View.GONE);
            holder.dotted_text.setVisibility(View.GONE);
        } else {
            holder.drop2.setText(trip_history_models.get(position).getSecond_location());
            holder.r_drop2.setVisibility(View.VISIBLE);
            holder.dotted_text.setVisibility(View.VISIBLE);
        }

        // Codes 1 to 4 set a label and show it, while 0 hides it with INVISIBLE, which keeps its
        // space. Any other code sets nothing, so the recycled holder keeps the previous row's
        // label and visibility.
        if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("0")) {
            holder.r_pay_method.setVisibility(View.INVISIBLE);
        } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("1")) {
            holder.txt_pay_method.setText("TRUE MONEY");
            holder.r_pay_method.setVisibility(View.VISIBLE);
        } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("2")) {
            holder.txt_pay_method.setText("PIPAY");
            holder.r_pay_method.setVisibility(View.VISIBLE);
        } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("3")) {
            holder.txt_pay_method.setText("WING");
            holder.r_pay_method.setVisibility(View.VISIBLE);
        } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("4")) {
            holder.txt_pay_method.setText("CASH");
            holder.r_pay_method.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return trip_history_models.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView vehicle_name;
        TextView booking_time;
        TextView base_price;
        TextView pickup;
        TextView drop1;
        TextView drop2;
        ImageView vehicle_image;
        RelativeLayout r_drop2;
        TextView dotted_text;
        TextView distance;
        RelativeLayout r_pay_method;
        TextView txt_pay_method;
        RelativeLayout r_book_status;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            vehicle_image = itemView.findViewById(R.id.vehicle_image);
            vehicle_name = itemView.findViewById(R.id.vehicle_name);
            booking_time = itemView.findViewById(R.id.date);
            pickup = itemView.findViewById(R.id.pickup);
            drop1 = itemView.findViewById(R.id.drop1);
            drop2 = itemView.findViewById(R.id.drop2);
            base_price = itemView.findViewById(R.id.khr);
            r_drop2 = itemView.findViewById(R.id.rdrop2);
            dotted_text = itemView.findViewById(R.id.dotted_text);
            r_pay_method = itemView.findViewById(R.id.rdirect_payment);
            txt_pay_method = itemView.findViewById(R.id.pay_mode);
            distance = itemView.findViewById(R.id.txt_distance);
            r_book_status = itemView.findViewById(R.id.r_book_status);
            // The whole row is the click target, not a single child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens rather than captured at bind time, so it
            // follows items moved since the row was bound.
            if (trip_history_models.get(getAdapterPosition()).getBooking_status().equalsIgnoreCase("2")) {
                Intent i = new Intent(context, Supplier_ongoing.class);
                i.putExtra("order_id", trip_history_models.get(getAdapterPosition()).getOrder_id());
                context.startActivity(i);
            } else {
                Intent intent = new Intent(context, Book_details.class);
                intent.putExtra("order_id", trip_history_models.get(getAdapterPosition()).getOrder_id());
                context.startActivity(intent);
            }
        }


    }

}
