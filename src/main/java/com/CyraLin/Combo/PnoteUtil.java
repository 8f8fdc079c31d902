package com.CyraLin.Combo;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PnoteUtil {

    /** The GCM sender id (project number) of the push server: set it for the real project. */
    public static final String SENDER_ID = "000000000000";

    /** Posts the device's token to the push server at pnote_url; IOException unless it answers 2xx. */
    public static void registDevice(Context context, String token) throws IOException {
        int id = context.getResources().getIdentifier("pnote_url", "string", context.getPackageName());
        URL url = new URL(context.getString(id));
        byte[] body = ("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("push server answered " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
