// Stand-in for the maker's ad module: the task of the memory notice.
package com.fw.basemodules.ad.task.impl.notice;

import com.fw.basemodules.ad.task.AdTask;

public class MemoryNoticeTask extends AdTask {
}
