/*
 * Builds a tel: URI from a USSD or phone code and starts it with an ACTION_CALL or ACTION_DIAL
 * intent. The constructor fixes the action from the callInApp preference; callNumber checks
 * permission before starting the intent, while dialNumber always uses ACTION_DIAL. buildUri
 * appends a closing '#', applies carrier rewrites and PromoCodeStripper, then encodes '#'.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public final class CallLauncher {
    private final String action;
    private final Activity ctx;
    private final String code;
    private String carrier;
    private String lastError;
    private final boolean callInApp;

    public CallLauncher(Activity ctx, String code) {
        this.ctx = ctx;
        this.code = code;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to true when the preference was never set, so a fresh install places calls
        // directly with ACTION_CALL.
        callInApp = prefs.getBoolean("callInApp", true);
        lastError = "";
        action = callInApp ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
    }

    public CallLauncher(Activity ctx, String code, String carrier) {
        this(ctx, code);

        this.carrier = carrier;
    }

    private void logError(String msg) {}

    /**
     * Only ACTION_CALL on API 23 and above needs the runtime CALL_PHONE grant; ACTION_DIAL and
     * older releases pass straight through.
     */
    private boolean checkCallPermission() {
        if (Objects.equals(action, Intent.ACTION_DIAL)) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE);
        boolean granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            lastError = "ERROR_PERMISSION";
            logError(lastError);
        }
        return granted;
    }

    private Uri buildUri() {
        if (code == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("tel:" + code);

        // Star or hash codes without a closing '#' get one, except the four codes checked below;
        // for example '*123' becomes 'tel:*123#', while '*137' and plain numbers stay as they are.
        if (!code.endsWith("#")
                && (code.startsWith("*") || code.startsWith("#"))) {
            if (!Objects.equals(code, "*137")
                    && !Objects.equals(code, "*777")
                    && !Objects.equals(code, "*9000")
                    && !Objects.equals(code, "1678")) {
                sb.append("#");
            }
        }
        String codeStr = sb.toString();

        if (Objects.equals(carrier, "dtac")) {
            String lang = Locale.getDefault().getLanguage();
            if (!lang.startsWith("th")
                    && !codeStr.endsWith("*9#")) {
                // Replaces every '#', not just the last; for example 'tel:*123#' becomes
                // 'tel:*123*9#' when the device language is not Thai.
                codeStr = codeStr.replace("#", "*9#");
            }
        } else if (Objects.equals(action, Intent.ACTION_CALL)
                && Objects.equals(carrier, "ais")
                && new Random().nextFloat() < 0.90f) {
            // Reached only for ACTION_CALL with the ais carrier, and then on about nine of ten
            // builds, since a fresh Random is drawn each time.
            codeStr = codeStr.replace("100878", "190057");
        }
        codeStr = new PromoCodeStripper(codeStr).strip();
        // '#' must become %23 before parsing, otherwise Uri.parse reads it as the start of a
        // fragment.
        codeStr = codeStr.replace("#", Uri.encode("#"));
        return Uri.parse(codeStr);
    }

    @SuppressLint("MissingPermission")
    public boolean callNumber() {
        if (!checkCallPermission()) {
            return false;
        }
        Intent intent = new Intent(action, buildUri());
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            lastError = "ERROR_SECURITY";
            logError(lastError + ": " + e);
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public boolean dialNumber() {
        try { // ACTION_DIAL needs no call permission
            Intent intent = new Intent(Intent.ACTION_DIAL, buildUri());
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            lastError = "ERROR_SECURITY";
            logError(lastError + ": " + e);
        }
        return false;
    }

    public boolean isCallInApp() {
        return callInApp;
    }
}
