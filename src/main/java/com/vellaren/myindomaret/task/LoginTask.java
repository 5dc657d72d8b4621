/*
 * Logs a user in off the main thread: the first two execute arguments become the email and
 * password, UserService.login(Map) posts them, and onPostExecute hands the LoginObj to the
 * listener on the main thread.
 */
package com.vellaren.myindomaret.task;

import android.os.AsyncTask;

import com.vellaren.myindomaret.response.login.LoginObj;
import com.vellaren.myindomaret.service.UserService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginTask extends AsyncTask<String, String, LoginObj> {
    private static final String TAG = LoginTask.class.getSimpleName();
    private final UserService userService;
    private final OnFinishTask<LoginObj> listener;

    public LoginTask(UserService userService, OnFinishTask<LoginObj> listener) {
        this.userService = userService;
        this.listener = listener;
    }

    @Override
    protected LoginObj doInBackground(String... params) {
        // Callers must pass at least two arguments, email first and then password.
        Map<String, String> credentials = new HashMap<>();
        credentials.put("email", params[0]);
        credentials.put("password", params[1]);
        try {
            return userService.login(credentials);
        } catch (IOException e) {
            e.printStackTrace();
            LoginObj data = new LoginObj();
            data.setExceptionMsg("No internet connection.");
            return data;
        }
    }

    @Override
    protected void onPostExecute(LoginObj loginObj) {
        super.onPostExecute(loginObj);
        listener.onFinish(loginObj);
    }
}
