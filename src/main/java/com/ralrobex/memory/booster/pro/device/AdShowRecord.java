/*
 * Keeps a per-type record of ad shows in PrefUtils: the day of the latest show and a running show
 * count, stored under keys built from the type number, such as "key_3_show_date" and
 * "key_3_show_num" for type 3.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;

public final class AdShowRecord {
    static String showDateKey(int type) {
        return "key_" + type + "_show_date";
    }
    
    static String showNumKey(int type) {
        return "key_" + type + "_show_num";
    }

    public static void recordAdShow(Context ctx, int type) {
        String dateKey = showDateKey(type);
        String numKey = showNumKey(type);
        PrefUtils.saveLong(ctx, dateKey, Long.parseLong(com.fw.basemodules.utils.DateUtils.formatDay(System.currentTimeMillis())));
        PrefUtils.saveInt(ctx, numKey, PrefUtils.readInt(ctx, numKey) + 1);
    }
}
