/*
 * Reads raw resources as text, Gson trees or Service lists. For package data, the bundled resource
 * text is passed as the default to a remote config lookup keyed by operator, so a remote value
 * replaces it when one exists. services() turns that lookup off for the instance before reading.
 */
package th.lanvifen.unliminet.net4.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import th.lanvifen.unliminet.gms.WrapperRemoteConfig;

public final class JsonResourceParser {

    private final Context context;
    private final String remoteKey;
    /**
     * Once services() clears this flag it stays false, so later string() or array() calls on the
     * same instance also skip remote config.
     */
    private boolean packageResource = true;

    private static final String TAG = "JsonResParser";

    private void log(String message) {
    }

    /**
     * Maps the operator name to a remote config key. Null or any other name gives "nothing".
     */
    public JsonResourceParser(Context context, String operator) {
        this.context = context;

        // For example "dtac" gives "dtac_prepaid_packages"; matching is case-sensitive, so "DTAC"
        // keeps "nothing".
        String remoteKey = "nothing";
        if (operator != null) {
            switch (operator) {
                case "ais":
                    remoteKey = "ais_prepaid_packages";
                    break;
                case "true":
                    remoteKey = "true_prepaid_packages";
                    break;
                case "dtac":
                    remoteKey = "dtac_prepaid_packages";
                    break;
                case "my":
                    remoteKey = "my_prepaid_packages";
                    break;
            }
        }
        this.remoteKey = remoteKey;
    }

    public final String string(int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        return readStringResource(is);
    }

    private String readStringResource(InputStream is) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        byte[] buffer = new byte[1024]; // Adjust if you want
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((i = is.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, i);
            }
            outputStream.close();
            is.close();
        } catch (IOException ignore) {
        }

        if (!packageResource) {
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            return outputStream.toString();
        }

        // The bundled text serves as the fallback when the remote key has no value.
        String s = new WrapperRemoteConfig()
                .getString(remoteKey, outputStream.toString());

        log("readStringResource " + remoteKey + ": "+s.length());
        return s;
    }

    public final JsonArray array(int resId) {
        String json = string(resId);
        JsonElement element = new JsonParser().parse(json);
        return element.getAsJsonArray();
    }

    public final List<Service> services(int resId) {
        packageResource = false; // should not fetch from remote config
        Gson gson = new Gson();
        ArrayList<Service> list = new ArrayList<>();
        String json = string(resId);
        JsonElement element = new JsonParser().parse(json);
        // getAsJsonArray throws IllegalStateException if the top level is not a JSON array, and
        // fromJson builds each Service from its object's keys.
        for (JsonElement item : element.getAsJsonArray()) {
            list.add(gson.fromJson(item, Service.class));
        }

        log("services: " + remoteKey + " " + list.size());
        // Returns a copy, so callers cannot change the built list.
        return CollectionsKt.toList(list);
    }
}
