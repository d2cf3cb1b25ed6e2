/*
 * Shows amenity filters as check boxes and keeps a shared list of chosen amenity ids in
 * AppConstants. getView binds each row through a holder stored in the row's tag, sets the box from
 * the model's checked flag, and attaches a listener that updates both the model and
 * AppConstants.amenies_array. AppConstants.isAmenitiesChecked is set when an id is first added and
 * cleared when the array empties.
 */
package com.ralmetra.bookbus.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.AmenitiesFilterModel;
import com.ralmetra.bookbus.Model.model_location_travels;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.utils.AppConstants;

import java.util.ArrayList;

public class FilterAmenitiesAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<AmenitiesFilterModel> listData = new ArrayList<>();
    private ArrayList<model_location_travels> amenites_id = new ArrayList<>();
    ArrayList<String> checked_status_array = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private String STATUS;
    String amenitiesid;
    public static SharedPreferences.Editor editor;

    public FilterAmenitiesAdapter(Context aContext, ArrayList<AmenitiesFilterModel> listData)
    {
        this.listData = listData;
        context = aContext;
        this.amenites_id = amenites_id;
        this.STATUS = STATUS;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return listData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The holder caches the row's two views in its tag so recycled rows skip the view lookups.
        MyViewHolder holder;
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.locationtravels_list_item, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (MyViewHolder) convertView.getTag();
        }

        // Captured by the listener below, so a toggle acts on the item bound in this call.
        final AmenitiesFilterModel currentListData = (AmenitiesFilterModel) getItem(position);

        holder.categoryname.setText(currentListData.getAmenities_name());
        // drop the recycled row's listener so setChecked does not update the previous item
        holder.checkBox_ac.setOnCheckedChangeListener(null);
        holder.checkBox_ac.setChecked(currentListData.isChecked());
        holder.checkBox_ac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String amenites_ID = currentListData.getAmenities_id();
                if (isChecked)
                {

                    // Updating the model lets a later rebind of this position restore the box
                    // state.
                    listData.get(position).setChecked(true);
                    // The contains check keeps an id from being added twice when the box is
                    // checked again.
                    if (!(AppConstants.amenies_array.contains(amenites_ID)))
                    {
                        AppConstants.isAmenitiesChecked = true;
                        AppConstants.amenies_array.add(amenites_ID);
                    }

                } else
                {
                    listData.get(position).setChecked(false);
                    if (AppConstants.amenies_array.contains(amenites_ID))
                    {
                        // Since additions skip duplicates, the array holds this id once and
                        // removing it clears the selection.
                        AppConstants.amenies_array.remove(amenites_ID);
                        // Example: with ids A and B chosen, unchecking A leaves one id and the
                        // flag stays true; unchecking B then empties the array and sets it false.
                        if (AppConstants.amenies_array.size() == 0)
                        {
                            AppConstants.isAmenitiesChecked = false;
                        }
                    }

                }
            }
        });
        return convertView;
    }

    /**
     * Holds the label and box found once per inflated row.
     */
    private class MyViewHolder
    {
        TextView categoryname;
        CheckBox checkBox_ac;

        public MyViewHolder(View v)
        {
            categoryname = (TextView) v.findViewById(R.id.ListItem);
            checkBox_ac = (CheckBox) v.findViewById(R.id.checkBox_ac);
        }

    }
}
