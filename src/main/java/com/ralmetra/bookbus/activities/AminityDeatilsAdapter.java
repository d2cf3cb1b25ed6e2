/*
 * Binds a list of amenity models to rows that show each amenity's name and, for a few known names,
 * a matching icon. The adapter reads the list it was given directly, so its count and rows follow
 * that list's current contents.
 */
package com.ralmetra.bookbus.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.AllAmenitieModel;
import com.ralmetra.bookbus.R;

import java.util.ArrayList;

public class AminityDeatilsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AllAmenitieModel> lists;
  public  AminityDeatilsAdapter(Context context,ArrayList<AllAmenitieModel> lists) {
        this.context=context;
        this.lists=lists;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay attached to an item if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; recycled rows are rebound below
        // like new ones.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.oneday_feedogram_items,
                    null);
        }
        TextView name = (TextView) convertView
                .findViewById(R.id.aminity_name);
        ImageView img = (ImageView)convertView.findViewById(R.id.amenities_icon);
        name.setText(lists.get(position).getAmenities_name());
        // Icons match names case-insensitively; names other than these three show no icon.
        img.setBackgroundResource(0);
        // The icon was cleared just above so a recycled row never keeps the previous amenity's
        // icon when this name matches none of the checks.
        if(lists.get(position).getAmenities_name().equalsIgnoreCase("Blankets")){
       img.setBackgroundResource(R.drawable.blankets);
        }if(lists.get(position).getAmenities_name().equalsIgnoreCase("Charging Point")){
            img.setBackgroundResource(R.drawable.charging_point);
        } if(lists.get(position).getAmenities_name().equalsIgnoreCase("Movie")){
            img.setBackgroundResource(R.drawable.movie);
        }
        return convertView;
    }
}
