/*
 * Holds the current provider's packages in one static list that all callers share. loadNewResource
 * fills it from the provider's raw JSON (which remote config may override). It skips entries whose
 * enable is false or whose minimum version is above the installed app. It then marks packages
 * found in the cache as arrivals, or seeds the cache if the cache is empty. clearNewPackages
 * reloads without the version check and saves everything to the cache. Readers get copies, so a
 * later reload does not change a list already returned.
 */
package th.lanvifen.unliminet.net4.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import th.lanvifen.unliminet.net4.R;
import th.lanvifen.unliminet.net4.favourite.PrePaidCache;

public final class PackageList {
    private PackageList() {
    }

    /**
     * Each load clears this list first, so it holds only the packages of the most recently loaded
     * provider.
     */
    private static final ArrayList<PackageObject> aList = new ArrayList<>();
    public static final PackageList INSTANCE = new PackageList();

    private final void log(String s) {
    }

    public final List<PackageObject> getPackageList() {
        return CollectionsKt.toList(aList);
    }

    public final PackageObject getPackage(String code) {
        // Scans a copy and returns the first package with an equal code, or null; Objects.equals
        // lets a null code match a package whose code is null.
        for (PackageObject packageObject : CollectionsKt.toList(aList)) {
            if (Objects.equals(packageObject.getCode(), code)) {
                return packageObject;
            }
        }
        return null;
    }

    public final void loadNewResource(Provider provider, Context context) {
        int resourceId;
        // Any name other than ais, dtac or true uses my_packages; a null name makes the switch
        // throw NullPointerException.
        switch (provider.getName()) {
            case "ais":
                resourceId = R.raw.ais_packages;
                break;
            case "dtac":
                resourceId = R.raw.dtac_packages;
                break;
            case "true":
                resourceId = R.raw.true_packages;
                break;
            default:
                resourceId = R.raw.my_packages;
                break;
        }
        // The same provider name also picks the remote config key that can replace the resource
        // text.
        JsonResourceParser jsonResourceParser = new JsonResourceParser(context, provider.getName());
        JsonArray jsonArray = jsonResourceParser.array(resourceId);
        PackParser packParser = new PackParser(context);

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // rethrowUnchecked throws e itself, so the throw statement here only satisfies flow
            // analysis.
            throw rethrowUnchecked(e);
        }
        int appVersionCode = pi.versionCode;

        aList.clear();
        for (JsonElement element : jsonArray) {
            JsonObject obj = element.getAsJsonObject();
            // Entries without an enable key count as enabled.
            if(obj.has("enable")) {
                boolean enable = obj.get("enable")
                        .getAsBoolean();
                if(!enable) {
                    continue;
                }
            }
            String json = element.toString();
            PackageObject pack = packParser.parse(json);
            // For example, minVersionCode 42 with installed version 41 skips the package; a null
            // minimum never filters.
            if (pack.getMinVersionCode() != null
                    && appVersionCode < pack.getMinVersionCode()) {
                log(pack.getCode() +
                        " needs app version " + pack.getMinVersionCode() +
                        " as minimum (current is " + appVersionCode + ")");
                continue;
            }
            aList.add(pack);
        }

        PrePaidCache cache = new PrePaidCache(context, provider.getName());
        // On the first load the cache is seeded with every kept package, so nothing is marked in
        // that call.
        if (cache.isEmpty()) {
            cache.saveAll(aList);
        } else {
            for (PackageObject packageObject : aList) {
                if (cache.contains(
                        packageObject.getCode())) {
                    packageObject.setArrival(true);
                    log("New package " + packageObject.getCode());
                }
            }
        }
    }

    public final void clearNewPackages(Provider provider, Context context) {
        PrePaidCache cache = new PrePaidCache(context, provider.getName());
        int resourceId;
        switch (provider.getName()) {
            case "ais":
                resourceId = R.raw.ais_packages;
                break;
            case "dtac":
                resourceId = R.raw.dtac_packages;
                break;
            case "true":
                resourceId = R.raw.true_packages;
                break;
            default:
                resourceId = R.raw.my_packages;
        }
        JsonResourceParser jsonResourceParser = new JsonResourceParser(context, provider.getName());
        JsonArray jsonArray = jsonResourceParser.array(resourceId);
        PackParser packParser = new PackParser(context);

        // Unlike loadNewResource, this path has no minimum version check, so the cache gets every
        // enabled package.
        aList.clear();
        for (JsonElement element : jsonArray) {
            JsonObject obj = element.getAsJsonObject();
            if(obj.has("enable")) {
                boolean enable = obj.get("enable")
                        .getAsBoolean();
                if(!enable) {
                    continue;
                }
            }
            String json = element.toString();
            PackageObject pack = packParser.parse(json);
            aList.add(pack);
        }

        // The cache receives the whole list just built.
        cache.saveAll(aList);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
