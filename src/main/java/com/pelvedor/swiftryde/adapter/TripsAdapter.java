/*
 * Supplies a RecyclerView with one trip row for each entry of the list given to setData, which
 * also stores the context and activity and refreshes the view. Each row is inflated from
 * item_trip, Holder looks up its child views once, and onBindViewHolder fills them from the Trip
 * at that position. setData must run before the list is first counted, because getItemCount reads
 * the list directly.
 */
package com.pelvedor.swiftryde.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.models.Trip;

import java.util.List;

public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    int total_items = 0;
    int page = 0;
    private Context mContext;
    private List<Trip> list;
    /**
     * Static, so every adapter instance shares one activity, and the most recent setData call sets
     * it.
     */
    private static Activity activity;
    boolean isLoading = false;

    public TripsAdapter() {
    }

    public void setData(List<Trip> trips, Context context, Activity activity) {
        mContext = context;
        this.list = trips;
        TripsAdapter.activity = activity;
        // Records the size when setData runs, while getItemCount reads the list itself each time.
        this.total_items = list.size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params but leaves adding
        // the view to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trip, viewGroup, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Any exception while binding, such as a failed cast or an index out of range, is caught
        // and ignored.
        try {
            Holder holder = (Holder) viewHolder;
            if (list.size() != 0) {
                // Position 0 gets image1 with the status hidden, and position 1 gets image2 with
                // the status shown and the fare set to "Rs0".
                if (position % 2 == 0) {
                    holder.ivMap.setImageResource(R.drawable.row_map_image1);
                    holder.tvPaymentStatus.setVisibility(View.GONE);
                } else {
                    holder.ivMap.setImageResource(R.drawable.row_map_image2);
                    holder.tvPaymentStatus.setVisibility(View.VISIBLE);
                    holder.tvFare.setText("Rs" + "0");
                }

                holder.tvDate.setText(list.get(position).dateTime);
                holder.tvVehicleModel.setText(list.get(position).vehicleModel);
                holder.tvPaymentMode.setText(list.get(position).paymentMode);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder is only rebound at the
        // position it was created for.
        return position;
    }

    private static class Holder extends RecyclerView.ViewHolder {

        private ImageView ivMap;
        private TextView tvFare;
        private TextView tvPaymentMode;
        private TextView tvVehicleModel;
        private TextView tvDate;
        private TextView tvPaymentStatus;

        public Holder(View itemView) {

            super(itemView);

            Context context = itemView.getContext();

            ivMap = (ImageView) itemView.findViewById(R.id.ivMap);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvFare = (TextView) itemView.findViewById(R.id.tvFare);
            tvVehicleModel = (TextView) itemView.findViewById(R.id.tvVehicleModel);
            tvPaymentMode = (TextView) itemView.findViewById(R.id.tvPaymentMode);
            tvPaymentStatus = (TextView) itemView.findViewById(R.id.tvPaymentStatus);
        }
    }

}
