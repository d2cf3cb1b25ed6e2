/*
 * Supplies a grid with one city_list_item cell per list entry, each showing the entry's name.
 * Positions also serve as item ids.
 */
package com.ralmetra.bookbus.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.model_buslist;
import com.ralmetra.bookbus.R;

import java.util.ArrayList;

/**
 * One grid cell per city name. CitiesList reads the name back from R.id.city_name on a tap.
 */
public class Adapter_cityname extends BaseAdapter {

    /**
     * The list is held by reference, so later changes the caller makes to it reach getCount and
     * getView.
     */
    ArrayList<model_buslist> myList;
    LayoutInflater inflater;

    public Adapter_cityname(Context context, ArrayList<model_buslist> myList) {
        this.myList = myList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its text is reset; a new cell is inflated only when
        // none is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.city_name)).setText(myList.get(position).getName());
        return convertView;
    }
}
