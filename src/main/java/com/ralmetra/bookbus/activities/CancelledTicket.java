/*
 * A form with PNR and email fields inside TextInputLayouts. The fields are checked when their
 * keyboard action is pressed and again when submit is tapped, and errors are shown on the layouts.
 * The submit handler only validates and issues no request. The back icon opens TabActivity.
 */
package com.ralmetra.bookbus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CancelledTicket extends AppCompatActivity {
    EditText edit_pnr_number, edit_email;
    TextInputLayout text_pnr_number, text_email;
    Button btn_canceled;
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelled_ticket);
        init();
        // Status bar settings.
        StatusBarUtils.changeStatusBarColor(this);

        // Only the keyboard's Next action triggers the check. Returning false lets the system
        // still carry out its default handling of the action.
        edit_pnr_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView pnr_num, int actionId, KeyEvent event) {
                String et_number = edit_pnr_number.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (et_number.equalsIgnoreCase("")) {
                            text_pnr_number.setError("Enter your PNR number!");
                        }
                  }
                return false;
            }
        });

        // Only the Done action triggers these checks, and the empty check comes before the format
        // check. Returning false leaves the default Done handling in place.
        edit_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView email, int actionId, KeyEvent event) {
                String e_email = edit_email.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (e_email.equalsIgnoreCase("")) {
                        text_email.setError("Enter your email!!!");
                    } else if (!isValidEmail(e_email)) {
                        text_email.setError("Invalid Email ID!");
                    }
                }
                return false;
            }
        });
        btn_canceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String canceled_email = edit_email.getText().toString().trim();
                String edit_num = edit_pnr_number.getText().toString().trim();
                // Errors of an earlier tap are cleared first. The email is checked only once the
                // PNR is non-empty, so just one error is raised per tap.
                text_pnr_number.setError(null);
                text_email.setError(null);
                if (edit_num.equalsIgnoreCase("")) {
                    text_pnr_number.setError("Enter your PNR number!");
                } else {
                    if (canceled_email.equalsIgnoreCase("")) {
                        text_email.setError("Enter your email!!!");
                    } else {
                        if (!isValidEmail(canceled_email)) {
                            text_email.setError("Invalid Email ID!");
                        }
                    }
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intent to the previous screen.
                Intent i = new Intent(getApplicationContext(),TabActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Must run before onCreate attaches the listeners, because they use these fields.
     */
    public  void init(){
        edit_pnr_number = (EditText) findViewById(R.id.input_number);
        edit_email = (EditText) findViewById(R.id.input_email);
        text_pnr_number = (TextInputLayout) findViewById(R.id.input_layout_number);
        text_email = (TextInputLayout) findViewById(R.id.input_layout_email);
        btn_canceled = (Button) findViewById(R.id.submit_canceled);
        img_back = (ImageView) findViewById(R.id.back);
    }

    // Validate the inputted email.
    private boolean isValidEmail(String email_enter) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email_enter);
        return matcher.matches();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
