/*
 * Fetches a list from a URL built from two string resources, sending the caller's token, and turns
 * the JSON reply into CommonModel objects. status_code and message are always copied onto the
 * returned model. Only status 1 converts the result array, giving one CommonModel per element.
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

public class BelanjaHematService {
    private Context ctx;

    public BelanjaHematService(Context ctx) {
        this.ctx = ctx;
    }

    public CommonModel getBelanjaHemat(String token) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_BELANJAHEMAT);
            String content = HttpUtil.fetchString(url, token);

            JSONObject object = new JSONObject(content);
            // getInt and getString throw on a missing field, and the catch below prints and
            // rethrows, so a malformed reply fails the call instead of returning a partial model.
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
                            // These five keys become ints and comments is skipped. Every other
                            // value is cast to String, so a number or null under another key makes
                            // the cast throw. For example, {"id":5,"title":"a","comments":[]}
                            // gives id=5 and title="a".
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
                    // A null result becomes an empty string, and a status other than 1 sets no
                    // result at all, so callers must check that result is a list before using it
                    // as one.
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
