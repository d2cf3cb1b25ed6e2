/*
 * Binds each navigation entry's icon and title into a row of the layout given to the constructor.
 * A recycled row is reused when the list offers one; otherwise a new row is inflated.
 */
package com.ralmetra.bookbus.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.ModelNavigation;
import com.ralmetra.bookbus.R;

import java.util.List;

/**
 * Drawer rows: icon and title of each entry.
 */
public class AdapterNavigation extends ArrayAdapter<ModelNavigation> {

    /**
     * The layout must contain views with the ids icon and title, or getView fails when it reaches
     * the missing view.
     */
    int layoutResourceId;

    public AdapterNavigation(Context context, int layoutResourceId, List<ModelNavigation> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent without being attached to it, because the
            // list adds the rows it is returned.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ModelNavigation item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}
