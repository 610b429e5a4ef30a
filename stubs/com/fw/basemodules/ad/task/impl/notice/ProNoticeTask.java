// Stand-in for the maker's ad module: the task of the boost, cooler and charge notices.
package com.fw.basemodules.ad.task.impl.notice;

import com.fw.basemodules.ad.task.AdTask;

public class ProNoticeTask extends AdTask {
}
