/*
 * Puts a pattern-lock screen over a locked app, named by packageName, in a window that the caller
 * adds through the WindowManager. The constructor reads the lock settings, inflates and sizes the
 * views, and wires the back, home and home-button handlers, which kill the locked app's processes
 * and open the launcher. Each drawn pattern is checked in a LoadingView task against the stored
 * pattern. On success the task sends handler message 2 with the package name; on failure it counts
 * the attempt and resets the view. adListener takes adUrl from the ad config and binds a native ad
 * through showNativeAd, and dismiss takes down the window, the task and the ads.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.CarrotPt;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.bean.CharBuffer;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.ralrobex.memory.booster.pro.device.WhitelistManager;
import com.ralrobex.memory.booster.pro.model2.StateLabelCopy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.wp.WpManager;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.view.AudiBlV;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.utils.Encrypter;
import haibison.android.lockpattern.utils.InvalidEncrypterException;
import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class PatternLockOverlay {
    /**
     * Every extra key is this class-name prefix followed by a dot and a suffix.
     */
    private static final String packagePrefix = CarrotPt.class.getName();
    public static final String EXTRA_CREATE_PATTERN = packagePrefix + ".CREATE_PATTERN";
    public static final String EXTRA_COMPARE_PATTERN = packagePrefix + ".COMPARE_PATTERN";
    public static final String EXTRA_VERIFY_CAPTCHA = packagePrefix + ".VERIFY_CAPTCHA";
    public static final String EXTRA_RETRY_COUNT = packagePrefix + ".RETRY_COUNT";
    public static final String EXTRA_THEME = packagePrefix + ".THEME";
    public static final String EXTRA_PATTERN = packagePrefix + ".PATTERN";
    public static final String EXTRA_RESULT_RECEIVER = packagePrefix + ".RESULT_RECEIVER";
    public static final String EXTRA_PENDING_INTENT_OK = packagePrefix + ".PENDING_INTENT_OK";
    public static final String EXTRA_PENDING_INTENT_CANCELLED = packagePrefix + ".PENDING_INTENT_CANCELLED";
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = packagePrefix + ".PENDING_INTENT_FORGOT_PATTERN";
    public static final String EXTRA_LOCK_PKG_NAME = packagePrefix + ".LOCK_PKG_NAME";

    /**
     * True while rootLayout is in the window. The code that adds rootLayout with windowParams must
     * set it, since dismiss removes the view only when it is true.
     */
    public boolean showing;
    /**
     * Holds only the latest check task, so dismiss can cancel that one and no earlier task.
     */
    private LoadingView<Void, Void, Object> patternTask;

    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    public RelativeLayout rootLayout;
    /**
     * Starts as the constructor argument, but each check replaces it with the pattern read from
     * settings.
     */
    char[] savedPattern;
    /**
     * Stays null unless settings name a checker class. When set, it replaces the SHA-1 comparison.
     */
    Encrypter patternChecker;
    public LockPatternView patternView;
    private LayoutInflater inflater;
    public TextView messageText;
    private LinearLayout homeButton;
    private LinearLayout contentLayout;
    private LinearLayout iconLayout;
    public ImageView appIcon;
    public TextView appNameText;
    public LinearLayout adContainer;
    public RelativeLayout nativeAdLayout;
    private CircleImageView adIconImage;
    private LinearLayout previewLayout;
    public ImageView lockedAppIcon;
    public TextView lockedAppName;
    private LinearLayout bottomLayout;
    private int stage;
    TextView errorText;
    private RelativeLayout backgroundLayout;
    private AudiBlV blurView;
    public Context context;
    private View anchorView;
    private LinearLayout errorLayout;
    private ImageView hintImage;
    Intent resultIntent;
    /**
     * After this many failures the view no longer clears a wrong pattern by itself.
     */
    int maxRetries;
    /**
     * Counts failed attempts for this instance. Only the failure path changes it, by one each
     * time.
     */
    int failCount;
    private boolean captchaEnabled;
    private int retryTimeout;
    private boolean stealthMode;
    private com.fw.basemodules.utils.Callbacks.Callback callback;
    public AdLoader adLoader;
    /**
     * Starts empty and keeps the first URL that an ad config supplies. It is passed to the click
     * tracker.
     */
    public String adUrl = "";
    public String placementId;
    public String packageName;
    private NativeAd nativeAd;

    /**
     * Must be a NativeAdResult, because showNativeAd casts it without checking.
     */
    public AdResult nativeAdSource;
    private int minPatternSize;
    public AdView adView;
    /**
     * Must be set before a pattern is accepted or a native ad is tapped. Those paths send messages
     * 2 and 4 without a null check, while the home paths check before sending 3.
     */
    public Handler handler = null;

    public PatternLockOverlay(Context context, WindowManager windowManager, char[] pattern) {
        List<LockPatternView.Cell> list = null;
        this.callback = new com.fw.basemodules.utils.Callbacks.Callback() {

        };

        this.context = context;
        this.windowManager = windowManager;
        this.showing = false;
        this.savedPattern = pattern;
        // Lock settings are read once here, so later changes to them apply only to overlays built
        // afterwards.
        this.minPatternSize = AlpSettings.Display.getMinWiredDots(context);
        this.maxRetries = AlpSettings.Display.getMaxRetries(context);
        this.captchaEnabled = AlpSettings.Security.isAutoSavePattern(context);
        this.retryTimeout = AlpSettings.Display.getCaptchaWiredDots(context);
        this.stealthMode = AlpSettings.Display.isStealthMode(context);
        char[] patternCheckerClassName = AlpSettings.Security.getEncrypterClass(context);
        // When a checker class name is stored, the class is loaded by name with the app's class
        // loader and built through its no-argument constructor. Any failure is rethrown as
        // InvalidEncrypterException, so construction fails rather than falling back to comparing
        // the stored pattern.
        if (patternCheckerClassName != null) {
            try {
                // Loading with initialize false defers the class's static setup until newInstance
                // runs.
                this.patternChecker = (Encrypter) Class.forName(new String(patternCheckerClassName), false, context.getClassLoader()).newInstance();
            } catch (Throwable t) {
                throw new InvalidEncrypterException();
            }
        }
        this.resultIntent = new Intent();
        this.rootLayout = null;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        windowParams = new WindowManager.LayoutParams();
        // TYPE_TOAST is used from API 19 and TYPE_SYSTEM_ALERT below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        this.windowParams.format = PixelFormat.RGBA_8888;
        // The window has no FLAG_NOT_FOCUSABLE, so it can receive the key events that rootLayout
        // handles.
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent. rootLayout becomes its parent further down.
        View rootView = inflater.inflate(R.layout.an, null, false);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override // android.view.View.OnKeyListener
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back or home closes the overlay, but returning false lets the event continue to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    dismiss();
                    return false;
                }
                return false;
            }
        });
        CharSequence previousMessage = this.messageText != null ? this.messageText.getText() : null;
        LockPatternView.DisplayMode displayMode = this.patternView != null ? this.patternView.getDisplayMode() : null;
        if (this.patternView != null) {
            list = this.patternView.getPattern();
        }
        // With stage at 0 and no earlier message, the prompt string c7 is the one shown below.
        this.stage = 0;
        this.messageText = (TextView) rootView.findViewById(R.id.ph);
        this.patternView = (LockPatternView) rootView.findViewById(R.id.pu);
        this.homeButton = (LinearLayout) rootView.findViewById(R.id.pj);
        this.backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.pt);
        this.errorText = (TextView) rootView.findViewById(R.id.pp);
        // Whether the drawn track is hidden comes from the app's own setting, not from
        // AlpSettings.
        this.patternView.hideTrack = CleanUtils.isHideTrackEnabled(context);
        this.contentLayout = (LinearLayout) rootView.findViewById(R.id.pi);
        this.iconLayout = (LinearLayout) rootView.findViewById(R.id.pq);
        this.appIcon = (ImageView) rootView.findViewById(R.id.pr);
        this.appNameText = (TextView) rootView.findViewById(R.id.ps);
        this.adContainer = (LinearLayout) rootView.findViewById(R.id.pv);
        this.nativeAdLayout = (RelativeLayout) rootView.findViewById(R.id.pn);
        this.adIconImage = (CircleImageView) rootView.findViewById(R.id.po);
        this.previewLayout = (LinearLayout) rootView.findViewById(R.id.o0);
        this.lockedAppIcon = (ImageView) rootView.findViewById(R.id.pk);
        this.lockedAppName = (TextView) rootView.findViewById(R.id.pl);
        this.bottomLayout = (LinearLayout) rootView.findViewById(R.id.pm);
        this.blurView = (AudiBlV) rootView.findViewById(R.id.pz);
        this.anchorView = rootView.findViewById(R.id.tt);
        this.errorLayout = (LinearLayout) rootView.findViewById(R.id.pf);
        this.hintImage = (ImageView) rootView.findViewById(R.id.pg);
        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = this.patternView.getLayoutParams();
        // The pattern grid is square at two thirds of the screen width; a 1080 px wide screen
        // gives 720 by 720.
        lp.width = ((dm2.widthPixels * 2) / 3);
        lp.height = lp.width;
        this.patternView.setLayoutParams(lp);
        // Large and xlarge screens replace the width-based size with the fixed dimension d_.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.d_);
                ViewGroup.LayoutParams lp2 = this.patternView.getLayoutParams();
                lp2.width = dimensionPixelSize;
                lp2.height = dimensionPixelSize;
                this.patternView.setLayoutParams(lp2);
                break;
        }
        boolean isTactileFeedBackEnabled = false;
        try {
            // Reads the system haptic feedback setting. Any failure is printed and leaves feedback
            // off.
            isTactileFeedBackEnabled = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 0) != 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        this.patternView.setTactileFeedbackEnabled(isTactileFeedBackEnabled);
        this.patternView.setInStealthMode(this.stealthMode);
        // Setting this listener links drawing to checking. Without it, a finished pattern would
        // start no task.
        this.patternView.setOnPatternListener(this.patternListener);
        if (!(list == null || displayMode == null)) {
            this.patternView.setPattern(displayMode, list);
        }
        if (TextUtils.isEmpty(previousMessage)) {
            if (this.stage == 1) {
                this.messageText.setText("");
            } else {
                this.messageText.setText(R.string.c7);
            }
        } else {
            this.messageText.setText(previousMessage);
        }
        // The wrapper catches back and home before its children see them. It kills the locked
        // package's processes, starts the launcher, closes the overlay and consumes the event;
        // every other key goes through the normal dispatch.
        this.rootLayout = new RelativeLayout(context) {
            @Override
            public final boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    HashSet<String> packages = new HashSet<>();
                    packages.add(packageName);
                    MemoryUtils.killProcesses(context, packages);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.MAIN");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                    // started from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory("android.intent.category.HOME");
                    context.startActivity(intent);
                    dismiss();
                    if (handler != null) {
                        // Message 3 arrives 500 ms later, and only when a handler is set.
                        handler.sendEmptyMessageDelayed(3, 500L);
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public final boolean onKeyDown(int keyCode, KeyEvent event) {
                return super.onKeyDown(keyCode, event);
            }
        };
        // A new WindowManager.LayoutParams is MATCH_PARENT in both directions, so the inflated
        // view fills the wrapper.
        this.rootLayout.addView(rootView, new RelativeLayout.LayoutParams(this.windowParams.width, this.windowParams.height));
        // Each new overlay starts with the error panel hidden and the pattern content and preview
        // shown.
        this.errorLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
        this.previewLayout.setVisibility(View.VISIBLE);
        this.backgroundLayout.setBackgroundResource(R.color.gt);
        // The same icon is used for the preview and the header. A null result keeps the image from
        // the layout in the preview.
        Drawable lockedAppDrawable = CleanUtils.getAppIcon(context, packageName);
        if (lockedAppDrawable != null) {
            this.lockedAppIcon.setImageDrawable(lockedAppDrawable);
        }
        this.lockedAppName.setText(AppHelper.getAppLabel(context, packageName));
        // The home button does the same as the back and home keys: it kills the locked app, shows
        // the launcher, closes the overlay and sends message 3.
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                HashSet<String> packages = new HashSet<>();
                packages.add(packageName);
                MemoryUtils.killProcesses(context, packages);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.HOME");
                context.startActivity(intent);
                dismiss();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(3, 500L);
                }
            }
        });
        // A null or empty package name shows the prompt text. Otherwise the prompt is hidden and
        // the header shows the app's icon, or drawable qb as a fallback, and its label.
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            this.messageText.setVisibility(View.VISIBLE);
        } else {
            this.messageText.setVisibility(View.GONE);
            if (lockedAppDrawable != null) {
                this.appIcon.setImageDrawable(lockedAppDrawable);
            } else {
                this.appIcon.setImageResource(R.drawable.qb);
            }
            this.appNameText.setText(AppHelper.getAppLabel(context, packageName));
        }
    }

    /**
     * Called from both load and refresh. It binds the current native ad's icon and layout, and
     * leaves the views as they are when there is no source or no ad.
     */
    public final void showNativeAd() {
        if (nativeAdSource != null) {

            nativeAd = ((NativeAdResult)nativeAdSource).getNativeAd();

            if (nativeAd != null) {
                // The ad icon is optional. Picasso loads it into the circular image view without
                // blocking.
                if (nativeAd.getAdIcon() != null) {
                    Picasso.with(context).load(nativeAd.getAdIcon().getUrl()).into(adIconImage, null);
                }
                nativeAdLayout.setVisibility(View.VISIBLE);
                // Unregistering first means a refreshed ad takes over the layout instead of a
                // second binding being added.
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(nativeAdLayout);
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On touch release it kills the locked app, records the click against slot
                        // 16 with adUrl, and 500 ms later sends message 4 and closes the overlay.
                        // Returning false leaves the touch to the ad SDK.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            HashSet<String> packages = new HashSet<>();
                            packages.add(packageName);
                            MemoryUtils.killProcesses(context, packages);
                            AdClickTracker.trackClick(context, nativeAd, 16, 1, adUrl);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(4);
                                    dismiss();
                                }
                            }, 500L);
                            return false;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Clears the grid and runs the cleared callback, so the display mode and prompt return to
     * their starting state. It is posted one second after a wrong attempt.
     */
    final Runnable resetPatternTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            patternView.clearPattern();
            patternListener.onPatternCleared();
        }
    };

    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override // haibison.android.lockpattern.widget.LockPatternView.OnPatternListener
        public void onPatternStart() {
            // Cancels a pending reset, so a pattern the user has started is not wiped halfway
            // through.
            patternView.removeCallbacks(resetPatternTask);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (PatternLockOverlay.this.stage == 1) {
                    messageText.setText("");
                } else {
                    messageText.setText(R.string.c7);
                }
        }

        @Override // haibison.android.lockpattern.widget.LockPatternView.OnPatternListener
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored. Each finished pattern starts a new task, and only the
            // newest one is kept in patternTask.
            if (pattern != null) {
                patternTask = new LoadingView<Void, Void, Object>(anchorView) {

                    @Override
                    protected final Object doInBackground(Void... params) {
                        Boolean matches;
                        // The stored pattern is read again on every attempt, so a change made
                        // after construction is used. When nothing is stored, every attempt fails.
                        savedPattern = AlpSettings.Security.getPattern(context);
                        if (savedPattern != null) {
                            // A checker compares the drawn cells with what its decrypt returns.
                            // Without one, the SHA-1 string of the cells is compared character by
                            // character with the stored characters.
                            if (patternChecker != null) {
                                matches = Boolean.valueOf(pattern.equals(patternChecker.decrypt()));
                            } else {
                                matches = Arrays.equals(savedPattern, LockPatternUtils.patternToSha1(pattern).toCharArray());
                            }
                        } else {
                            matches = false;
                        }

                        return matches;
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Success path. The buffer length is the attempt count including this one,
                        // so two wrong tries followed by a right one gives 3.
                        if (((Boolean) result).booleanValue()) {
                            CharBuffer buffer = new CharBuffer();
                            buffer.length = failCount + 1;
                            // The overlay closes before message 2 is sent, so it is already gone
                            // when the handler reacts to the unlock.
                            dismiss();
                            Message message = Message.obtain();
                            message.obj = packageName;
                            message.what = 2;
                            handler.sendMessage(message);
                            // Broadcasts the attempt count and package name on the default
                            // EventBus.
                            EventBus.getDefault().post(new StateLabelCopy(buffer, packageName));

                            if (context != null) {
                                // The unlock ad is loaded only when WpManager is enabled for this
                                // package and the package is not whitelisted. The first ready item
                                // is shown.
                                if (WpManager.isEnabled(context, packageName)) {
                                    if (!WhitelistManager.isWhitelisted(context, packageName)) {
                                        WpManager.loadAds(WpManager.getAdItems(context),
                                                WpManager.getTypeList(Integer.valueOf(4)), false, new WpManager.Callback() {
                                            @Override
                                            public final void onAdReady(AdItem item, String name, int i) {
                                                WpManager.showAd(item.source, name, i, item);
                                            }

                                            @Override
                                            public final void onFailed() {
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // Failure path. The count is copied into resultIntent under
                            // EXTRA_RETRY_COUNT, and the device vibrates.
                            failCount++;
                            resultIntent.putExtra(PatternLockOverlay.EXTRA_RETRY_COUNT, failCount);
                            CleanUtils.vibrateRepeatedly(patternView);
                            errorText.setText(context.getString(R.string.cd));
                            // The error text slides in over 500 ms, is made visible when the
                            // animation starts and is hidden one second after it ends.
                            YoYo.AnimationComposer errorAnimation = YoYo.with(Techniques.SlideInDown);
                            errorAnimation.duration(500L);
                            errorAnimation.withListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public final void onAnimationStart(Animator animator) {
                                    errorText.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public final void onAnimationEnd(Animator animator) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            errorText.setVisibility(View.GONE);
                                        }
                                    }, 1000L);
                                }
                            }).playOn(errorText);
                            // Example with maxRetries 5: failures 1 to 4 show the wrong pattern
                            // and clear it after a second. From the fifth failure on, the wrong
                            // pattern stays until the user starts drawing again.
                            if (failCount < maxRetries) {
                                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                messageText.setText(R.string.ca);
                                patternView.postDelayed(resetPatternTask, 1000L);
                            }
                        }
                    }
                };
                // The empty argument array matches the Void parameter type. The result comes back
                // through onPostExecute.
                patternTask.execute(new Void[0]);
            }
        }

        @Override // haibison.android.lockpattern.widget.LockPatternView.OnPatternListener
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (PatternLockOverlay.this.stage == 1) {
                    messageText.setText("");
                } else {
                    messageText.setText(R.string.c7);
                }
        }
    };

    /**
     * Receives ad config and native ad results from adLoader. dismiss unregisters it for slot 16.
     */
    public AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onConfigLoaded(AdConfig adConfig) {
            // Only the first config that arrives while adUrl is empty sets it, and it takes the
            // URL of the first entry of the first item.
            if(TextUtils.isEmpty(adUrl)){
                if (adConfig != null) {
                    if (adConfig.items != null && adConfig.items.size() > 0) {
                        final AdConfig.AdConfigItem adConfigItem = adConfig.items.get(0);
                        {
                            if (adConfigItem != null) {
                                if (adConfigItem.entries != null && adConfigItem.entries.size() > 0) {
                                    adUrl = adConfigItem.entries.get(0).url;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(AdResult adResult) {
            // Loaded and refreshed results are handled the same way: store the result, then rebind
            // the views.
            if (adResult != null) {
                nativeAdSource = adResult;
                showNativeAd();
            }
        }

        @Override
        public void onAdRefreshed(AdResult adResult) {
            if (adResult != null) {
                nativeAdSource = adResult;
                showNativeAd();
            }
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * Each step runs in order inside one try. If an earlier step throws, the later cleanup is
     * skipped and the exception is only printed.
     */
    public final void dismiss() {
        try {
            if (showing) {
                this.windowManager.removeView(this.rootLayout);
                showing = false;
            }
            if(patternTask!=null){
                // cancel(true) also interrupts a check that is still running, so onPostExecute
                // does not run for it.
                patternTask.cancel(true);
            }
            if (this.adLoader != null) {
                // Slot 16 matches the one used when ad clicks are recorded.
                this.adLoader.removeListener(16, this.adListener);
            }
            if (adView != null) {
                adView.destroy();
            }

            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
