/*
 * Keeps a per-provider list of package codes in the app's private SharedPreferences as one
 * ';'-joined string, loaded in the constructor and rewritten on each change.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import th.lanvifen.unliminet.net4.model.PackageObject;

public final class PrePaidCache {

    private final SharedPreferences prefs;
    private final ArrayList<String> codes;
    private final String prefsKey;
    private final boolean empty;
    private final String savedCodes;

    public PrePaidCache(Context context, String provider) {
        prefsKey = provider + "PrePaidPackages";
        prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        savedCodes = prefs.getString(prefsKey, "");
        codes = savedCodes != null && savedCodes.length() > 0 ?
                new ArrayList<>(Arrays.asList(savedCodes.split(";", -1))):
                new ArrayList<>();
        // Fixed at construction, so isEmpty does not change after saveAll or add.
        empty = codes.isEmpty();
    }

    public void saveAll(ArrayList<PackageObject> aList) {
        // Replaces the whole list; a code containing ';' would be split apart on the next load.
        codes.clear();
        for (PackageObject a : aList) {
            codes.add(a.getCode());
        }
        String saveStr = TextUtils.join(";", codes);
        prefs.edit().putString(prefsKey, saveStr).apply();
        log("addAll " + aList.size() + " => " + saveStr);
    }

    public void add(String code) {
        for (String c : codes) {
            if (Objects.equals(c, code)) { // exists in the list
                return; // no add
            }
        }
        String logMsg;
        codes.add(code);
        // On the 101st distinct code the stored string is reset to empty, while this instance's
        // in-memory list still holds all 101 entries.
        if (codes.size() > 100) { // too many entries, reset the saved list
            prefs.edit().putString(prefsKey, "").apply();
            logMsg = "clear max";
        } else {
            prefs.edit().putString(prefsKey, TextUtils.join(";", codes)).apply();
            logMsg = "added " + prefsKey + ": " + codes;
        }
        log(logMsg);
    }

    public boolean isEmpty() {
        return empty;
    }

    // true when the code is not in the list yet
    public boolean contains(String code) {
        for (String c : codes) {
            if (Objects.equals(c, code)) { // exists in the list
                return false;
            }
        }
        return true;
    }

    private void log(String message) {}

    @Override
    public String toString() {
        return "packages: " + codes.size();
    }
}
