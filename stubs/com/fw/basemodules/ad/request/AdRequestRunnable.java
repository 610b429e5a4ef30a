// Stand-in for the maker's ad module: runs a task's ad request, loading the plain ad for the task's position.
package com.fw.basemodules.ad.request;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.ad.task.impl.RequestAdTask;

public class AdRequestRunnable implements Runnable {
    private final AdRequester requester;

    public AdRequestRunnable(AdRequester requester) {
        this.requester = requester;
    }

    /** The task is done when an ad loaded, else marked as not run (status 0). */
    @Override
    public void run() {
        RequestAdTask task = (RequestAdTask) requester.task;
        if (task.config != null && AdStandIn.load(requester.context, task.config.viewId) != null) {
            task.onShown();
        } else {
            task.status = 0;
        }
    }
}
