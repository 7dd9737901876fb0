/*
 * Feeds a RecyclerView of place rows from a list of PlaceAutocompleteCustom entries. Callers hand
 * in the list through setData and a listener through setClickCallback. onBindViewHolder picks an
 * icon from each entry's type, shows the entry's toString text, and passes a tapped row's entry to
 * the callback. Every row uses the item_station layout, and ViewHolder looks up its views once
 * when the row is created.
 */
package com.pelvedor.swiftryde.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;

import java.util.ArrayList;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    /**
     * Receives the tapped entry; it must be set before any row is clicked, since onClick calls it
     * without a null check.
     */
    ClickCallback clickCallback;
    private ArrayList<PlaceAutocompleteCustom> data = new ArrayList<>();

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Keeps the caller's list reference and redraws every row, so later changes to that list show
     * only after another notify.
     */
    public void setData(ArrayList<PlaceAutocompleteCustom> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
        return new PlacesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        PlaceAutocompleteCustom place = data.get(position);

        // Every branch sets visibility explicitly because holders are recycled: a holder that hid
        // its icon for ADD_HOME would otherwise stay hidden when rebound to a HOME entry.
        if (place.type == PlaceAutocompleteCustom.Type.SUGGESTION_ADDRESS) {

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_pin_icon);


        } else if (place.type == PlaceAutocompleteCustom.Type.HISTORY_ADDRESS) {

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_history_icon);


        } else if (place.type == PlaceAutocompleteCustom.Type.ADD_HOME) {

            holder.icon.setVisibility(View.GONE);


        } else if (place.type == PlaceAutocompleteCustom.Type.HOME) {

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_home_icon);


        } else if (place.type == PlaceAutocompleteCustom.Type.ADD_WORK) {

            holder.icon.setVisibility(View.GONE);


        } else if (place.type == PlaceAutocompleteCustom.Type.WORK) {

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_work_icon);


        }
        else if(place.type == PlaceAutocompleteCustom.Type.CHOOSE_MAP){

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_work_icon);

        }
        else {

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.item_pin_icon);

        }


        holder.tvAddress.setText(place.toString());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, but the entry is read from whatever
                // list data holds at click time.
                PlacesAdapter.this.clickCallback.onClick(data.get(position));

            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress;
        ImageView icon;

        public ViewHolder(View view) {
            super(view);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    public interface ClickCallback {
        void onClick(PlaceAutocompleteCustom model);
    }
}
