/*
 * Shows the signed-in user's stored profile, lets them edit it, saves it to the server, and offers
 * sign-out. onCreate fills the fields from SettingUtil, a date picker writes the chosen birth date
 * into the birthday field through updateLabel, and the action-bar save control checks the ID card
 * and phone lengths before starting postDataUpdate. On status 1 that task writes the server's
 * returned profile, including a fresh token, back into SettingUtil. Sign-out resets the stored
 * settings and opens LoginActivity in a cleared task.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.conn.HttpHostConnectException;

public class MyProfileActivity extends AppCompatActivity {
    private EditText editTextFullname,editTextNoKTP, editTextBirthday, editTextNoHP, editTextEmail, editTextPassword;
    //initiate calendar
    private Calendar myCalendar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The up/home button just closes the profile screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            res = true;
        } else {
            res =  super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myprofile);

        CommonUtils.setCustomActionBar(this, "PROFILE", CommonUtils.TypeActionBar.PROFILE);


        // Each value is read from the settings saved at login or by the last successful update.
        // They are shown as-is, so the birthday field keeps whatever text was stored.
        String username = SettingUtil.getInstance(this).getProperty("full_name");
        String email = SettingUtil.getInstance(this).getProperty("email");
        String dob = SettingUtil.getInstance(this).getProperty("dob");
        String id_card = SettingUtil.getInstance(this).getProperty("id_card");
        String phone_no = SettingUtil.getInstance(this).getProperty("phone_no");

        //init calendar content
        myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are changed; Calendar months are 0-based, matching what
                // DatePicker passes in.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        editTextFullname            = (EditText)findViewById(R.id.profile_username);
        editTextEmail               = (EditText)findViewById(R.id.profile_email);
        editTextBirthday            = (EditText)findViewById(R.id.profile_ttl);
        editTextNoKTP               = (EditText)findViewById(R.id.profile_ktp);
        editTextNoHP                = (EditText)findViewById(R.id.profile_hp);

        editTextBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is seeded from myCalendar, so it reopens on the previously picked
                // date.
                new DatePickerDialog(MyProfileActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        Button btnSignOut = (Button) findViewById(R.id.profile_btnSignOut);
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                builder.setMessage("Sign Out?")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //reset stored settings
                                try {
                                    // Sign-out first restores default settings, which drops the
                                    // stored token and profile, then persists them. A failure here
                                    // is ignored and the login screen still opens.
                                    SettingUtil.getInstance(MyProfileActivity.this).setDefaultValueProperties();
                                    SettingUtil.getInstance(MyProfileActivity.this).updateSettings();
                                } catch (Exception e){

                                }
                                Intent intent = new Intent(MyProfileActivity.this, LoginActivity.class);
                                // Clearing the task means back cannot return to this profile after
                                // signing out.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        //assign data profile
        editTextFullname.setText(username);
        editTextEmail.setText(email);
        editTextBirthday.setText(dob);
        editTextNoKTP.setText(id_card);
        editTextNoHP.setText(phone_no);

        // Save is the action-bar control exposed through CommonUtils and set up by the PROFILE
        // action bar above.
        CommonUtils.mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isError = false;
                // Both checks run before deciding, so both field errors can show at once. Example:
                // a phone of "0812345678" has 10 characters, fails the 11 minimum and blocks the
                // save. Only lengths are checked, not content.
                if(editTextNoKTP.getText().length() < 10){
                    editTextNoKTP.setError("Masukkan no ktp anda dengan benar!");
                    isError = true;
                }

                if(editTextNoHP.getText().length() < 11){
                    editTextNoHP.setError("Masukkan no HP anda dengan benar!");
                    isError = true;
                }

                if(!isError){
                    new postDataUpdate().execute();
                }
            }
        });

    }

    private void updateLabel() {
        // "MMMM" gives the full month name in the default locale; in English, 5 March 1990 becomes
        // "05-March-1990".
        String myFormat = "dd-MMMM-yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        editTextBirthday.setText(sdf.format(myCalendar.getTime()));
    }

    private class postDataUpdate extends AsyncTask<String, String, String> {
        ProgressDialogUtil pDialog                     = null;
        private CommonModel returnModel                 = new CommonModel();
        private boolean isError                         = false;

        @Override
        protected String doInBackground(String... strings) {
            String result                       = null;
            CommonModel param                  = new CommonModel();
            // The request carries these four values; the email field is not included.
            param.setProperty("full_name", editTextFullname.getText().toString());
            param.setProperty("dob", editTextBirthday.getText().toString());
            param.setProperty("id_card", editTextNoKTP.getText().toString());
            param.setProperty("phone_no", editTextNoHP.getText().toString());

            try {
                UserService service         = new UserService(MyProfileActivity.this);
                String token                = SettingUtil.getInstance(MyProfileActivity.this).getProperty("token");
                // The stored token authenticates the update; returnModel keeps its empty default
                // only when an exception is thrown, and isError is set in that case.
                returnModel                 = service.updateProfile(param, token);

            } catch (UnknownHostException e) {
                isError = true;
                result = "No internet connection.";
            } catch (HttpHostConnectException e) {
                isError = true;
                result = "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created on the main thread before the request and dismissed
            // first thing in onPostExecute.
            pDialog = new ProgressDialogUtil(MyProfileActivity.this, 0);
            pDialog.show();
            pDialog.setCancelable(true);
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (isError) {
                Toast.makeText(MyProfileActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                // equals(1) needs status_code to be a boxed Integer; any other status shows the
                // server's "errors" text.
                if (returnModel.getObject("status_code").equals(1)) {
                    CommonModel res = (CommonModel) returnModel.getObject("result");
                    try {
                        //set token
                        SettingUtil.getInstance(MyProfileActivity.this).setProperty("full_name", res.getProperty("full_name"));
                        SettingUtil.getInstance(MyProfileActivity.this).setProperty("email", res.getProperty("email"));
                        // The server returns a token with the profile, and it replaces the stored
                        // one so later requests use it.
                        SettingUtil.getInstance(MyProfileActivity.this).setProperty("token", res.getProperty("token"));
                        SettingUtil.getInstance(MyProfileActivity.this).setProperty("dob", res.getProperty("dob"));
                        SettingUtil.getInstance(MyProfileActivity.this).setProperty("id_card", res.getProperty("id_card"));
                        SettingUtil.getInstance(MyProfileActivity.this).setProperty("phone_no", res.getProperty("phone_no"));
                        // updateSettings persists the changed properties; the success toast comes
                        // after it inside the try, so it shows only if every write succeeds, and a
                        // failure is silently ignored.
                        SettingUtil.getInstance(MyProfileActivity.this).updateSettings();
                        Toast.makeText(MyProfileActivity.this, "Data berhasil dirubah!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(MyProfileActivity.this, returnModel.getProperty("errors"), Toast.LENGTH_SHORT).show();
                }
            }

           super.onPostExecute(s);
        }
    }
}
