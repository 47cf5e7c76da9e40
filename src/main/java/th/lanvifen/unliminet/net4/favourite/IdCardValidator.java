package th.lanvifen.unliminet.net4.favourite;

public final class IdCardValidator {
    public static final IdCardValidator instance = new IdCardValidator();

    private IdCardValidator() {}

    /**
     * Checks the length and the check digit of a 13-digit ID card number.
     */
    public final boolean isValid(String idCard) {
        int len = idCard.length();
        if (len != 13) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i <= 11; i++) {
            sum += (13 - i) * Character.getNumericValue(idCard.charAt(i));
        }
        int lastDigit = Character.getNumericValue(idCard.charAt(12));
        return ((11 - sum % 11) % 10) == lastDigit;
    }
}
