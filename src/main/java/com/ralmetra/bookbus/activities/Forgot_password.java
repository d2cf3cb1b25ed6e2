/*
 * Drives a password reset in two steps. First the email is posted to the forgot-password endpoint,
 * and a success there opens a full-screen dialog where the user enters a new password, its
 * confirmation and a one-time code. The three AsyncTask classes each show a blocking progress
 * dialog, post JSON through Jsonparsewithobject on the background thread, keep the parsed status
 * fields in their own fields, and report on the UI thread. The activity field user_id links the
 * steps: ForgotPassword fills it from the first response, and both the resend task and the done
 * button send it back. Those two therefore depend on the first request having succeeded. A status
 * code of "200" on the final request closes both the dialog and the activity.
 */
package com.ralmetra.bookbus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Forgot_password extends AppCompatActivity {

    Button btn_reset_password;
    EditText edit_email;
    TextView back_text;
    ImageView img_back;
    /**
     * Created anew by each forgotDialog call. ChangeUserPassword dismisses whatever dialog this
     * points to on success.
     */
    Dialog list_dialog;
    /**
     * Empty until a forgot-password response carries a user_id. It is read by resendOTP and by the
     * done button's request body.
     */
    String user_id ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(this);

        btn_reset_password=(Button)findViewById(R.id.reset_password);
        edit_email=(EditText)findViewById(R.id.input_email);
        back_text=(TextView)findViewById(R.id.back_text);
        img_back=(ImageView)findViewById(R.id.back);

        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window takes focus, so
        // the screen opens without it.
        hideSoftKeyboard();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. The trimmed address goes to the server as typed,
                // and the server's status decides whether it is accepted.
                if (TextUtils.isEmpty(edit_email.getText().toString().trim())) {
                    edit_email.setError("Enter your email!!!");
                } else if (new ConnectDetector(Forgot_password.this).isNetworkAvailable()) {
                    new ForgotPassword(edit_email.getText().toString().trim()).execute();
                } else {
                    Toast.makeText(Forgot_password.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private boolean isValidEmail(String edt_email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(edt_email);
        return matcher.matches();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void setSnackBarMessage(String message){
        // Shows a long, multi-line snackbar with an OK action whose listener is empty. It carries
        // the server's messages after the first request.
        SnackbarManager.show(Snackbar.with(Forgot_password.this)
                .text(message)
                .actionLabel("OK")
                .color(Color.parseColor("#19212C"))
                .actionColor(Color.RED)
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                .type(SnackbarType.MULTI_LINE)
                .swipeToDismiss(true)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar)
                    {

                    }
                }), Forgot_password.this);
    }

    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



    //This class reset Password

    private class ForgotPassword extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Built from the base URL plus "forgotPassword", unlike the other two tasks, which take
         * full endpoints from ApiConfigs.
         */
        String forgotpasswordAPI = ApiConfigs.API_BASE_URL+"forgotPassword";
        JSONObject jsonObject;
        JSONObject response_object;
        String user_email, status, message ;
        DbHelper db;

        ProgressDialog dialog;

        /**
         * Builds the request body {"email": ...} up front, so doInBackground only sends it.
         */
        public  ForgotPassword(String email)
        {
            user_email = email;

            try {
                jsonObject = new JSONObject();
                jsonObject.put("email", user_email);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the back key cannot close the progress dialog while the request
            // runs; onPostExecute dismisses it.
            dialog = ProgressDialog.show(Forgot_password.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {

            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            // response_object stays null when postData or the parsing throws, since both sit
            // inside the outer try. That case becomes the network-error toast.
            if(response_object != null)
            {
                // With Android's org.json, getString also turns a numeric 200 into "200", so both
                // a number and a string code pass this check.
                if(status!=null && status.equalsIgnoreCase("200"))
                {
                    // The email is cleared before the reset dialog opens; the dialog's own
                    // requests use user_id, not the email.
                    edit_email.setText(null);
                    forgotDialog();
                    setSnackBarMessage(message);

                } else {
                    setSnackBarMessage( message);
                }
            }
            else
            {
                Toast.makeText(Forgot_password.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            String response;
            try {
                Jsonparsewithobject service = new Jsonparsewithobject();
                response = service.postData(forgotpasswordAPI, jsonObject);

                response_object = new JSONObject(response);

                try {
                    if (response_object != null)
                    {
                        // The keys are read in order, so a missing user_id still leaves status and
                        // message set. In that case user_id keeps its previous value, "" on a
                        // first try, and the later requests send that.
                        status = response_object.getString("status_code");
                        message = response_object.getString("status_message");
                        user_id=response_object.getString("user_id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute decides from the fields response_object, status and message, not from
            // this returned value.
            return null;
        }
    }


    private void forgotDialog()
    {
        // Each call builds a fresh Dialog and replaces list_dialog. The dialog fills the window,
        // uses the DialogAnimationTag animations, and can be cancelled by the user.
        list_dialog = new Dialog(this);
        list_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        list_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        list_dialog.setContentView(R.layout.forgot_dialog);
        list_dialog.getWindow().setGravity(Gravity.BOTTOM);
        list_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        list_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTag;
        list_dialog.setCancelable(true);



        Button btn_done = (Button) list_dialog.findViewById(R.id.done_btn);
        final  ImageView back_img=(ImageView)list_dialog.findViewById(R.id.back_image);
        final TextView txt_resendOTP=(TextView) list_dialog.findViewById(R.id.resendOTP);
        final EditText pass_word=(EditText)list_dialog.findViewById(R.id.password_edt);
        final EditText con_firm_pass_edt=(EditText)list_dialog.findViewById(R.id.confirm_password_edt);
        final EditText otp_edt=(EditText)list_dialog.findViewById(R.id.otp_edt);


        // Closing the dialog leaves the activity open on the email screen, so the user can request
        // again.
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_dialog.dismiss();
            }
        });
        /* RESEND OTP*/

        txt_resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending needs only user_id, which the earlier forgot-password response set; no
                // field of the dialog is read.
                if (new ConnectDetector(Forgot_password.this).isNetworkAvailable()) {
                    new resendOTP().execute();
                } else {
                    Toast.makeText(Forgot_password.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
                }

            }
        });



        /*BUTTON DONE*/
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String password=pass_word.getText().toString().trim();
                 String conm_password=con_firm_pass_edt .getText().toString().trim();
                 String edt_otp=otp_edt.getText().toString().trim();

                // Checks run in order and stop at the first failure: new password, confirmation,
                // match, then the code. Example: "abc1" and "abc2" both pass the empty checks and
                // stop at "Password does not match".
                if(TextUtils.isEmpty(password))
                {
                    Toast.makeText(Forgot_password.this, "Please enter the new Password", Toast.LENGTH_LONG).show();

                }
                else if(TextUtils.isEmpty(conm_password))
                {
                    Toast.makeText(Forgot_password.this, "Please confirm you Password", Toast.LENGTH_LONG).show();
                }
                else if(!password.equals(conm_password))
                {
                    Toast.makeText(Forgot_password.this, "Password does not match", Toast.LENGTH_LONG).show();
                }
                else if(TextUtils.isEmpty(edt_otp))
                {
                    Toast.makeText(Forgot_password.this, "Please enter the otp", Toast.LENGTH_LONG).show();

                }
                else {

                    // conm_password equals password at this point. The body holds user_id, that
                    // password and the trimmed code.
                    JSONObject userChangePasswordParam = buildJSONObject(user_id,conm_password,edt_otp);

                    if (new ConnectDetector(Forgot_password.this).isNetworkAvailable()) {
                        new ChangeUserPassword(userChangePasswordParam).execute();
                    } else {
                        Toast.makeText(Forgot_password.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
        list_dialog.show();

    }



    private class ChangeUserPassword extends AsyncTask<String, Void, Boolean>
    {
        /**
         * The endpoint comes whole from ApiConfigs.resetNewPassword.
         */
        String resetPasswordAPI = ApiConfigs.resetNewPassword;
        JSONObject jsonObject,userChangePasswordData;
        JSONObject response_object;
        String status_code, status, message ;
        DbHelper db;

        ProgressDialog dialog;

        /**
         * Only stores the prepared body; buildJSONObject does the building, and this task sends
         * the body unchanged.
         */
        public  ChangeUserPassword(JSONObject userChangePasswordParam)
        {


            try {

                userChangePasswordData=userChangePasswordParam;



            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Forgot_password.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Any exception from the toasts or the dismiss calls here is caught and printed rather
            // than thrown out of onPostExecute.
            try {
                if(response_object != null)
                {
                    // On "200" the dialog is closed and the whole activity finishes. Any other
                    // code leaves the dialog open for another try.
                    if(status_code!=null && status_code.equalsIgnoreCase("200"))
                    {
                        Toast.makeText(Forgot_password.this,message,Toast.LENGTH_LONG).show();
                        list_dialog.dismiss();
                        Forgot_password.this.finish();


                    } else {
                        Toast.makeText(Forgot_password.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(Forgot_password.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            String response;
            try {
                Jsonparsewithobject service = new Jsonparsewithobject();
                response = service.postData(resetPasswordAPI, userChangePasswordData);
                response_object = new JSONObject(response);

                try {
                    if (response_object != null) {
                        // status_code, status and status_message are read in that order. A
                        // response without "status" therefore leaves message null even when
                        // status_code is set.
                        status_code = response_object.getString("status_code");
                        status = response_object.getString("status");
                        message = response_object.getString("status_message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }





    private class resendOTP extends AsyncTask<String, Void, Boolean>
    {
        /**
         * The full endpoint comes from ApiConfigs.resendPasswordOtp.
         */
        String reOTP = ApiConfigs.resendPasswordOtp;
        JSONObject jsonObject;
        JSONObject response_object;
        String status_code, status,otp, message;
        DbHelper db;

        ProgressDialog dialog;

        public  resendOTP()
        {
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Forgot_password.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            try {
                // Any parsed response shows its status_message, whatever the status_code. Only a
                // missing response gives the network-error toast.
                if(response_object != null)
                {
                    Toast.makeText(Forgot_password.this,message,Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(Forgot_password.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            String response;
            try {
                // The body is built here, when the task runs, so it carries whatever user_id the
                // activity holds at that moment.
                jsonObject = new JSONObject();
                jsonObject.put("User_Id", user_id);

                Jsonparsewithobject service = new Jsonparsewithobject();
                response = service.postData(reOTP, jsonObject);

                response_object = new JSONObject(response);

                try {
                    if (response_object != null)
                    {
                        status_code = response_object.getString("status_code");
                        status = response_object.getString("status");
                        message = response_object.getString("status_message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }



    /**
     * Builds {"User_Id", "password", "otp"} for the reset request. If a put throws, the error is
     * printed and the object is returned with whatever keys were added before it.
     */
    public JSONObject buildJSONObject(String userId, String password, String otp)
    {
        JSONObject changePasswordParams = new JSONObject();
        try
        {
            changePasswordParams.put("User_Id", userId);
            changePasswordParams.put("password", password);
            changePasswordParams.put("otp", otp);


        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        return changePasswordParams;
    }


}
