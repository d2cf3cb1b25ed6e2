/*
 * Collects a name, email, mobile number, feedback type and feedback text on one screen and checks
 * them. init binds the views once the layout is set, and onCreate then wires listeners onto those
 * fields, so init has to run between setContentView and the first listener. The name and email
 * fields are checked when the keyboard's Next action leaves them, and the mobile field on Done.
 * The submit button rechecks all five in a fixed order. The feedback type comes only from the
 * action sheet opened by feedback_Dialog, which writes the chosen label into select_feedback. The
 * two regex checks are private helpers shared by the keyboard listeners and the submit button.
 */
package com.ralmetra.bookbus.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.utils.ActionSheetDialog;
import com.ralmetra.bookbus.utils.OnOperItemClickL;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FeedBack extends AppCompatActivity {


    /**
     * Holds the chosen feedback type as plain text. Submit reads its trimmed text, so a type
     * counts as chosen once feedback_Dialog has written a label into it.
     */
    TextView select_feedback;
    EditText edit_name,edit_email,edit_mobile,edit_feedback;
    /**
     * Wrapping layouts that show the inline errors for the matching edit texts. The feedback type
     * has no layout of its own, so its error is a toast.
     */
    TextInputLayout text_name,text_email,text_mobile,text_feedback;
    Button btn_submit;
    ImageView img_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        AboutUs.setFontForPage();
        // init must come after setContentView, since findViewById searches the layout set there.
        // Without it, the listeners below would be set on null views.
        init();
        StatusBarUtils.changeStatusBarColor(this);


        select_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback_Dialog();
            }
        });

        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String login_name=edit_name.getText().toString().trim();



                // The name is checked only when the user presses Next. Returning false keeps the
                // default focus move.
                if(actionId== EditorInfo.IME_ACTION_NEXT){
                    if(login_name.equalsIgnoreCase(""))
                    {
                        text_name.setError("Enter your name!!!");

                    }
                    else   if(!isValidName(login_name)) {
                        text_name.setError("Enter valid name!!!");
                    }
                }



                return false;
            }
        });


        edit_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Same pattern as the name field: an empty value and an invalid one get different
                // messages. An error set here stays until the submit button clears it.
                String edt_email = edit_email.getText().toString().trim();


                if(actionId== EditorInfo.IME_ACTION_NEXT){
                    if(edt_email.equalsIgnoreCase(""))
                    {
                        text_email.setError("Enter your email!!!");

                    }
                    else  if(!isValidEmail(edt_email)) {
                        text_email.setError("Invalid Email ID!");
                    }
                }

                return false;
            }
        });



        edit_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String edt_phone=edit_mobile.getText().toString().trim();


                // The mobile field is checked on Done, not on Next.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    if(edt_phone.equalsIgnoreCase(""))
                    {
                        text_mobile.setError("Enter your mobile number");

                    }
                    else  if(edt_phone.length()<10) {
                        text_mobile.setError("Enter valid phone number");
                    }
                }
                return false;
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String feedback_name =edit_name.getText().toString().trim();
                String feedback_email =edit_email.getText().toString().trim();
                String feedback_mobile =edit_mobile.getText().toString().trim();
                String feedback_type =select_feedback.getText().toString().trim();
                String feedback =edit_feedback.getText().toString().trim();

                // Errors of an earlier tap are cleared first. The checks stop at the first failure,
                // so one tap marks at most one field. The order decides which error the user sees
                // first.
                text_name.setError(null);
                text_email.setError(null);
                text_mobile.setError(null);
                text_feedback.setError(null);
                if(feedback_name.equalsIgnoreCase(""))
                {
                    text_name.setError("Enter your name!!!");
                }
                else if(feedback_email.equalsIgnoreCase(""))
                {
                    text_email.setError("Enter your email!!!");
                }
                else  if(!isValidEmail(feedback_email)){
                    text_email.setError("Invalid Email ID!");

                }
                else if(feedback_mobile.equalsIgnoreCase(""))
                {
                    text_mobile.setError("Enter your mobile number");
                }
                else   if (feedback_mobile.length() < 10) {
                    text_mobile.setError("Enter valid phone number");
                }

                else if(feedback_type.equalsIgnoreCase(""))
                {
                    Toast.makeText(FeedBack.this, "Chose your feedback type!!!", Toast.LENGTH_SHORT).show();
                }

                else if(feedback.equalsIgnoreCase(""))
                {
                    text_feedback.setError("Enter your feedback");
                }



            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts TabActivity as a new activity without finishing this one, which stays on
                // the back stack.
                Intent intent=new Intent(getApplicationContext(),TabActivity.class);
                startActivity(intent);

            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy here, before any layout is inflated, lets its
        // font handling apply to the views set up in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    public void init()
    {
        select_feedback=(TextView)findViewById(R.id.feed_back);
        edit_name=(EditText)findViewById(R.id.input_name);
        edit_email=(EditText)findViewById(R.id.input_email);
        edit_mobile=(EditText)findViewById(R.id.input_mobileno);
        edit_feedback=(EditText)findViewById(R.id.input_feedback);
        text_name=(TextInputLayout)findViewById(R.id.input_layout_name);
        text_email=(TextInputLayout)findViewById(R.id.input_layout_email);
        text_mobile=(TextInputLayout)findViewById(R.id.input_layout_mobileno);
        text_feedback=(TextInputLayout)findViewById(R.id.input_layout_feedback);
        btn_submit=(Button)findViewById(R.id.submit_feedback);
        img_back=(ImageView)findViewById(R.id.back);

    }

    private void feedback_Dialog()
    {
        // The four labels are fixed, and the tapped position indexes straight into this array. The
        // sheet's rows therefore follow the order of these strings.
        final String[] stringItems ={"Android App","Operator", "Offers", "Customer care Service"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.title("Select feedBack on:").titleTextSize_SP(15.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL()
        {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String string = stringItems[position];
                select_feedback.setText(string);
                dialog.dismiss();
            }

        });


    }
    /**
     * Accepts only ASCII letters and spaces, at least one character: "Anna Marie" passes, while
     * "O'Neil" and "Ana2" fail. Callers trim first and catch the empty case before this check.
     */
    private  boolean isValidName(String login_name) {
        String NAME_PATTERN ="^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(login_name);
        return  matcher.matches();
    }

    private boolean isValidEmail(String edt_email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(edt_email);
        return matcher.matches();
    }


    /**
     * The settings item is consumed and does nothing; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
