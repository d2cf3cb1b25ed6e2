/*
 * Fills a list with one review per row: the reviewer name, a route built from the two city names
 * given to the constructor, the average rating, three sub-scores and the comment. Each sub-score
 * cell gets a background color that AppConstants.getButtonBackGroundColor picks from the score and
 * that is read as a color resource. Rows are recycled when the list supplies one and inflated
 * otherwise.
 */
package com.ralmetra.bookbus.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.AllReviewsModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.utils.AppConstants;

import java.util.ArrayList;

public class ReviewDeatilsAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<AllReviewsModel> lists;
    String from_city,to_city;

	/* Constructor of the Adapter Class */
	public ReviewDeatilsAdapter(Context context,
			ArrayList<AllReviewsModel> lists, String from_city, String to_city) {
		this.context = context;
		this.lists = lists;
        this.from_city=from_city;
        this.to_city=to_city;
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
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.review_list_item_dialog,
					null);
		}

		// Views are looked up on every call, since no holder is stored on the row.
		TextView  name=(TextView) convertView.findViewById(R.id.name);
        TextView route=(TextView) convertView.findViewById(R.id.route);
        TextView overall_rating=(TextView) convertView.findViewById(R.id.overall_rating);
        TextView busquality=(TextView) convertView.findViewById(R.id.busquality);
        TextView punctuality=(TextView) convertView.findViewById(R.id.punctuality);
        TextView staff_beheviour=(TextView) convertView.findViewById(R.id.staff_beheviour);
        TextView number_of_customer=(TextView) convertView.findViewById(R.id.number_of_customer);

        name.setText(lists.get(position).getUser_name());
        // Every row shows the same route; cities "A" and "B" give "A to B".
        route.setText(from_city+" to "+to_city);
        overall_rating.setText(String.valueOf(lists.get(position).getAverage()));
        busquality.setText(String.valueOf(lists.get(position).getQuality()));
        // Each score goes through Double.valueOf before the color lookup, and the result is passed
        // to getColor as a resource id, so it must name a color resource.
        busquality.setBackgroundColor(context.getResources().getColor(AppConstants.getButtonBackGroundColor(Double.valueOf(lists.get(position).getQuality()))));
        punctuality.setBackgroundColor(context.getResources().getColor(AppConstants.getButtonBackGroundColor(Double.valueOf(lists.get(position).getPunctuality()))));
        staff_beheviour.setBackgroundColor(context.getResources().getColor(AppConstants.getButtonBackGroundColor(Double.valueOf(lists.get(position).getBehaviour()))));
        punctuality.setText(String.valueOf(lists.get(position).getPunctuality()));
        staff_beheviour.setText(String.valueOf(lists.get(position).getBehaviour()));
        // The review's comment is shown in the number_of_customer view.
        number_of_customer.setText(String.valueOf(lists.get(position).getComment()));


		return convertView;
	}

	

}
