// Stand-in for the maker's ad module: the request an ad task makes.
package com.fw.basemodules.ad.request;

import android.content.Context;

import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.RequestAdTask;

public class AdRequester {
    public final Context context;
    public final AdTask task;
    /** Set by the caller: request after a fixed short delay. */
    public boolean immediate;

    public AdRequester(Context context, RequestAdTask task) {
        this.context = context;
        this.task = task;
    }
}
