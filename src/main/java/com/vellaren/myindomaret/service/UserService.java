/*
 * Wraps the app's account endpoints: each method joins the HOME_URL string resource with an
 * endpoint resource, posts or fetches through HttpUtil, and parses the JSON reply. The
 * CommonModel-returning methods copy status_code into a new model, then either convert the
 * "result" object key by key or join the "errors" array into one string. login(Map) and
 * checkVersion instead map the reply with Gson, and when the reply is an HTML page they store its
 * title as an exception message. Exceptions reach the caller unchanged, and the AsyncTask classes
 * call these methods off the main thread.
 */
package com.vellaren.myindomaret.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.vellaren.myindomaret.R;
import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.response.login.LoginObj;
import com.vellaren.myindomaret.response.version.VersionObj;
import com.vellaren.myindomaret.utils.DetectHtml;
import com.vellaren.myindomaret.utils.HttpUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserService {
    /**
     * Used only to resolve the base URL and endpoint string resources.
     */
    private final Context context;
    /**
     * Overwritten with the raw reply by every CommonModel-returning method except getPostalCode,
     * so it holds the reply of whichever of them ran last.
     */
    private String content;

    public UserService(Context ctx) {
        context = ctx;
    }

    public CommonModel register(CommonModel param) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {

            // The URL is plain concatenation, so the endpoint resource must carry any separator
            // the base URL lacks.
            String url = context.getString(R.string.HOME_URL) + context.getString(R.string.URL_REGISTER);
            content = HttpUtil.postData(url, param);
            JSONObject object = new JSONObject(content);
            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);
            modelResult.setProperty("message", object.getString("message"));


            // Only status 1 carries "result"; any other status is read as carrying an "errors"
            // array, and getJSONArray throws if it is absent.
            if (status == 1) {

                JSONObject result = object.getJSONObject("result");
                Log.e("Resposne", result.toString());
                CommonModel common = new CommonModel();
                Iterator iterator = result.keys();
                String key = "";
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    // Here the id is stored as a long, while updateProfile and login(CommonModel)
                    // store it as an int.
                    if (key.equals("id")) {
                        try {
                            common.setProperty(key, result.getLong(key));
                        } catch (NumberFormatException nfe) {
                            Log.e("Error id", "No foramt exception");
                        }

                    } else {
                        // Any key containing "provider" is stored as an empty string whatever the
                        // server sent.
                        if (key.contains("provider")) {
                            common.setProperty(key, "");
                        } else {
                            Object value = result.get(key);
                            // Integer values keep their type; every other value is cast to String,
                            // and a cast that fails propagates through the rethrowing catch.
                            if (value instanceof Integer) {
                                common.setProperty(key, (int) result.get(key));
                            } else {
                                common.setProperty(key, (String) result.get(key));
                            }

                        }
                    }
                }

                modelResult.setProperty("result", common);


            } else {
                // Each error is followed by " \n", so ["a","b"] becomes "a \nb \n", and an empty
                // array gives "".
                JSONArray arrayError = object.getJSONArray("errors");
                String errMsg = "";
                for (int i = 0; i < arrayError.length(); i++) {
                    errMsg = errMsg + arrayError.getString(i) + " \n";
                }

                modelResult.setProperty("errors", errMsg);

            }


            return modelResult;
        } catch (UnknownHostException ex) {
            // Both catch clauses rethrow the same exception, so the caller can still tell an
            // UnknownHostException apart from other failures.
            throw ex;
        } catch (Exception e) {
            throw e;
        }
    }

    public CommonModel updateProfile(CommonModel param, String token) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {

            String url = context.getString(R.string.HOME_URL) + context.getString(R.string.URL_CHANGE_PROFILE);
            // The same post as register, with the token passed as an extra argument to HttpUtil.
            content = HttpUtil.postData(url, param, token);
            JSONObject object = new JSONObject(content);
            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);


            if (status == 1) {

                JSONObject result = object.getJSONObject("result");
                CommonModel common = new CommonModel();
                Iterator iterator = result.keys();
                String key = "";
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    // Null is checked first, so a null id or flag is stored as "" rather than read
                    // as a number or boolean.
                    if (result.isNull(key)) {
                        common.setProperty(key, "");
                    } else {
                        if (key.equals("id")) {
                            common.setProperty(key, result.getInt(key));
                        } else {
                            // These three keys are read as booleans, and every remaining key is
                            // cast to String.
                            if (key.equals("is_admin") || key.equals("verified") || key.equals("suspend")) {
                                common.setProperty(key, result.getBoolean(key));

                            } else {
                                common.setProperty(key, (String) result.get(key));
                            }
                        }
                    }

                }
                modelResult.setProperty("result", common);


            } else if (status != 3) {
                // Status 3 skips this branch, so for it the model holds only status_code, and
                // unlike register no message is copied for any status.
                JSONArray arrayError = object.getJSONArray("errors");
                String errMsg = "";
                for (int i = 0; i < arrayError.length(); i++) {
                    errMsg = errMsg + arrayError.getString(i) + " \n";
                }

                modelResult.setProperty("errors", errMsg);

            }


            return modelResult;
        } catch (UnknownHostException ex) {
            throw ex;
        } catch (Exception e) {
            throw e;
        }
    }


    public LoginObj login(Map<String, String> param) throws IOException {
        String url = context.getString(R.string.HOME_URL) + context.getString(R.string.URL_LOGIN);
        // The map's entries are posted as the request parameters.
        String response = HttpUtil.postData(url, param);
        LoginObj obj;
        // An HTML page, such as a server error page, is not parsed as JSON; its title becomes the
        // message instead.
        if (DetectHtml.isHtml(response)) {
            obj = new LoginObj();
            obj.setExceptionMsg("Error: " + DetectHtml.getHtmlTitle(response));
        } else {
            // The JSON reply is mapped directly onto LoginObj fields.
            obj = new Gson().fromJson(response, LoginObj.class);
        }
        return obj;
    }



    public VersionObj checkVersion() throws Exception {
        String url = context.getString(R.string.HOME_URL) + context.getString(R.string.URL_CHECK_VERSION);

        // A plain fetch of the version endpoint, with no parameters sent.
        String response = HttpUtil.fetchString(url);
        VersionObj obj;
        if(DetectHtml.isHtml(response)) {
            obj = new VersionObj();
            obj.setExceptionMsg("Error: " + DetectHtml.getHtmlTitle(response));
        } else {
            obj = new Gson().fromJson(response, VersionObj.class);
        }
        return obj;

    }





    /**
     * Form-based login that returns a CommonModel. The Map overload returns a LoginObj instead.
     * As in updateProfile, null values are blanked.
     */
    public CommonModel login(CommonModel param) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {


            String url = context.getString(R.string.HOME_URL) + context.getString(R.string.URL_LOGIN);
            content = HttpUtil.postData(url, param);
            JSONObject object = new JSONObject(content);
            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);


            if (status == 1) {

                JSONObject result = object.getJSONObject("result");
                CommonModel common = new CommonModel();
                Iterator iterator = result.keys();
                String key = "";
                while (iterator.hasNext()) {
                    key = (String) iterator.next();

                    // The order matters: nulls become "", then id is read as an int, then
                    // user_name and provider keys are blanked, then the flags and strings are
                    // read.
                    if (result.isNull(key)) {
                        common.setProperty(key, "");
                    } else if (key.equals("id")) {
                        common.setProperty(key, result.getInt(key));
                    } else {
                        // user_name is blanked together with provider keys, so callers never get
                        // the server's value for it from this method.
                        if (key.equals("user_name") || key.contains("provider")) {
                            common.setProperty(key, "");
                        } else {
                            if (key.equals("is_admin") || key.equals("verified") || key.equals("suspend")) {
                                common.setProperty(key, result.getBoolean(key));
                            } else {
                                common.setProperty(key, (String) result.get(key));
                            }
                        }
                    }

                }
                modelResult.setProperty("result", common);


            } else {
                JSONArray arrayError = object.getJSONArray("errors");
                String errMsg = "";
                for (int i = 0; i < arrayError.length(); i++) {
                    errMsg = errMsg + arrayError.getString(i) + " \n";
                }

                modelResult.setProperty("errors", errMsg);

            }


            return modelResult;
        } catch (UnknownHostException ex) {
            throw ex;
        } catch (Exception e) {
            throw e;
        }
    }


    public CommonModel resetPassword(CommonModel param) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {


            String url = context.getString(R.string.HOME_URL) + context.getString(R.string.URL_RESET_PASSWORD);
            content = HttpUtil.postData(url, param);
            JSONObject object = new JSONObject(content);
            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);


            if (status == 1) {
                // Only the message is kept on success; any result object in the reply is ignored.
                String message = (String) object.get("message");
                modelResult.setProperty("message", message);

            } else {
                JSONArray arrayError = object.getJSONArray("errors");
                String errMsg = "";
                for (int i = 0; i < arrayError.length(); i++) {
                    errMsg = errMsg + arrayError.getString(i) + " \n";
                }

                modelResult.setProperty("errors", errMsg);

            }


            return modelResult;
        } catch (UnknownHostException ex) {
            throw ex;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Reads a geocoding-style reply from the given URL and returns the postal code of the first
     * result, or "" if none is found.
     */
    public String getPostalCode(String sUrl) throws Exception {

        String result = "";
        try {
            // This local content hides the field, so the field keeps its previous value.
            String content = HttpUtil.fetchString(sUrl);

            JSONObject jsonResponse = new JSONObject(content);
            JSONArray jArray = jsonResponse.getJSONArray("results");
            // With no results the method returns "" instead of throwing.
            if (jArray.length() > 0) {
                JSONArray address_components = jArray.getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < address_components.length(); i++) {
                    // Only the first type of each component is checked, and if several match, the
                    // last one wins.
                    String type = address_components.getJSONObject(i).getJSONArray("types").getString(0);
                    if (type.equals("postal_code")) {
                        result = address_components.getJSONObject(i).getString("long_name");
                    }
                }

            }

            return result;
        } catch (Exception e) {
            // The stack trace is printed before the exception is rethrown to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    public CommonModel checkPhoneNumber(CommonModel param) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {
            String url = context.getString(R.string.HOME_URL) + context.getString(R.string.CHECK_PHONE_NUMBER);
            content = HttpUtil.postData(url, param);
            JSONObject object = new JSONObject(content);

            // The raw reply is logged at error level for every call.
            Log.e("Check Phone Number", content);

            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);


            // Both branches store the same two keys, so status is available under both
            // "status_code" and "status" whatever its value.
            if (status == 1) {

                String message = (String) object.get("message");
                modelResult.setProperty("message", message);
                modelResult.setProperty("status", status);

            } else {
                String message = (String) object.get("message");
                modelResult.setProperty("message", message);
                modelResult.setProperty("status", status);
            }
            return modelResult;
        } catch (UnknownHostException ex) {
            throw ex;
        } catch (Exception e) {
            throw e;
        }

    }


}
