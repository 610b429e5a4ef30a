package com.ralrobex.memory.booster.pro.device;

import com.ralrobex.memory.booster.pro.stats.StatsReporter;
import com.fw.basemodules.entity.info.ResultInfo;
import com.fw.basemodules.listener.OnResultListener;

/**
 * Passes each result to the stats reporter, using the dispatcher's context.
 */
public final class ResultListener implements OnResultListener {
    final ReminderDispatcher dispatcher;

    public ResultListener(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onResult(ResultInfo result) {
        StatsReporter.report(dispatcher.context, result);
    }
}
