// Stand-in for the maker's com.fw.basemodules.ptoes.MgBSS: records the stored install referrer in memory and sends nothing.
package com.fw.basemodules.ptoes;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MgBSS {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static void onReferrerReceived(Context context) {
        recorded.add(PreferenceManager.getDefaultSharedPreferences(context).getString("INST_SRC_BP", null));
    }
}
