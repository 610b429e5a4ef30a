/*
 * Handles a notification tap without showing anything: the window is made transparent and shrunk
 * to 1x1 at the origin, then the intent extras are read. The notification id decides whether to
 * launch a package, open a URI or video URL, or post a NotifyEvent and record the click. Any
 * positive id is then logged to the stats logger as event ntf. The activity finishes at once, or
 * after 15 seconds for interstitials unless a CloseEvent arrives first. It registers on the
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.fw.basemodules.animal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.fw.basemodules.R;
import com.fw.basemodules.ServiceLocator;
import com.fw.basemodules.listener.StatsLogger;
import com.fw.basemodules.event.CloseEvent;
import com.fw.basemodules.event.NotifyEvent;
import com.fw.basemodules.utils.NotificationUtils;
import com.fw.basemodules.utils.PackageUtils;
import com.google.ads.mediation.facebook.b_2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LionIRD extends AppCompatActivity {

    private int notificationId;
    private int style;
    private int index;
    private boolean isSwipe;
    private boolean isInterstitial;
    private ArrayList<String> shareList;
    private ArrayList<String> clickList;

    /**
     * Runs the delayed finish for interstitials. onDestroy clears it so it cannot fire after
     * destruction.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive CloseEvent, and it must be undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // 背景全透明,窗口缩为1x1
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, R.color.transparent)));
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            if (null != wlp) {
                wlp.x = 0;
                wlp.y = 0;
                wlp.width = 1;
                wlp.height = 1;
                window.setAttributes(wlp);
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            shareList = intent.getStringArrayListExtra("sh_list");
            clickList = intent.getStringArrayListExtra("ck_list");
            style = intent.getIntExtra("style", 0);
            notificationId = intent.getIntExtra("nid", 0);
            isSwipe = intent.getBooleanExtra("is_swp", false);
            isInterstitial = intent.getBooleanExtra("is_inter", false);
            index = intent.getIntExtra("index", 0);

            // Ids 10001 and 10002 launch the package named by the pkg extra, then pass the key,
            // id, style and both lists to b_2.a with an empty string.
            switch (notificationId) {
                case 10001:
                case 10002:
                    Context context = getApplicationContext();
                    String adKey = intent.getStringExtra("key");
                    String packageName = intent.getStringExtra("pkg");
                    PackageUtils.launchPackage(context, packageName);
                    b_2.a(context, adKey, notificationId, "", style, shareList, clickList);

                    break;
                case 10003:
                    context = getApplicationContext();
                    adKey = intent.getStringExtra("key");

                    // Without a key, 10003 does nothing. If starting the view intent throws, for
                    // example because no app handles the URI, the two-string b_2.a call runs
                    // instead. The call with the key runs in both cases.
                    if (!TextUtils.isEmpty(adKey)) {
                        try {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://notifications"));
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(viewIntent);
                        } catch (Exception e) {
                            b_2.a(context, "com.facebook.katana", "fb://notifications");
                        }

                        b_2.a(context, adKey, notificationId, "com.facebook.katana", style, shareList, clickList);
                    }
                    break;
                case 10004:
                    // For 10004 when not swiped, the vidurl extra is passed to b_2.a only if a key
                    // is present, and the break applies either way.
                    if (!isSwipe) {
                        context = getApplicationContext();
                        adKey = intent.getStringExtra("key");
                        String url = intent.getStringExtra("vidurl");

                        if (!TextUtils.isEmpty(adKey)) {
                            b_2.a(context, url);
                            b_2.a(context, adKey, notificationId, "com.google.android.youtube", style, shareList, clickList);
                        }
                        break;
                    }
                    // 滑动时继续执行下面的分支
                case 10005:
                case 10006:
                    EventBus.getDefault().post(new NotifyEvent(notificationId, index));
                    String url = intent.getStringExtra("vidurl");
                    String clickEvent = null;
                    // Only 10004 and 10005 get a click event name. 10006 passes null to
                    // onNotificationClick.
                    switch (notificationId) {
                        case 10004:
                            clickEvent = "click_notify_video";
                            break;
                        case 10005:
                            clickEvent = "click_notify_music";
                            break;
                    }
                    NotificationUtils.onNotificationClick(getApplicationContext(), clickEvent, url);
                    break;
            }
            // nid defaults to 0, so an intent without it is not logged. A positive id that matches
            // no case is still logged.
            if (notificationId > 0) {
                Context appContext = getApplicationContext();
                StatsLogger statsLogger = ServiceLocator.getInstance(appContext).trackers.statsLogger;
                if (statsLogger != null) {
                    statsLogger.logEvent("ntf", String.valueOf(notificationId), "2");
                }
            }
        }

        // An interstitial keeps this invisible activity alive for 15000 ms unless a CloseEvent or
        // destruction ends it sooner. Otherwise it finishes right after handling.
        if (isInterstitial) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 15000);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread for posted
     * events of the parameter type. Any non-null CloseEvent closes this activity.
     */
    public void onEventMainThread(CloseEvent event) {
        if (event != null) {
            finish();
        }
    }
}
