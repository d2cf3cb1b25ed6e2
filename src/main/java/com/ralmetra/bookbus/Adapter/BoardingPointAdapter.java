/*
 * Shows boarding points as radio rows and records the chosen one in static state in Consatant.
 * Each entry is a string that may hold a name and a time joined by " - "; getView splits it for
 * display and appends the selected travel date as reformatted by formatDate. A row's checked state
 * comes from whether its entry is in either static list. Checking a row replaces one of those
 * lists with that single entry and stores its time, choosing the list from AppConstants flags,
 * then refreshes the list so the other rows uncheck.
 */
package com.ralmetra.bookbus.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BoardingPointAdapter extends BaseAdapter {

    boolean is_Checkbox_Selected = false;
    boolean[] checkBoxState = null;

    private Context context;

    private ArrayList<String> lists;

    public BoardingPointAdapter(Context context,
                                ArrayList<String> lists) {
        this.context = context;
        this.lists = lists;
        // Building the adapter empties both the one-way and return selections, so creating it
        // again drops any earlier choice.
        Consatant.boarding_check_list = new ArrayList<>();
        Consatant.return_boarding_check_list = new ArrayList<>();
        checkBoxState = new boolean[lists.size()];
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

        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so a listener set
        // below never carries over to another position.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.boarding_list_item_dialog,
                null);
        RadioButton radio_boarding = (RadioButton) convertView.findViewById(R.id.checkbox_boarding);
        TextView boarding_point_name = (TextView) convertView.findViewById(R.id.boarding_point_name);
        TextView boarding_point_name_new = (TextView) convertView.findViewById(R.id.boarding_point_name_new);
        TextView dateandtime_txt = (TextView) convertView.findViewById(R.id.dateandtime_txt);

        boarding_point_name.setText(lists.get(position).toString());

        // Example: "Bus Stand - 10:30 PM" splits into "Bus Stand" and "10:30 PM". An entry without
        // the separator fills only boarding_point_name with the full text.
        if (lists.get(position).toString().contains(" - ")) {
            String Split_key[] = lists.get(position).toString().split(" - ");
            String Boarding_Point_Name = Split_key[0];
            String BoardingPointTime = Split_key[1];
            boarding_point_name_new.setText(Boarding_Point_Name);
            dateandtime_txt.setText(BoardingPointTime + "(" + formatDate(Consatant.SLECTED_DATE) + ")");
        }


        // A row shows as checked if its entry is in either list, so one-way and return selections
        // both display.
        if (Consatant.boarding_check_list.contains(lists.get(position).toString()) || Consatant.return_boarding_check_list.contains(lists.get(position).toString()))
            radio_boarding.setChecked(true);
        else
            radio_boarding.setChecked(false);


        radio_boarding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking changes neither list; only checking replaces a selection.
                if (isChecked) {
                    // Stays null when the entry has no time part, and that null is then stored as
                    // the boarding time.
                    String Boarding_Point_Name_time = null;
                    if (lists.get(position).toString().contains(" - ")) {
                        String Split_key[] = lists.get(position).toString().split(" - ");
                        Boarding_Point_Name_time = Split_key[1];
                    }
                    // The order of checks matters: when isReturnJourneyClicked is set it wins over
                    // RETURN_BORADING_POINT_CLICKED, and the choice goes into the one-way list.
                    if (AppConstants.isReturnJourneyClicked) {
                        Consatant.boarding_check_list = new ArrayList<>();
                        Consatant.boarding_check_list.add(lists.get(position).toString());
                        Consatant.ONE_WAY_BOARDING_TIME = Boarding_Point_Name_time;
                    } else if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
                        Consatant.return_boarding_check_list = new ArrayList<>();
                        Consatant.return_boarding_check_list.add(lists.get(position).toString());
                        Consatant.RETURN_BOARDING_TIME = Boarding_Point_Name_time;
                    } else {
                        Consatant.boarding_check_list = new ArrayList<>();
                        Consatant.boarding_check_list.add(lists.get(position).toString());
                        Consatant.ONE_WAY_BOARDING_TIME = Boarding_Point_Name_time;
                    }
                }
                // Redraws every row so the previously checked one reads the replaced list and
                // unchecks.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Stops at the first digit and returns true; null or empty input returns false.
     */
    public final boolean containsDigit(String s) {
        boolean containsDigit = false;

        if (s != null && !s.isEmpty()) {
            for (char c : s.toCharArray()) {
                if (containsDigit = Character.isDigit(c)) {
                    break;
                }
            }
        }

        return containsDigit;
    }

    /**
     * Parses a day-fullmonth-year string with English month names and rewrites it as the day, " -
     * " and the short month name in the device locale. Unparsable or null input is caught and
     * returns null, which then shows as "null" inside the parentheses.
     */
    public String formatDate(String timeFromCloud) {
        Date cloudDate = null;
        String outputDate = null;
        try {
            DateFormat cloudFormat = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH);
            DateFormat phoneFormat = new SimpleDateFormat("dd - MMM");
            cloudDate = cloudFormat.parse(timeFromCloud);
            outputDate = phoneFormat.format(cloudDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (outputDate);
    }
}
