/*
 * Shows a CPU temperature dropping by a small random amount over a few seconds, then records the
 * time and opens a result page. The flow is: onCreate reads the cached temperature, or loads one
 * if it is 0, then calls startCooling. startCooling waits 3 s and picks reduceStep from the
 * temperature. animateTemperature then runs one or two phases, fades the container and calls
 * finishCooling. If cooling ran less than two minutes ago, onCreate calls finishCooling directly.
 * The resumed flag, cleared by back, home and destroy, stops the result page from opening.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.AdLoadTask;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.CpuTemperature;
import com.ralrobex.memory.booster.pro.model2.CoolDownFinishedEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.fw.basemodules.events.AnalyticsEvent;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class HorseCC extends BaseActivity {
    private LinearLayout container;
    private Animation spinAnim;
    private ImageView rotateIcon;
    private TextView temperatureText;
    /**
     * Always held in Celsius; the display converts it to Fahrenheit when the unit setting is 1.
     */
    private int temperature;
    /**
     * The total number of degrees dropped across both phases, chosen in startCooling.
     */
    private int reduceStep;
    //当前温度的单位后缀 摄氏度还是华氏度
    private String unitSuffix;
    private int tempUnitType;
    //是否管理过
    private boolean cooled;

    private Toolbar toolbar;
    /**
     * Cleared on back, home and destroy, and set again in onResume; finishCooling opens the result
     * page only while it is true.
     */
    private boolean resumed = true;
    private boolean coolSucceeded = false;
    private Handler handler = new Handler();
    private SelfReferBean referBean = Panda.selfReferBean;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ah);

        // The ad loader starts only when both CleanUtils checks return false.
        if (!CleanUtils.shouldShowAd(this) &&
                !CleanUtils.shouldShowInterstitial(this)) {
            new AdLoadTask(this,
                    29, null, true)
                    .execute(new Void[0]);
        }

        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.ff));

        handleIntent(getIntent());

        container = (LinearLayout) findViewById(R.id.oh);
        rotateIcon = (ImageView) findViewById(R.id.oi);
        temperatureText = (TextView) findViewById(R.id.ok);

        //获取一下温度，  上次的，如果上次的温度为0  自己获取一下
        temperature = CpuTemperature.currentTemperature;
        //上次运行时间是否大于120s 是否需要加速
        final boolean needCooling =
                (System.currentTimeMillis() - CleanUtils.getLastCpuCoolerTime(this)) > 2 * 60 * 1000;
        if (needCooling) {
            if (temperature == 0) {
                CpuTemperature.loadTemperature(this,
                        new CpuTemperature.TempCallback() {
                            @Override
                            public final void onResult(CpuTemperature.TempResult result) {
                                temperature = result.temperature;
                                startCooling();
                            }
                        });
            } else {
                startCooling();
            }
        } else {
            //若不需要管理
            finishCooling(true);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String target = intent.getStringExtra("target");
        // Analytics for notification and toggle clicks are logged only when target is "cooler",
        // compared without regard to case.
        if (target != null && target.equalsIgnoreCase("cooler")) {
            String enterSource = intent.getStringExtra("from_notification");
            if (enterSource != null) {
                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_search"));
                Analytics.logEvent(this, "notification", "click_notice");
            }

            enterSource = intent.getStringExtra("from_toggle");
            if (enterSource != null) {
                Analytics.logEvent(this, "notification", "click_toggle");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    // 判断当前温度并执行后续动画
    //降温份2阶段 第一阶段时间为3000 下降3摄氏度，第二阶段下降X摄氏度
    final void startCooling() {

        //当前温度单位为摄氏度还是华氏度
        unitSuffix = CleanUtils.getCpuTempUnit(this) == 1 ? "℉" : "℃";
        // The setting is read again here, and tempUnitType is what the per-frame text updates use.
        tempUnitType = CleanUtils.getCpuTempUnit(this);
        temperatureText.setText((CleanUtils.getCpuTempUnit(this) == 1 ?
                (int) CleanUtils.celsiusToFahrenheit(temperature) : temperature) + unitSuffix);
        // 启动图标动画
        spinAnim = AnimationUtils.loadAnimation(this, R.anim.w);
        rotateIcon.startAnimation(spinAnim);
        //轮转动画大概等3s 降温动画降温3度
        //reduceStep为第二阶段降温步伐
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {

                //这一段应该是计算reduceStep的
                Random random = new Random();
                // Random.nextInt(n) returns 0 to n-1, so reduceStep is 4 or 5 above 55 degrees and
                // 3 or 4 above 50. It is always 2 above 45, and always 1 otherwise.
                if (temperature > 55) {
                    reduceStep = random.nextInt(2) + 4;
                } else if (temperature > 50 && temperature <= 55) {
                    reduceStep = random.nextInt(2) + 3;
                } else if (temperature > 45 && temperature <= 50) {
                    reduceStep = random.nextInt(1) + 2;
                } else {
                    reduceStep = random.nextInt(1) + 1;
                }

                //如果步伐大于3度先降3度  否则直接降到最低
                //降温时间 如果步伐大于三度 前段降温时间为3秒  否则为步伐*1000
                if (reduceStep > 3) {
                    animateTemperature(temperature, temperature - 3, 3000, true);
                } else {
                    animateTemperature(temperature, temperature - reduceStep, reduceStep * 1000, false);
                }
            }
        }, 3000);
    }

    /**
     * Animates the text from one Celsius value to another, converting each frame to the chosen
     * unit; firstPhase true starts the second phase when it ends.
     */
    private void animateTemperature(int from, int to, final long durationMs, final boolean firstPhase) {
        final ValueAnimator tempAnim = new ValueAnimator();
        tempAnim.setObjectValues(new Object[]{Integer.valueOf(from), Integer.valueOf(to)});
        tempAnim.setDuration(durationMs);
        tempAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int value = ((Integer) animation.getAnimatedValue()).intValue();
                temperatureText.setText((tempUnitType == 1 ?
                        (int) CleanUtils.celsiusToFahrenheit(value) : value) + unitSuffix);
            }
        });
        tempAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                if (firstPhase) {
                    // The second phase is computed from the stored temperature and reduceStep, not
                    // from the values passed in, and it always lasts 1000 ms.
                    animateTemperature(temperature - 3, temperature - reduceStep, 1000, false);
                } else {
                    // After the last phase, the container fades out over 500 ms following a 500 ms
                    // delay, and only the fade's end calls finishCooling.
                    YoYo.AnimationComposer fadeOut =
                            YoYo.with(Techniques.FadeOut);
                    fadeOut.duration(500);
                    fadeOut = fadeOut
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public final void onAnimationEnd(Animator animator) {
                                    // Fading the temperature is done, so finish cooling.

                                    finishCooling(false);
                                }

                                @Override
                                public final void onAnimationCancel(Animator animator) {
                                }
                            });
                    fadeOut.delay(500);
                    fadeOut.playOn(container);
                }
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }
        });
        tempAnim.start();
    }

    /**
     * isDirectFinish true means the cooldown had not passed; then the last cooling time is not
     * saved, so the cooldown is not extended.
     */
    private void finishCooling(boolean isDirectFinish) {
        cooled = true;
        if (resumed) {
            coolSucceeded = true;
            Analytics.logEvent(this, "cpucooler", "cooler_success");
            // Only a real cooling run records the time, under key last_cpu_cooler_time in the
            // "deepclearclean" preferences.
            if (!isDirectFinish) {
                SharedPreferences pref = getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
                pref.edit().putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
            }
            CleanUtils.openBoostedResult(this, 0L, "PAGE_COOLER",
                    isDirectFinish, false, referBean);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            resumed = false;
            // CoolDownFinishedEvent is posted on leaving only when cooling already finished.
            if (cooled) {
                EventBus.getDefault().post(
                        new CoolDownFinishedEvent());
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resumed = false;
            if (cooled) {
                EventBus.getDefault().post(
                        new CoolDownFinishedEvent());
            }
            finish();
            // Returning true consumes the back key after finish(), so the superclass never handles
            // it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        // Removes the pending 3-second step from startCooling, so no temperature animation starts
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (spinAnim != null) {
            spinAnim.cancel();
        }

        // coolSucceeded is set only when finishCooling runs while resumed, so any other exit is
        // logged as a failure.
        if (!coolSucceeded) {
            Analytics.logEvent(this, "cpucooler", "cooler_fail");
        }
    }
}
