/*
 * Shows a list of names with check boxes for one filter group and mirrors each tick into shared
 * static filter state. The STATUS string picks the group: "operator", "pickups" and "drops" each
 * feed their own list and flag in AppConstants. A tick in any group also adds the name to
 * Consatant.checkbox_item_array and sets the model's check flag, and an untick reverses both. When
 * a row is bound, its box is restored from the model flag and from a string set saved in the
 * default preferences under the STATUS key. The listener is attached only after that restore.
 */
package com.ralmetra.bookbus.views.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;

import java.util.ArrayList;
import java.util.Set;

public class Adapter_location_travels extends BaseAdapter {

    /**
     * Rows read and update the caller's list by position, so a tick also changes the model object
     * the caller holds.
     */
    private ArrayList<model_location_travels> listData = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Static, so every instance shares one editor, and each new adapter replaces it with one for
     * the default preferences.
     */
    public static SharedPreferences.Editor editor;


    SharedPreferences prefs;

    /**
     * Read at the same position as listData, so it must be at least as long and in the same order
     * whenever amenity ids are tracked.
     */
    private ArrayList<AmenitiesFilterModel> amenites_id = new ArrayList<>();
    /**
     * Filled from the saved set on each bind and never cleared, so names pile up across binds;
     * only membership is tested, so repeats do not change which rows show ticked.
     */
    ArrayList<String> checked_status_array = new ArrayList<>();
    String amenitiesid;
    private String STATUS;

    public Adapter_location_travels(Context aContext, ArrayList<model_location_travels> listData, ArrayList<AmenitiesFilterModel> amenites_id, String status) {
        this.listData = listData;
        this.context = aContext;
        this.amenites_id = amenites_id;

        this.STATUS = status;

        layoutInflater = LayoutInflater.from(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
        editor = prefs.edit();
        // Each new adapter starts the shared ticked-name list empty, so only ticks made through
        // this adapter are collected.
        Consatant.checkbox_item_array = new ArrayList<>();

    }

    /* *********************************
     * We use the holder pattern
     * It makes the view faster and avoid finding the component
     * **********************************/
    private class MyViewHolder {

        TextView categoryname;
        CheckBox checkBox_ac;


        public MyViewHolder(View item) {
            categoryname = (TextView) item.findViewById(R.id.ListItem);
            checkBox_ac = (CheckBox) item.findViewById(R.id.checkBox_ac);

        }
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyViewHolder mViewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.locationtravels_list_item, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        final model_location_travels currentListData = (model_location_travels) getItem(position);

        mViewHolder.categoryname.setText(currentListData.getCategoryname());

        // A recycled row still carries the listener of the row it showed before; it is removed
        // so that restoring this row's state does not fire it. The model's flag is applied first.
        // A non-empty set saved under the key STATUS then adds its names, so a row is shown ticked
        // when either holds it.
        mViewHolder.checkBox_ac.setOnCheckedChangeListener(null);
        mViewHolder.checkBox_ac.setChecked(currentListData.isCheckStatus());

        Set<String> myStringSet = prefs.getStringSet(STATUS, null);

        // An empty or missing set leaves the box as the model flag set it.
        if (myStringSet == null || myStringSet.size() == 0) {

        } else {
            checked_status_array.addAll(myStringSet);

            if (currentListData.isCheckStatus() || checked_status_array.contains(currentListData.getCategoryname())) {
                mViewHolder.checkBox_ac.setChecked(true);
            } else {
                mViewHolder.checkBox_ac.setChecked(false);
            }
        }


        // This is attached after the setChecked calls above, so restoring state does not fire it.
        mViewHolder.checkBox_ac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final String categoryname = currentListData.getCategoryname();
                if (isChecked) {
                    // For operators a name is added only if absent, so ticking the same operator
                    // twice keeps one entry and sets isTravelsChecked.
                    if (STATUS != null && (STATUS.equalsIgnoreCase("operator")) && !AppConstants.travel_point_array.contains(categoryname)) {
                        AppConstants.isTravelsChecked = true;

                        AppConstants.travel_point_array.add(categoryname);
                    } else if (STATUS != null && STATUS.equalsIgnoreCase("pickups")) {

                        AppConstants.isPickupPointChecked = true;
                        // The pickup and drop branches add the name without a membership check and
                        // set their own flag.
                        AppConstants.pick_up_point_array.add(categoryname);
                    }
                    else if (STATUS != null && STATUS.equalsIgnoreCase("drops")) {

                        AppConstants.isDroppingPointChecked = true;
                        AppConstants.drop_point_array.add(categoryname);
                    }
                    else if (STATUS != null && STATUS.equalsIgnoreCase("amenities")) {



                    }

                    // This runs for every group, including STATUS values that match none of the
                    // branches above.
                    Consatant.checkbox_item_array.add(currentListData.getCategoryname());
                    listData.get(position).setCheckStatus(true);

                    // Amenity ids are added and removed only while amenitiesid holds text; in that
                    // case the id comes from amenites_id at this row's position.
                    if(!TextUtils.isEmpty(amenitiesid)){

                        Consatant.checkbox_amenities_id_item_array.add(amenites_id.get(position).getAmenities_id());
                    }


                } else {

                    // On untick a name is removed only if present, and a group flag is cleared
                    // only when its list becomes empty. For example, with two operators ticked,
                    // unticking one leaves isTravelsChecked true.
                    if (STATUS != null && (STATUS.equalsIgnoreCase("operator")) && (AppConstants.travel_point_array.contains(categoryname))) {
                        AppConstants.travel_point_array.remove(categoryname);

                        if (AppConstants.travel_point_array.size() == 0) {
                            AppConstants.isTravelsChecked = false;
                        }

                    } else if (STATUS != null && STATUS.equalsIgnoreCase("pickups") && (AppConstants.pick_up_point_array.contains(categoryname))) {

                        AppConstants.pick_up_point_array.remove(categoryname);
                        if (AppConstants.pick_up_point_array.size() == 0) {
                            AppConstants.isPickupPointChecked = false;
                        }

                    }  else if (STATUS != null && STATUS.equalsIgnoreCase("drops") && (AppConstants.drop_point_array.contains(categoryname))) {

                        AppConstants.drop_point_array.remove(categoryname);
                        if (AppConstants.drop_point_array.size() == 0) {
                            AppConstants.isDroppingPointChecked = false;
                        }

                    }
                    else if (STATUS != null && STATUS.equalsIgnoreCase("amenities")) {

                    }

                    // This removes one matching entry; if the name is absent the list does not
                    // change.
                    Consatant.checkbox_item_array.remove(currentListData.getCategoryname());
                    listData.get(position).setCheckStatus(false);
                    if(!TextUtils.isEmpty(amenitiesid)){

                        Consatant.checkbox_amenities_id_item_array.remove(amenites_id.get(position).getAmenities_id());
                    }

                }

            }
        });
        return convertView;
    }

}
