/*
 * A home-screen fragment that shows a 0–100 score ring and two smaller rings for storage and
 * memory use, and links to other screens. On start it computes memory use and animates a score
 * from it, unless the activity was opened by a boost intent; in that case it starts a background
 * scan at once. The scan runs through JunkScanTask. It sums background-app memory, kills
 * background services and nudges the score up as services die. Its end calls updateScore, and the
 * delayed animation chain in updateScore either opens the result screen or starts a scan that was
 * requested earlier. EventBus events from elsewhere refresh the rings and can show a junk-size
 * reminder; the fragment is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.ralrobex.memory.booster.pro.fruit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import at.grabner.circleprogress.AnimationMsg;
import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.attention.PulseAnimator;
import com.daimajia.androidanimations.library.fading_entrances.FadeInAnimator;
import com.daimajia.androidanimations.library.fading_exits.FadeOutAnimator;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearMg;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.animal.CarrotPt;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.animal.HorseJC;
import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.anim.BounceScaleAnimation;
import com.ralrobex.memory.booster.pro.anim.PulseScaleAnimation;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.FacebookEventLogger;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.ralrobex.memory.booster.pro.device.StorageUtils;
import com.ralrobex.memory.booster.pro.model2.CleanCompleteEvent;
import com.ralrobex.memory.booster.pro.model2.BoostFinishedEvent;
import com.ralrobex.memory.booster.pro.model2.TimeBox;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.events.AnalyticsEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.utils.AlpSettings;

/**
 * Handles clicks on its own views through onClick. Its flags scanActive and boostRequested link
 * the scan task to the animation callbacks in updateScore.
 */
public class Apple extends Fragment implements View.OnClickListener {
    /**
     * Progress of memory and junk files
     */
    CircleProgressView memoryProgress;
    /**
     * Filled by StorageSizeTask with the used percent of external storage, while memoryProgress
     * gets the used percent of memory; touching either opens another activity.
     */
    CircleProgressView junkProgress;

    private View cleanActionView;
    private View boostActionView;
    private View appManagerActionView;
	private View lockView;

    private View headerView;
    private ImageView iconView;
    private ImageView backgroundIcon;
    private ImageView junkIcon;
    
    private ImageView junkBadge;
    private TextView junkSizeText;
    
    /**
     * Set once in onCreate from the activity's launch intent and read by the delayed start-up
     * runnable.
     */
    private boolean fromBoostHome;

    View boostButton;
    /**
     * Shows the score as its value and spins while a scan runs; START_SPINNING and STOP_SPINNING
     * messages drive that state.
     */
    private CircleProgressView mainProgress;
    TextView scoreText;
    LinearLayout resultLayout;
    TextView statusText;
    ImageView statusIcon;
    ImageView resultIcon;

    TextView memoryPercentText;
    TextView junkPercentText;

    /**
     * Used memory as a whole percent, from computeMemoryPercent; it stays 0 while the boost
     * cooldown is active, which makes updateScore return 100.
     */
    private int memoryPercent;
    /**
     * Last value returned by updateScore; the scan's progress steps count up from it, and the
     * spinner listener animates the text to it.
     */
    int score;
    /**
     * Written on the scan's background thread as the sum of background-app memory, then passed to
     * the result screen when the animation chain ends.
     */
    long totalCacheSize = 0;
    /**
     * Copied from Panda's static field when the fragment is built and handed unchanged to
     * CleanUtils.openBoostedResult.
     */
    SelfReferBean referBean = Panda.selfReferBean;

    private OmAsyncTask scanTask;
    private Handler handler;

    /**
     * True from a scan's onPreExecute until the user leaves for another screen, onStop or
     * onDestroy. The end of the updateScore chain opens the result screen only while it is true.
     */
    boolean scanActive;
    /**
     * Set when a scan is asked for while resultIcon is not visible. The end of the updateScore
     * chain clears it and starts the scan then.
     */
    boolean boostRequested;
    /**
     * Junk byte count read from preferences in onActivityCreated and shown later by reminderTask.
     */
    long junkSize;
    
    /**
     * Modes for animateProgress: modeNone treats each animated unit as one MB; modeFull treats
     * each unit as 10 MiB and formats the size through CleanUtils.
     */
    final int modeNone = 0;
    final int modeFull = 1;

    public Apple() {
    }

    /**
     * Computes a 0–100 score from memoryPercent and the number of background packages, picks the
     * label and icons for its band, and starts the ring animation. After 1900 ms it runs a chain
     * of view animations. The end of that chain either opens the result screen or starts a pending
     * scan. It returns the score at once, before any animation finishes.
     */
    private int updateScore(int memoryPercent, boolean animate) {
        int resultIconRes = R.drawable.l8;
        int newScore = 100;
        FragmentActivity activity = getActivity();

    	// A zero percent skips the package query and gives a full 100. Both the cooldown path and
    	// the call at the end of a scan, updateScore(0, false), rely on this.
    	if(memoryPercent == 0)
    		newScore = 100;
    	else {
    		// Each memory percent costs 0.4 points and each background package 0.6, and intValue
    		// truncates. For example, 70% memory and 10 packages give 100 - 28 - 6 = 66, which
    		// falls in the middle band.
    		newScore = Float.valueOf(100 - memoryPercent * .4f
    				- MemoryUtils.getBackgroundPackages(activity, true).size() * .6f).intValue();
    		// Many background packages can push the result below zero, so it is clamped to the
    		// 0–100 range the ring and the bands expect.
    		if (newScore < 0) {
    			newScore = 0;
    		} else if (newScore > 100) {
    			newScore = 100;
    		}	
    	}

        // Only scores below 60 get the alternate result icon; the icon is set at the end of this
        // method, before the delayed chain fades it in.
        if (newScore < 60) {
            getString(R.string.d6);
            resultIconRes = R.drawable.l9;
        } else if (newScore >= 60 && newScore < 80) {
            getString(R.string.gp);
        } else {
            getString(R.string.g9);
        }

        if (animate) {
            animateScore(newScore);
        }

        // The same three bands as above: below 60, 60 to 79, and 80 or more. Each band has its own
        // status label and icon, captured as final values for the delayed runnable.
        final String label;
        final int labelIcon;
        if (newScore < 60) {
            label = getString(R.string.d6);
            labelIcon = R.drawable.l1;
        } else if (newScore >= 60 && newScore < 80) {
            label = getString(R.string.gp);
            labelIcon = R.drawable.n8;
        } else {
            label = getString(R.string.g9);
            labelIcon = R.drawable.mu;
        }

        // The 1900 ms delay lets the 1200 ms ring and score animations finish before the number is
        // swapped for the status label.
        resultLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// The label is set before the fade-in so resultLayout never shows stale text.
            	statusText.setText(label);
            	statusIcon.setImageResource(labelIcon);

                YoYo.AnimationComposer scoreOut = YoYo.with(new FadeOutAnimator());
                scoreOut.duration(200L);
                scoreOut.playOn(scoreText);

                YoYo.AnimationComposer resultIn = YoYo.with(new FadeInAnimator());
                resultIn.duration(200L);
                // resultLayout becomes visible when its fade starts, and scoreText is removed only
                // when the fade ends, so the two cross-fade.
                resultIn.withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        resultLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scoreText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).playOn(resultLayout);

                // The bounce also plays on resultLayout. Its end starts the button pulse, so every
                // later step waits for the bounce to finish.
                YoYo.AnimationComposer bounceIn = YoYo.with(Techniques.BounceIn);
                bounceIn.duration(800L);
                bounceIn.withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The pulse starts 350 ms after the bounce and lasts 500 ms; its start and
                        // end callbacks drive the final state of the header.
                        YoYo.AnimationComposer buttonAnim = YoYo.with(new PulseAnimator());
                        buttonAnim.delay(350L);
                        buttonAnim.duration(500L);
                        buttonAnim.interpolate(new AccelerateDecelerateInterpolator());
                        buttonAnim.withListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The 700 ms delays time the icon fade-in and layout fade-out from
                                // the pulse start, not from the bounce.
                                YoYo.AnimationComposer iconIn = YoYo.with(new FadeInAnimator());
                                iconIn.delay(700L);
                                iconIn.duration(200L);
                                iconIn.playOn(resultIcon);
                                YoYo.AnimationComposer resultOut = YoYo.with(new FadeOutAnimator());
                                resultOut.delay(700L);
                                resultOut.duration(200L);
                                resultOut.playOn(resultLayout);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            	// From here on resultIcon is visible, which is the state
                            	// startJunkScan checks before it runs a scan instead of only
                            	// recording a request.
                            	resultIcon.setVisibility(View.VISIBLE);
                            	scoreText.setVisibility(View.GONE);

                                // A running or finished scan leads to the result screen, with the
                                // last boost time saved first. Otherwise, a scan requested while
                                // the chain was still playing starts now that resultIcon is
                                // visible.
                                if (isAdded() && scanActive) {
                                    CleanUtils.saveLastShortcutBoostCleanTime(getActivity(),
                                            System.currentTimeMillis());
                                    CleanUtils.openBoostedResult(getActivity(), totalCacheSize,
                                            "PAGE_HOME", false, true, referBean);
                                    EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));//FB
                                } else if (boostRequested) {
                                	// The flag is cleared before startJunkScan so that this end
                                	// callback does not start the request again.
                                	boostRequested = false;
                                    startJunkScan();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).playOn(boostButton);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).playOn(resultLayout);
            }
        }, 1900L);

        resultIcon.setImageResource(resultIconRes);

        // The ring animates to the new score over 1200 ms, the same duration animateScore uses for
        // the number text.
        mainProgress.setValueAnimated(newScore, 1200L);

        return newScore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because onActivityCreated's delayed runnable needs it before it decides
        // between scanning and scoring.
        fromBoostHome = isBoostIntent(getActivity().getIntent());
    }

    public static boolean isBoostIntent(Intent intent) {
        return intent != null && intent.getData() != null
                && intent.getData().toString().startsWith("bcapp://boosthome");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.e3, container, false);

        //Finding ViewS
        headerView = view.findViewById(R.id.y_);
        boostButton = view.findViewById(R.id.yb);

        cleanActionView = view.findViewById(R.id.yn);
        boostActionView = view.findViewById(R.id.yq);
        appManagerActionView = view.findViewById(R.id.ys);
        lockView = view.findViewById(R.id.yu);

        mainProgress = (CircleProgressView) view.findViewById(R.id.ya);
        scoreText = (TextView) view.findViewById(R.id.yd);
        // One typeface loaded from the app's assets is shared by the score and both percent
        // labels.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/GeosansLight.ttf");
        scoreText.setTypeface(tf);

        resultLayout = (LinearLayout) view.findViewById(R.id.yf);
        statusText = (TextView) view.findViewById(R.id.yh);
        statusIcon = (ImageView) view.findViewById(R.id.yg);
        resultIcon = (ImageView) view.findViewById(R.id.ye);

        iconView = (ImageView) view.findViewById(R.id.yc);
        backgroundIcon = (ImageView) view.findViewById(R.id.yv);
    	junkIcon = (ImageView) view.findViewById(R.id.yt);
        
        junkBadge = (ImageView) view.findViewById(R.id.yo);
        junkSizeText = (TextView) view.findViewById(R.id.yp);

        memoryPercentText = (TextView) view.findViewById(R.id.yj);
        junkPercentText = (TextView) view.findViewById(R.id.ym);
        
        memoryPercentText.setTypeface(tf);
        junkPercentText.setTypeface(tf);

        // resultIcon starts GONE, so a startJunkScan call before the first score animation ends
        // only sets boostRequested.
        resultIcon.setVisibility(View.GONE);
        scoreText.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);

        boostButton.setOnClickListener(this);
        boostActionView.setOnClickListener(this);
        cleanActionView.setOnClickListener(this);
        appManagerActionView.setOnClickListener(this);
		lockView.setOnClickListener(this);

        // Plays a press-in and release bounce on the button. Returning false leaves the event
        // unconsumed, so the click listener still fires onClick.
        boostButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        YoYo.AnimationComposer pressAnim = YoYo.with(new PulseScaleAnimation());
                        pressAnim.duration(300L);
                        pressAnim.playOn(boostButton);

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        YoYo.AnimationComposer releaseAnim = YoYo.with(new BounceScaleAnimation());
                        releaseAnim.duration(350L);
                        releaseAnim.playOn(boostButton);

                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        //Initialize the progress bar view
        mainProgress.setSpinningBarLength(220.0f);
        mainProgress.setSpinSpeed(4.6f);
        mainProgress.setStartAngle(90);
        // The ring starts full at 100 before the first score or scan animation runs.
        mainProgress.setValue(100.0f);

        // Keeps the previous animation state so that each change can be compared with the one
        // before it.
        mainProgress.setOnAnimationStateChangedListener(new AnimationStateChangedListener() {
            private AnimationState state = AnimationState.IDLE;

            @Override
            public void onAnimationStateChanged(AnimationState currentState) {
                if (isAdded()) {
                    if (state == AnimationState.ANIMATING && currentState.equals(AnimationState.IDLE)) {
                    } else if (state == AnimationState.END_SPINNING_START_ANIMATING) {
                        // The state after END_SPINNING_START_ANIMATING follows a STOP_SPINNING
                        // message, so the number text is animated to the current score as the ring
                        // leaves spinning.
                        animateScore(score);
                    }

                    state = currentState;
                }
            }
        });

        junkProgress = (CircleProgressView) view.findViewById(R.id.yl);
        junkProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first (down) event of the gesture launches the screen; the later move and
                // up events are consumed without starting it again.
                if (isAdded()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        scanActive = false;
                        startActivity(new Intent(getActivity(), HorseJC.class));
                    }
                    // Every event is consumed while the fragment is attached, so only the down
                    // event starts the screen and the ring gets no other touch handling.
                    return true;
                }
                return false;
            }
        });
        memoryProgress = (CircleProgressView) view.findViewById(R.id.yi);
        memoryProgress.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isAdded()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						scanActive = false;
						startActivity(new Intent(getActivity(), HorseBt.class));
					}
				    return true;
				}
				return false;
			}
		});

        // Fills both small rings asynchronously; BoostFinishedEvent and CleanCompleteEvent also
        // run it again.
        loadStorageInfo();

        Analytics.logEvent(getActivity(), "homepage", "null");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // During the boost cooldown memory is not measured; a 0 percent makes updateScore show
        // 100.
        if (CleanUtils.isBoostCooldownOver(getActivity())) {
            computeMemoryPercent();
        } else {
        	//If the cooling period has not expired, the display is 0%.
            memoryPercent = 0;
        }

        // The 300 ms delay runs after the views are laid out; isAdded guards against the fragment
        // being detached in the meantime.
        mainProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (fromBoostHome) {
                    	//Executed from Boost on Home
                    	resultIcon.setVisibility(View.VISIBLE);
                    	scoreText.setVisibility(View.GONE);
                    	resultLayout.setVisibility(View.INVISIBLE);
                    	// resultIcon was just made visible, so startJunkScan schedules the scan
                    	// instead of only setting boostRequested.
                    	startJunkScan();
                    } else {
                    	score = updateScore(memoryPercent, true);
                    }
                }
            }
        }, 300L);

        // Created on the main thread so reminderTask runs there; onDestroy removes the pending
        // reminder.
        handler = new Handler();

        if (CleanUtils.shouldShowJunkReminder(getActivity())) {
            Context context = getActivity();
            // A missing activity or a missing preference gives 0, which is below the threshold, so
            // no reminder is posted.
            junkSize = context != null ? context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                    .getLong("scanned_junk_size", 0L) : 0L;

            // The threshold is 20 * 5 MiB = 104,857,600 bytes (100 MiB), the same floor
            // showJunkReminder checks.
            if (junkSize > 20 * 5 * 1024 * 1024) {
                handler.postDelayed(reminderTask, 2000L);
            }
        }

        // Registration enables the three onEventMainThread handlers below; onDestroy unregisters
        // the fragment.
        EventBus.getDefault().register(this);
    }

    /**
     * Measures total and available memory and keeps the used share as a truncated percent. For
     * example, a total of 4,000,000,000 and 1,000,000,000 available gives 3,000,000,000 * 100 /
     * 4,000,000,000 = 75. A zero total gives 0 instead of a division by zero.
     */
    private void computeMemoryPercent() {
        long totalMem = MemoryUtils.getTotalMemory();
        long usedMem = totalMem - MemoryUtils.getAvailableMemory(getActivity());
        memoryPercent = totalMem == 0 ? 0 : Float.valueOf(usedMem * 100.0f / totalMem).intValue();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag stops a scan that ends while the fragment is stopped from opening the
        // result screen.
        scanActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanActive = false;

        // Cancelling with interruption lets a running scan stop after the fragment is gone.
        if (scanTask != null) {
            scanTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacks(reminderTask);
        }

        // Pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Each navigation case clears scanActive first, so a scan still in progress will not also
        // open the result screen.
        switch (v.getId()) {
            case R.id.yn:
            	scanActive = false;
                startActivity(new Intent(getActivity(), HorseJC.class));
                FacebookEventLogger.logEvent(getActivity(), "fb_mobile_level_achieved");//FB

                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));//FB
                break;

            case R.id.yq:
            	scanActive = false;
                startActivity(new Intent(getActivity(), HorseBt.class));
                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));//FB
                break;

            case R.id.ys:
            	scanActive = false;
                startActivity(new Intent(getActivity(), BearMg.class));
                break;

            case R.id.yb:

            	// Requests a scan. It may only set boostRequested if the score animation has not
            	// finished yet.
            	startJunkScan();
            	
                // AdLoader is shown only when both CleanUtils checks return false.
                if (!CleanUtils.shouldShowAd(getActivity())
                        && !CleanUtils.shouldShowInterstitial(getActivity())) {
                    new AdLoader(getActivity(), 1).show(null, null, null);
                }

                getActivity();
                Analytics.logEvent(getActivity(), "homepage", "boost");
                //FB
                
                FacebookEventLogger.logEvent(getActivity(), "fb_mobile_add_to_wishlist");
                break;
                
            case R.id.yu:
            	
                // The activity is checked because this branch reads the stored pattern and the
                // package name from it.
                if (isAdded() && getActivity() != null) {
                    // With a stored pattern, the pattern check screen is opened with that pattern
                    // and the package name. Without one, BearSMg is started directly.
                    if (CleanUtils.hasAppLockPattern(getActivity())) {
                        // Launch lock screen
                        Intent lockIntent = new Intent(CarrotPt.ACTION_CHECK_PATTERN, null,
                                getActivity(), CarrotPt.class);
                        lockIntent.putExtra(CarrotPt.EXTRA_PATTERN, AlpSettings.Security
                                .getPattern(getActivity()));
                        lockIntent.putExtra("SHOW_ACTIONBAR", true);
                        lockIntent.putExtra(CarrotPt.EXTRA_PACKAGE_NAME, getActivity()
                                .getPackageName());
                        startActivity(lockIntent);
                    } else {
                        BearSMg.start(getActivity(), false);
                    }

                    EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));//FB
                }
            	
            	break;
        }
    }

    /**
     * Runs a scan only when resultIcon is visible, meaning the score animation chain has finished.
     * Otherwise it records boostRequested, and that chain calls this method again when it ends.
     */
    public final void startJunkScan() {
    	if(resultIcon.getVisibility()!=View.VISIBLE){
    		boostRequested = true;
    	}else{
            // The 350 ms delay runs the scan after the button's tap animations; an earlier scan
            // task is cancelled first, so at most one runs.
            boostButton.postDelayed(new Runnable() {
            	@Override
            	public void run() {
		            if (scanTask != null) {
		            	scanTask.cancel(true);
		            }
		            scanTask = new JunkScanTask();
		            scanTask.execute();
		        }
			}, 350);
    	}
	}

    /**
     * Animation to display the score changes in speed
     */
    private void animateScore(int targetScore) {
        // Starts from the number currently shown, so scoreText must hold an integer string;
        // Integer.valueOf throws otherwise.
        int currentScore = Integer.valueOf(scoreText.getText().toString());

        // Counts between the two ints over 1200 ms and writes each frame's value into scoreText.
        ValueAnimator va = ValueAnimator.ofInt(new int[]{currentScore, targetScore});
        va.setDuration(1200L);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scoreText.setText(animation.getAnimatedValue().toString());
            }
        });

        va.start();
    }

    private void loadStorageInfo() {
        // A new task instance is needed each time because an async task instance runs only once.
        new StorageSizeTask().execute();
    }

    /**
     * Runs one boost scan. It acts as the kill listener, so each service killed on the background
     * thread is published and handled on the main thread.
     */
    private final class JunkScanTask extends OmAsyncTask<Object, Integer, Object>
            implements MemoryUtils.KillListener {

        /**
         * Both counters are reset in onPreExecute. lastUpdateTime 0 lets the first progress update
         * through at once.
         */
        int progressSteps = 0;
        long lastUpdateTime;

        @Override
        protected Object doInBackground(Object[] params) {
            return scanJunk();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // At most ten steps, one every 2 seconds. For example, with score 95 the steps show 96
            // up to 100, and later steps stay at 100.
            if (progressSteps < 10 && System.currentTimeMillis() - lastUpdateTime > 2000L) {
                progressSteps++;
                lastUpdateTime = System.currentTimeMillis();
                int s = score + progressSteps;
                if (s > 100)
                    s = 100;

                animateScore(s);
            }
        }

        @Override
        protected void onPreExecute() {
        	// Set before the scan starts so the end of the updateScore chain knows to open the
        	// result screen.
        	scanActive = true;
            YoYo.AnimationComposer scoreIn = YoYo.with(new FadeInAnimator())
                    .withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    scoreText.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);

                    YoYo.AnimationComposer iconOut = YoYo.with(new FadeOutAnimator());
                    iconOut.duration(200L);
                    iconOut.playOn(resultIcon);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resultIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            scoreIn.duration(200L);
            scoreIn.playOn(scoreText);

            // The step counters reset for each scan, so every scan can nudge the score up ten more
            // times.
            progressSteps = 0;
            lastUpdateTime = 0;
            // These messages start and stop the progress spinner. A message's code is the index of
            // its AnimationMsg.
            mainProgress.mAnimationHandler.sendEmptyMessage(AnimationMsg.START_SPINNING.ordinal());
        }

        /**
         * Runs on the background thread. It sums the memory of each background app, then kills
         * background services, reporting each one through onKilled.
         */
        private Void scanJunk() {
            Map<String, Long> cacheMap = MemoryUtils
                    .getBackgroundAppMemory(
                            getActivity(), null);
            long totalCacheSize = 0;
            for (Long i : cacheMap.values()) {
                totalCacheSize += i;
            }
            // Stored on the fragment so the result screen gets the total after onPostExecute.
            Apple.this.totalCacheSize = totalCacheSize;
            MemoryUtils.killBackgroundServices(getActivity(), this);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (isAdded()) {
                // Memory is measured again after the kills; memoryPercent is not used by the
                // updateScore call below, which passes 0.
                computeMemoryPercent();

                mainProgress.mAnimationHandler.sendEmptyMessage(AnimationMsg.STOP_SPINNING.ordinal());

                if (isAdded()) {
                	// Passing 0 makes the score 100 without animating the text; the spinner
                	// listener animates the text once spinning stops.
                	score = updateScore(0, false);
                }
            }
        }

        /**
         * Called with the kill count; publishProgress passes it on to onProgressUpdate, which only
         * uses it as a tick.
         */
        @Override
        public void onKilled(int killed) {
            publishProgress(killed);
        }
    }

    /**
     * Measures external-storage use and memory use off the main thread, then animates the two
     * small rings.
     */
    final class StorageSizeTask extends OmAsyncTask {
        private StorageUtils.StorageInfo storageInfo;
        private long totalMemory;
        private long usedMemory;

        @Override
        protected Object doInBackground(Object[] params) {
            // All values are gathered in doInBackground and only read in onPostExecute, which runs
            // after it.
            storageInfo = StorageUtils
                    .getStorageInfo(Environment
                            .getExternalStorageDirectory().getAbsolutePath());
            getActivity();
            totalMemory = MemoryUtils
                    .getTotalMemory();
            usedMemory = totalMemory
                    - MemoryUtils.getAvailableMemory(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (isAdded()) {
                // A ring is animated only when both of its sizes are positive; otherwise it keeps
                // its current value.
                if (storageInfo != null && storageInfo.totalSize > 0
                        && storageInfo.usedSize > 0) {
                    // Integer division truncates the percent. For example, 30 GB used of 64 GB
                    // gives 3000 / 64 = 46.
                    int percent = (int) ((100 * storageInfo.usedSize) / storageInfo.totalSize);
                    // The label follows the ring's animated value, so it counts up with the ring
                    // instead of jumping to the end.
                    junkProgress.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
                        @Override
                        public void onProgressChanged(float progress) {
                            int percent = Float.valueOf(progress).intValue();
                            junkPercentText.setText(percent + "%");
                        }
                    });
                    // Animates from 0 to the percent over 600 ms.
                    junkProgress.setValueAnimated(0, percent, 600);
                }

                if (totalMemory > 0 && usedMemory > 0) {
                    int percent = (int) ((100 * usedMemory) / totalMemory);
                    memoryProgress.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
                        @Override
                        public void onProgressChanged(float progress) {
                            int percent = Float.valueOf(progress).intValue();
                            memoryPercentText.setText(percent + "%");
                        }
                    });
                    memoryProgress.setValueAnimated(0, percent, 600);
                }
            }
        }
    }

    /**
     * Shows the reminder with the scanned junk size.
     */
    Runnable reminderTask = new Runnable() {
        @Override
        public void run() {
            showJunkReminder(junkSize);
        }
    };

    /**
     * Resets the header to the top band's label and icons and a full ring, then reloads both small
     * rings.
     */
    public void onEventMainThread(BoostFinishedEvent event) {
        if (event != null) {
            statusText.setText(getString(R.string.g9));
            statusIcon.setImageResource(R.drawable.mu);
            resultIcon.setImageResource(R.drawable.l8);
            mainProgress.setValue(100.0f);

            loadStorageInfo();
        }
    }

    public void onEventMainThread(TimeBox event) {
        // The event's timeMillis value is passed as the byte count to showJunkReminder, so that
        // method's 100 MiB floor applies to it too; zero is skipped.
        if (event != null && event.timeMillis != 0 && CleanUtils.shouldShowJunkReminder(getActivity())) {
        	long timeMillis = event.timeMillis;
        	if (timeMillis != 0)
        		showJunkReminder(timeMillis);
        }
    }

    public void onEventMainThread(CleanCompleteEvent event) {
    	
    	if (event != null) {
    		// Swaps the size text back to the badge only if a reminder is showing, then refreshes
    		// the rings.
    		if(junkSizeText.getVisibility() == View.VISIBLE) {
    			junkBadge.setVisibility(View.VISIBLE);
    			junkSizeText.setVisibility(View.GONE);
    		}

    		loadStorageInfo();
    	}
    }

    /**
     * Counts the junk size up in junkSizeText and records the time of this reminder in
     * preferences. Sizes under 100 MiB show nothing.
     */
    private void showJunkReminder(final long junkBytes) {
		if (junkBytes < 100 * 1024 * 1024)
			return;
		junkBadge.setVisibility(View.GONE);
		junkSizeText.setVisibility(View.VISIBLE);
		
		// Up to 1 GiB (1,073,741,824 bytes) the count runs in whole MB, for example 300 MiB counts
		// 0 to 300 over 3 seconds.
		if (junkBytes <= 1 * 1024 * 1024 * 1024) {
		    animateProgress(0, (int)(junkBytes / (1 * 1024 * 1024)), 3000, modeNone, null);
		} else {
		    ///Big figure value
		    animateProgress(0, 1 * 1024, 4000, modeNone, new AnimatorListenerAdapter(){
        	@Override
        	public void onAnimationStart(Animator animation) {
        	    junkSizeText.setVisibility(View.VISIBLE);
        	}
        	@Override
        	public void onAnimationEnd(Animator animation) {
        	    // Larger sizes continue in 10 MiB units from 100. For example, 1.5 GiB gives
        	    // 536,870,912 / 10,485,760 = 51, plus 100, so the count goes to 151, which is 1510
        	    // MiB.
        	    animateProgress(100, (int)((junkBytes - 1 * 1024 * 1024 * 1024) / (10 * 1024 * 1024)) + 100, 2000, modeFull, null);
        	}
        	@Override
        	public void onAnimationCancel(Animator animation) {}
            });
		}
		
        // commit writes the reminder time synchronously to the same preferences file that the junk
        // size is read from.
        Context context = getActivity();
        long t = System.currentTimeMillis();
        if (context != null)
        	context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).edit()
                	.putLong("last_junk_file_reminder_time", t).commit();
    }
    
    /**
     * Animates an int from start to end over the given time and writes it into junkSizeText in the
     * given mode. The optional listener can chain a second animation.
     */
    private void animateProgress(int startValue, int endValue, long duration, final int mode, Animator.AnimatorListener listener) {         
         ValueAnimator va = new ValueAnimator();
         va.setObjectValues(new Object[]{startValue, endValue});
         va.setDuration(duration);
         va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

             @Override
             public void onAnimationUpdate(ValueAnimator animation) {
                 try {
                	 if (mode == modeFull) {
                		 Integer value = (Integer) animation.getAnimatedValue();
                		 // The last factor is a long, so the product is computed as a long. For
                		 // example, 151 gives 1,583,349,760 bytes before formatting.
                		 long size = value.intValue() * 10 * 1024 * 1024L;
                		 String[] sizeParts = CleanUtils.formatSizeParts(size);
                		 CleanUtils.setColoredText(getActivity(), junkSizeText, 1.6f,
                        		 sizeParts[0], sizeParts[0] + sizeParts[1], R.color.fv);
                	 } else {
    	                 Integer value = (Integer) animation.getAnimatedValue();
    	                 // Values from 300 MB up switch to the second color for both the number
    	                 // and the text.
    	                 CleanUtils.setColoredText(getActivity(), junkSizeText, 1.6f, String.valueOf(value), ((value+ "MB")), (value < 300 ? R.color.dt : R.color.fv));
    	                 junkSizeText.setTextColor(value < 300 ? getResources().getColor(R.color.dt) : getResources().getColor(R.color.fv));
                	 }
                 } catch (Exception e) {
                 }
             }
         });
         // Only showJunkReminder's large-size path passes a listener; it uses the end callback to
         // start the 10 MiB phase.
         if (listener != null)
        	 va.addListener(listener);
         va.start();
    }
}
