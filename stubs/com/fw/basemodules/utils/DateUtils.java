// Replaces the maker's com.fw.basemodules.utils.DateUtils (also called TimeUtils): day stamps.
package com.fw.basemodules.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    /** The local calendar day of time as yyyyMMdd, so later days give larger numbers. */
    public static String formatDay(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }
}
