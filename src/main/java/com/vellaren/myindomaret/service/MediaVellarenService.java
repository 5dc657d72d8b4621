/*
 * Loads video data over HTTP with the caller's token and converts it into CommonModel objects.
 * getMediaVellarenList reads one reply holding two arrays, kompilasi and categories.
 * getVideoByCategory fills an id into a URL template and reads a flat result list. Both copy
 * status_code and message onto the returned model first and fill lists only on status 1. Both
 * print and then rethrow any fetch or parse error.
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

public class MediaVellarenService {
    private Context ctx;

    public MediaVellarenService(Context ctx) {
        this.ctx = ctx;
    }

    public CommonModel getMediaVellarenList(String token) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_LISTVIDEO);
            String content = HttpUtil.fetchString(url, token);

            JSONObject object = new JSONObject(content);
            int status = object.getInt("status_code");
            modelResult.setProperty("status_code", status);
            modelResult.setProperty("message", object.getString("message"));
            if (status == 1) {
                if (!object.isNull("result")) {
                    // Here result is an object, not an array. Both kompilasi and categories must
                    // be present, or getJSONArray throws and the whole call fails. The lists are
                    // stored under listKompilasi and listCategories, never under result.
                    JSONObject objResult = object.getJSONObject("result");

                    JSONArray arrayResult = objResult.getJSONArray("kompilasi");
                    List<CommonModel> listKompilasi = new Vector<>();
                    for (int i = 0; i < arrayResult.length(); i++) {
                        CommonModel model = new CommonModel();
                        JSONObject row = arrayResult.getJSONObject(i);
                        Iterator iterator = row.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // Only id and category_id are read as ints, and no key is skipped.
                            // Every other field is cast to String, so a numeric, null or nested
                            // value under any other key makes the cast throw; the categories loop
                            // below applies the same rule.
                            if (key.equals("id") || key.equals("category_id")) {
                                int value = row.getInt(key);
                                model.setProperty(key, value);
                            } else {
                                String value = (String) row.get(key);
                                model.setProperty(key, value);
                            }
                        }
                        listKompilasi.add(model);
                    }
                    modelResult.setProperty("listKompilasi", listKompilasi);

                    JSONArray arrayCategories = objResult.getJSONArray("categories");
                    List<CommonModel> listCategories = new Vector<>();
                    for (int i = 0; i < arrayCategories.length(); i++) {
                        CommonModel model = new CommonModel();
                        JSONObject row = arrayCategories.getJSONObject(i);
                        Iterator iterator = row.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            if (key.equals("id") || key.equals("category_id")) {
                                int value = row.getInt(key);
                                model.setProperty(key, value);
                            } else {
                                String value = (String) row.get(key);
                                model.setProperty(key, value);
                            }
                        }
                        listCategories.add(model);
                    }
                    modelResult.setProperty("listCategories", listCategories);
                } else {
                    // A null result sets result to an empty string, so callers find result in this
                    // case but listKompilasi and listCategories on success.
                    modelResult.setProperty("result", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return modelResult;
    }

    public CommonModel getVideoByCategory(String idCategory, String token) throws Exception {
        CommonModel modelResult = new CommonModel();
        try {
            // String.replace swaps every ":id" in the template. If the template ended in "/:id",
            // idCategory "7" would produce ".../7". A null idCategory throws here.
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_LISTVIDEO_BY_CATEGORY).replace(":id",idCategory);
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
                            // This list reads five int keys, adding status_like, total_like and
                            // total_view to id and category_id. Unlike the BelanjaHemat and
                            // advertisement lists it keeps every key, comments included, so any
                            // other field, such as total_comment, must be a JSON string.
                            if (key.equals("id") || key.equals("status_like") || key.equals("total_like") || key.equals("total_view") || key.equals("category_id")) {
                                int value = row.getInt(key);
                                model.setProperty(key, value);
                            } else {
                                String value = (String) row.get(key);
                                model.setProperty(key, value);
                            }
                        }
                        list.add(model);
                    }
                    modelResult.setProperty("result", list);
                } else {
                    // As in the list above, a null result is stored as an empty string rather than
                    // a list, and a status other than 1 leaves result unset.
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
