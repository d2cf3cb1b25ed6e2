/*
 * Fills a list with one row per amenity, showing its name and, for a fixed set of known names, a
 * matching icon. getView reuses a recycled row when one is given and inflates a new one otherwise,
 * then looks up the text and image views and sets them from the model at that position. getCount,
 * getItem and getView all read the list passed to the constructor, so changes to that list appear
 * once the adapter is told to refresh.
 */
package com.ralmetra.bookbus.Adapter;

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

	/**
	 * The constructor assigns the caller's list itself, so the caller and the adapter share one
	 * list.
	 */
	private ArrayList<AllAmenitieModel> lists;
	

	/* Constructor of the Adapter Class */
	public AminityDeatilsAdapter(Context context,
			ArrayList<AllAmenitieModel> lists) {
		this.context = context;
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

		// The row id is the position, so an id follows the slot and not the amenity if the list is
		// reordered.
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation. Inflating with a null parent means the root's layout
		// parameters are not applied against the list.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.oneday_feedogram_items,
					null);
		}
		
		
		// Both views are looked up on every call because no holder is kept on the row.
		TextView name=(TextView) convertView.findViewById(R.id.aminity_name);
		ImageView icon_view=(ImageView) convertView.findViewById(R.id.amenities_icon);
		
		
		
		// The name is read from the model here for display and again for each comparison below.
		name.setText(lists.get(position).getAmenities_name());
		
		
		// Each name is matched case-insensitively but otherwise exactly, so extra spaces or other
		// wording match no branch and set no icon. A null name throws a NullPointerException here.
		// The checks are separate ifs; a name matches at most one, so their order does not matter.
		// A recycled row's icon is cleared first, so a name matching none shows no icon.
		icon_view.setBackgroundResource(0);
		// Example: a name of "wifi" fails this check and every other one except the Wifi check, so
		// the row gets the wifi icon.
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Blankets"))
		{
			icon_view.setBackgroundResource(R.mipmap.blankets);

		}		
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Charging Point"))
		{
			icon_view.setBackgroundResource(R.mipmap.charging_point);

		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Movie"))
		{
			icon_view.setBackgroundResource(R.mipmap.movie);

		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Water Bottle"))
		{
			icon_view.setBackgroundResource(R.mipmap.amenities_water_bottle);
		}
		
		
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Emergency exit"))
		{
			icon_view.setBackgroundResource(R.mipmap.emergency_exit);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Fire Extinguisher"))
		{
			icon_view.setBackgroundResource(R.mipmap.fire_exs);
		}
		// The match includes the text in parentheses, so a bare "Hammer" gets no icon.
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Hammer (to break glass)"))
		{
			icon_view.setBackgroundResource(R.mipmap.hammer);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Emergency Contact Number"))
		{
			icon_view.setBackgroundResource(R.mipmap.emergency_contact);
		}
		
		// The slash must be present; "Music MP3" matches nothing.
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Music/MP3"))
		{
			icon_view.setBackgroundResource(R.mipmap.music);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Electronic Ticket(E-Ticket)"))
		{
			icon_view.setBackgroundResource(R.mipmap.e_ticket);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Reclining seat"))
		{
			icon_view.setBackgroundResource(R.mipmap.recyclic_seat);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Wifi"))
		{
			icon_view.setBackgroundResource(R.mipmap.wifi);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("CCTV"))
		{
			icon_view.setBackgroundResource(R.mipmap.cctv);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Pillow"))
		{
			icon_view.setBackgroundResource(R.mipmap.pillow);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Reading Light"))
		{
			icon_view.setBackgroundResource(R.mipmap.reding_light);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Bathroom"))
		{
			icon_view.setBackgroundResource(R.mipmap.bathroom);
		}
		
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Personal TV"))
		{
			icon_view.setBackgroundResource(R.mipmap.personal_tv);
		}
		if(lists.get(position).getAmenities_name().equalsIgnoreCase("Safety belt"))
		{
			icon_view.setBackgroundResource(R.mipmap.safety_belt);
		}
		
		
		
		
		
	
	
		// Returns the row it filled, whether recycled or newly inflated.
		return convertView;
	}

	

}
