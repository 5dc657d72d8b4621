package com.vellaren.myindomaret.service;

import android.content.Context;

import com.vellaren.myindomaret.R;
import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.HttpUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the promo, inbox and price-guess endpoints. Every URL is HOME_URL plus an endpoint string
 * resource. Each answer gives "status_code" and "message"; a status other than 1 also gives the
 * joined "errors", and status 1 fills "result" or the named lists. Errors are logged and rethrown.
 */
public class PromoService {
    /**
     * Keys the screens cast to Integer or Double; every other value is kept as text.
     */
    private static final List<String> INT_KEYS = Arrays.asList("id", "promo_store_type_id", "quantity", "allocation", "history_id");
    private static final List<String> DOUBLE_KEYS = Arrays.asList("lat", "lng");

    private Context ctx;

    public PromoService(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Stores the user's remaining promo limit for today under "promo_limit".
     */
    public CommonModel getPromoLimit(String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_PROMO_LIMIT);
            CommonModel modelResult = read(new JSONObject(HttpUtil.fetchString(url, token)), "result");
            CommonModel result = (CommonModel) modelResult.getObject("result");
            if (result != null) {
                modelResult.setProperty("promo_limit", result.getObject("promo_limit"));
            }
            return modelResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * idType is the promo type: "1" super hemat, "2" new products, "3" special products, "6"
     * special product search. "result" lists its promos.
     */
    public CommonModel getPromoToko(String idType, String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_PROMO_TOKO).replace(":id", idType);
            return read(new JSONObject(HttpUtil.fetchString(url, token)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * "result" holds the promo of the scanned code as a one-item list. An unknown code answers
     * status 0 with the reason in "message".
     */
    public CommonModel checkQRCode(String code, String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_CHECK_QRCODE);
            CommonModel param = new CommonModel();
            param.setProperty("qr_code", code);
            return read(new JSONObject(HttpUtil.postData(url, param, token)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * "result" lists the stores that hold the promo, nearest first. latLng is a query such as
     * "lat=-6.2&lng=106.8".
     */
    public CommonModel getDetailPromoToko(Integer idType, Integer idPromo, String token, String latLng) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_PROMO_STORES)
                    .replace(":type", String.valueOf(idType)).replace(":id", String.valueOf(idPromo)) + "?" + latLng;
            return read(new JSONObject(HttpUtil.fetchString(url, token)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Claims the store promo "promo_id" as a coupon. "result" holds the coupon, with its
     * "code_barcode" and "history_id".
     */
    public CommonModel claimBarcodeToko(CommonModel param, String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_CLAIM_PROMO);
            return read(new JSONObject(HttpUtil.postData(url, param, token)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * "result" lists the user's coupons, each with "history_id", "status", "sisa" and
     * "code_barcode".
     */
    public CommonModel getMyInbox(String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_INBOX);
            return read(new JSONObject(HttpUtil.fetchString(url, token)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A deleted coupon answers the message "Berhasil".
     */
    public CommonModel deleteMyInbox(String token, Integer historyId) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_INBOX_DELETE);
            CommonModel param = new CommonModel();
            param.setProperty("history_id", historyId);
            return read(new JSONObject(HttpUtil.postData(url, param, token)), null);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Needs no token. "result" holds the current price puzzle, and stays unset when the server has
     * none.
     */
    public CommonModel getTebakHarga() throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_TEBAKHARGA);
            return read(new JSONObject(HttpUtil.fetchString(url)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends a guess for the current price puzzle (TebakHargaService); "message" tells whether it
     * is right.
     */
    public CommonModel answerTebakHarga(String price, String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_TEBAKHARGA_ANSWER);
            CommonModel param = new CommonModel();
            param.setProperty("price", price);
            return read(new JSONObject(HttpUtil.postData(url, param, token)), null);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The digital promos of one supplier, stored under "listPromoSupplier".
     */
    public CommonModel getPromoTokoSupplier(String idSupplier, String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_PROMO_SUPPLIER).replace(":id", idSupplier);
            return read(new JSONObject(HttpUtil.fetchString(url, token)), "listPromoSupplier");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Claims the digital promo "id" with the code from the billboard ("kupon"). "result" holds
     * the coupon, with its "code_barcode".
     */
    public CommonModel claimBarcodeDigital(CommonModel param, String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_CLAIM_DIGITAL);
            return read(new JSONObject(HttpUtil.postData(url, param, token)), "result");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Like getMediaVellarenList, the result is an object of two lists, stored under
     * listPromoSupplier (the suppliers) and listPromoDigital (every digital promo).
     */
    public CommonModel getPromoTokoDigital(String token) throws Exception {
        try {
            String url = ctx.getString(R.string.HOME_URL) + ctx.getString(R.string.URL_PROMO_DIGITAL);
            JSONObject object = new JSONObject(HttpUtil.fetchString(url, token));
            CommonModel modelResult = read(object, null);
            if (modelResult.getObject("status_code").equals(1)) {
                JSONObject objResult = object.getJSONObject("result");
                modelResult.setProperty("listPromoSupplier", toList(objResult.getJSONArray("suppliers")));
                modelResult.setProperty("listPromoDigital", toList(objResult.getJSONArray("promos")));
            }
            return modelResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Stores status_code and message. Any status but 1 also joins the "errors" array, each error
     * followed by " \n". On status 1 a non-null "result" goes under key: an array as a list of
     * CommonModel, an object as one CommonModel. A null key skips it.
     */
    private CommonModel read(JSONObject object, String key) throws Exception {
        CommonModel modelResult = new CommonModel();
        int status = object.getInt("status_code");
        modelResult.setProperty("status_code", status);
        modelResult.setProperty("message", object.getString("message"));
        if (status != 1) {
            JSONArray arrayError = object.getJSONArray("errors");
            String errMsg = "";
            for (int i = 0; i < arrayError.length(); i++) {
                errMsg = errMsg + arrayError.getString(i) + " \n";
            }
            modelResult.setProperty("errors", errMsg);
        } else if (key != null && !object.isNull("result")) {
            Object result = object.get("result");
            modelResult.setProperty(key, result instanceof JSONArray ? toList((JSONArray) result) : toModel((JSONObject) result));
        }
        return modelResult;
    }

    private List<CommonModel> toList(JSONArray arrayResult) throws Exception {
        List<CommonModel> list = new Vector<>();
        for (int i = 0; i < arrayResult.length(); i++) {
            list.add(toModel(arrayResult.getJSONObject(i)));
        }
        return list;
    }

    /**
     * INT_KEYS become Integer and DOUBLE_KEYS Double. Every other value is kept as text, so a
     * nested value such as a digital promo's "image" object stays as its JSON text.
     */
    private CommonModel toModel(JSONObject row) throws Exception {
        CommonModel model = new CommonModel();
        Iterator iterator = row.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (INT_KEYS.contains(key)) {
                model.setProperty(key, row.getInt(key));
            } else if (DOUBLE_KEYS.contains(key)) {
                model.setProperty(key, row.getDouble(key));
            } else {
                model.setProperty(key, String.valueOf(row.get(key)));
            }
        }
        return model;
    }
}
