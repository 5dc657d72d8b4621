package com.vellaren.myindomaret;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.response.version.VersionObj;
import com.vellaren.myindomaret.service.PromoService;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.task.CheckVersionTask;
import com.vellaren.myindomaret.task.OnFinishTask;
import com.vellaren.myindomaret.utils.CommonUtils;
import com.vellaren.myindomaret.utils.SettingUtil;

import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Launcher. Checks the app version, then opens the price puzzle when the server has one, else the
 * main screen for a stored token, else the login screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_splash_screen);

        new CheckVersionTask(new UserService(this), new OnFinishTask<VersionObj>() {
            @Override
            public void onFinish(VersionObj versionObj) {
                if (versionObj.isSuccess()) {
                    // A newer version on the server stops the start here; the alert leads to the store.
                    if (versionObj.getVersion() != null && isNewer(versionObj.getVersion(), getAppVersion())) {
                        CommonUtils.getPlayStoreAlert(SplashScreenActivity.this).show();
                        return;
                    }
                } else {
                    // A failed check is only told; the start goes on.
                    CommonUtils.showToast(SplashScreenActivity.this, versionObj.getAppendError());
                }
                new FetchTebakHarga().execute();
            }
        }).execute();
    }

    private String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". A part that
     * is missing or not a number counts as 0.
     */
    private boolean isNewer(String server, String app) {
        String[] s = server.split("\\.");
        String[] a = app.split("\\.");
        for (int i = 0; i < Math.max(s.length, a.length); i++) {
            int sv = i < s.length && CommonUtils.isInteger(s[i]) ? Integer.parseInt(s[i]) : 0;
            int av = i < a.length && CommonUtils.isInteger(a[i]) ? Integer.parseInt(a[i]) : 0;
            if (sv != av) {
                return sv > av;
            }
        }
        return false;
    }

    /**
     * Loads the price puzzle and leaves the splash for the next screen, whatever the outcome.
     */
    private class FetchTebakHarga extends AsyncTask<String, String, String> {
        CommonModel model;
        private boolean isError = false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                PromoService service = new PromoService(getApplicationContext());
                model = service.getTebakHarga();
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isError) {
                CommonUtils.showToast(SplashScreenActivity.this, s);
            }

            Intent i;
            String token = SettingUtil.getInstance(SplashScreenActivity.this).getProperty("token");
            if (!isError && model.getObject("status_code").equals(1) && model.getObject("result") != null) {
                // TebakHargaActivity reads the puzzle from the "result" of this whole model.
                i = new Intent(SplashScreenActivity.this, TebakHargaActivity.class);
                i.putExtra("data", model);
            } else if (token != null && !token.isEmpty()) {
                i = new Intent(SplashScreenActivity.this, MainActivity.class);
            } else {
                i = new Intent(SplashScreenActivity.this, LoginActivity.class);
            }
            startActivity(i);
            finish();
        }
    }
}
