/*
 * Fills a list of place suggestions, showing each PlaceAutocompleteCustom as the text its toString
 * returns, in the tvAddress view of an item_station row.
 */
package com.pelvedor.swiftryde.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;

import java.util.ArrayList;

public class ListViewAdapter extends ArrayAdapter<PlaceAutocompleteCustom> {

    public ListViewAdapter(Context context, ArrayList<PlaceAutocompleteCustom> places) {
        super(context, R.layout.item_station, places);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced; a new row is inflated only when
        // the list has none to give back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_station, parent, false);
        }
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
        tvAddress.setText(getItem(position).toString());
        return convertView;
    }
}
