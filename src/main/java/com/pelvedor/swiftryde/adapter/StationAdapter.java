/*
 * Supplies list rows for an ArrayAdapter of Station objects, each showing the station's address in
 * the item_station layout. getView inflates a row only when no recycled view is passed in, and
 * caches its TextView in a ViewHolder kept as the view's tag, so reused rows skip the lookup.
 */
package com.pelvedor.swiftryde.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.models.Station;

import java.util.ArrayList;

public class StationAdapter extends ArrayAdapter<Station> {

    public StationAdapter(Context context, ArrayList<Station> stations) {
        super(context, R.layout.item_station, stations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Station station = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means there is nothing to recycle, so a new row is inflated and its
        // holder attached; otherwise the holder set as the tag on an earlier call is read back.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_station, parent, false);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.tvAddress.setText(station.getAddress());
        // The else branch clears the icon so a recycled row that once showed it does not keep it
        // for a station without an address.
        if (station.isHasAddress()) {
            viewHolder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.item_home_icon, 0, 0, 0);
        } else {
            viewHolder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Return the completed view to render on screen
        return result;


    }

    private static class ViewHolder {
        TextView tvAddress;
    }
}
