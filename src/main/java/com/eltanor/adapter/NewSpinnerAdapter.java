/*
 * Feeds a country Spinner: the closed view shows a flag and ISD code from the resource layout,
 * while each dropdown row shows flag, country name and ISD code from dropdownResource. Both paths
 * inflate a new row on every call and ignore convertView. Flags are loaded by Picasso from each
 * CountryModel's flag logo.
 */
package com.eltanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanor.R;
import com.eltanor.model.CountryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewSpinnerAdapter extends ArrayAdapter<CountryModel> {
    Activity context;
    int dropdownResource;
    /**
     * Points at the name view of the dropdown row built most recently; each getDropDownView call
     * overwrites it.
     */
    TextView text_country;
    ArrayList<CountryModel> list;
    LayoutInflater inflater;
    int nsingle_item;
    private int hidingItemIndex;

    /**
     * dropdownResource is the dropdown row layout and resource is the closed view layout. objects
     * must be an ArrayList, or the cast throws ClassCastException.
     */
    public NewSpinnerAdapter(Activity context, int dropdownResource, int resource, int textViewResourceId, List<CountryModel> objects, int hindex) {
        // The superclass gets the same list object as list, so ArrayAdapter's count and items
        // follow it.
        super(context, resource, objects);
    this.context=context;
    this.list=(ArrayList<CountryModel>)objects;
    inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropdownResource=dropdownResource;
        this.hidingItemIndex=hindex;
        this.nsingle_item= resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        row = inflater.inflate(dropdownResource, parent, false);


        ImageView icon=(ImageView)row.findViewById(R.id.img);
        // fit() waits until the image view is measured and then resizes the flag to its bounds.
        Picasso.with(context).load(list.get(position).getFlag_logo()).fit().into(icon);

        TextView text_isd_code=(TextView)row.findViewById(R.id.txt);
        text_country=(TextView)row.findViewById(R.id.country_name);
        text_country.setText(list.get(position).getCountry_name());
        // The row's position is kept as a tag on the name view for code that reads the view later.
        text_country.setTag(position);

        text_isd_code.setText(list.get(position).getCountry_isd_code());
        return  row;
    }
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflated with the parent but not attached, so the row's XML layout parameters are
        // resolved against the Spinner.
        View row=inflater.inflate(nsingle_item, parent, false);

        ImageView icon=(ImageView)row.findViewById(R.id.img);
    Picasso.with(context).load(list.get(position).getFlag_logo()).fit().into(icon);

        TextView text_isd_code=(TextView)row.findViewById(R.id.txt);
        text_isd_code.setText(list.get(position).getCountry_isd_code());


        return row;
    }
}
