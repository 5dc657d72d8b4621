/*
 * Fetches advertisement listings for one of three filters and converts the JSON reply into
 * CommonModel objects. getAdvertisementByFilter picks a URL suffix from the category id and
 * fetches with the caller's token. It copies status_code and message onto the returned model. On
 * status 1 it turns each result element into a CommonModel keyed by that element's JSON field
 * names.
 */
package com.vellaren.myindomaret.service;

import android.content.Context;

import com.vellaren.myindomaret.R;
import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.HttpUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IklanService {

    private Context ctx;

    public IklanService(Context ctx) {
        this.ctx = ctx;
    }

    public CommonModel getAdvertisementByFilter(String idCategory, String token) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {
            String filter = "";
            // Only "1" and "2" are matched exactly; any other id falls to the visitor filter. For
            // idCategory "3" the URL is HOME_URL + URL_ADVERTISEMENT + "/get_visitor". A null id
            // throws here, and the catch rethrows it.
            if (idCategory.equals("1")) {
                filter = "";
            } else if (idCategory.equals("2")) {
                filter = "/get_popular";
            } else {
                filter = "/get_visitor";
            }
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_ADVERTISEMENT) + filter;
            String content = HttpUtil.fetchString(url, token);

            JSONObject object = new JSONObject(content);
            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);
            modelResult.setProperty("message", object.getString("message"));
            if (status == 1) {
                if (!object.isNull("result")) {
                    JSONArray arrayResult = object.getJSONArray("result");
                    List<CommonModel> list = new Vector<>();
                    for (int i = 0; i < arrayResult.length(); i++) {
                        CommonModel model = new CommonModel();
                        JSONObject row = arrayResult.getJSONObject(i);
                        Iterator iterator = row.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // Same row rules as the BelanjaHemat list: these five keys become
                            // ints, comments is left out, and any other key must hold a JSON
                            // string or the cast throws.
                            if (key.equals("id") || key.equals("status_like") || key.equals("total_like") || key.equals("total_view") || key.equals("total_comment")) {
                                int value = row.getInt(key);
                                model.setProperty(key, value);
                            } else if (!key.equals("comments")) {
                                String value = (String) row.get(key);
                                model.setProperty(key, value);
                            }
                        }
                        list.add(model);
                    }
                    modelResult.setProperty("result", list);
                } else {
                    // An empty string, not an empty list, marks a null result, so callers must
                    // check the type of result before iterating it.
                    modelResult.setProperty("result", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return modelResult;
    }

}
