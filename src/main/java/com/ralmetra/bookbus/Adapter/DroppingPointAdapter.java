/*
 * Lists dropping points in read-only rows built from the boarding dialog layout, with no selection
 * or listener. Each entry is split on " - " into a name and a time, and the time is followed by
 * the selected travel date moved forward one day by formatDate. getCount and getItem read the
 * caller's list directly.
 */
package com.ralmetra.bookbus.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.Consatant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DroppingPointAdapter extends BaseAdapter {

    boolean is_Checkbox_Selected = false;
    boolean[] checkBoxState = null;

    private Context context;

    private ArrayList<String> lists;


    public DroppingPointAdapter(Context context,
                                ArrayList<String> lists) {
        this.context = context;
        this.lists = lists;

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
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is ignored.
        convertView = inflater.inflate(R.layout.boarding_list_item_dialog,
                null);

        TextView boarding_point_name_new = (TextView) convertView.findViewById(R.id.boarding_point_name_new);
        TextView dateandtime_txt = (TextView) convertView.findViewById(R.id.dateandtime_txt);


        // An entry without " - " leaves both text views as the layout sets them, since
        // boarding_point_name is never filled here.
        if (lists.get(position).toString().contains(" - ")) {
            String Split_key[] = lists.get(position).toString().split(" - ");
            String Dropping_Point_Name = Split_key[0];
            String DroppingPointTime = Split_key[1];
            boarding_point_name_new.setText(Dropping_Point_Name);
            dateandtime_txt.setText(DroppingPointTime+ "(" + formatDate(Consatant.SLECTED_DATE) + ")");

        }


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
     * Parses the date with English month names, adds one day through Calendar so the month and
     * year roll over, and formats it as day, " - " and short month. For example, the last day of a
     * month comes out as the first day of the next. Parse failure or null input returns null.
     */
    public  String formatDate(String timeFromCloud) {
        Date cloudDate = null;
        String outputDate = null;
        try {
            DateFormat cloudFormat = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH);
            DateFormat phoneFormat = new SimpleDateFormat("dd - MMM");
            cloudDate = cloudFormat.parse(timeFromCloud);
            Calendar c = Calendar.getInstance();
            c.setTime(cloudDate);
            c.add(Calendar.DATE, 1);
            outputDate=phoneFormat.format(c.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return (outputDate);
    }
}
