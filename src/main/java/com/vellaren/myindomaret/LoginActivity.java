/*
 * Login screen: the user enters an email and password, and processLogin sends them through
 * LoginTask with a UserService while a progress dialog shows. On success, the returned profile and
 * token are saved via SettingUtil. After that, either a TebakHargaService is created with the
 * carried-over tebakHarga extra, or MainActivity is opened with flag 1; on failure the error text
 * is shown as a toast. The tebakHarga extra is also forwarded to registration.
 */
package com.vellaren.myindomaret;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vellaren.myindomaret.response.login.LoginObj;
import com.vellaren.myindomaret.service.TebakHargaService;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.task.LoginTask;
import com.vellaren.myindomaret.task.OnFinishTask;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.io.IOException;

public class LoginActivity extends AppCompatActivity {

    @Bind(R.id.login_email)
    EditText etEmail;

    @Bind(R.id.login_password)
    EditText etPassword;

    private String tebakHarga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);
        // Null when the screen was opened without the extra, which selects the MainActivity route
        // after login.
        tebakHarga = getIntent().getStringExtra("tebakHarga");

    }

    @OnClick(R.id.login_btnRegistrasi)
    public void toRegistration() {
        Intent i = new Intent(this, RegistrasiActivity.class);
        i.putExtra("tebakHarga", tebakHarga);
        startActivity(i);
    }

    @OnClick(R.id.login_txtResetPassword)
    public void toForgotPassword() {
        Intent i = new Intent(this, ResetPasswordActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.login_btnLogin)
    public void processLogin() {

        // Cancelable dialog; onFinish dismisses it once the task reports back.
        final ProgressDialogUtil pDialog = new ProgressDialogUtil(this, 0);
        pDialog.show();
        pDialog.setCancelable(true);

        final OnFinishTask<LoginObj> onFinish = new OnFinishTask<LoginObj>() {
            @Override
            public void onFinish(LoginObj data) {
                pDialog.dismiss();
                if(data.isSuccess()) {
                    SettingUtil util = SettingUtil.getInstance(LoginActivity.this);
                    util.setProperty("full_name", data.getResult().getFullName());
                    util.setProperty("email", data.getResult().getEmail());
                    util.setProperty("token", data.getResult().getToken());
                    util.setProperty("dob", data.getResult().getDob());
                    util.setProperty("id_card", data.getResult().getIdCard());
                    util.setProperty("phone_no", data.getResult().getPhoneNo());

                    // A failed save is only printed, so navigation continues even if the settings
                    // were not written.
                    try {
                        util.updateSettings();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(tebakHarga != null) {
                        new TebakHargaService(LoginActivity.this,
                                tebakHarga, true);
                    } else {
                        Intent i = new Intent(LoginActivity.this, MainActivity.class);
                        // flag 1 tells MainActivity to fetch the promo limit when it starts.
                        i.putExtra("flag", 1);

                        // CLEAR_TOP with NEW_TASK closes any activities above an existing
                        // MainActivity instance, including this one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, data.getAppendError(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Field text is read at click time and passed as email, then password; empty fields are
        // sent as empty strings.
        new LoginTask(new UserService(this), onFinish)
                .execute(etEmail.getText().toString(), etPassword.getText().toString());
    }
}
