package com.jalvidor.lib.ui.widget.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtil {

    private static final Pattern NUMBER = Pattern.compile("\\d{1,4}");

    private DateUtil() {
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The current month, 1 to 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Reads the dates out of text such as "2019-03-01,2019-03-05": dates are split by commas or
     * semicolons, and the first three numbers of each are its year, month and day (so a time after
     * them is ignored). Items with fewer numbers are skipped; null text gives an empty list.
     */
    public static List<CustomDate> parseStringToCustomDate(String text) {
        List<CustomDate> dates = new ArrayList<>();
        if (text == null) {
            return dates;
        }
        for (String item : text.split("[,;]")) {
            Matcher number = NUMBER.matcher(item);
            int[] parts = new int[3];
            int found = 0;
            while (found < 3 && number.find()) {
                parts[found++] = Integer.parseInt(number.group());
            }
            if (found == 3) {
                dates.add(new CustomDate(parts[0], parts[1], parts[2]));
            }
        }
        return dates;
    }
}
