/*
 * Validates and normalises a phone number string once, in the constructor, exposing the cleaned
 * digits, a validity flag and a short reason when invalid; number stays null when invalid.
 */
package th.lanvifen.unliminet.net4.favourite;

public final class PhoneNumber {
    private boolean valid;
    private String number;
    private final String error;

    public PhoneNumber(String strNumber) {
        String x = strNumber;
        valid = true;
        String msg;
        if (x == null) {
            valid = false;
            msg = "null";
        } else if (x.length() < 9) {
            valid = false;
            msg = "< 9";
        } else {
            // For example '+66 12-345-6789' becomes '0 123456789' after these two steps and
            // '0123456789' once spaces go; any '+' left after this replacement makes the number
            // invalid.
            if (x.contains("+66")) {
                x = x.replace("+66", "0");
            }
            if (x.contains("-")) {
                x = x.replace("-", "");
            }
            if (x.contains("*")
                    || x.contains("#")
                    || x.contains("+")) {
                valid = false;
                msg = "special character";
            } else {
                x = x.replace(" ", "");
                x = x.replace("(", "");
                x = x.replace(")", "");
                number = x;
                msg = null;
            }
        }
        error = msg;
    }

    public String getError() {
        return error;
    }

    public String getNumber() {
        return number;
    }

    public boolean isValid() {
        return valid;
    }
}
