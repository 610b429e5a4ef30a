/*
 * Home screen fragment with a grid of cards that each open a feature screen, send feedback or show
 * the rating dialog, plus a live CPU temperature label. Clicks first close the host Panda menu,
 * then start the target about 380 ms later through the fragment's Handler, and onDestroy removes
 * every pending callback on that handler. The temperature is read asynchronously through
 * CpuTemperature, and the paused flag, set from outside, suppresses updates. The notification card
 * is shown only on API 18 and above, and its icon changes after its first use.
 */
package com.ralrobex.memory.booster.pro.fruit;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.FoxLF;
import com.ralrobex.memory.booster.pro.animal.HorseCC;
import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.animal.SheepDI;
import com.ralrobex.memory.booster.pro.animal.SheepSet;
import com.ralrobex.memory.booster.pro.animal.Tiger;
import com.ralrobex.memory.booster.pro.animal.TigerGd;
import com.ralrobex.memory.booster.pro.device.AppDialogs;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.CpuTemperature;
import com.ralrobex.memory.booster.pro.device.FacebookEventLogger;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.fw.basemodules.events.AnalyticsEvent;
import com.fw.basemodules.utils.PackageUtils;

import de.greenrobot.event.EventBus;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Delay before each launch started from a card click, shared by all cards.
     */
    private static int delayMillis = 380;
    /**
     * Set from outside; while true, temperature results are dropped and the refresh loop stops
     * rescheduling itself.
     */
    public boolean paused;
    private LinearLayout deviceInfoCard;
    private LinearLayout largeFilesCard;
    private LinearLayout rateCard;
    private LinearLayout settingsCard;
    private LinearLayout feedbackCard;
    private LinearLayout coolerCard;
    public TextView temperatureText;
    private LinearLayout notificationCard;
    private Handler handler;
    private ImageView notificationIcon;
    /**
     * Re-reads the temperature with rescheduling on, so once started the reading refreshes every 2
     * s until paused or cancelPending stops it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            loadTemperature(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h4, container, false);
        deviceInfoCard = (LinearLayout) view.findViewById(R.id.a3q);
        largeFilesCard = (LinearLayout) view.findViewById(R.id.a3r);
        rateCard = (LinearLayout) view.findViewById(R.id.a3s);
        settingsCard = (LinearLayout) view.findViewById(R.id.a3u);
        feedbackCard = (LinearLayout) view.findViewById(R.id.a3t);
        coolerCard = (LinearLayout) view.findViewById(R.id.a3m);
        temperatureText = (TextView) view.findViewById(R.id.a3n);
        notificationCard = (LinearLayout) view.findViewById(R.id.a3o);
        notificationIcon = (ImageView) view.findViewById(R.id.a3p);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingsCard.setOnClickListener(this);
        rateCard.setOnClickListener(this);
        feedbackCard.setOnClickListener(this);
        deviceInfoCard.setOnClickListener(this);
        largeFilesCard.setOnClickListener(this);
        coolerCard.setOnClickListener(this);
        notificationCard.setOnClickListener(this);
        // Created here rather than in a constructor so it uses the main thread's Looper; it must
        // exist before any click or temperature callback uses it.
        handler = new Handler();
        if (!paused) {
            // The first read does not reschedule itself, so the 2 s loop only runs after
            // loadTemperature(true) has been called.
            loadTemperature(false);
        }

        // Below API 18 the notification card is hidden; otherwise its icon shows whether the
        // feature has been used yet, using the same flag the click handler clears.
        if (Build.VERSION.SDK_INT >= 18) {
            if (getActivity().getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).getBoolean("never_used_notification_clean", true)) {
                notificationIcon.setImageResource(R.drawable.ps);
            } else {
                notificationIcon.setImageResource(R.drawable.pr);
            }
        } else {
            notificationCard.setVisibility(View.GONE);
        }
    }

    /**
     * Asks CpuTemperature for a reading and shows it only when it is positive and the fragment is
     * not paused; with withDelay it then schedules refreshRunnable again 2000 ms later.
     */
    public final void loadTemperature(final boolean withDelay) {
        CpuTemperature.loadTemperature(getActivity(), new CpuTemperature.TempCallback() {
            @Override
            public final void onResult(CpuTemperature.TempResult result) {
                // A null result, a zero or negative temperature, or a paused fragment leaves the
                // label as it was and also ends the refresh loop, since nothing is reposted.
                if (result != null && result.temperature > 0 && !paused) {
                    temperatureText.setVisibility(View.VISIBLE);
                    int temperature = result.temperature;
                    int unit = CleanUtils.getCpuTempUnit(getActivity());
                    String celsius = temperature + "\u2103";
                    // unit 1 shows Fahrenheit, anything else Celsius
                    temperatureText.setText(unit == 1 ? (int) CleanUtils.celsiusToFahrenheit(temperature) + "\u2109" : celsius);
                    if (withDelay) {
                        handler.postDelayed(refreshRunnable, 2000L);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        ((Panda) getActivity()).closeMenu();
        switch (v.getId()) {
            case R.id.a3u:
                launchAfterDelay(SheepSet.class); // -> Settings
                break;
            case R.id.a3t:
                CleanUtils.sendFeedbackEmail(getActivity(), getString(R.string.gh, PackageUtils.getAppName(getActivity())) + "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + CleanUtils.getVersionName(getActivity()) + ")"); // -> Feedback
                break;
            case R.id.a3s:
                AppDialogs.create(getActivity()).showRatingDialog(false, 0L); // -> Rate
                FacebookEventLogger.logEvent(getActivity(), "fb_mobile_rate");
                break;
            case R.id.a3q:
                launchAfterDelay(SheepDI.class);
                break;
            case R.id.a3r:
                launchAfterDelay(FoxLF.class);
                break;
            case R.id.a3m:
                // Posted on the fragment's handler, which onDestroy empties.
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        Intent i = new Intent(getActivity(), HorseCC.class);
                        i.putExtra("target", "cooler");
                        i.putExtra("from_home", "home");
                        startActivity(i);
                        EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                    }
                }, delayMillis);
                break;
            case R.id.a3o:
                // Marking the feature as used makes the icon and onActivityCreated switch to the
                // used drawable from now on.
                getActivity().getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                        .edit().putBoolean("never_used_notification_clean", false).apply();
                notificationIcon.setImageResource(R.drawable.pr);
                // Tiger opens only when both notification-listener access and quiet mode are on;
                // otherwise TigerGd opens, so the user can presumably finish setup there.
                if (NotificationHelper.isListenerEnabled(getActivity()) && NotificationHelper.isQuietEnabled(getActivity())) {
                    launchAfterDelay(Tiger.class);
                } else {
                    launchAfterDelay(TigerGd.class);
                }
                break;
        }
    }

    /**
     * Defers the launch by delayMillis; TigerGd is the only target that gets an extra, marking
     * that it was opened from the slide menu.
     */
    private void launchAfterDelay(final Class<?> target) {
        handler.postDelayed(new Runnable() {
            public final void run() {
                if (target.equals(TigerGd.class)) {
                    Intent intent = new Intent(HomeFragment.this.getActivity(), TigerGd.class);
                    intent.putExtra("page_from", "slide_menu");
                    HomeFragment.this.startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), target));

                }
            }
        }, delayMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPending();
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending launch as well as the temperature
     * refresh, so nothing starts after the fragment is gone; the null check covers a fragment
     * destroyed before onActivityCreated.
     */
    public final void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacksAndMessages(null);
        }
    }
}
