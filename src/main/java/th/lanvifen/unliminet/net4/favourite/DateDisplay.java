/*
 * Turns a yyyy-MM-dd string into display text: Thai locales get day, abbreviated Thai month and
 * Buddhist-era year, other locales the platform's locale date-time string, and unparseable input
 * is kept as given.
 */
package th.lanvifen.unliminet.net4.favourite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateDisplay {
    private static final String[] THAI_MONTHS = {"ม.ค", "ก.พ", "มี.ค", "เม.ย", "พ.ค", "มิ.ย", "ก.ค", "ส.ค", "ก.ย", "ต.ค", "พ.ย", "ธ.ค"};

    private String text;

    public DateDisplay(String strDate) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
        try {
            // Parse the string
            Date date = sdf.parse(strDate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            int y = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so it indexes THAI_MONTHS directly; the Thai year is
            // the Gregorian year plus 543, so 2000 becomes 2543.
            int m = c.get(Calendar.MONTH);
            int d = c.get(Calendar.DATE);
            String s;
            if (locale.getLanguage().startsWith("th")) {
                // year in the Buddhist era
                s = String.format("%s %s %s", d, THAI_MONTHS[m], y + 543);
            } else {
                s = date.toLocaleString();
            }
            text = s;
        } catch (ParseException e) {
            text = strDate;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
