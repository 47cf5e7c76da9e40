/*
 * Removes a carrier's star-prefixed code from a dial string, but only when the string also
 * contains one of that carrier's listed prefixes between stars. strip picks the carrier by the
 * first code in CARRIER_BY_CODE found anywhere in the string, and stripPrefix then chooses the
 * prefix list and performs the removal.
 */
package th.lanvifen.unliminet.net4.favourite;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PromoCodeStripper {
    private final String number;

    private static final String [] AIS_PREFIXES = {
            ""
    };

    private static final String [] DEFAULT_PREFIXES = {
            "29",
            "347",
            "377",
            "387",
            "397",
            "483",
            "65",
            "66",
            "67",
            "68",
            "69",
            "857",
            "871",
            "872",
            "873",
            "881",
            "882",
    };

    private static final String [] TRUE_PREFIXES = {
            "52",
            "8941",
            "8951",
            "1967",
            "8932",
            "8942",
            "8987",
            "8976",
            "3501",
            "3502",
            "3503",
            "3504",
            "3505",
            "3506",
            "3510",
            "3511",
            "3512",
            "3901",
            "3902",
    };

    // kept in insertion order, the first matching code wins
    private static final Map<String, String> CARRIER_BY_CODE = new LinkedHashMap<>();

    static {
        CARRIER_BY_CODE.put("100878", "ais");
        CARRIER_BY_CODE.put("8794854", "dtac");
        CARRIER_BY_CODE.put("17407419", "true");
    }

    public PromoCodeStripper(String str) {
        this.number = str;
    }

    public final String strip() {
        // find the carrier whose code appears in the number
        for (Map.Entry<String, String> entry : CARRIER_BY_CODE.entrySet()) {
            String carrierCode = entry.getKey();
            String carrierName = entry.getValue();
            // Only the first matching code is considered, so a string containing several is
            // stripped for one carrier at most.
            if (number.contains(carrierCode)) {
                return stripPrefix(carrierCode, carrierName);
            }
        }
        return this.number;
    }

    private String stripPrefix(String carrierCode, String carrierName) {
        // dtac, and any name not matched below, uses DEFAULT_PREFIXES.
        String [] prefixes = DEFAULT_PREFIXES;
        switch (carrierName) {
            case "ais":
                prefixes = AIS_PREFIXES;
                break;
            case "true":
                prefixes = TRUE_PREFIXES;
                break;
        }
        for (String prefix : prefixes) {
            if (number.contains("*" + prefix + "*")) {
                logMessage("found " + prefix);
                // Removes every occurrence of '*' plus the code; for example 'tel:*29*8794854#'
                // contains '*29*' and becomes 'tel:*29#', whereas 'tel:*12*8794854#' matches no
                // prefix and is returned unchanged.
                return number.replace("*" + carrierCode, "");
            }
        }
        return number; // could not find prefix, do not touch it
    }

    private void logMessage(String message) {}
}
