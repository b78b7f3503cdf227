/*
 * Parses the server's envelope text into a success flag and the raw data value; through
 * optBoolean, success is false when absent.
 */
package com.galnevex.product.memberCenter.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news server's envelope: {"success": …, "data": …}.
 */
public class ResultBean {
    private boolean success;
    /**
     * data as org.json gives it (JSONObject, JSONArray, String, number); null when absent or null.
     */
    public Object data;

    /**
     * @return null when the text is no JSON object
     */
    public static ResultBean objectFromData(String str) {
        try {
            JSONObject json = new JSONObject(str);
            ResultBean bean = new ResultBean();
            bean.success = json.optBoolean("success");
            // isNull treats a missing key and JSON null alike, so {"success":true,"data":null}
            // gives data null rather than JSONObject.NULL.
            bean.data = json.isNull("data") ? null : json.get("data");
            return bean;
        } catch (JSONException e) {
            // Text such as "" or "[1]" lands here, so callers must check for null.
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
