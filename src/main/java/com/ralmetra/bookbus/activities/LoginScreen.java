/*
 * Runs the sign-in screen for email and password, Google and Facebook logins, posts each login to
 * the backend and then opens the next screen. Each path builds a JSON body that carries the FCM id
 * saved in preferences and the Android ID, checks connectivity, and starts an AsyncTask that posts
 * on a background thread and acts on the parsed fields in onPostExecute. On success the profile
 * goes to default SharedPreferences and DbHelper, and static flags in AppConstants pick the next
 * screen: tabs, passenger details, ticket cancel or mobile verification. When
 * AppConstants.isUserLoggedinbeforePaymentChecked is set at creation, a countdown runs. Its
 * expiry, or a confirmed discard, releases the blocked seats, while a login inside that window
 * posts the SeatLayoutActivity booking data to the payment endpoint.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginScreen extends Activity implements
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Request code that links the intent started in signIn to the Google branch of
     * onActivityResult; other results still reach the Facebook callbackManager there.
     */
    private static final int RC_SIGN_IN = 7;
    EditText mUsername;
    EditText mPassword;
    TextView mSignUptxt, mForgotpasswordtxt;
    ImageView back_btn;
    Button mbtnLogin;
    Button mbtbGoogleLogin;
    LoginButton mbtnFacebookLogin;
    private GoogleApiClient mGoogleApiClient;
    CallbackManager callbackManager;
    MaterialDialog mMaterialDialog;
    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    TextInputLayout email_lay, password_lay;
    /**
     * The three user_social_* fields are filled either by the Facebook Graph callback in
     * displayMessage or by handleSignInResult, and are then copied into the socialUsercheck
     * request body.
     */
    String user_social_email;
    String user_social_name;
    String user_social_id;
    ConnectDetector cd;

    ImageView ivShowPassword;
    /**
     * Flipped by a tap on the password field's right-hand icon and passed to
     * AppConstants.setPasswordVisibility; it starts false, so initView applies the hidden state
     * first.
     */
    boolean isPasswordShowing = false;

    /**
     * Only startCountSownTImer assigns this, so it stays null unless the payment-login flag was
     * set at creation; the click handlers guard their cancel calls with that flag and onDestroy
     * guards with a null check.
     */
    public LoginScreenCountDownTImer loginScreenCountDownTImer;

    /**
     * Matched in onRequestPermissionsResult to recognise results that belong to this screen.
     */
    private static final int PERMISSION_REQUEST_ID = 100;

    /**
     * Builds a new timer from the AppConstants elapse time and tick interval and starts it;
     * onCreate calls it only when the login happens before payment.
     */
    public void startCountSownTImer() {
        loginScreenCountDownTImer = new LoginScreenCountDownTImer(
                AppConstants.GET_ELAPSE_TIME,
                AppConstants.ELAPSED_TIME_INTERVAL);
        loginScreenCountDownTImer.start();
    }

    /**
     * Countdown for the booking window; the one step with an effect is onFinish, which shows the
     * expiry dialog.
     */
    public class LoginScreenCountDownTImer extends CountDownTimer {
        public LoginScreenCountDownTImer(long millisInFuture,
                                         long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long sec = millisUntilFinished / 1000;
        }

        @Override
        public void onFinish() {
            // CountDownTimer callbacks run on the thread that created the timer, here the main
            // thread, so the dialog can be built directly.
            ElapseTImeDialog();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, saying the booking time has run out;
     * autoDismiss(false) means each button callback must dismiss the dialog itself.
     */
    public void ElapseTImeDialog(){

        LayoutInflater inflater;

        /** Getting the inflater object to inflate the dialog */
        inflater = LayoutInflater.from(this);

        /** Creating the view of the dialog */
        View dialogView = inflater.inflate(R.layout.logintopay_layout, null);


        // Only the inner RelativeLayout of the inflated layout is handed to the dialog as its
        // custom view, and the text is set on the TextView inside it.
        RelativeLayout dialogLayout = (RelativeLayout) dialogView.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) dialogView.findViewById(R.id.logout_text);
        logout_text.setText("The Allocated Time Has Been Expired For Booking The Ticket");
         /*Creating the dialog*/
        mMaterialDialog = new MaterialDialog.Builder(LoginScreen.this)
                .cancelable(false)
                .autoDismiss(false)
                .customView(dialogLayout, true)
                .positiveText("OK")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .titleColorRes(R.color.orange)

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Both countdowns are stopped before the seats are released, so neither
                        // can open another expiry dialog while the request is running;
                        // SeatLayoutActivity.myCountDownTimer is a static that the booking screen
                        // set up earlier.
                        mMaterialDialog.dismiss();
                        loginScreenCountDownTImer.cancel();
                        SeatLayoutActivity.myCountDownTimer.cancel();

                        JSONObject jsonObject=null;
                        try{
                            jsonObject=new JSONObject();
                            // The request body is {"ids": …} built from the static blocked-seat
                            // list; because the object exists before put, a failed put still sends
                            // an empty object rather than null.
                            jsonObject.put("ids",AppConstants.BLOCKED_SEAT_IDS_ARRAY);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Offline, only a toast appears: the dialog is already gone and both
                        // timers are stopped, so the user stays on this screen with no countdown
                        // running.
                        if (new ConnectDetector(LoginScreen.this).isNetworkAvailable()) {
                            new RemovedBlockSeats(jsonObject).execute();
                        } else {
                            Toast.makeText(LoginScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }

                    }
                })

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clearing the flag takes this screen out of payment mode, so back and the
                        // back button simply finish afterwards.
                        AppConstants.isUserLoggedinbeforePaymentChecked=false;

                        mMaterialDialog.dismiss();
                    }
                })

                .show();
    }

    /**
     * Registered on the Facebook LoginButton in initView. On success, if the SDK has not loaded
     * the Profile yet, a one-off ProfileTracker waits for it, hands it to displayMessage and stops
     * itself; otherwise the current Profile goes to displayMessage at once.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            String accessToken = AccessToken.getCurrentAccessToken().getToken();
            AccessToken accessToken1 = loginResult.getAccessToken();
            final Profile profile = Profile.getCurrentProfile();

            if (profile == null) {
                // This assignment replaces the tracker that onCreate stored in profileTracker, so
                // stopTracking below stops only this new one.
                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(
                            Profile oldProfile,
                            Profile currentProfile) {
                        Log.v("c", currentProfile.getFirstName());
                        displayMessage(currentProfile);
                        profileTracker.stopTracking();
                    }
                };
            } else {

                Profile profile1 = Profile.getCurrentProfile();
                displayMessage(profile1);

            }
        }

        // Cancel and error are ignored, so the user stays on the screen with no message.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
        }
    };
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * Wires the screen together: the SDK setup, view binding, click handlers, the Google client,
     * the Facebook trackers and the optional payment countdown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView, so the LoginButton in the layout
        // is inflated after the SDK is set up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        AboutUs.setFontForPage();

        cd = new ConnectDetector(LoginScreen.this);
        StatusBarUtils.changeStatusBarColor(LoginScreen.this);

        // initView assigns every view field used by the listeners below, so it must run before any
        // setOnClickListener call or those fields are still null.
        initView();
        hideSoftKeyboard();
        mSignUptxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Marks the upcoming sign-up as a plain email sign-up in the shared statics that
                // Signup reads, overwriting any Google or Facebook value left by CheckUserName.
                AppConstants.DATA_PROVIDER = "Normal";
                AppConstants.USER_SIGNUP_TUPE = "Normal";
                // The timer exists only in payment mode, so the flag check stops a null timer from
                // being cancelled; cancelling means the expiry dialog cannot fire while Signup is
                // on top.
                if (AppConstants.isUserLoggedinbeforePaymentChecked) {
                    loginScreenCountDownTImer.cancel();
                }
                Intent signUpScreenIntent = new Intent(LoginScreen.this, Signup.class);
                startActivity(signUpScreenIntent);
            }
        });
        // Validates that both fields are non-empty after trimming, then posts the credentials
        // through UserLoginTask.
        mbtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String user_email = mUsername.getText().toString().trim();
                String user_password = mPassword.getText().toString().trim();

                // Only the first empty field gets an error: for an email of "  " and an empty
                // password, trimming gives "", so just the email error shows and the password is
                // not checked.
                if (TextUtils.isEmpty(user_email)) {
                    mUsername.setError("Please enter your email");
                } else if (TextUtils.isEmpty(user_password)) {

                    mPassword.requestFocus();
                    mPassword.setError("Please enter password");

                } else {

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("Email_Id", user_email);
                        jsonObject.put("Password", user_password);
                        // getFcmId returns null when no key was ever saved; Android's
                        // JSONObject.put drops the key for a null value, so gcm_id is then left
                        // out of the request.
                        jsonObject.put("device_type", "1");
                        jsonObject.put("gcm_id", getFcmId());
                        jsonObject.put("device_token", getAndroidDeviceToken(LoginScreen.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (new ConnectDetector(LoginScreen.this).isNetworkAvailable()) {
                        new UserLoginTask(jsonObject).execute();
                    } else {
                        Toast.makeText(LoginScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        // Same timer handling as sign-up, before opening the forgot-password screen.
        mForgotpasswordtxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (AppConstants.isUserLoggedinbeforePaymentChecked) {
                    loginScreenCountDownTImer.cancel();
                }
                Intent signUpScreenIntent = new Intent(LoginScreen.this, Forgot_password.class);
                startActivity(signUpScreenIntent);
            }
        });

        // Behaves exactly like onBackPressed: in payment mode it asks for a discard, otherwise it
        // clears the cancel-ticket flag and closes.
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (AppConstants.isUserLoggedinbeforePaymentChecked) {

                    DiscardDialog();
                } else {
                    AppConstants.isCancelTicketClicked = false;
                    finish();
                }

            }
        });


        // requestEmail makes the signed-in account carry an address, which handleSignInResult
        // reads with getEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mbtbGoogleLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                signIn();

            }
        });

        // Every change of the Facebook access token, including the clear done by logOut in
        // displayMessage, re-reads the current Profile; displayMessage does nothing when that
        // Profile is null.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                Profile profile1 = Profile.getCurrentProfile();
                displayMessage(profile1);
            }
        };
        // Sends every Facebook profile change to displayMessage.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {

                displayMessage(currentProfile);
            }
        };
        // Only the token tracker is started explicitly here.
        accessTokenTracker.startTracking();


        // The countdown starts only when this screen was opened in the middle of a booking, which
        // is also when the seat statics hold data.
        if (AppConstants.isUserLoggedinbeforePaymentChecked) {
            startCountSownTImer();
        }

        // Toggles password visibility when a press lands on the field's right-hand compound
        // drawable; getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
        // one.
        mPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Hit test: with getRight() at 1000 and an icon 48 px wide, a press at x >=
                    // 952 counts as a tap on the icon.
                    if(event.getRawX() >= (mPassword.getRight() - mPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        if(isPasswordShowing) {
                            isPasswordShowing = false;
                            mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_primary_18dp, 0);
                        } else {
                            isPasswordShowing = true;
                            mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_primary_18dp, 0);
                        }

                        // Apply the new password visibility
                        AppConstants.setPasswordVisibility(mPassword, isPasswordShowing);
                        // Consuming the press keeps the EditText from handling the same touch as a
                        // normal cursor or focus tap.
                        return true;
                    }
                }
                // Touches elsewhere go to the EditText unchanged.
                return false;
            }
        });

    }

    // Callback for the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check keeps an empty result array, as happens when the request is
        // interrupted, from throwing on grantResults[0].
        if (requestCode == PERMISSION_REQUEST_ID && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * For a non-null Profile, asks the Graph API asynchronously for the id, email, gender and name
     * of "me" with the current token. The callback signs out of Facebook, builds a socialUsercheck
     * body with an empty google_id and sends it through CheckUserName tagged "Facebook".
     */
    private void displayMessage(Profile profile1) {
        if (profile1 != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,email,gender,name");

            new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {

                            // If the response carries no JSON object, getString throws on null and
                            // the outer catch only prints the trace, so the login silently stops.
                            if (response != null) {

                                JSONObject object = response.getJSONObject();
                                try {

                                    user_social_id = object.getString("id");
                                    // Facebook may return no email; the field is then null and put
                                    // drops the "email" key from the request.
                                    if (object.has("email")) {
                                        user_social_email = object.getString("email");
                                    } else {
                                        user_social_email = null;
                                    }

                                    user_social_name = object.getString("name");

                                    // Logging out right after reading the id means the SDK keeps
                                    // no Facebook session, and the token tracker fires again with
                                    // no profile.
                                    LoginManager.getInstance().logOut();

                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject();
                                        jsonObject.put("email", user_social_email);
                                        jsonObject.put("google_id", "");
                                        jsonObject.put("fb_id", user_social_id);
                                        jsonObject.put("name", user_social_name);
                                        jsonObject.put("device_type", "1");
                                        jsonObject.put("gcm_id", getFcmId());
                                        jsonObject.put("device_token", getAndroidDeviceToken(LoginScreen.this));

                                        // The Facebook id is also kept in a static for use by
                                        // other screens.
                                        AppConstants.USER_SOCIAL_ID_FACEBOOK = user_social_id;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (new ConnectDetector(LoginScreen.this).isNetworkAvailable()) {
                                        new CheckUserName(jsonObject, "Facebook").execute();
                                    } else {
                                        Toast.makeText(LoginScreen.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
            ).executeAsync();
        }


    }


    private boolean isValidEmail(String target) {
        String EmailPatern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(EmailPatern);
        matcher = pattern.matcher(target);
        return matcher.matches();
    }


    /**
     * Binds every view field and sets up the Facebook button: it clears the button's stock
     * background and icon, sets its label and read permissions, and connects it to the shared
     * callback.
     */
    public void initView() {

        mSignUptxt = (TextView) findViewById(R.id.create_account);
        mForgotpasswordtxt = (TextView) findViewById(R.id.forgot_password_text);
        mUsername = (EditText) findViewById(R.id.input_email);
        mPassword = (EditText) findViewById(R.id.input_password);
        mbtnLogin = (Button) findViewById(R.id.btnLogin);
        mbtbGoogleLogin = (Button) findViewById(R.id.googleplus);
        back_btn = (ImageView) findViewById(R.id.back);
        mbtnFacebookLogin = (LoginButton) findViewById(R.id.login_button);
        mbtnFacebookLogin.setBackgroundResource(0);
        mbtnFacebookLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mbtnFacebookLogin.setCompoundDrawablePadding(0);
        mbtnFacebookLogin.setText("Login with Facebook");


        email_lay = (TextInputLayout) findViewById(R.id.input_layout_email);
        password_lay = (TextInputLayout) findViewById(R.id.input_layout_password);

        mbtnFacebookLogin.setReadPermissions("public_profile email");
        // callbackManager has to exist before any activity result arrives, because
        // onActivityResult passes every result to it.
        callbackManager = CallbackManager.Factory.create();
        mbtnFacebookLogin.registerCallback(callbackManager, callback);

        // Applies the starting hidden state so the field and isPasswordShowing agree before the
        // first tap.
        AppConstants.setPasswordVisibility(mPassword, isPasswordShowing);

    }


    /**
     * Removes a country-code prefix: when a hyphen is present only the piece after the first
     * hyphen is kept, with its spaces removed. "+1-555 0100" becomes "5550100", "12-34-56" becomes
     * "34", and a number without a hyphen comes back unchanged, spaces included.
     */
    public String formatMobileNumber(String user_mobile) {

        if (user_mobile.contains("-")) {

            String[] mobile_number = user_mobile.split("-");

            user_mobile = mobile_number[1];
            user_mobile = user_mobile.replace(" ", "");

        }

        return user_mobile;
    }

    /**
     * Confirmation shown for back in payment mode. OK stops both countdowns and releases the
     * blocked seats just as expiry does; Cancel only closes the dialog, so the countdown and
     * payment mode carry on.
     */
    public void DiscardDialog(){///show message with Yes and No

        LayoutInflater inflater;

        /** Getting the inflater object to inflate the dialog */
        inflater = LayoutInflater.from(this);

        /** Creating the view of the dialog */
        View dialogView = inflater.inflate(R.layout.logintopay_layout, null);


        RelativeLayout dialogLayout = (RelativeLayout) dialogView.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) dialogView.findViewById(R.id.logout_text);
        logout_text.setText("Do you want to discard?");
         /*Creating the dialog*/
        mMaterialDialog = new MaterialDialog.Builder(LoginScreen.this)
                .cancelable(false)
                .autoDismiss(false)
                .customView(dialogLayout, true)
                .positiveText("OK")
                .negativeText("Cancel")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .titleColorRes(R.color.orange)

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        mMaterialDialog.dismiss();
                        // The booking screen's static timer is cancelled first, then this screen's
                        // timer, before the release request is built.
                        SeatLayoutActivity.myCountDownTimer.cancel();
                        loginScreenCountDownTImer.cancel();
                        JSONObject jsonObject=null;
                        try{
                            jsonObject=new JSONObject();
                            jsonObject.put("ids",AppConstants.BLOCKED_SEAT_IDS_ARRAY);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (new ConnectDetector(LoginScreen.this).isNetworkAvailable()) {
                            new RemovedBlockSeats(jsonObject).execute();
                        } else {
                            Toast.makeText(LoginScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }

                    }
                })

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        mMaterialDialog.dismiss();
                    }
                })

                .show();
    }

    /**
     * Records the login in default preferences, then finishes and opens passenger details when a
     * one-way or return boarding selection is active, and the tab screen otherwise.
     */
    public void handlePageRedirection() {

        /*On Login run ,set the value TRUE in share prefernces .*/

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
        SharedPreferences.Editor editor_login_stauts = sharedPreferences.edit();
        // "Login_Status" is the preference key written on every successful login path in this
        // class.
        editor_login_stauts.putBoolean("Login_Status", true);
        editor_login_stauts.commit();

        if (AppConstants.isOneWayJourneyClicked || AppConstants.RETURN_BORADING_POINT_CLICKED) {
            AppConstants.isUserLoggedinbeforePaymentChecked = false;
            AppConstants.isDrawerUiUPdatedAfterLogin = false;
            finish();
            Intent intent_passenger_details = new Intent(LoginScreen.this, PassangerDetailsScreen.class);
            startActivity(intent_passenger_details);

        } else {
            AppConstants.isDrawerUiUPdatedAfterLogin = true;
            finish();
            Intent intent_tabActivity = new Intent(LoginScreen.this, TabActivity.class);
            startActivity(intent_tabActivity);
        }
    }


    /**
     * Posts the email and password to the login endpoint. doInBackground copies the response into
     * string fields, and onPostExecute stores the profile and picks the next screen from status,
     * is_multi_mobile and the status message.
     */
    private class UserLoginTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog dialog;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the values
         * set in doInBackground visible to onPostExecute.
         */
        String status, message, status_code, user_id, user_fullname, user_email, user_phone_number, user_gender, user_mobile, user_alt_mobile, is_multi_mobile, auth_token, user_profile_pic;
        JSONObject response_object;
        DbHelper db;
        String loginUserAPI = ApiConfigs.API_BASE_URL + "login";
        JSONObject jsonObject;

        public UserLoginTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            // The DbHelper is created in the constructor, on the thread that calls execute, and is
            // used later in onPostExecute.
            db = new DbHelper(LoginScreen.this);

        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the screen is blocked until
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(LoginScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }

            try {

                // response_object is set before any field is read, so a reply that lacks a later
                // key still counts as received, with the unread fields left null; only a failed
                // post or unparsable text leads to the network-error toast.
                if (response_object != null) {


                    if (status != null && status.equalsIgnoreCase("OK")) {

                        // Only the preference copy of the mobile is reformatted; the database gets
                        // user_phone_number, the raw value of the same "mobile" key.
                        user_mobile = formatMobileNumber(user_mobile);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
                        SharedPreferences.Editor user_profile_data_editor = sharedPreferences.edit();

                        user_profile_data_editor.putString("auth_token", auth_token);
                        user_profile_data_editor.putString("user_id", user_id);
                        user_profile_data_editor.putString("user_fullname", user_fullname);
                        user_profile_data_editor.putString("user_email", user_email);
                        user_profile_data_editor.putString("user_gender", user_gender);
                        user_profile_data_editor.putString("user_mobile", user_mobile);
                        user_profile_data_editor.putString("user_profile_img", user_profile_pic);
                        user_profile_data_editor.putString("user_alt_mobile", user_alt_mobile);
                        user_profile_data_editor.putString("data_provider_type", "Normal");
                        user_profile_data_editor.commit();
                        db.insertUserDetail(auth_token, user_id, user_phone_number, user_fullname, user_email, user_gender);

                        // Outside the payment flow the saved city search is reset to "Enter City";
                        // during payment it is kept so the booking stays intact.
                        if (!AppConstants.isUserLoggedinbeforePaymentChecked) {
                            Consatant.city_satatus = "";
                            Consatant.selected_from_city_name = "Enter City";
                            Consatant.selected_to_city_name = "Enter City";
                        }


                        // Login in the middle of a booking: stop the countdown, then post the
                        // booking held in SeatLayoutActivity statics, with the token just saved,
                        // to the payment endpoint.
                        if (AppConstants.isUserLoggedinbeforePaymentChecked) {
                            loginScreenCountDownTImer.cancel();
                            if (cd.isNetworkAvailable()) {
                                // Reads back the token that was just committed; these locals
                                // shadow the task fields of the same names.
                                String auth_token = sharedPreferences.getString("auth_token", null);
                                String user_id = sharedPreferences.getString("user_id", null);
                                JSONObject pyment_screen_object = null;

                                try {
                                    pyment_screen_object = new JSONObject();
                                    pyment_screen_object.put("auth_token", auth_token);
                                    pyment_screen_object.put("boardingPoints", SeatLayoutActivity.boarding_point_id);
                                    pyment_screen_object.put("selected_seats", SeatLayoutActivity.user_selected_seats);
                                    pyment_screen_object.put("busDetails", AppConstants.BUS_ID);
                                    pyment_screen_object.put("totalfare", SeatLayoutActivity.seat_total_amt);
                                    pyment_screen_object.put("doj", SeatLayoutActivity.date_if_journey);

                                    // Return-trip keys are added only in this mode, and each one
                                    // only when its static value is non-empty, so a missing return
                                    // value leaves its key out instead of sending an empty string.
                                    if (AppConstants.OnlyOneWayJourneyClicked) {
                                        if (!TextUtils.isEmpty(AppConstants.RETURN_BOARDING_POINT_ID)) {
                                            pyment_screen_object.put("rtnboardingPoints", AppConstants.RETURN_BOARDING_POINT_ID);
                                        }
                                        if (!TextUtils.isEmpty(AppConstants.RETURN_SELECTED_SEAT)) {
                                            pyment_screen_object.put("rtnselected_seats", AppConstants.RETURN_SELECTED_SEAT);
                                        }
                                        if (!TextUtils.isEmpty(AppConstants.RETURN_BUS_ID)) {

                                            pyment_screen_object.put("rtnbusDetails", AppConstants.RETURN_BUS_ID);
                                        }
                                        if (!TextUtils.isEmpty(AppConstants.RETURN_SEAT_TOTAL_AMOUNT)) {

                                            pyment_screen_object.put("rtntotalfare", AppConstants.RETURN_SEAT_TOTAL_AMOUNT);
                                        }
                                        if (!TextUtils.isEmpty(SeatLayoutActivity.return_date_if_journey)) {

                                            pyment_screen_object.put("dor", SeatLayoutActivity.return_date_if_journey);
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Payment mode ends before the request starts, so back presses
                                // after this no longer open the discard dialog.
                                AppConstants.isUserLoggedinbeforePaymentChecked = false;
                                sharedPreferences.edit().putBoolean("Login_Status", true).commit();
                                new PaymentApi(pyment_screen_object).execute();


                            } else {
                                // Offline, the countdown is already stopped and the flag is still
                                // set, so a later back press still asks for a discard.
                                Toast.makeText(LoginScreen.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
                            }

                        } else if (AppConstants.isCancelTicketClicked) {
                            SharedPreferences sharedPreferences_login_success_status = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
                            SharedPreferences.Editor editor_login_stauts = sharedPreferences_login_success_status.edit();
                            editor_login_stauts.putBoolean("Login_Status", true);
                            editor_login_stauts.commit();
                            AppConstants.isCancelTicketClicked = false;
                            AppConstants.isDrawerUiUPdatedAfterLogin = true;
                            finish();
                            Intent mIntent = new Intent(LoginScreen.this, CancelTicketScreen.class);
                            startActivity(mIntent);

                        } else {

                            // Default route: mark logged in, close and open the tab screen.
                            SharedPreferences sharedPreferences_login_success_status = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
                            SharedPreferences.Editor editor_login_stauts = sharedPreferences_login_success_status.edit();
                            editor_login_stauts.putBoolean("Login_Status", true);
                            editor_login_stauts.commit();

                            finish();
                            Intent intent = new Intent(LoginScreen.this, TabActivity.class);
                            startActivity(intent);
                        }


                    } else {

                        // is_multi_mobile defaults to "0" in doInBackground, so only a server
                        // value of "1" opens multi-mobile verification; this screen stays on the
                        // back stack.
                        if (is_multi_mobile.equalsIgnoreCase("1")) {

                            Intent intent = new Intent(LoginScreen.this, VerifyMultiMobileScreen.class);
                            startActivity(intent);

                        } else if (message.equalsIgnoreCase("Update your mobile no.") || message.equalsIgnoreCase("Verify your mobile no.")) {

                            user_mobile = formatMobileNumber(user_mobile);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
                            SharedPreferences.Editor user_profile_data_editor = sharedPreferences.edit();

                            user_profile_data_editor.putString("auth_token", auth_token);
                            user_profile_data_editor.putString("user_id", user_id);
                            user_profile_data_editor.putString("user_fullname", user_fullname);
                            user_profile_data_editor.putString("user_email", user_email);
                            user_profile_data_editor.putString("user_gender", user_gender);
                            user_profile_data_editor.putString("user_mobile", user_mobile);
                            user_profile_data_editor.putString("user_profile_img", user_profile_pic);
                            user_profile_data_editor.putString("user_alt_mobile", user_alt_mobile);
                            user_profile_data_editor.putString("data_provider_type", "Normal");
                            user_profile_data_editor.commit();
                            db.insertUserDetail(auth_token, user_id, user_phone_number, user_fullname, user_email, user_gender);

                            if (!AppConstants.isUserLoggedinbeforePaymentChecked) {
                                Consatant.city_satatus = "";
                                Consatant.selected_from_city_name = "Enter City";
                                Consatant.selected_to_city_name = "Enter City";
                            }


                            finish();
                            Intent intent = new Intent(LoginScreen.this, VerifyMobileScreen.class);
                            startActivity(intent);
                            Toast.makeText(LoginScreen.this, "Please verify your mobile no.", Toast.LENGTH_LONG).show();


                        } else {
                            // Any other non-OK reply shows the server's own status message.
                            Toast.makeText(LoginScreen.this, message, Toast.LENGTH_LONG).show();

                        }

                    }

                } else {

                    Toast.makeText(LoginScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Posts the body and parses the reply; each getString throws when its key is missing,
         * which stops the later reads and leaves those fields null.
         */
        @Override
        public Boolean doInBackground(String... params) {

            try {

                String str_json = new Jsonparsewithobject().postData(loginUserAPI, jsonObject);

                response_object = new JSONObject(str_json);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                    // Set before the optional key is read, so a reply without is_multi_mobile
                    // counts as "0".
                    is_multi_mobile = "0";
                    if (response_object.has("is_multi_mobile")) {
                        is_multi_mobile = response_object.getString("is_multi_mobile");
                    }
                    // The email login takes its token from the top-level "auth_token", while the
                    // social path reads it from "uniq_id" inside user_details.
                    auth_token = response_object.getString("auth_token");
                    JSONObject object = response_object.getJSONObject("user_details");
                    user_id = object.getString("id");
                    user_email = object.getString("email");
                    user_fullname = object.getString("name");
                    user_phone_number = object.getString("mobile");
                    user_gender = object.getString("gender");
                    user_mobile = object.getString("mobile");
                    user_alt_mobile = object.getString("alternate_mobile");
                    user_profile_pic = object.getString("profile_image");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;


        }

    }


    /**
     * Posts a Google or Facebook identity to socialUsercheck. "failure" means the account is
     * unknown, so the request data is handed to Signup; "OK" stores the returned profile and
     * carries on to payment or the tab screen.
     */
    private class CheckUserName extends AsyncTask<String, Void, Boolean> {

        ProgressDialog dialog;
        String status, message, status_code;
        JSONObject response_object;
        DbHelper db;
        String data_provider_type, user_email;
        String verifysocialUserAPI = ApiConfigs.API_BASE_URL + "socialUsercheck";
        JSONObject jsonObject;

        /**
         * data_provider_type is "Google" or "Facebook" from the two callers and decides both the
         * sign-up type and the stored "data_provider_type" preference.
         */
        public CheckUserName(JSONObject jsonObject, String data_provider_type) {
            this.jsonObject = jsonObject;
            this.data_provider_type = data_provider_type;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(LoginScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The progress dialog is dismissed only while the activity still exists, because its
            // window belongs to that activity.
            if (!isDestroyed()) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
            }

            try {

                if (response_object != null) {

                    if (status != null && status.equalsIgnoreCase("failure")) {

                        // Any provider other than "Google" is treated as Facebook.
                        if (data_provider_type != null && data_provider_type.equalsIgnoreCase("Google")) {
                            AppConstants.USER_SIGNUP_TUPE = "Google";
                            AppConstants.DATA_PROVIDER = "Google";
                        } else {
                            AppConstants.DATA_PROVIDER = "Facebook";
                            AppConstants.USER_SIGNUP_TUPE = "Facebook";
                        }
                        // The original request body, holding email, ids and name, is handed to
                        // Signup through a static; this screen stays open beneath it.
                        AppConstants.USER_SIGNUP_DATA = jsonObject;

                        Intent socialSignUpIntent = new Intent(LoginScreen.this, Signup.class);
                        startActivity(socialSignUpIntent);

                    } else if (status != null && status.equalsIgnoreCase("OK")) {

                        // A false return means a user_details key was missing; preferences were
                        // not changed, since every read comes before the editor is used.
                        if (parseUserDetailsandStoreinLocal(response_object, data_provider_type)) {
                            Toast.makeText(LoginScreen.this, "Successfully Logged in", Toast.LENGTH_LONG).show();

                            // Unlike the email path, the payment body here comes from
                            // getPaymentObject(false), which carries no return-trip keys.
                            if (AppConstants.isUserLoggedinbeforePaymentChecked) {
                                AppConstants.isUserLoggedinbeforePaymentChecked = false;
                                loginScreenCountDownTImer.cancel();
                                if (cd.isNetworkAvailable()) {
                                    JSONObject pyment_screen_object = getPaymentObject(false);
                                    new PaymentApi(pyment_screen_object).execute();
                                } else {
                                    Toast.makeText(LoginScreen.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
                                }
                            } else {

                                finish();
                                Intent intent = new Intent(LoginScreen.this, TabActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            StatusBarUtils.setSnackBarMessage("Something went wrong!! please try after sometimes", LoginScreen.this);
                        }

                    }

                } else {

                    Toast.makeText(LoginScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Same parsing pattern as the login task, but only the three status fields are read; the
         * user details are parsed later by parseUserDetailsandStoreinLocal.
         */
        @Override
        public Boolean doInBackground(String... params) {

            try {
                String str_json = new Jsonparsewithobject().postData(verifysocialUserAPI, jsonObject);

                response_object = new JSONObject(str_json);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;


        }

    }


    /**
     * Google results are found by request code, and the client is connected first if needed; every
     * result, this one included, also goes to the Facebook callbackManager so the LoginButton's
     * callback runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {

            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();

            }
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success, copies the account name, id and email and signs the Google client out. It then
     * builds a socialUsercheck body with an empty fb_id and sends it through CheckUserName tagged
     * "Google"; on failure it only shows a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            user_social_name = acct.getDisplayName();
            user_social_id = acct.getId();
            user_social_email = acct.getEmail();

            signOut();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("email", user_social_email);
                jsonObject.put("google_id", user_social_id);
                jsonObject.put("name", user_social_name);
                jsonObject.put("fb_id", "");
                jsonObject.put("device_type", "1");
                jsonObject.put("gcm_id", getFcmId());
                jsonObject.put("device_token", getAndroidDeviceToken(LoginScreen.this));

                // The Google id is also kept in a static for use by other screens.
                AppConstants.USER_SOCIAL_ID_GOOGLE = user_social_id;

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (new ConnectDetector(LoginScreen.this).isNetworkAvailable()) {
                new CheckUserName(jsonObject, "Google").execute();
            } else {
                Toast.makeText(LoginScreen.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(LoginScreen.this, "Unable to get user information", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }


    /**
     * The sign-out result is not checked; the backend check goes ahead without waiting for it.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                    }
                });

    }

    /**
     * The result comes back through onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * Copies user_details from a socialUsercheck reply into default preferences and the database,
     * with the token taken from "uniq_id". It returns true when all reads and writes finish; if
     * any key is missing it shows the exception message and returns false. Unlike the email path
     * it stores no profile image and keeps the mobile as received.
     */
    public boolean parseUserDetailsandStoreinLocal(JSONObject response_object, String data_provider_type) {

        DbHelper db = new DbHelper(LoginScreen.this);
        boolean isStoredInLocal = true;
        try {

            JSONObject object = response_object.getJSONObject("user_details");
            String user_id = object.getString("id");
            String user_email = object.getString("email");
            String user_fullname = object.getString("name");
            String user_phone_number = object.getString("mobile");
            String user_gender = object.getString("gender");
            String auth_token = object.getString("uniq_id");

            String user_mobile = object.getString("mobile");
            String user_alt_mobile = object.getString("alternate_mobile");

            SharedPreferences sharedPreferences_login_success_status = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
            SharedPreferences.Editor editor_login_stauts = sharedPreferences_login_success_status.edit();
            editor_login_stauts.putBoolean("Login_Status", true);
            editor_login_stauts.putString("auth_token", auth_token);
            editor_login_stauts.putString("user_id", user_id);
            editor_login_stauts.putString("user_fullname", user_fullname);
            editor_login_stauts.putString("user_email", user_email);
            editor_login_stauts.putString("user_gender", user_gender);
            editor_login_stauts.putString("user_mobile", user_mobile);
            editor_login_stauts.putString("user_alt_mobile", user_alt_mobile);
            editor_login_stauts.putString("data_provider_type", data_provider_type);
            editor_login_stauts.commit();
            // The database row uses the same raw mobile value that was written to preferences.
            db.insertUserDetail(auth_token, user_id, user_phone_number, user_fullname, user_email, user_gender);

        } catch (Exception e) {
            e.printStackTrace();
            isStoredInLocal = false;

            Toast.makeText(LoginScreen.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return isStoredInLocal;

    }


    /**
     * Stops the countdown so the expiry dialog cannot open on a destroyed activity; the timer is
     * null whenever payment mode was off at creation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginScreenCountDownTImer != null) {
            loginScreenCountDownTImer.cancel();
        }
    }

    /**
     * Reconnects the Google client on every resume because it was built without automatic
     * management; signIn and signOut rely on it.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();

        }

    }

    public void hideSoftKeyboard() {
        // Keeps the soft keyboard hidden when the window first gets focus; a tap on a field still
        // opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Static reset of the booking values that SeatLayoutActivity holds, together with the
     * payment-mode flag.
     */
    public static void clearallValues() {

        SeatLayoutActivity.boarding_point_id = null;
        SeatLayoutActivity.user_selected_seats = null;
        SeatLayoutActivity.seat_total_amt = null;
        SeatLayoutActivity.date_if_journey = null;
        AppConstants.BUS_ID = null;
        AppConstants.isUserLoggedinbeforePaymentChecked = false;

    }

    /**
     * Builds the payment request from the token in preferences and the static booking values; with
     * false it holds the boarding point, seats, bus, fare and journey date, and with true it adds
     * the return-trip keys as well. Android's JSONObject.put drops a key whose value is null, so a
     * missing token or selection leaves that key out.
     */
    public JSONObject getPaymentObject(boolean onewayjourney) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
        String auth_token = sharedPreferences.getString("auth_token", null);
        JSONObject pyment_screen_object = null;

        try {
            if (!onewayjourney) {
                pyment_screen_object = new JSONObject();
                pyment_screen_object.put("auth_token", auth_token);
                pyment_screen_object.put("boardingPoints", SeatLayoutActivity.boarding_point_id);
                pyment_screen_object.put("selected_seats", SeatLayoutActivity.user_selected_seats);
                pyment_screen_object.put("busDetails", AppConstants.BUS_ID);
                pyment_screen_object.put("totalfare", SeatLayoutActivity.seat_total_amt);
                pyment_screen_object.put("doj", SeatLayoutActivity.date_if_journey);
            } else {
                pyment_screen_object = new JSONObject();
                pyment_screen_object.put("auth_token", auth_token);
                pyment_screen_object.put("boardingPoints", SeatLayoutActivity.boarding_point_id);
                pyment_screen_object.put("selected_seats", SeatLayoutActivity.user_selected_seats);
                pyment_screen_object.put("busDetails", AppConstants.BUS_ID);
                pyment_screen_object.put("doj", SeatLayoutActivity.date_if_journey);
                pyment_screen_object.put("totalfare", SeatLayoutActivity.seat_total_amt);
                pyment_screen_object.put("rtnbusDetails", SeatLayoutActivity.date_if_journey);
                pyment_screen_object.put("rtnboardingPoints", SeatLayoutActivity.date_if_journey);
                pyment_screen_object.put("rtnselected_seats", SeatLayoutActivity.date_if_journey);
                pyment_screen_object.put("rtntotalfare", SeatLayoutActivity.date_if_journey);
                pyment_screen_object.put("dor", SeatLayoutActivity.date_if_journey);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pyment_screen_object;
    }

    /**
     * Posts the booking body to the userInfo endpoint and keeps the raw reply in
     * Consatant.PAYMENT_HTML. onPostExecute always leaves this screen, whatever the reply
     * contained.
     */
    private class PaymentApi extends AsyncTask<String, Void, Boolean> {

        ProgressDialog dialog;
        String status, message, str_json, code, opt;
        String userInfoAPI = ApiConfigs.API_BASE_URL + "userInfo";
        JSONObject json = null;
        JSONObject jsonObject;

        public PaymentApi(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(LoginScreen.this, "", "Please wait...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            try {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Same routing as handlePageRedirection: passenger details when a one-way or
                // return boarding selection is active, the tab screen otherwise.
                if (AppConstants.isOneWayJourneyClicked || AppConstants.RETURN_BORADING_POINT_CLICKED) {
                    AppConstants.isCancelTicketClicked = false;
                    AppConstants.isDrawerUiUPdatedAfterLogin = false;
                    finish();
                    Intent intent_passenger_details = new Intent(LoginScreen.this, PassangerDetailsScreen.class);
                    startActivity(intent_passenger_details);

                } else {
                    AppConstants.isDrawerUiUPdatedAfterLogin = true;
                    finish();
                    Intent intent_tabActivity = new Intent(LoginScreen.this, TabActivity.class);
                    startActivity(intent_tabActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {

            try {
                str_json = new Jsonparsewithobject().postData(userInfoAPI, jsonObject);

                // Stored without parsing; if postData throws, the static keeps its earlier value.
                Consatant.PAYMENT_HTML = str_json;

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

    }


    public static String getAndroidDeviceToken(Context c) {
        // Reads ANDROID_ID from secure settings; the value is sent as device_token in every login
        // body.
        return android.provider.Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

    }


    /**
     * Returns the FCM key saved under "FCM_UNIQUE_KEY" in the private "MyPrefs" file, or null if
     * it was never written; as a side effect it assigns the myPrefs and editor fields.
     */
    public String getFcmId() {

        myPrefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        return myPrefs.getString("FCM_UNIQUE_KEY", null);
    }


    /**
     * In payment mode a back press asks before the booking is thrown away; otherwise it clears the
     * cancel-ticket flag and closes.
     */
    @Override
    public void onBackPressed() {
        if (AppConstants.isUserLoggedinbeforePaymentChecked) {

            DiscardDialog();
        } else {
            AppConstants.isCancelTicketClicked = false;
            finish();
        }
    }

    /**
     * Posts the blocked seat ids to removeSeatblock. Any reply clears the booking and
     * return-journey state and goes to the tab screen; a missing reply leaves the user here with a
     * network-error toast.
     */
    private class RemovedBlockSeats extends AsyncTask<String, Void, Boolean> {

        ProgressDialog dialog;
        String status;
        String message;
        JSONObject response_object;
        DbHelper db;
        String user_email;
        String updateBlockSeatsdAPI = ApiConfigs.API_BASE_URL + "removeSeatblock";
        JSONObject jsonObject;


        public RemovedBlockSeats(JSONObject jsonObject) {

            this.jsonObject = jsonObject;

        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(LoginScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Payment mode ends whatever the result, so back simply finishes afterwards even when
            // the release failed.
            AppConstants.isUserLoggedinbeforePaymentChecked = false;

            if (response_object != null) {
                // status holds the reply's "status_code" value, so "200" is the success case; it
                // only decides whether the success toast is shown, since both branches clear state
                // and navigate the same way.
                if (status != null && status.equalsIgnoreCase("200")) {
                    Toast.makeText(LoginScreen.this, "Transation has been cancelled successfully", Toast.LENGTH_LONG).show();
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                    Consatant.ClearConstantVariables();

                    finish();
                    Intent intent = new Intent(LoginScreen.this, TabActivity.class);
                    startActivity(intent);

                } else {

                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                    Consatant.ClearConstantVariables();

                    finish();
                    Intent intent = new Intent(LoginScreen.this, TabActivity.class);
                    startActivity(intent);

                }
            } else {
                Toast.makeText(LoginScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public Boolean doInBackground(String... params) {

            try {

                // Same parsing pattern as the other tasks: a post or parse failure leaves
                // response_object null, which onPostExecute reports as a network error.
                String str_json = new Jsonparsewithobject().postData(updateBlockSeatsdAPI, jsonObject);
                response_object = new JSONObject(str_json);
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

    }
}
