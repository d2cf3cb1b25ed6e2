/*
 * Lists the tickets of one booking, each with a checkbox, and runs a cancellation for the checked
 * ones. Checking a row records the ticket id, its net price minus any insurance, and its insurance
 * price in lists held by the adapter. The done button builds two JSON objects from those ids and,
 * if online, starts CancelTicket, which posts the ids to the cancelTicketdetails endpoint. On
 * status "200" it subtracts the server's percentage charge from the summed prices, finishes the
 * hosting activity and opens the confirmation screen with the result as a JSON string. The context
 * must be an Activity, because it is cast to one there.
 */
package com.ralmetra.bookbus.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.TIcketDetailsModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.CancelTicketConfirmationScreen;
import com.ralmetra.bookbus.activities.CancelTicketScreen;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetails extends BaseAdapter{
    private Context context;
	private ArrayList<TIcketDetailsModel> lists;
	/**
	 * Ids of the checked tickets, in the order they were checked; ticket_net_price_array gets one
	 * entry per id in the same order, so index i of both refers to the same ticket.
	 */
	ArrayList<String>ticketNumberArray;
	ArrayList<Float>ticket_net_price_array;
	/**
	 * Only insured tickets add an entry here, so this list is not index-aligned with the id list.
	 */
	ArrayList<Float>insurance_price_array;
	SharedPreferences prefs;
	/**
	 * Read once from default preferences under "user_id"; it stays null if nothing is stored.
	 */
	String user_id;
	/**
	 * A button outside the list whose click listener is set by getView.
	 */
	ImageView done_btn;
	public TicketDetails(Context context, ArrayList<TIcketDetailsModel>lists,ImageView done_btn) {
		this.context = context;
		this.lists = lists;
		ticketNumberArray=new ArrayList<String>();
		ticket_net_price_array=new ArrayList<Float>();
		insurance_price_array=new ArrayList<Float>();
		this.done_btn=done_btn;
		// Must run after context is assigned, since it reads preferences through it.
		initializePreferance();
	}
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int i) {
		return lists.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position is used as the id, so ids are not stable across list changes.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		View vi = view;
	    // A new row is inflated only when no recycled view is passed in; otherwise the old row's
	    // views are rebound below.
	    if (view == null) {
	    	LayoutInflater vi_infl = (LayoutInflater) context
	                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vi = vi_infl.inflate(R.layout.ticket_details_ui, null);
        }
	    TextView pnr_number=(TextView) vi.findViewById(R.id.pnrNumberTxt);
        TextView passanger_name=(TextView) vi.findViewById(R.id.passangerName);
        TextView sex_age=(TextView) vi.findViewById(R.id.passangerGender);
        TextView seatNo=(TextView) vi.findViewById(R.id.passangerseatno);
        CheckBox checkSeat=(CheckBox) vi.findViewById(R.id.checkseat);
        
        
        
        pnr_number.setText("#"+lists.get(position).getPnrNumber());
        passanger_name.setText(lists.get(position).getPassangerName());
       
        // The booking's gender code "0" is shown as male and any other value as female.
        if(lists.get(position).getPassangerGender().equalsIgnoreCase("0")){
        	sex_age.setText("Male "+ 
                   	","+lists.get(position).getAge());
        }else{
        	sex_age.setText("FeMale "+ 
        			","+lists.get(position).getAge());
        }
        
        seatNo.setText("Seat no:"+" "+lists.get(position).getSeat_no());
        // Rows are recycled, so the checkbox state is restored from the model on every bind, with
        // the previous row's listener removed first so the restore does not toggle that ticket.
        checkSeat.setOnCheckedChangeListener(null);
        checkSeat.setChecked(lists.get(position).isChecked());
        checkSeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 lists.get(position).setCheckedStatus(isChecked);
				 // A ticket is added only if it is not already recorded, so a repeated check event
				 // does not count its price twice.
				 if(isChecked==true && !ticketNumberArray.contains(lists.get(position).getTickrtId())==true){
					 ticketNumberArray.add(lists.get(position).getTickrtId());
					 // insured tickets keep the net price and the insurance price apart
					 if(lists.get(position).getInsurance_status().equalsIgnoreCase("1")){
						 float ticket_price= lists.get(position).getNetPrice();
						 // For example, a net price of 550 with insurance "50" stores 500 here and
						 // 50 in the insurance list.
						 float ticketnetprice_without_insurance=ticket_price-Float.valueOf(lists.get(position).getInsurance_price());
						 ticket_net_price_array.add(ticketnetprice_without_insurance); 
						 insurance_price_array.add(Float.valueOf(lists.get(position).getInsurance_price()));
					 }else{
						 ticket_net_price_array.add(lists.get(position).getNetPrice()); 
					 }
				 }else if(ticketNumberArray.contains(lists.get(position).getTickrtId()) && isChecked==false){
					 ticketNumberArray.remove(lists.get(position).getTickrtId());
					 if(lists.get(position).getInsurance_status().equalsIgnoreCase("1")){
						 float ticket_price= lists.get(position).getNetPrice();
						 float ticketnetprice_without_insurance=ticket_price-Float.valueOf(lists.get(position).getInsurance_price());
						 ticket_net_price_array.remove(ticketnetprice_without_insurance); 
						 insurance_price_array.remove(Float.valueOf(lists.get(position).getInsurance_price()));
						 
					 }else{
						 // The cast to Float selects remove(Object) rather than remove(int index).
						 ticket_net_price_array.remove((Float)lists.get(position).getNetPrice()); 
					 }
				 }
				
			}
		});
         // The listener is replaced on every bind; each version only reads the adapter's shared
         // lists, so the latest one behaves like the earlier ones.
         done_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  
				if(ticketNumberArray.size() != 0){ 
						JSONObject ticket_ids_obj=new JSONObject();
				        JSONObject cancel_ticket_confirm_obj=new JSONObject();
				        // Booking-level values come from the first row; the list is non-empty here
				        // because at least one ticket is selected.
				        String bank_ref_no= lists.get(0).getBank_ref_number();
				        String trackingid=lists.get(0).getTracking_id();
				        String order_id=lists.get(0).getOrder_id();
				        String cancel_charge=lists.get(0).getCancellation_charge(); 
				        	try {
				        		JSONArray ticketidarray=new JSONArray();
				        		ArrayList array_key=new ArrayList();
				        		float amount=0.0f;
				        			for(int i = 0; i < ticketNumberArray.size(); i++){
					        			ticketidarray.put(ticketNumberArray.get(i));
					        			array_key.add(ticketNumberArray.get(i));
					        			// The total excludes insurance and relies on the two lists
					        			// staying index-aligned.
					        			amount=amount+ticket_net_price_array.get(i);
					        			}
				        		// ticket_ids_obj is the request body; cancel_ticket_confirm_obj is
				        		// later completed and passed on to the confirmation screen.
				        		ticket_ids_obj.put("t_id",ticketidarray);
				        		cancel_ticket_confirm_obj.put("tids",ticketidarray);
				        		cancel_ticket_confirm_obj.put("order_id",order_id);
				              	cancel_ticket_confirm_obj.put("total_amount",amount);
				        	} catch (Exception e) {
				               e.printStackTrace();
				              }
						if(new ConnectDetector(context).isNetworkAvailable()){
							// The adapter's own lists are passed by reference, not copied.
							new CancelTicket(ticket_ids_obj,cancel_ticket_confirm_obj,ticket_net_price_array,insurance_price_array).execute();
						}else{
							Toast.makeText(context, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
						}
			} else{
				Toast.makeText(context, "Please select a Seat to cancel", Toast.LENGTH_SHORT).show();
			}
				
			}
		});
		return vi;
	}
	/**
	 * Posts the selected ids off the UI thread, stores the parsed response fields, and in
	 * onPostExecute either opens the confirmation screen or shows the server's message.
	 */
	private class CancelTicket extends AsyncTask<String,Void,Boolean> {
		JSONObject response_object;
		JSONObject jsonObject;
		ArrayList<Float> amountArr;
		ArrayList<Float> insurance_price;
		JSONObject cancel_ticket_confirm_obj;
		String cancel_confirm_object_string;
		ProgressDialog dialog;
		private String status;
		private String message;
		private String confirm_cancel;
		private String cancelTicketAPI = ApiConfigs.API_BASE_URL+"cancelTicketdetails";
		DbHelper db;
		String cancel_charge_pers;
		String trackingID;
		String bank_ref_no;
		public CancelTicket(JSONObject jsonObject,JSONObject cancel_ticket_confirm_obj,ArrayList<Float> amountArr,ArrayList<Float> insurance_price) {
			this.jsonObject=jsonObject;
			this.cancel_ticket_confirm_obj=cancel_ticket_confirm_obj;
			this.amountArr=amountArr;
			this.insurance_price=insurance_price;

		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user, so input is blocked until onPostExecute
			// runs.
			dialog = ProgressDialog.show(context, "", "Please wait ...");
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// response_object stays null when the post or the JSON parsing throws. doInBackground
			// always returns null, so result carries nothing.
			if(response_object != null){
				if(status != null && status.equalsIgnoreCase("200")) {
					CancelTicketScreen.clearArray();
					float total_amount=0.0f,insurance_amt=0.0f,total_refund_amount=0.0f;
					// Totals are recomputed from the adapter's lists rather than from the fields
					// set in the constructor.
					for(int j=0;j < ticket_net_price_array.size();j++){
						total_amount=total_amount+ticket_net_price_array.get(j);
					}
					for(int j = 0; j < insurance_price_array.size(); j++){
						insurance_amt=insurance_amt+insurance_price_array.get(j);
					}
					// cancel_charge_pers is a percentage of the selected tickets' net price
					float cancel_charge=total_amount*(Float.parseFloat(cancel_charge_pers)/100);
					total_amount=total_amount-cancel_charge;
					total_refund_amount=total_amount;
					try {
						cancel_ticket_confirm_obj.put("tracking_id",trackingID);
						cancel_ticket_confirm_obj.put("reference",bank_ref_no); 
						cancel_ticket_confirm_obj.put("cancel_amnt",cancel_charge);
						cancel_ticket_confirm_obj.put("refundAmnt",total_refund_amount);
						cancel_ticket_confirm_obj.put("insurance_amt", insurance_amt);
						cancel_ticket_confirm_obj.put("user_id", user_id);
						cancel_confirm_object_string=cancel_ticket_confirm_obj.toString();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The hosting activity is finished before the next one starts, so back
					// navigation does not return to the selection list.
					Activity a = (Activity) context;
					a.finish();
					Intent i = new Intent(context,CancelTicketConfirmationScreen.class);
					i.putExtra("confirm_cancel", cancel_confirm_object_string);
					context.startActivity(i);

				
				}else {
					// message holds the server's status_message, which is null if parsing failed
					// before reading it.
					Toast.makeText(context,message, Toast.LENGTH_LONG).show();
				}
			} else{
				Toast.makeText(context, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
			}


		}

		@Override
		public Boolean doInBackground(String... params) {
			try {
				String responseString=new Jsonparsewithobject().postData(cancelTicketAPI, jsonObject);
				response_object=new JSONObject(responseString);
				if(response_object != null){
					// A missing key throws JSONException, which is caught; response_object is
					// already set by then, so onPostExecute takes the non-200 branch with whatever
					// was read.
					status=response_object.getString("status_code");
					message=response_object.getString("status_message");
					cancel_charge_pers=response_object.getString("cancel_charge");
					JSONArray ticketdetailsarray = response_object.getJSONArray("ticketDetails");
					for (int i = 0; i < ticketdetailsarray.length(); i++) {
						// Index 0 is read on every pass, so the tracking id and bank reference
						// always come from the first ticket entry.
						JSONObject  ticketdetailsobj = ticketdetailsarray.getJSONObject(0);
						JSONObject Transaction_obj = ticketdetailsobj.getJSONObject("TransactionDetails");
						trackingID=Transaction_obj.getString("tracking_id");
						bank_ref_no=Transaction_obj.getString("bank_ref_no");
						
					}
				} 
					
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			// The outcome is carried in the fields, not in the return value.
			return null;

		}
	}
	public void initializePreferance(){
		// The null check means later calls keep the first prefs and user_id read.
		if(prefs==null){
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			user_id = prefs.getString("user_id", null);
		}
	}
	

}
