/*
 * Shows a price-guessing screen with a product's name, description, clue and image, and formats
 * the typed price as the user enters it. The activity is its own TextWatcher on the price field.
 * onTextChanged strips the field to digits, reformats it with '.' grouping and writes it back. The
 * OK button sends the bare digits through TebakHargaService when a token is stored, and otherwise
 * offers login carrying the guess. initData inflates the layout and binds every view field, so it
 * must run before any of them is touched; onCreate and the inner AsyncTask both call it before
 * filling the screen.
 */
package com.vellaren.myindomaret;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.service.TebakHargaService;
import com.vellaren.myindomaret.utils.AnimateFirstDisplayListener;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.http.conn.HttpHostConnectException;

public class TebakHargaActivity extends AppCompatActivity implements TextWatcher {
    private EditText edittextHarga;
    private TextView title, description;
    private ImageView imgView;
    /**
     * token holds the saved login token, read by initData or by onCreate's else branch; throughout
     * the class a length above 1 counts as logged in.
     */
    private String current = "", token = "";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in initData and passed to every displayImage call; it is null until initData runs.
     */
    DisplayImageOptions options;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals(current)) {
            // Detaching first stops the setText below from firing this method again inside itself;
            // both the early return and the normal end re-attach the listener.
            edittextHarga.removeTextChangedListener(this);

            // The character class removes every 'R', 'p', ',' and '.', so "Rp1.250" becomes
            // "1250"; since ',' is also the decimal separator set below, a typed "12,5" collapses
            // to "125".
            String cleanString = s.toString().replaceAll("[Rp,.]", "");

            // Nothing to format once the field has been cleared
            if (cleanString.isEmpty()) {
                edittextHarga.addTextChangedListener(this);
                return;
            }

            double parsed = Double.parseDouble(cleanString);

            DecimalFormat df = new DecimalFormat();

            // Swapping the symbols makes grouping print as '.'; with grouping in threes, 1234567
            // is shown as "1.234.567".
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            String formattedValue = "";
            try {
                formattedValue = df.format(parsed);
                edittextHarga.setText(formattedValue);

            } catch (Exception e) {

            }
            // Moves the caret to the end of the new text; if formatting failed, formattedValue is
            // still "" and the caret goes to position 0.
            edittextHarga.setSelection(formattedValue.length());
            edittextHarga.addTextChangedListener(this);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // Without a "data" extra, initData does not run, so the else branch reads the token
        // itself.
        CommonModel data = (CommonModel) getIntent().getSerializableExtra("data");
        // initData must come first because title, description, edittextHarga and imgView are only
        // bound there.
        if(data!=null) {
            initData();
            // The passed model wraps a nested "result" model that supplies the name, description,
            // clue and relative image path.
            CommonModel m = (CommonModel) data.getObject("result");
            title.setText(m.getProperty("name"));
            description.setText(m.getProperty("description"));
            edittextHarga.setHint(m.getProperty("clue"));

            ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
            String urlImage = m.getProperty("image");

            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            // The full image URL is the HOME_URL string resource followed by the relative path
            // from "image".
            imageLoader.displayImage(getApplicationContext().getString(R.string.HOME_URL) + urlImage, imgView, options, animateFirstListener);
        }else{
            token = SettingUtil.getInstance(this).getProperty("token");
            // The layout is never set on this path, so the activity only routes onward: to
            // MainActivity with the back stack cleared when logged in, or to LoginActivity with no
            // flags, which leaves this activity beneath it.
            if(token.length()>1) {
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }else{
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
            }
        }
    }

    private void initData() {
        setContentView(R.layout.activity_tebak_harga);
        token = SettingUtil.getInstance(this).getProperty("token");

        // The ARGB colour fills the view while loading and for an empty URI; images are cached in
        // memory but not on disk.
        ColorDrawable cd = new ColorDrawable(0xE1E1E1E1);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(cd)
                .showImageForEmptyUri(cd)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        imgView = (ImageView) findViewById(R.id.tebakHarga_image);
        edittextHarga = (EditText) findViewById(R.id.tebakHarga_edittextHarga);
        description = (TextView) findViewById(R.id.tebakHarga_description);
        edittextHarga.addTextChangedListener(this);
        title = (TextView) findViewById(R.id.tebakHarga_title);

        findViewById(R.id.tebakHarga_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the same way as onCreate when no data was passed, using the token read in
                // initData.
                if(token.length()>1){
                    Intent i = new Intent(TebakHargaActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else{
                    Intent i = new Intent(TebakHargaActivity.this,LoginActivity.class);
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.tebakHarga_btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String cleanString = edittextHarga.getText().toString().replaceAll("[Rp,.]", "");
                // At least two characters must remain after stripping, so "5" is rejected with the
                // toast while "50" is submitted.
                if(cleanString.length()>1) {
                    if(token.length()>1) {
                        // The service gets the activity, the bare digits and false; no reference
                        // to it is kept here.
                        new TebakHargaService(TebakHargaActivity.this,cleanString,false);
                    }else{
                        new AlertDialog.Builder(TebakHargaActivity.this)
                                .setMessage("Anda harus login terlebih dahulu!")
                                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(TebakHargaActivity.this, LoginActivity.class);
                                        // The stripped guess travels to LoginActivity under the
                                        // "tebakHarga" extra.
                                        i.putExtra("tebakHarga",cleanString);
                                        startActivity(i);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }else{
                    Toast.makeText(TebakHargaActivity.this,"Harga tidak boleh kosong!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the same data from PromoService off the main thread; the result string is null on
     * success or an error message, and model carries the data to onPostExecute.
     */
    private class FetchTebakHarga extends AsyncTask<String, String, String> {
        CommonModel model;

        @Override
        protected String doInBackground(String... strings) {
            // This default message stays for UnknownHostException and HttpHostConnectException,
            // whose catch blocks are empty; any other exception replaces it with its own message,
            // and success sets it to null.
            String str = "There is no connection, Please check your internet connection!";
            try {
                PromoService service = new PromoService(getApplicationContext());
                model = service.getTebakHarga();
                str = null;
            } catch (UnknownHostException e) {
            } catch (HttpHostConnectException e) {
            } catch (Exception e) {
                str = e.getMessage();
            }
            return str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // A null model means the fetch threw, so the string from doInBackground is shown
            // instead.
            if (model != null) {
                CommonModel result = (CommonModel) model.getObject("result");
                // Without a nested "result", the screen is left empty and the user is routed as by
                // the Cancel button.
                if(result != null) {
                    // The layout and views are set up only now, after the data is known to exist,
                    // then filled as in onCreate.
                    initData();
                    title.setText(result.getProperty("name"));
                    description.setText(result.getProperty("description"));
                    edittextHarga.setHint(result.getProperty("clue"));

                    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
                    String urlImage = result.getProperty("image");

                    imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                    imageLoader.displayImage(getApplicationContext().getString(R.string.HOME_URL) + urlImage, imgView, options, animateFirstListener);
                }else {
                    if(token.length()>1) {
                        Intent i = new Intent(TebakHargaActivity.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else{
                        Intent i = new Intent(TebakHargaActivity.this,LoginActivity.class);
                        startActivity(i);
                    }
                }
            } else {
                Toast.makeText(TebakHargaActivity.this, s, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }
}
