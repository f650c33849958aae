package com.fenribex.misc;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Decodes the "data" parameter of an install link: a JSON object (keys "url" and
 * "product_file_Name") in Base64, so it can stand in a query string.
 */
public class InstallParamDecoder {

    /**
     * Takes the standard or the URL-safe Base64 alphabet. Uri.getQueryParameter turns a '+' of
     * the link into a space, which is turned back here. Malformed data throws.
     */
    public static JSONObject parse(String data) throws JSONException {
        String base64 = data.trim().replace(' ', '+').replace('-', '+').replace('_', '/');
        byte[] json = Base64.decode(base64, Base64.DEFAULT);
        return new JSONObject(new String(json, Charset.forName("UTF-8")));
    }
}
