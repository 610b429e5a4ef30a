// Stand-in for the maker's ad module: the task of the app lock notice.
package com.fw.basemodules.ad.task.impl.notice;

import com.fw.basemodules.ad.task.AdTask;

public class AppLockNoticeTask extends AdTask {
}
