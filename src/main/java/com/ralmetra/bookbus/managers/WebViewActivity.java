/*
 * Runs the payment step of a seat booking inside a WebView, while a checkout countdown limits how
 * long the blocked seats stay held. On create it starts the static countdown and, if the network
 * is up, RenderView fetches an RSA key, encrypts billing details taken from the launching intent
 * and posts the gateway form into the WebView. Loading a URL that contains "/getAvenueres" cancels
 * the countdown and opens ThankYouPage with the order id. Back presses, the back button and
 * countdown expiry all lead to RemovedBlockSeats, which asks the server to release
 * AppConstants.BLOCKED_SEAT_IDS_ARRAY and then either shows the expiry dialog or redirects the
 * user.
 */
package com.ralmetra.bookbus.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.AboutUs;
import com.ralmetra.bookbus.activities.ThankYouPage;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.ServiceUtility;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.net.URLEncoder;
import java.util.Timer;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
	/**
	 * encVal is written by RenderView in the background and read when the form is posted; it stays
	 * null if no RSA key was obtained.
	 */
	String html,encVal;
	ImageView backBtn;
	/**
	 * Static, so other classes can reach it; makeTimerInvalid clears it.
	 */
	public static Timer timer;
	public static int TIMET_INTERVAL;
	/**
	 * Static and shared with the rest of the app. Several paths cancel it before leaving this
	 * page, so that onFinish does not release seats a second time.
	 */
	public static CheckOutCountDownTimer checkoutCountDownTimer;
	ConnectDetector connectDetector;
	TextView timer_display_lay,timer_lay;
	MaterialDialog materialDialog;
	/**
	 * Kept from onCreate because the payment parameters and the order id are read from its extras
	 * later, both in background and UI callbacks.
	 */
	Intent mainIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mainIntent = getIntent();
		backBtn=(ImageView)findViewById(R.id.back);
		timer_lay = (TextView)findViewById(R.id.timer_lay);
		timer_lay.setVisibility(View.GONE);
		timer_display_lay = (TextView)findViewById(R.id.timer_display_lay_coupon);
		connectDetector = new ConnectDetector(WebViewActivity.this);
		AboutUs.setFontForPage();
		timer = new Timer();
		StatusBarUtils.changeStatusBarColor(this);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.DiscardDialog(false);
				
			}
		});
		
		// The countdown starts before the network check, so the time limit runs even when the
		// payment page cannot load.
		startCountDownTimer(AppConstants.GET_ELAPSE_TIME);
		if(connectDetector.isNetworkAvailable()){
			new RenderView().execute();
		}else{
			Toast.makeText(WebViewActivity.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		DiscardDialog(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown is static: stopped with this page, so it cannot open dialogs on it later.
		if (checkoutCountDownTimer != null) {
			checkoutCountDownTimer.cancel();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
	}
	/*
	 * Asks whether to discard the booking and, if so, releases the blocked seats.
	 * status true shows the time-expired dialog afterwards, false redirects the user directly.
	 */
	public void DiscardDialog(final boolean status) {
		LayoutInflater li = LayoutInflater.from(this);
		View confirmDialog = li.inflate(
				R.layout.logintopay_layout, null);
		RelativeLayout ll = (RelativeLayout) confirmDialog
				.findViewById(R.id.user_name_layout);

		TextView text = (TextView)confirmDialog.findViewById(R.id.logout_text);
		text.setText("Do you want to discard?");
		// autoDismiss(false) keeps the dialog open after a button press, which is why both
		// callbacks dismiss materialDialog themselves.
		materialDialog = new MaterialDialog.Builder(
				this).cancelable(false)
				.autoDismiss(false).customView(ll, true)
				.positiveText("OK").negativeText("Cancel")
				.positiveColor(getResources().getColor(R.color.black))
				.negativeColor(getResources().getColor(R.color.black))
				.titleColorRes(R.color.orange)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						materialDialog.dismiss();
						JSONObject postDic = null;
						try {
					         postDic = new JSONObject();
					         // The server expects the seat ids under the key "ids"; if put fails,
					         // postDic is an empty object and is sent anyway.
					         postDic.put("ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);
					        } catch (Exception e) {
					         e.printStackTrace();
					        }

						// The countdown is cancelled only when the release request is really sent;
						// with no network the toast appears and the timer keeps running, so it can
						// still expire later.
						if (new ConnectDetector(WebViewActivity.this).isNetworkAvailable()) {
							if (checkoutCountDownTimer != null) {
								checkoutCountDownTimer.cancel();
							}
							//CALLS THE WEB SERVIICE TO REMOVE THE BLOCKED SEAT
							new RemovedBlockSeats(postDic,status).execute();
						} else {
							Toast.makeText(WebViewActivity.this,
									"Please Connect to a Working internet connection!!",
									Toast.LENGTH_LONG).show();
						}
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						// Cancelling only resets this flag and keeps the payment page open.
						AppConstants.isUserLoggedinbeforePaymentChecked = false;
						materialDialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Minutes come from whole milliseconds and seconds from the remainder after whole minutes; for
	 * example, 125000 ms gives 125000/60000 = 2 minutes and (125000/1000) % 60 = 5 seconds, so
	 * "2:05".
	 */
	public String getSeconds(long millisUntilFinished){
		Integer seconds = (int) millisUntilFinished;
		int minutes = ((seconds / 60000));
		seconds = seconds / 1000;
		int sec = seconds % 60;
		return String.format("%d:%02d", minutes, sec);
	}
	
	/*
	 * Starts the checkout countdown. When it runs out the server is called to unblock the seats.
	 */
	public void startCountDownTimer(long millisUntilFinished_status){
		// The duration and tick step come from AppConstants.TOTAL_ELAPSED_TIME_CHECKOUT and
		// ELAPSED_TIME_INTERVAL, and the static field is replaced by the new timer.
		checkoutCountDownTimer = new CheckOutCountDownTimer(AppConstants.TOTAL_ELAPSED_TIME_CHECKOUT, AppConstants.ELAPSED_TIME_INTERVAL);		
		checkoutCountDownTimer.start();
	}
	
	public static void makeTimerInvalid(){
		timer = null;
	}
	
	/**
	 * Only updates the remaining-time text on each tick; nothing happens when it finishes.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
	    }

	   @Override
	   public void onFinish() {
		   
	   }

	   @Override
	   public void onTick(long millisUntilFinished) {
		   timer_display_lay.setText("Please purchase the tickets within "+getSeconds(millisUntilFinished)+ " minute(s)");
	   }
	}
	
	
	public class CheckOutCountDownTimer extends CountDownTimer {
		public CheckOutCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
	    }

	   @Override
	   public void onFinish() {
		   if (checkoutCountDownTimer != null) {
				checkoutCountDownTimer.cancel();
			}
			JSONObject postDic = null;
			try {
				postDic = new JSONObject();
				postDic.put("ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (new ConnectDetector(WebViewActivity.this).isNetworkAvailable()) {
				new RemovedBlockSeats(postDic,true).execute();
			} else {
				Toast.makeText(WebViewActivity.this,
						"Please Connect to a Working internet connection!!",
						Toast.LENGTH_LONG).show();
			}
	   }

	   @Override
	   public void onTick(long millisUntilFinished) {
		   timer_display_lay.setText("Please purchase the tickets within "+getSeconds(millisUntilFinished)+ " minute(s)");
	   }
	}
	

	private class RenderView extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(WebViewActivity.this);
			dialog.setMessage("Please wait...while initializing payment process");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		String rsaKeyData;

		@Override
		protected Void doInBackground(Void... voids) {
			Jsonparsewithobject jsonobj=new Jsonparsewithobject();
			JSONObject jsonToken=new JSONObject();
			try{
				jsonToken.put("access_code",mainIntent.getStringExtra("access_code"));
				jsonToken.put("order_id",mainIntent.getStringExtra("order_id"));
			}catch(Exception e){
				e.printStackTrace();
			}
			// The access code and order id from the intent are sent to get the RSA public key for
			// this transaction.
			String postData=jsonobj.postData(ApiConfigs.CCAVENUE_GET_RSA_KEY_URL,jsonToken);
			try{
				JSONObject jb=new JSONObject(postData);
				rsaKeyData=jb.getString("status");
				// These results are unused, but getString throws when a key is missing, so a reply
				// without status_code or status_message falls into the catch and leaves rsaKeyData
				// null.
				jb.getString("status_code");
				jb.getString("status_message");
				if(rsaKeyData!=null && rsaKeyData.equalsIgnoreCase("OK")){
					rsaKeyData=jb.getString("ccAvenueRsa");
				}else{
					rsaKeyData=null;
				}
			}catch(Exception e){
				e.printStackTrace();
				rsaKeyData=null;
			}
			
			// An empty or missing key skips encryption, so encVal stays unset and the form is
			// posted without encrypted billing data.
			if(ServiceUtility.chkNull(rsaKeyData).equals("")){	
			} else {	
				// Even with a key, a reply whose raw text contains "ERROR" is not used for
				// encryption.
				if ((ServiceUtility.chkNull(postData).toString().indexOf("ERROR"))==-1) {
					StringBuffer vEncVal = new StringBuffer("");	
					vEncVal.append(ServiceUtility.addToPostParams("billing_name", mainIntent.getStringExtra("billing_name")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_email", mainIntent.getStringExtra("billing_email")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_tel", mainIntent.getStringExtra("billing_tel")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_country",mainIntent.getStringExtra("billing_country")));
					vEncVal.append(ServiceUtility.addToPostParams("amount", mainIntent.getStringExtra("amount")));
					vEncVal.append(ServiceUtility.addToPostParams("currency",mainIntent.getStringExtra("currency")));
					// The last character of the joined pairs is cut off before encrypting, the
					// same trimming applied to the posted parameters below.
					encVal = RSAUtility.encrypt(vEncVal.substring(0, vEncVal.length() - 1), rsaKeyData);  //encrypt RSA key data and store it in enc_val						
				}
			}		
			return null;
		}

		
		
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// JavaScript is enabled so the gateway page can run its scripts and call the interface
			// registered below.
			final WebView webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);

			
			/*
			 * An instance of this class will be registered as a
			 * JavaScript interface
			 */
			class MyJavaScriptInterface {

				@SuppressWarnings("unused")
				@JavascriptInterface
				public void processHTML(String html) {
					if (html.indexOf("Failure") != -1) {

					} else if (html.indexOf("Success") != -1) {

					} else if (html.indexOf("Aborted") != -1) {

					}
				}

			}
			// Page scripts reach processHTML through the global name "HTMLOUT".
			webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
			
			/* An instance of this class will be used as a client */
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(webview, url);
					// A finished load of a URL containing "/getAvenueres" is treated as the end of
					// payment: the countdown is cancelled so no release runs, and ThankYouPage
					// gets the order id.
					if (( url.indexOf("/getAvenueres")) != -1) {
						if (checkoutCountDownTimer != null) {
							checkoutCountDownTimer.cancel();
						}
						finish();
						Intent intent = new Intent(WebViewActivity.this, ThankYouPage.class);
						intent.putExtra("order_id", mainIntent.getStringExtra("order_id"));
						startActivity(intent);
					}

				}

				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					Toast.makeText(getApplicationContext(),"Oh no! " + description, Toast.LENGTH_SHORT).show();
				}

			});

			/* Create the string to be posted */
			StringBuffer parameters = new StringBuffer();
			parameters.append(ServiceUtility.addToPostParams("access_code",mainIntent.getStringExtra("access_code")));
			parameters.append(ServiceUtility.addToPostParams("merchant_id",mainIntent.getStringExtra("merchant_id")));
			parameters.append(ServiceUtility.addToPostParams("order_id",mainIntent.getStringExtra("order_id")));
			parameters.append(ServiceUtility.addToPostParams("redirect_url",mainIntent.getStringExtra("redirect_url")));
			parameters.append(ServiceUtility.addToPostParams("cancel_url",mainIntent.getStringExtra("cancel_url")));
			// The encrypted value is URL-encoded so it travels as a single form field value.
			parameters.append(ServiceUtility.addToPostParams("enc_val",URLEncoder.encode(ServiceUtility.chkNull(encVal).toString())));
			
			String strParams = parameters.substring(0, parameters.length() - 1);

			try {

				// The form is posted as UTF-8 bytes, so the WebView opens the gateway page as the
				// reply to a POST rather than a GET.
				webview.postUrl("https://secure.ccavenue.com/transaction/initTrans",EncodingUtils.getBytes(strParams, "UTF-8"));
			} catch (Exception e) {
				showToast("Exception occured while opening webview.");
			}
			// The progress dialog closes whether or not the post threw.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Shown after seats are released because time ran out; OK dismisses it and sends the user on
	 * through redirectUser.
	 */
	public void ElapseTImeDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View confirmDialog = li.inflate(R.layout.logintopay_layout, null);
		RelativeLayout ll = (RelativeLayout) confirmDialog.findViewById(R.id.user_name_layout);

		TextView text = (TextView)confirmDialog.findViewById(R.id.logout_text);
		text.setText("The Allocated Time Has Been Expired For Booking The Ticket");
		
		materialDialog = new MaterialDialog.Builder(
				WebViewActivity.this).cancelable(false).autoDismiss(false)
				.customView(ll, true).positiveText("OK")
				.positiveColor(getResources().getColor(R.color.black))
				.negativeColor(getResources().getColor(R.color.black))
				.titleColorRes(R.color.orange)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						materialDialog.dismiss();
						redirectUser();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						AppConstants.isUserLoggedinbeforePaymentChecked = false;
						materialDialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Clears the return-journey flags and the Consatant variables before leaving, and opens
	 * ThankYouPage without an order id, unlike the payment-success path.
	 */
	public void redirectUser(){
		AppConstants.isReturnJourneyClicked = false;
		AppConstants.RETURN_JOURNEY_CLEICKED = false;
		Consatant.ClearConstantVariables();
		
		finish();
		Intent intent = new Intent(WebViewActivity.this, ThankYouPage.class);
		startActivity(intent);
	}
	
	
	
	/**
	 * Sends the seat ids to removeSeatblock in the background and, on the UI thread, chooses what
	 * the user sees next based on the flag given to the constructor.
	 */
	private class RemovedBlockSeats extends AsyncTask<String, Void, Boolean> {

		String removeBlockSeatsAPI= ApiConfigs.API_BASE_URL + "removeSeatblock";

		ProgressDialog dialog;
		JSONObject jsonObject,response_object;
		DbHelper db;
		String user_email;
		String message,status;
		boolean getCallStatus;

		public RemovedBlockSeats(JSONObject jsonObject,boolean status) {
			this.jsonObject = jsonObject;
			// true means the countdown expired (show the expiry dialog); false means the user
			// chose to discard (redirect at once).
			this.getCallStatus = status;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(WebViewActivity.this, "",
					"Please wait ...");
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
		}

		@Override
		public Boolean doInBackground(String... params) {
			try {
				String postData = new Jsonparsewithobject().postData(removeBlockSeatsAPI, jsonObject);
				// A failed request or non-JSON text throws here, and both catches leave
				// response_object null.
				response_object = new JSONObject(postData);
				
				if (response_object != null) {
					status = response_object.getString("status_code");
					message = response_object.getString("status_message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The flag is reset whatever the outcome of the request.
			AppConstants.isUserLoggedinbeforePaymentChecked = false;
			if(response_object!=null){
				// A status of "200" and any other status lead to the same step, chosen only by
				// getCallStatus; just a missing response shows the network error toast and keeps
				// the user on this page.
				if(status != null && status.equalsIgnoreCase("200")){
					
					if (getCallStatus) {
						ElapseTImeDialog();
					}else{
						redirectUser();
					}
					
				}else{
					if (getCallStatus) {
						ElapseTImeDialog();
					}else{
						redirectUser();
					}
				}
			}else{
				Toast.makeText(WebViewActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
