/*
 * Decides on a background thread whether an ad of the given type may still be shown today, then
 * either builds and loads an AdRequest or reports failure. doInBackground reads a stored day and a
 * show count from preferences and returns a Boolean, which onPostExecute consumes. The callback
 * hears of load results only through the internal listener, and that listener is attached only to
 * non-preload requests. release detaches the listener, destroys the request and cancels the task.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;

import com.fw.basemodules.ad.request.AdRequest;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.request.display.DelayedAdDisplayer;
import com.fw.basemodules.ad.request.listener.AdRequestListener;
import com.fw.basemodules.ad.display.model.AdItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 广告加载任务类 */
public final class AdLoadTask extends BaseTask {
  private Context context;
  private int adType;
  private AdRequest adRequest;
  private AdLoadCallback callback;
  private boolean preloadOnly;

  @Override
  protected final Object doInBackground() {
    boolean allowed = true;
    String dateKey = AdShowRecord.showDateKey(adType);
    String countKey = AdShowRecord.showNumKey(adType);
    // The day is formatted as an eight-digit yyyyMMdd number, so comparing it with the stored long
    // puts days in the right order.
    long currentTimeMillis = System.currentTimeMillis();
    // a date later than the stored one resets the show count
    if (Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(currentTimeMillis)))
        > PrefUtils.readLong(context, dateKey)) {
      PrefUtils.saveInt(context, countKey, 0);
    } else {
      // A limit of 0 means no cap; otherwise a count equal to the limit already blocks, e.g. a
      // limit of 3 with a count of 3 gives false.
      int maxShowTimes = AdConfig.getMaxShowTimes(context, adType);
      // 如果当前展示的数量超过最大上线值了
      if (maxShowTimes != 0 && PrefUtils.readInt(context, countKey) >= maxShowTimes) {
        allowed = false;
      }
    }
    return allowed;
  }

  @Override
  protected final void onPostExecute(Object allowed) {
    if ((Boolean) allowed) {
      adRequest = new AdRequest(context, adType);
      adRequest.timeout = 15000L; // 设置广告超时时间

      // The internal listener is attached only when preloadOnly is false, and it forwards loads
      // and failures.
      if (!preloadOnly) {
        adRequest.listener = adListener;
      }
      // With preloadOnly the request still loads, but nothing from it reaches the callback.
      adRequest.load();
    } else {
      if (callback != null) {
        callback.onAdFailed();
      }
    }
  }

  public AdLoadTask(Context context, int type, AdLoadCallback callback, boolean preloadOnly) {
    // Keeping only the application context means the task does not hold on to a calling Activity.
    this.context = context.getApplicationContext();
    this.adType = type;
    this.callback = callback;
    this.preloadOnly = preloadOnly;
  }

  public final void release() {
    if (adRequest != null) {
      // The listener is cleared before destroy, so no callback fires after release.
      adRequest.listener = null;
      adRequest.destroy();
    }
    cancel(false);
  }

  public interface AdLoadCallback {
    void onAdLoaded(AdItem ad);

    void onAdFailed();
  }

  private AdRequestListener adListener =
      new AdRequestListener() {

        @Override
        public final void onAdLoaded(AdItem ad) {
          if (callback != null) {
            callback.onAdLoaded(ad);
          }
        }

        @Override
        public final void onAdError(int code, String msg, String adSource) {
          if (callback != null) {
            callback.onAdFailed();
          }
        }

        @Override
        public final void onAdClosed() {}

        @Override
        public final void onAdClicked() {}

        @Override
        public final void onAdShown() {}

        @Override
        public final void onAdDisplayerReady(DelayedAdDisplayer delayedAdDisplayer) {}
      };

}
