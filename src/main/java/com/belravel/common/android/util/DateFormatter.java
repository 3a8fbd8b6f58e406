package com.belravel.common.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter {
    /** ISO-8601 calendar date; a full timestamp parses too, by its date part. */
    public static DateFormat DATE_FORMATTER_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
