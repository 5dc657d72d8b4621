/*
 * Sends a password-reset request for the email the user types. The send button starts
 * postDataReset, which calls UserService.resetPassword in the background behind a progress dialog,
 * and the cancel button just closes the screen. On success the server's message appears in an
 * alert whose Ok button closes the activity. Otherwise the server's "errors" value or the
 * connection failure text is toasted and the screen stays open.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;

import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText editTextEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Guards against a theme with no action bar, where getSupportActionBar returns null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_reset);

        editTextEmail = (EditText) findViewById(R.id.reset_email);

        findViewById(R.id.reset_btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task; the address is not checked locally before sending.
                new postDataReset().execute();
            }
        });

        findViewById(R.id.reset_btnCancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    private class postDataReset extends AsyncTask<String, String, String> {

        ProgressDialogUtil pDialog = null;
        private CommonModel returnModel = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            CommonModel param = new CommonModel();
            // The address is read when background work begins, not at the moment the button is
            // tapped.
            param.setProperty("email", editTextEmail.getText().toString());
            try {
                UserService service = new UserService(ResetPasswordActivity.this);
                returnModel = service.resetPassword(param);
            } catch (UnknownHostException e) {
                isError = true;
                return "No internet connection.";
            } catch (HttpHostConnectException e) {
                isError = true;
                return "No internet connection.";
            } catch (Exception ex) {
                isError = true;
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialogUtil(ResetPasswordActivity.this, 0);
            pDialog.show();
            pDialog.setCancelable(true);
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (isError) {
                Toast.makeText(ResetPasswordActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                // Success requires the status to be held as an Integer equal to 1; anything else
                // falls through to the errors toast.
                if (returnModel.getObject("status_code").equals(1)) {
                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ResetPasswordActivity.this);
                        alert.setMessage(returnModel.getProperty("message"));
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The activity closes only after the user acknowledges the
                                // server's message.
                                finish();
                            }
                        });
                        alert.show();
                    } catch (Exception e) {}
                } else {
                    Toast.makeText(ResetPasswordActivity.this, returnModel.getProperty("errors"), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(s);
        }
    }
}
