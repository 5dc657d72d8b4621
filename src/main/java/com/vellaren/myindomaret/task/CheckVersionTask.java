/*
 * Runs UserService.checkVersion on a background thread and passes the resulting VersionObj to the
 * listener in onPostExecute, which runs on the main thread. Any exception becomes a VersionObj
 * carrying its message, so failures reach the listener through the same path as replies.
 */
package com.vellaren.myindomaret.task;

import android.os.AsyncTask;

import com.vellaren.myindomaret.response.version.VersionObj;
import com.vellaren.myindomaret.service.UserService;

public class CheckVersionTask extends AsyncTask<String, String, VersionObj> {
    private static final String TAG = CheckVersionTask.class.getSimpleName();
    private final OnFinishTask<VersionObj> listener;
    private final UserService userService;

    public CheckVersionTask(UserService userService, OnFinishTask<VersionObj> onFinishTask) {
        listener = onFinishTask;
        this.userService = userService;
    }

    @Override
    protected VersionObj doInBackground(String... params) {
        try {
            // The execute arguments are ignored; the URL comes from resources.
            return userService.checkVersion();
        } catch (Exception e) {
            e.printStackTrace();
            VersionObj data = new VersionObj();
            // The exception message goes into the same field that checkVersion fills for HTML
            // replies.
            data.setExceptionMsg(e.getMessage());
            return  data;
        }
    }

    @Override
    protected void onPostExecute(VersionObj versionObj) {
        super.onPostExecute(versionObj);
        listener.onFinish(versionObj);
    }
}
