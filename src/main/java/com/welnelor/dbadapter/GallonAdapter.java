/*
 * Shows gallon amounts as tiles in a RecyclerView and highlights the tile whose text equals
 * selectedValue, ignoring case. Every bind sets the tile's text, background and text color and
 * tags it with its value.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.MarathonEnergy.R;

import java.util.ArrayList;

public class GallonAdapter extends RecyclerView.Adapter<GallonAdapter.GallonViewHolder> {

    private ArrayList<String> gallonList;
    private Context context;
    private HomeActivity.GallonSeleted gallonSeleted;
    private String selectedValue;

    /**
     * selectedValue is fixed at construction and must not be null, because binding calls
     * equalsIgnoreCase on it.
     */
    public GallonAdapter(Context context, ArrayList<String> gallonList, HomeActivity.GallonSeleted gallonSeleted, String selectedValue) {
        this.context=context;
        this.gallonList=gallonList;
        this.gallonSeleted=gallonSeleted;
        this.selectedValue = selectedValue;
    }

    @Override
    public GallonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.add_gallons, viewGroup, false);
        return new GallonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GallonViewHolder viewHolder, final int i) {
        viewHolder.tvGallon.setText(gallonList.get(i).toString());
        // Both branches set the background and the text color, because a recycled holder keeps the
        // styling of the position it showed before.
        if (selectedValue.equalsIgnoreCase(gallonList.get(i).toString())){
          viewHolder.tvGallon.setBackground(context.getDrawable(R.drawable.selected_gallons));
          viewHolder.tvGallon.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.tvGallon.setBackground(context.getDrawable(R.drawable.no_of_gallons));
            viewHolder.tvGallon.setTextColor(context.getResources().getColor(R.color.black));
        } viewHolder.tvGallon.setTag(gallonList.get(i).toString());

    }

    @Override
    public int getItemCount() {
        return gallonList.size();
    }

    class GallonViewHolder extends RecyclerView.ViewHolder {
        TextView tvGallon;
        public GallonViewHolder(View itemView) {
            super(itemView);
            tvGallon = itemView.findViewById(R.id.tv_gallon);
        }
    }
}
