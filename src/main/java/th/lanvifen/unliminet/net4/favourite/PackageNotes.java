/*
 * Collects the numbered notes shown for one package: a block chosen by package type, then a fixed
 * sequence of conditional notes for duration, wifi, call bonuses per carrier, old-SIM eligibility
 * and 5G. Every flag is compared with Objects.equals(..., true), so a null Boolean counts as
 * false. The list is built entirely in the constructor and only read afterwards.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import th.lanvifen.unliminet.net4.R;
import th.lanvifen.unliminet.net4.model.DetailResource;
import th.lanvifen.unliminet.net4.model.PackageObject;

public final class PackageNotes {

    /**
     * Kept in display order; getNotesText numbers them in the order added.
     */
    private final ArrayList<String> notes;
    private final PackageObject packageObject;
    private final Context context;

    public PackageNotes(Context context, PackageObject pack, DetailResource detailResource, String provider) {
        this.context = context;
        this.packageObject = pack;
        notes = new ArrayList<>();

        // Switching on a null type throws NullPointerException; any type other than the three
        // named cases gets the booster notes.
        switch (pack.getType()) {
            case "freefire":
                addFreeFireNotes();
                break;
            case "social":
                addSocialNotes();
                break;
            case "internet":
                addInternetNotes();
                break;
            default:
                addBoosterNotes();
                break;
        }
        if (!Objects.equals(provider, "my")) { // not always day/week
            // More than one day selects the week/month note, so 1 gives note_1d and 7 gives
            // note_week_month.
            notes.add(context.getString((pack.getDays() > 1) ? R.string.note_week_month : R.string.note_1d));
        }
        if (Objects.equals(pack.getWifi(), true)) {
            // The wifi note's string id comes from the caller's DetailResource rather than a fixed
            // resource.
            notes.add(context.getString(detailResource.getNoteWifiId()));
        }
        if (Objects.equals(pack.getCallDtac24(), true)) {
            notes.add(context.getString(R.string.note_dtac_local_call_1hr));
            notes.add(context.getString(R.string.note_dtac_local_call_other));
        }
        if (Objects.equals(pack.getCallTrue24(), true)) {
            notes.add(context.getString(R.string.note_true_local_call_1hr));
            notes.add(context.getString(R.string.note_true_local_call_other));
        }
        // The three AIS call flags are checked in priority order: only the first true one adds its
        // notes, and a single-day package gets one extra note whose text differs by branch.
        if (Objects.equals(pack.getCallAis24(), true)) {
            notes.add(context.getString(R.string.note_ais_call_1hr));
            notes.add(context.getString(R.string.note_ais_call_exceed));
            if (pack.getDays() == 1) {
                notes.add(context.getString(R.string.note_ais_call_midnight));
            }
        } else if (Objects.equals(pack.getCallAis5am5pm(), true) || Objects.equals(pack.getCallAis5am6pm(), true)) {
            notes.add(context.getString(R.string.note_ais_call_1hr));
            notes.add(context.getString(R.string.note_ais_call_exceed));
            if (pack.getDays() == 1) {
                notes.add(context.getString(R.string.note_ais_call_applied_date));
            }
        } else if (Objects.equals(pack.getCallAisAll24(), true)) {
            notes.add(context.getString(R.string.note_ais_call_all_30min));
            notes.add(context.getString(R.string.note_ais_call_exceed));
            if (pack.getDays() == 1) {
                notes.add(context.getString(R.string.note_ais_call_midnight));
            }
        }

        if(Objects.equals(pack.getOldsim2019(), true)) {
            // dtac gets its own eligibility note; every other provider shares the second one.
            notes.add(context.getString (Objects.equals(provider, "dtac") ? R.string.for_dtac_before_1mar2019 : R.string.for_sim_before_1feb2019));
        }

        if (Objects.equals(pack.getOnly5g(), true)) {
            notes.add(context.getString(R.string.note_5g_sim));
        }
    }

    private void addBoosterNotes() {
        Resources rsc = context.getResources();
        String[] arr = rsc.getStringArray(R.array.note_booster);
        notes.addAll(Arrays.asList(arr));
    }

    private void addFreeFireNotes() {
        // getCode() must be non-null here, or contains throws.
        if (packageObject.getCode().contains("*156*011")) {
            notes.add(context.getResources().getString(R.string.note_freefire_11));
        } else {
            notes.add(context.getResources().getString(R.string.note_5games));
        }
        Resources rsc = context.getResources();
        String[] arr = rsc.getStringArray(R.array.note_basic_freefire);
        notes.addAll(Arrays.asList(arr));
    }

    private void addInternetNotes() {
        Resources rsc = context.getResources();
        String[] arr = rsc.getStringArray(R.array.note_basic_internet);
        notes.addAll(Arrays.asList(arr));
    }

    private void addSocialNotes() {
        Resources rsc = context.getResources();
        String[] arr = rsc.getStringArray(R.array.note_basic_social);
        notes.addAll(Arrays.asList(arr));
    }

    public String getNotesText() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String note : notes) {
            // Numbering starts at 1 and every line ends with a newline; with no notes the result
            // is an empty string.
            sb.append(++i).append(". ").append(note).append("\n");
        }
        return sb.toString();
    }

    public int getCount() {
        return notes.size();
    }
}
