package pl.lorrato.groupchat.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class DateUtils {

    /**
     * Formats a timestamp in milliseconds with the formatter's time zone (the system's one when the
     * formatter has none).
     */
    public static String getFormattedDate(long timestamp, DateTimeFormatter formatter) {
        if (formatter.getZone() == null) formatter = formatter.withZone(ZoneId.systemDefault());
        return formatter.format(Instant.ofEpochMilli(timestamp));
    }
}
