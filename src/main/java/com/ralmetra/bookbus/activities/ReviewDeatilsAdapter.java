/*
 * Adapter that feeds a list of AllReviewsModel items into a list view. getView reuses a recycled
 * row when one is given, inflates review_list_item_dialog otherwise, and fills seven text fields
 * from the item at that position.
 */
package com.ralmetra.bookbus.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.AllReviewsModel;
import com.ralmetra.bookbus.R;

import java.util.ArrayList;

/*  this class is the adapter showing review details */


public class ReviewDeatilsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AllReviewsModel> lists;

    public ReviewDeatilsAdapter(Context context, ArrayList<AllReviewsModel> lists) {
        this.context = context;
        // The list is kept by reference, so changes made by the caller show up after
        // notifyDataSetChanged.
        this.lists = lists;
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
        // The position itself is the id, so ids change whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's XML layout parameters are not
            // applied.
            view = li.inflate(R.layout.review_list_item_dialog, null);
        }

        // Views are looked up on every bind, with no holder cached on the row.
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView route = (TextView) view.findViewById(R.id.route);
        TextView overall_rating = (TextView) view.findViewById(R.id.overall_rating);
        TextView busquality = (TextView) view.findViewById(R.id.busquality);
        TextView punctuality = (TextView) view.findViewById(R.id.punctuality);
        TextView staff_beheviour = (TextView) view.findViewById(R.id.staff_beheviour);
        TextView number_of_customer = (TextView) view.findViewById(R.id.number_of_customer);

        name.setText(lists.get(position).getUser_name());
        // Produces text such as "CityA to CityB" from the review's two city fields.
        route.setText(lists.get(position).getFromCity()+" to "+lists.get(position).getToCity());
        // Concatenating with "" turns the numbers into text, so the CharSequence overload of
        // setText is used instead of the int resource-id overload, which would look up a string
        // resource.
        overall_rating.setText(""+lists.get(position).getAverage());
        busquality.setText(""+lists.get(position).getQuality());
        punctuality.setText(""+lists.get(position).getPunctuality());
        staff_beheviour.setText(""+lists.get(position).getBehaviour());
        number_of_customer.setText(lists.get(position).getComment());

        return view;
    }
}
