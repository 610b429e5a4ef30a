// Stand-in for the maker's ad module: the task of requesting an ad for a position.
package com.fw.basemodules.ad.task.impl;

import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.task.AdTask;

public class RequestAdTask extends AdTask {
    public AdConfig config;
    /** Wait before the request, in ms. */
    public long requestDelay;

    public long getRequestDelay() {
        return requestDelay;
    }
}
