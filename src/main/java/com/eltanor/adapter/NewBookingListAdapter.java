/*
 * Backs a paged RecyclerView of bookings with an optional loading row at the end. Items are
 * appended through add and addAll, each insertion notified on its own; addLoadingFooter appends an
 * empty Booking_list_model and sets isLoadingAdded, and while that flag is set getItemViewType
 * treats whatever sits last as the footer and onCreateViewHolder gives it the item_loading layout.
 * removeLoadingFooter clears the flag and drops the last entry, so it should run before the next
 * page is appended. Tapping a booking opens Supplier_ongoing for status "2" and Book_details
 * otherwise, passing the order id.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import com.eltanor.model.Booking_list_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NewBookingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * View type codes returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int LOADING = 1;
    private static final int ITEM = 0;
    /**
     * True from addLoadingFooter until removeLoadingFooter or clear; it marks the last list entry
     * as the footer placeholder.
     */
    private boolean isLoadingAdded = false;
    private List<Booking_list_model> trip_history_models;

    public NewBookingListAdapter(Context context) {
        this.context = context;
        trip_history_models = new ArrayList<>();
    }

    /**
     * Returns the live backing list, placeholder included while a footer is shown; changes made
     * through it send no notice to the RecyclerView.
     */
    public List<Booking_list_model> getBookings() {
        return trip_history_models;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Stays null only for a view type other than ITEM or LOADING, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View view = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new LoadingVH(view);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_single_trip, parent, false);
        return new BookingH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Booking_list_model result = trip_history_models.get(position);


        // The footer placeholder carries no booking data, so only ITEM rows read the model's
        // fields.
        switch (getItemViewType(position)) {
            case ITEM:
                final BookingH bookingH = (BookingH) holder;
                bookingH.base_price.setText(trip_history_models.get(position).getTotal_price() + " " + trip_history_models.get(position).getStr_currency());
                bookingH.pickup.setText(trip_history_models.get(position).getPickup_location());
                String  bookingdate= trip_history_models.get(position).getBook_time();
                bookingH.distance.setText(trip_history_models.get(position).getDistance()+"Km");
                // convert UTC to user specific time
                SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                // The 'Z' in the pattern is a quoted literal, so the zone comes from this call and
                // not from the text being parsed.
                sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date myDate = null;

                try {
                    myDate = sourceDateFormat.parse(bookingdate);
                    SimpleDateFormat targetDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Example: a stored time of 10:30:00.000Z shows as 17:30:00 on a device whose
                    // default zone is UTC+7, with the T and milliseconds dropped.
                    targetDateFormat.setTimeZone(TimeZone.getDefault());
                    bookingH.booking_time.setText(targetDateFormat.format(myDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // a time in another form is shown as it came, not the recycled row's
                    bookingH.booking_time.setText(bookingdate);
                }
                // Glide loads whatever getVehicle_image returns into the view asynchronously,
                // replacing the load from the row's previous binding.
                Glide.with(context).load(trip_history_models.get(position).getVehicle_image()).into(bookingH.vehicle_image);
                bookingH.vehicle_name.setText(trip_history_models.get(position).getVehicle_name());
                bookingH.drop1.setText(trip_history_models.get(position).getFirst_location());
                // Status "2" shows the status banner and any other value hides it; the click
                // handler makes the same test to choose which screen to open.
                if (trip_history_models.get(position).getBooking_status().equalsIgnoreCase("2")) {
                    bookingH.r_book_status.setVisibility(View.VISIBLE);
                } else {
                    bookingH.r_book_status.setVisibility(View.GONE);

                }

                // An empty second location hides both its row and the dotted connector; both
                // states are set on every bind because holders are recycled.
                if (trip_history_models.get(position).getSecond_location().equalsIgnoreCase("")) {
                    bookingH.r_drop2.setVisibility(View.GONE);
                    bookingH.dotted_text.setVisibility(View.GONE);

                } else {
                    bookingH.drop2.setText(trip_history_models.get(position).getSecond_location());
                    bookingH.r_drop2.setVisibility(View.VISIBLE);
                    bookingH.dotted_text.setVisibility(View.VISIBLE);

                }
                // Method "0" uses INVISIBLE so the slot keeps its space, while "1" to "4" each set
                // a fixed label and show the slot.
                if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("0")) {
                    bookingH.r_pay_method.setVisibility(View.INVISIBLE);
                } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("1")) {
                    bookingH.txt_pay_method.setText("TRUE MONEY");
                    bookingH.r_pay_method.setVisibility(View.VISIBLE);
            } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("2")) {
                    bookingH.txt_pay_method.setText("PIPAY");
                    bookingH.r_pay_method.setVisibility(View.VISIBLE);
                } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("3")) {
                    bookingH.txt_pay_method.setText("WING");
                    bookingH.r_pay_method.setVisibility(View.VISIBLE);
                } else if (trip_history_models.get(position).getCash_collection_method().equalsIgnoreCase("4")) {
                    bookingH.txt_pay_method.setText("CASH");
                    bookingH.r_pay_method.setVisibility(View.VISIBLE);
                }


                break;

            case LOADING:
//                Do nothing
                break;
        }

    }

    @Override
    public int getItemCount() {
        return trip_history_models == null ? 0 : trip_history_models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three bookings plus the footer the size is 4, so position 3 is LOADING and
        // 0 to 2 are ITEM; once the flag is cleared, position 3 is an ITEM again.
        return (position == trip_history_models.size() - 1 && isLoadingAdded) ? LOADING : ITEM;

    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */

    public void add(Booking_list_model r) {
        trip_history_models.add(r);
        // The new entry always lands at the end, so its index is the size minus one after the add.
        notifyItemInserted(trip_history_models.size() - 1);
    }

    /**
     * The parameter shadows the field; the loop reads the argument and calls add per element, so
     * each booking gets its own insertion notice and lands after any footer still present.
     */
    public void addAll(List<Booking_list_model> trip_history_models) {
        for (Booking_list_model result : trip_history_models) {
            add(result);
        }
    }

    public void remove(Booking_list_model r) {
        // indexOf compares with equals, so only the first matching entry is removed and an absent
        // one is ignored.
        int position = trip_history_models.indexOf(r);
        if (position > -1) {
            trip_history_models.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Clearing the flag first means no remaining entry is rendered as the footer while the
        // list drains.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            // getItem(0) always resolves back to index 0 in remove, so each pass shrinks the list
            // by one, with its own removal notice, until the count is zero.
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        // The flag is set before the placeholder is inserted, so from that insertion on the last
        // position reports LOADING.
        isLoadingAdded = true;
        add(new Booking_list_model());
    }

    public void removeLoadingFooter() {
        try {
            isLoadingAdded = false;

            // On an empty list this is -1 and getItem throws; the catch logs it and leaves the
            // list unchanged, with the flag already cleared.
            int position = trip_history_models.size() - 1;
            Booking_list_model result = getItem(position);

            // Removes whatever entry is last; it is the placeholder only if nothing was appended
            // after addLoadingFooter.
            if (result != null) {
                trip_history_models.remove(position);
                notifyItemRemoved(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Booking_list_model getItem(int position) {
        return trip_history_models.get(position);
    }


    /**
     * Holds one booking row's views, looked up once per inflation, and opens a detail screen when
     * the row is tapped.
     */
    protected class BookingH extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView vehicle_image;
        TextView vehicle_name;
        TextView booking_time;
        TextView pickup;
        TextView drop1;
        TextView drop2;
        TextView base_price;
        RelativeLayout r_drop2;
        TextView dotted_text,txt_pay_method;
        RelativeLayout r_pay_method;
        TextView distance;
        RelativeLayout r_book_status;

        public BookingH(@NonNull View itemView) {
            super(itemView);
            vehicle_image = (ImageView) itemView.findViewById(R.id.vehicle_image);
            vehicle_name = (TextView) itemView.findViewById(R.id.vehicle_name);
            booking_time = (TextView) itemView.findViewById(R.id.date);
            pickup = (TextView) itemView.findViewById(R.id.pickup);
            drop1 = (TextView) itemView.findViewById(R.id.drop1);
            drop2 = (TextView) itemView.findViewById(R.id.drop2);
            base_price = (TextView) itemView.findViewById(R.id.khr);
            r_drop2 = (RelativeLayout) itemView.findViewById(R.id.rdrop2);
            dotted_text = (TextView) itemView.findViewById(R.id.dotted_text);
            r_pay_method = (RelativeLayout) itemView.findViewById(R.id.rdirect_payment);
            txt_pay_method = (TextView) itemView.findViewById(R.id.pay_mode);
            distance = (TextView) itemView.findViewById(R.id.txt_distance);
            r_book_status = (RelativeLayout) itemView.findViewById(R.id.r_book_status);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The status and order id are read at click time through getAdapterPosition, so they
            // come from the booking now bound to this row.
            if (trip_history_models.get(getAdapterPosition()).getBooking_status().equalsIgnoreCase("2")) {
                Intent intent = new Intent(context, Supplier_ongoing.class);
                intent.putExtra("order_id", trip_history_models.get(getAdapterPosition()).getOrder_id());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, Book_details.class);
                intent.putExtra("order_id", trip_history_models.get(getAdapterPosition()).getOrder_id());
                context.startActivity(intent);
            }
        }
    }


    /**
     * Footer row with no bound data; its layout is all it shows.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

}
