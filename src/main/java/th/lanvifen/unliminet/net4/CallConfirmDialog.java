/*
 * Builds a confirmation dialog for running a service's call code, and remembers a per-service
 * "don't ask again" choice. The constructor reads the service and picks a message from the stored
 * "provider" preference and the service name. It then prepares an AlertDialog builder without
 * showing it. runIfNotAsked either runs the confirm callback at once, when the service's flag is
 * already stored, or shows the dialog. Ticking the checkbox and pressing OK stores that flag, so
 * later calls skip the dialog.
 */
package th.lanvifen.unliminet.net4;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import th.lanvifen.unliminet.net4.model.Service;

public final class CallConfirmDialog {

    private void log(String message) {
    }

    private final String title;
    private final String callCode;
    private final android.content.SharedPreferences prefs;
    private final AlertDialog.Builder builder;
    /**
     * Callback run either directly by runIfNotAsked or from the dialog's OK button; Cancel never
     * runs it.
     */
    private final Function0<Unit> onConfirm;
    /**
     * When true, the opt-out checkbox is hidden, so this dialog cannot store the skip flag.
     */
    private final boolean ask;
    /**
     * Preference key built from the service code, e.g. code "12" gives "notAsk12"; a stored true
     * skips the dialog.
     */
    private final String prefKey;
    private final String remark;
    private String message;

    public CallConfirmDialog(Activity activity, Service callService, Function0<Unit> confirm) {

        onConfirm = confirm;

        title = callService.getDisplay();
        callCode = callService.getCall();
        prefKey = "notAsk" + callService.getCode();
        remark = callService.getRemark();
        ask = callService.getAsk();

        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);

        builder = new AlertDialog.Builder(activity);

        // Generic message built from the call code, kept as the fallback when no provider and name
        // case below matches. This local shadows the field and is copied back after the switch.
        var message = activity.getString(R.string.call_confirm, callCode);
        this.message = message;

        log(message + " -> " + callService);

        String name;
        // Defaults to "ais" when no provider is stored. Only "true", "dtac" and "ais" have
        // specific texts; any other value keeps the generic message.
        String provider = prefs.getString("provider", "ais");
        if (provider != null) {
            switch (provider) {
                case "true":
                    name = callService.getName();
                    // A service without a name keeps the generic message; this break leaves the
                    // provider switch.
                    if (name == null) {
                        break;
                    }
                    switch (name) {
                        case "day_giveaway":
                            message = activity.getString(R.string.confirm_true_day_giveaway, callService.getDay(), callService.getFee());
                            break;

                        case "call_5minutes":
                            message = activity.getString(R.string.confirm_true_call_5min);
                            break;

                        // Day and fee are first formatted into their own unit strings, then placed
                        // into the sentence.
                        case "reward_validity": {
                            var day = activity.getString(R.string.n_days, callService.getDay());
                            var fee = activity.getString(R.string.n_pts, callService.getFee());
                            message = activity.getString(R.string.confirm_truepoint_validity, day, fee);
                            break;
                        }

                        case "internet_10mb":
                            message = activity.getString(R.string.confirm_true_net_10mb);
                            break;
                    }
                    break;

                case "dtac":
                    name = callService.getName();
                    if (name == null) {
                        break;
                    }
                    switch (name) {
                        case "internet_30minutes":
                            message = activity.getString(R.string.confirm_dtac_internet30);
                            break;
                        case "day_giveaway":
                            message = activity.getString(R.string.confirm_dtac_day_giveaway, callService.getDay(), callService.getFee());
                            break;
                        case "call_lending_service":
                            message = activity.getString(R.string.confirm_dtac_lending, callService.getTransfer(), callService.getFee());
                            break;
                        // The same service name is matched under both dtac and ais because each
                        // provider has its own wording and arguments.
                        case "balance_transfer":
                            message = activity.getString(R.string.confirm_dtac_balance_transfer, callService.getNumber(), callService.getTransfer());
                            break;
                    }
                    break;

                case "ais":
                    name = callService.getName();
                    if (name == null) {
                        break;
                    }
                    switch (name) {
                        case "validity_transfer":
                            message = activity.getString(R.string.confirm_ais_validity_transfer, callService.getNumber(), callService.getDay());
                            break;
                        case "balance_transfer":
                            message = activity.getString(R.string.confirm_ais_balance_transfer, callService.getNumber(), callService.getTransfer());
                            break;
                        case "reward_validity": {
                            var day = activity.getString(R.string.n_days, callService.getDay());
                            var fee = activity.getString(R.string.n_pts, callService.getFee());
                            message = activity.getString(R.string.confirm_aispoints_validity, day, fee);
                            break;
                        }
                    }
                    break;
            }
        }

        // Copies the chosen text back into the field, which the layout below reads.
        this.message = message;

        var layout = activity.getLayoutInflater().inflate(R.layout.message_checkbox_layout, null);
        ((TextView) layout.findViewById(R.id.message)).setText(this.message);
        // The note view is made visible only when the service has a remark; otherwise it keeps the
        // visibility set by the layout.
        if (remark != null) {
            var note = (TextView) layout.findViewById(R.id.note);
            note.setText(remark);
            note.setVisibility(View.VISIBLE);
        }

        var checkBox = (CheckBox) layout.findViewById(R.id.do_not_ask);

        // Services that must always ask get no opt-out checkbox.
        if (ask) {
            checkBox.setVisibility(View.GONE);
        }

        builder.setTitle(title);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The flag is saved with apply before the callback runs, so a later runIfNotAsked already
        // reads it as set.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            log(title + ": " + callCode + " ck_not_ask:" + checkBox.isChecked());
            if (checkBox.isChecked()) {
                prefs.edit().putBoolean(prefKey, true).apply();
            }
            onConfirm.invoke();
        });
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        builder.setCancelable(false);
        builder.setView(layout);
    }

    /**
     * Run action if not been ask. Otherwise, show confirmation dialog.
     */
    public final void runIfNotAsked() {
        // A missing key reads as false and shows the dialog. Each show builds a new dialog from
        // the same builder.
        if (prefs.getBoolean(prefKey, false)) {
            onConfirm.invoke();
        } else {
            builder.show();
        }
    }
}
