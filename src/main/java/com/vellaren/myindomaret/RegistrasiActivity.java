/*
 * Collects sign-up details in a form, validates them, and then either forwards them to a
 * verification screen or registers the user directly with the server. On creation it wires up the
 * date picker and the password-visibility toggle, reads the last known device location, and starts
 * GetZipCode, which replaces postalCode with a geocode lookup built from lat and lon. The
 * registration button takes one of two paths, chosen by whether the "tebakHarga" extra was
 * supplied. With the extra, fields are checked locally and openActivity hands them to
 * VerificationActivity. Without it, CheckEmailPhoneCode asks the server whether the email and
 * phone are free and, on status 1, chains postDataRegister, whose success shows showCompleted or
 * showFullCompleted.
 */
package com.vellaren.myindomaret;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.response.login.LoginObj;
import com.vellaren.myindomaret.service.TebakHargaService;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.task.LoginTask;
import com.vellaren.myindomaret.task.OnFinishTask;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Serves as the click listener only for the registration button; every other view gets an
 * anonymous listener in onCreate.
 */
public class RegistrasiActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private RadioButton male, female;
    TextView textErrorMessage;
    EditText editTextBirthday, editTextNamaLengkap, editTextNoKTP;
    EditText editTextNoHP, editTextEmail, editTextPassword;
    /**
     * Progress dialog that CheckEmailPhoneCode creates and dismisses; postDataRegister declares
     * its own field of the same name and shadows this one.
     */
    ProgressDialogUtil pDialog;
    private Button btnRegis;
    private Calendar myCalendar;
    /**
     * Null when the starting intent has no "tebakHarga" extra. Null or non-null picks the
     * validation path in onClick, and the value is passed on to VerificationActivity and
     * TebakHargaService.
     */
    private String tebakHarga;
    /**
     * Stays 0.0 together with lat when no provider has a cached location, so GetZipCode then
     * queries "0.0,0.0".
     */
    double lon = 0.0d;
    double lat = 0.0d;
    /**
     * Default zip code that is kept whenever GetZipCode fails, because that task swallows its
     * exception; both openActivity and postDataRegister send whatever value it holds at that
     * moment.
     */
    String postalCode = "00000";
    /**
     * Tracks the eye toggle: true while the password is shown as plain text.
     */
    private boolean isVisiblePass = false;

    /**
     * Intent keys and method values read by VerificationActivity; openActivity is called with SMS
     * in this class.
     */
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static final String INTENT_METHOD = "method";
    public static final String SMS = "sms";
    public static final String FLASHCALL = "flashcall";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registrasi);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Null when the extra is absent, which sends onClick down the server-checked registration
        // path.
        tebakHarga = getIntent().getStringExtra("tebakHarga");

        // Holds the chosen birthday, so the picker opens on today at first and on the previous
        // choice afterwards.
        myCalendar = Calendar.getInstance();
        // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged before
        // updateLabel rewrites the field.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        editTextBirthday = (EditText) findViewById(R.id.register_ttl);
        editTextNamaLengkap = (EditText) findViewById(R.id.register_namaLengkap);
        editTextNoKTP = (EditText) findViewById(R.id.register_noKTP);
        editTextNoHP = (EditText) findViewById(R.id.register_noHp);
        editTextEmail = (EditText) findViewById(R.id.register_email);
        editTextPassword = (EditText) findViewById(R.id.register_password);
        textErrorMessage = (TextView) findViewById(R.id.textErrorMessage);
        radioGroup = (RadioGroup) findViewById(R.id.register_radioGroup);

        male = (RadioButton) findViewById(R.id.register_radioMale);
        female = (RadioButton) findViewById(R.id.register_radioFemale);

        btnRegis = (Button) findViewById(R.id.register_btnRegistrasi);
        btnRegis.setOnClickListener(this);

        // The birthday field is filled only through this picker and updateLabel.
        editTextBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(RegistrasiActivity.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final ImageView imageEye = (ImageView) findViewById(R.id.register_imageEye);
        imageEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the input type and transformation can move the cursor, so each branch
                // puts the cursor back after the last character.
                if (isVisiblePass == false) {
                    imageEye.setBackgroundResource(R.drawable.ic_eye1);
                    editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editTextPassword.setSelection(editTextPassword.getText().length());
                    isVisiblePass = true;
                } else if (isVisiblePass == true) {
                    imageEye.setBackgroundResource(R.drawable.ic_eye2);
                    // Combining the text class with the password variation restores the
                    // masked-password keyboard and behaviour.
                    editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editTextPassword.setSelection(editTextPassword.getText().length());
                    isVisiblePass = false;
                }
            }
        });


        // Must run before GetZipCode starts, because that task reads lat and lon when it builds
        // its request URL.
        getCurrentLocation();
        new GetZipCode().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_btnRegistrasi) {
            // A non-null tebakHarga means a local check followed by SMS verification; null means a
            // server check and direct registration.
            if (tebakHarga != null) {
                // Every field on this path must be non-empty before any length check runs.
                if (editTextBirthday.getText().length() > 0
                        && editTextNamaLengkap.getText().length() > 0
                        && editTextNoKTP.getText().length() > 0
                        && editTextNoHP.getText().length() > 0
                        && editTextEmail.getText().length() > 0
                        && editTextPassword.getText().length() > 0
                        && editTextBirthday.getText().length() > 0) {
                    boolean isError = false;


                    // The KTP number needs at least 10 characters and the phone number at least 9.
                    // Both checks run independently, so both field errors can appear together; for
                    // example, a 5-character KTP and an 8-digit phone both get flagged.
                    if (editTextNoKTP.getText().length() < 10) {
                        editTextNoKTP.setError("Masukkan no ktp anda dengan benar!");
                        isError = true;

                    }
                    if (editTextNoHP.getText().length() < 9) {
                        editTextNoHP.setError("Masukkan no HP anda dengan benar!");
                        isError = true;

                    }
                    if (!isError) {
                        // The phone number is passed exactly as typed; only CheckEmailPhoneCode
                        // adds the "+62" prefix.
                        openActivity(editTextNoHP.getText().toString(), SMS);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Anda harus memasukkan semua data dengan benar!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On this path birthday and KTP are optional; only name, phone, email and password
                // are required.
                if (editTextNamaLengkap.getText().length() > 0
                        && editTextNoHP.getText().length() > 0
                        && editTextEmail.getText().length() > 0
                        && editTextPassword.getText().length() > 0) {
                    boolean isError = false;

                    if (editTextNoHP.getText().length() < 9) {
                        editTextNoHP.setError("Masukkan no HP anda dengan benar!");
                        isError = true;

                    }
                    // Email is checked first, then password, then the phone flag. A short phone
                    // number blocks submission only after email and password have passed, and in
                    // that case only its field error shows.
                    if (!isValidEmail(editTextEmail.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "Masukkan email id valid.", Toast.LENGTH_SHORT).show();
                    } else if (!isValidPass(editTextPassword.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "Sandi harus minimal 6 karakter.", Toast.LENGTH_SHORT).show();
                    } else if (!isError) {
                        // Clears any earlier server message before a new availability check
                        // starts.
                        textErrorMessage.setVisibility(View.INVISIBLE);
                        new CheckEmailPhoneCode().execute();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), "Anda harus memasukkan semua data dengan benar!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean isValidEmail(String email) {
        boolean isValid = false;

        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Passes when the length is 6 or more; the caller trims first, so "abc123" passes and "  abc
     * " fails with 3 characters.
     */
    private boolean isValidPass(String password) {
        boolean isValid = false;
        if (password != null && password.length() >= 6) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only packages the form into extras for VerificationActivity; no server call happens here.
     * Gender becomes "F" if female is checked, otherwise "M" if male is checked, otherwise an
     * empty string.
     */
    private void openActivity(String phoneNumber, String method) {
        Intent verification = new Intent(RegistrasiActivity.this, VerificationActivity.class);

        verification.putExtra("full_name",editTextNamaLengkap.getText().toString());
        verification.putExtra("email",editTextEmail.getText().toString());
        verification.putExtra("password",editTextPassword.getText().toString());
        verification.putExtra("dob",editTextBirthday.getText().toString());
        verification.putExtra("id_card",editTextNoKTP.getText().toString());
        verification.putExtra("gender",(female.isChecked()?"F":(male.isChecked()?"M":"")));
        verification.putExtra("zip_code",postalCode);

        verification.putExtra("tebakHarga",tebakHarga);
        verification.putExtra(INTENT_PHONENUMBER, phoneNumber);
        verification.putExtra(INTENT_METHOD, method);

        startActivity(verification);
    }


    /**
     * Formats the birthday as day/month/year, so 5 March 1990 becomes "05/03/1990", the string
     * later sent as dob.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        editTextBirthday.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Uses the first provider that has a cached last known location; providers that throw
     * SecurityException are skipped. No new fix is requested, so lat and lon keep 0.0 when nothing
     * is cached.
     */
    private void getCurrentLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String provider : matchingProviders) {
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null) {
                break;
            }
        }
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
    }

    /**
     * Submits the full form through UserService.register. The fields are read into param in
     * onPreExecute on the UI thread, so doInBackground touches no views.
     */
    private class postDataRegister extends AsyncTask<String, String, String> {

        ProgressDialogUtil pDialog = null;
        CommonModel param = new CommonModel();
        /**
         * Replaced by the server response on success; stays an empty model when the call throws.
         */
        private CommonModel returnModel = new CommonModel();
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                UserService service = new UserService(RegistrasiActivity.this);
                returnModel = service.register(param);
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

            //param holds all the data that is sent to the server.
            param.setProperty("full_name", editTextNamaLengkap.getText().toString());
            param.setProperty("email", editTextEmail.getText().toString());
            param.setProperty("password", editTextPassword.getText().toString());
            // Sent as typed, without the "+62" prefix that CheckEmailPhoneCode adds for its check.
            param.setProperty("phone_no", editTextNoHP.getText().toString());
            param.setProperty("dob", editTextBirthday.getText().toString());
            param.setProperty("id_card", editTextNoKTP
                    .getText().toString());
            param.setProperty("gender", (female.isChecked() ? "F" : (male
                    .isChecked() ? "M" : "")));
            param.setProperty("zip_code", postalCode);
            // A dialog local to this task, separate from the activity's pDialog.
            pDialog = new ProgressDialogUtil(RegistrasiActivity.this, 0);
            pDialog.show();
            pDialog.setCancelable(true);
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Any failure toasts the message and closes the activity, discarding the entered form.
            if (isError) {
                Toast.makeText(RegistrasiActivity.this, "Register Error " + s, Toast.LENGTH_SHORT).show();
                RegistrasiActivity.this.finish();
            } else {
                // Compared with a boxed Integer 1 via equals, so the status counts as success only
                // when it is held as an Integer equal to 1.
                if (returnModel.getObject("status_code").equals(1)) {

                    try {
                        // Picks the completion dialog by the same tebakHarga test that onClick
                        // uses.
                        if (tebakHarga != null) {
                            showCompleted();
                        } else {
                            showFullCompleted();

                        }
                    } catch (Exception e) {

                    }
                } else {
                    // A non-success status shows the server's "errors" property.
                    Toast.makeText(RegistrasiActivity.this, returnModel.getProperty("errors"), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(s);
        }

    }

    /**
     * Availability check for email and phone that runs before registration; it is started only
     * from onClick's path without tebakHarga.
     */
    public class CheckEmailPhoneCode extends AsyncTask<String, String, String> {
        CommonModel param = new CommonModel();
        CommonModel response_param = new CommonModel();

        @Override
        protected String doInBackground(String... strings) {
            try {
                UserService service = new UserService(RegistrasiActivity.this);
                response_param = service.checkPhoneNumber(param);
            } catch (UnknownHostException | HttpHostConnectException e) {
                // Unlike postDataRegister there is no error flag here; a non-null result alone
                // signals failure.
                return "No internet connection.";
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialogUtil(RegistrasiActivity.this, 0);
            pDialog.show();
            param.setProperty("email", editTextEmail.getText().toString());
            // The phone number is sent in international form, so "81234567890" goes out as
            // "+6281234567890".
            param.setProperty("phone_no", "+62" + editTextNoHP.getText().toString());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A failed request returns its error, which is toasted.
            if (s != null) {
                Toast.makeText(RegistrasiActivity.this, s, Toast.LENGTH_SHORT).show();
            } else if ((Integer) response_param.getObject("status") == 1) {
                new postDataRegister().execute();
            } else {
                String message = (String) response_param.getObject("message");
                textErrorMessage.setText("*" + message);
                textErrorMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up a postal code for the current coordinates. The URL is the resource prefix followed
     * by "lat,lon&sensor=true", so lat -6.2 and lon 106.8 give "...-6.2,106.8&sensor=true". The
     * result is written straight into postalCode from the background thread, and any failure
     * leaves the previous value in place.
     */
    public class GetZipCode extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = getString(R.string.URL_GEOCODE) + lat + "," + lon +
                    "&sensor=true";
            try {
                UserService service = new UserService(RegistrasiActivity.this);
                postalCode = service.getPostalCode(url);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    /**
     * Non-cancelable welcome dialog shown after registration without tebakHarga. Its button logs
     * in with the entered email and password, stores the returned profile and token, and then
     * opens the main screen or the price-guess flow.
     */
    void showFullCompleted() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
        title_text.setText("Selamat Datang!");

        TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
        msg_text.setText(" Registrasi berhasil.\n Anda telah terdaftar di My Vellaren.");

        LinearLayout textViewHighperLinear = (LinearLayout) dialog.findViewById(R.id.textViewHighper);
        textViewHighperLinear.setVisibility(View.GONE);

        // The resend link is hidden in this dialog even though it still gets its underlined text.
        TextView retry_text = (TextView) dialog.findViewById(R.id.retry_text);
        retry_text.setVisibility(View.GONE);
        SpannableString content = new SpannableString("Kirim Ulang");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        retry_text.setText(content);
        dialog.show();

        Button verify_btn = (Button) dialog.findViewById(R.id.verify_btn);
        verify_btn.setText("Ke Halaman Utama");
        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialogUtil pDialog = new ProgressDialogUtil(RegistrasiActivity.this, 0);
                pDialog.show();
                pDialog.setCancelable(false);
                // The execute arguments are email first, then password, which is the order
                // LoginTask receives them.
                new LoginTask(new UserService(RegistrasiActivity.this), new OnFinishTask<LoginObj>() {
                    @Override
                    public void onFinish(LoginObj data) {
                        pDialog.dismiss();
                        if (data.isSuccess()) {
                            SettingUtil util = SettingUtil.getInstance(RegistrasiActivity.this);
                            util.setProperty("full_name", data.getResult().getFullName());
                            util.setProperty("email", data.getResult().getEmail());
                            util.setProperty("token", data.getResult().getToken());
                            util.setProperty("dob", data.getResult().getDob());
                            util.setProperty("id_card", data.getResult().getIdCard());
                            util.setProperty("phone_no", data.getResult().getPhoneNo());

                            try {
                                // A failed write is only printed; navigation continues with the
                                // in-memory settings.
                                util.updateSettings();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (tebakHarga != null) {
                                // Passes true here, while showCompleted passes false.
                                new TebakHargaService(RegistrasiActivity.this, tebakHarga, true);
                            } else {
                                Intent i = new Intent(RegistrasiActivity.this, MainActivity.class);
                                i.putExtra("flag", 1);
                                // NEW_TASK together with CLEAR_TASK removes this screen and every
                                // earlier one from the back stack, so Back does not return to
                                // registration.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        } else {
                            Toast.makeText(RegistrasiActivity.this, data.getAppendError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute(editTextEmail.getText().toString(), editTextPassword.getText().toString());
                // Dismissed as soon as login starts; the result is handled by the callback after
                // the dialog is gone.
                dialog.dismiss();
            }
        });

    }


    /**
     * Non-cancelable confirmation dialog. Its resend link stays visible with underlined text, and
     * its button starts TebakHargaService with false before closing.
     */
    void showCompleted() {
        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
        title_text.setText("Selamat!");

        LinearLayout textViewHighperLinear = (LinearLayout) dialog.findViewById(R.id.textViewHighper);
        textViewHighperLinear.setVisibility(View.GONE);

        TextView retry_text = (TextView) dialog.findViewById(R.id.retry_text);
        SpannableString content = new SpannableString("Kirim Ulang");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        retry_text.setText(content);

        TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
        msg_text.setText("No. handphone Anda telah berhasil driverifikasi melalui sms.\nNantikan promo seru selanjutnya hanya di My Vellaren App.");
        dialog.show();

        Button okButton = (Button) dialog.findViewById(R.id.verify_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TebakHargaService(RegistrasiActivity.this, tebakHarga, false);
                dialog.dismiss();
            }
        });

    }

}
