/*
 * Runs the result screen shown after a boost, clean, cooler or notification-clean run. onCreate
 * reads the intent extras, turns the source page into a numeric page id for the ad config lookup,
 * picks one of several layouts, and starts an entrance animation. When that animation ends, a
 * status animation counts the freed amount up. When the status animation ends, an ad is requested,
 * and one second later the page chooses among a lock screen guide, starting TigerGd, the bound ad,
 * or a list of follow-up rows. The list is a ResultAdapter over ResultItem rows whose type codes
 * pick the row view. Two ad loaders fill the native row (type 9) and the ad slot row (type 10),
 * and they refresh the adapter through the shared flags isNativeShown and isSecondaryShown.
 * onDestroy releases the loaders and posts a finish event on the event bus for the cooler and
 * boost pages.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.device.AdLoadTask;
import com.ralrobex.memory.booster.pro.device.AdShowRecord;
import com.ralrobex.memory.booster.pro.device.AppDialogs;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.EaseOutQuartInterpolator;
import com.ralrobex.memory.booster.pro.device.FacebookEventLogger;
import com.ralrobex.memory.booster.pro.device.OverlayPermissionUtil;
import com.ralrobex.memory.booster.pro.device.StatsTracker;
import com.ralrobex.memory.booster.pro.model2.BoostFinishedEvent;
import com.ralrobex.memory.booster.pro.model2.CoolDownFinishedEvent;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.loader.data.NativeAdData;
import com.fw.basemodules.ad.loader.listener.AdLoaderListener;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.display.model.TrackedAdItem;
import com.fw.basemodules.ad.promo.PromoManager;
import com.fw.basemodules.ad.promo.item.LockScreenPromo;
import com.fw.basemodules.ad.promo.item.page.FinishPagePromo;
import com.fw.basemodules.ad.traffic.LexusAFSS;
import com.fw.basemodules.ad.traffic.LexusAFSS11;
import com.fw.basemodules.ad.traffic.LexusAFSS2;
import com.fw.basemodules.ad.traffic.LexusAFSS3;
import com.fw.basemodules.ad.traffic.LexusAFSS4;
import com.fw.basemodules.ad.traffic.LexusAFSS5;
import com.fw.basemodules.ad.traffic.LexusAFSS6;
import com.fw.basemodules.ad.traffic.LexusAFSS7;
import com.fw.basemodules.ad.traffic.TrafficAdView;
import com.fw.basemodules.events.AnalyticsEvent;
import com.fw.basemodules.utils.LockScreenUtils;
import com.fw.basemodules.view.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HorseBtF extends BaseActivity {
	private LayoutInflater inflater;
	private Toolbar toolbar;
	private LinearLayout headerLayout;
	TextView summaryText;
	TextView descriptionText;
	/**
	 * onCreate sets at most one of adViewA to adViewH, the one whose class matches layoutId, and
	 * the rest stay null. Later code checks these fields for null to tell which layout is in use;
	 * for example, the lock screen guide needs adViewA.
	 */
	LexusAFSS adViewA;
	private LexusAFSS2 adViewB;
	private LexusAFSS3 adViewC;
	private LexusAFSS4 adViewD;
	private LexusAFSS5 adViewE;
	private LexusAFSS6 adViewF;
	private LexusAFSS7 adViewG;
	LexusAFSS11 adViewH;
	/**
	 * Holds the result of showing the page-1 full-screen ad on the non-cooler path. When it is
	 * true, showResult(0) skips the list fade, and onResume runs the fade once the user returns.
	 */
	boolean fullScreenAdShown;
	View animationLayout;
	View iconBackground;
	ImageView iconA;
	ImageView iconB;
	ImageView iconC;
	ImageView iconD;
	View statusContainer;
	TextView valueText;
	TextView statusText;
	ImageView bannerImage;
	/**
	 * iconOffsetStart is the pixel distance that iconA and its background rise from. iconOffsetEnd
	 * is the distance the three rotating icons drop from, since they start at minus this value.
	 */
	private int iconOffsetStart;
	private int iconOffsetEnd;
	ImageView closeButton;
	ResultAdapter adapter;
	LinearLayout listContainer;
	/**
	 * Set only in the cooler ad callback, when a type 2 ad was bound into adViewH. The delayed
	 * decision reads it to choose showResult(1).
	 */
	boolean hasAdReady;
	ListView listView;
	List<ResultItem> items;
	boolean isFromNotification;
	private AdLoader adManager;
	TrafficAdView currentAdView;
	/**
	 * The ids are 10 for boost, 1 for home, 29 for cooler, 9 for clean and 17 for notification
	 * clean. Any other PAGE_FROM value leaves it at 0, and onDestroy later passes it to
	 * adManager.clear.
	 */
	private int pageId;
	int statusTextId;
	boolean isDirectFinish;
	boolean animationDone;
	String pageFrom;
	/**
	 * For PAGE_NOTIFICATION_CLEAN the value is shown as a plain number, with a separate string
	 * when it equals 1. For the other pages it goes through CleanUtils.formatSizeParts. Zero
	 * selects the "nothing freed" texts everywhere.
	 */
	long totalBoostedMemory;
	NativeAd nativeAd;
	/**
	 * Filled by adListener for slot 36 and bound only into list row 0. onDestroy unregisters its
	 * view.
	 */
	private NativeAd nativeAdSecondary;
	private String emptyString;
	private int layoutId;

	// Re-lays out the ad view once its slide-in animation has ended
	Animator.AnimatorListener animListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			HorseBtF.this.currentAdView.requestLayout();
		}

		@Override
		public void onAnimationCancel(Animator animator) {
		}
	};

	public HorseBtF() {
		emptyString = "";
		isDirectFinish = false;
		animationDone = false;
		// currentAdView is assigned only in the cooler ad callback. That is also the only place
		// that sets hasAdReady, so showResult(1), which plays on this view, is reached only once
		// it has been set.
		HorseBtF.this.currentAdView = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations suppresses the window transition, so the page's own
		// entrance animation is the first motion the user sees.
		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to 0, null and false.
			this.totalBoostedMemory = intent.getLongExtra("TOTAL_BOOSTED_MEMORY", 0L);
			this.pageFrom = intent.getStringExtra("PAGE_FROM");
			this.isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
			if (this.pageFrom != null && this.pageFrom.equals("PAGE_BOOST")) {
				pageId = 10;
			} else if (this.pageFrom != null && this.pageFrom.equals("PAGE_HOME")) {
				pageId = 1;
			} else if (this.pageFrom != null && this.pageFrom.equals("PAGE_COOLER")) {
				pageId = 29;
			} else if (this.pageFrom != null && this.pageFrom.equals("PAGE_CLEAN")) {
				pageId = 9;
			} else if (this.pageFrom != null && this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
				pageId = 17;
			}
			this.isDirectFinish = intent.getBooleanExtra("IS_DIRECT_FINISH", false);
		}
		// a8 is the fallback when the CleanUtils check returns true, when the config has no items,
		// or when the first item's style has no case below.
		this.layoutId = R.layout.a8;
		// The layout follows the style of the first ad config item only while the CleanUtils check
		// returns false; otherwise, and for styles with no case, the default a8 layout is kept.
		// The cooler page always uses a9.
		if (!CleanUtils.shouldShowAd(this)) {
			AdConfig nativeAdPriorities = AdConfigLoader.load(this, pageId, null);
			// Clean and boost always use layout a_ whatever the ad config says.
			if ("PAGE_CLEAN".equals(this.pageFrom) || "PAGE_BOOST".equals(this.pageFrom)) {
				this.layoutId = R.layout.a_;
			} else if (nativeAdPriorities != null && nativeAdPriorities.items != null
					&& nativeAdPriorities.items.size() > 0) {
				// Only the first config item is consulted. For example, PAGE_HOME with a first
				// item of style 4 ends with layout ab, so adViewD is the view looked up further
				// down.
				AdConfig.AdConfigItem adItem = nativeAdPriorities.items.get(0);
				if (adItem != null) {
					switch (adItem.style) {
					case 1:
						this.layoutId = R.layout.a8;
						break;
					case 2:
						this.layoutId = R.layout.a_;
						break;
					case 3:
						this.layoutId = R.layout.aa;
						break;
					case 4:
						this.layoutId = R.layout.ab;
						break;
					case 5:
						this.layoutId = R.layout.ac;
						break;
					case 6:
						this.layoutId = R.layout.ad;
						break;
					case 7:
						this.layoutId = R.layout.ae;
						break;
					case 11:
						this.layoutId = R.layout.a9;
						break;
					}
				}
			}
		}
		// a9 is the only layout that binds adViewH and the close button. Forcing it here
		// guarantees adViewH for the cooler page, whose ad path in startStatusAnimation uses
		// adViewH without a null check.
		if ("PAGE_COOLER".equalsIgnoreCase(this.pageFrom)) {
			this.layoutId = R.layout.a9;
		}
		setContentView(this.layoutId);
		this.inflater = LayoutInflater.from(this);
		toolbar = (Toolbar) findViewById(R.id.mu);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.i3);
		// The title is picked by exact match, so boost, home and any other page share the last
		// string.
		if (this.pageFrom.equals("PAGE_COOLER")) {
			this.setTitle(this.getString(R.string.ff));
		} else if (this.pageFrom.equals("PAGE_CLEAN")) {
			this.setTitle(this.getString(R.string.h6));
		} else if (this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
			this.setTitle(this.getString(R.string.ht));
		} else {
			this.setTitle(this.getString(R.string.ii));
		}
		this.listView = (ListView) this.findViewById(R.id.nu);
		this.headerLayout = (LinearLayout) this.findViewById(R.id.o2);
		this.listContainer = (LinearLayout) this.findViewById(R.id.o3);
		this.summaryText = (TextView) this.findViewById(R.id.zq);
		this.descriptionText = (TextView) this.findViewById(R.id.zr);
		((ViewGroup) this.headerLayout.getParent()).removeView(this.headerLayout);
		this.listView.addHeaderView(this.headerLayout);
		this.bannerImage = (ImageView) this.findViewById(R.id.o1);
		this.listView = (ListView) this.findViewById(R.id.nu);
		// Every layout keeps its ad view under the same id nt, so the cast must match the class
		// that this layout declares there. A mismatch between layoutId and the cast fails at
		// runtime.
		if (this.layoutId == R.layout.a8) {
			this.adViewA = (LexusAFSS) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.a_) {
			this.adViewB = (LexusAFSS2) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.aa) {
			this.adViewC = (LexusAFSS3) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.ab) {
			this.adViewD = (LexusAFSS4) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.ac) {
			this.adViewE = (LexusAFSS5) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.ad) {
			this.adViewF = (LexusAFSS6) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.ae) {
			this.adViewG = (LexusAFSS7) this.findViewById(R.id.nt);
		} else if (this.layoutId == R.layout.a9) {
			this.adViewH = (LexusAFSS11) this.findViewById(R.id.nt);
			// The close button exists only in a9 and simply finishes the page.
			this.closeButton = (ImageView) this.findViewById(R.id.o4);
			this.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HorseBtF.this.finish();
				}
			});
		}
		this.animationLayout = this.findViewById(R.id.vh);
		this.iconBackground = this.findViewById(R.id.vj);
		this.iconA = (ImageView) this.findViewById(R.id.vi);
		this.iconB = (ImageView) this.findViewById(R.id.vk);
		this.iconC = (ImageView) this.findViewById(R.id.vl);
		this.iconD = (ImageView) this.findViewById(R.id.vm);
		this.statusContainer = this.findViewById(R.id.qq);
		this.valueText = (TextView) this.findViewById(R.id.qr);
		this.statusText = (TextView) this.findViewById(R.id.qs);
		this.iconOffsetStart = this.getResources().getDimensionPixelSize(R.dimen.ia);
		this.iconOffsetEnd = this.getResources().getDimensionPixelSize(R.dimen.ir);
		// iconA gets a page-specific drawable, and the three small icons share one drawable per
		// page. Any other page value keeps the layout's own images.
		if (this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
			this.iconA.setImageResource(R.drawable.m4);
			this.iconB.setImageResource(R.drawable.m9);
			this.iconC.setImageResource(R.drawable.m9);
			this.iconD.setImageResource(R.drawable.m9);
		} else if (this.pageFrom.equalsIgnoreCase("PAGE_CLEAN")) {
			this.iconA.setImageResource(R.drawable.m5);
			this.iconB.setImageResource(R.drawable.m_);
			this.iconC.setImageResource(R.drawable.m_);
			this.iconD.setImageResource(R.drawable.m_);
		} else if (this.pageFrom.equalsIgnoreCase("PAGE_BOOST") || this.pageFrom.equalsIgnoreCase("PAGE_HOME")) {
			this.iconA.setImageResource(R.drawable.m7);
			this.iconB.setImageResource(R.drawable.m_);
			this.iconC.setImageResource(R.drawable.m_);
			this.iconD.setImageResource(R.drawable.m_);
		} else if (this.pageFrom.equalsIgnoreCase("PAGE_NOTIFICATION_CLEAN")) {
			this.iconA.setImageResource(R.drawable.m6);
			this.iconB.setImageResource(R.drawable.m_);
			this.iconC.setImageResource(R.drawable.m_);
			this.iconD.setImageResource(R.drawable.m_);
		}
		// Only the listeners on adViewA, adViewD and adViewH log the event, and only for the clean
		// page when it was not opened from a notification. The other ad views get listeners with
		// no body.
		if (this.adViewA != null) {
			this.adViewA.setOnAdClickedListener(new LexusAFSS.OnAdClickedListener() {
				@Override
				public void onAdClicked() {
					if ("PAGE_CLEAN".equals(HorseBtF.this.pageFrom) && !HorseBtF.this.isFromNotification) {
						FacebookEventLogger.logEvent(HorseBtF.this.getApplicationContext(), "fb_mobile_complete_registration");
					}
				}
			});
		} else if (this.adViewB != null) {
			this.adViewB.setOnAdClickedListener(new LexusAFSS2.OnAdClickedListener() {});
		} else if (this.adViewC != null) {
			this.adViewC.setOnAdClickedListener(new LexusAFSS3.OnAdClickedListener() {});
		} else if (this.adViewD != null) {
			this.adViewD.setOnAdClickedListener(new LexusAFSS4.OnAdClickedListener() {
				@Override
				public void onAdClicked() {
					if ("PAGE_CLEAN".equals(HorseBtF.this.pageFrom) && !HorseBtF.this.isFromNotification) {
						FacebookEventLogger.logEvent(HorseBtF.this.getApplicationContext(), "fb_mobile_complete_registration");
					}
				}
			});
		} else if (this.adViewE != null) {
			this.adViewE.setOnAdClickedListener(new LexusAFSS5.OnAdClickedListener() {});
		} else if (this.adViewF != null) {
			this.adViewF.setOnAdClickedListener(new LexusAFSS6.OnAdClickedListener() {});
		} else if (this.adViewG != null) {
			this.adViewG.setOnAdClickedListener(new LexusAFSS7.OnAdClickedListener() {});
		} else if (this.adViewH != null) {
			this.adViewH.setOnAdClickedListener(new LexusAFSS11.OnAdClickedListener() {
				@Override
				public void onAdClicked() {
					if ("PAGE_CLEAN".equals(HorseBtF.this.pageFrom) && !HorseBtF.this.isFromNotification) {
						FacebookEventLogger.logEvent(HorseBtF.this.getApplicationContext(), "fb_mobile_complete_registration");
					}
				}
			});
		}
		// In the entrance set, iconA and its background slide up from iconOffsetStart to 0 while
		// fading in, and the three small icons spin and drop into place. The set's 1000 ms
		// duration and ease-out-quart interpolator are applied to every child, including the
		// nested rotate sets.
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator iconMoveIn = ObjectAnimator.ofFloat(this.iconA, "translationY", new float[] { this.iconOffsetStart, 0.0f });
		ObjectAnimator backgroundMoveIn = ObjectAnimator.ofFloat(this.iconBackground, "translationY", new float[] { this.iconOffsetStart, 0.0f });
		ObjectAnimator iconFadeIn = ObjectAnimator.ofFloat(this.iconA, "alpha", new float[] { 0.0f, 1.0f });
		ObjectAnimator backgroundFadeIn = ObjectAnimator.ofFloat(this.iconBackground, "alpha", new float[] { 0.0f, 1.0f });
		AnimatorSet rotateAnimatorSetA = this.createRotateAnimator(this.iconB, true);
		AnimatorSet rotateAnimatorSetB = this.createRotateAnimator(this.iconC, false);
		AnimatorSet rotateAnimatorSetC = this.createRotateAnimator(this.iconD, false);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				// All four icons become visible when motion starts. The round background is shown
				// only for the home and boost pages.
				HorseBtF.this.iconA.setVisibility(View.VISIBLE);
				HorseBtF.this.iconB.setVisibility(View.VISIBLE);
				HorseBtF.this.iconC.setVisibility(View.VISIBLE);
				HorseBtF.this.iconD.setVisibility(View.VISIBLE);
				if (HorseBtF.this.pageFrom.equalsIgnoreCase("PAGE_HOME")
						|| HorseBtF.this.pageFrom.equalsIgnoreCase("PAGE_BOOST")) {
					HorseBtF.this.iconBackground.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The end of the entrance chains three steps: the status counter, the endless
				// small-icon loops, and a slow upward drift of the main icon.
				HorseBtF.this.startStatusAnimation();
				HorseBtF.this.startIconAnimations();
				HorseBtF.this.floatIcons();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		animatorSet.playTogether(iconMoveIn, iconFadeIn, backgroundMoveIn, backgroundFadeIn,
				rotateAnimatorSetA, rotateAnimatorSetB, rotateAnimatorSetC);
		animatorSet.setDuration(1000L);
		animatorSet.setInterpolator(new EaseOutQuartInterpolator());
		animatorSet.start();
		// Clean counts are recorded only when something was freed, and only for clean, boost and
		// home.
		if (this.totalBoostedMemory > 0L
				&& (this.pageFrom.equalsIgnoreCase("PAGE_CLEAN")
						|| this.pageFrom.equalsIgnoreCase("PAGE_BOOST") || this.pageFrom
							.equalsIgnoreCase("PAGE_HOME"))) {
			AppDialogs.create(this);
			AppDialogs.recordCleanTimes(this, this.totalBoostedMemory);
		}

		// Ads start loading now, while the animations run, so the adapter's ad rows may already
		// have content when the list is built.
		this.loadAds();
	}

	// Shows the status line and counts the freed amount up, then loads the ad and shows the result
	private void startStatusAnimation() {
		// The status string is j8 for boost and home, f6 for clean and notification clean, and fh
		// for cooler. Any other page keeps j8.
		this.statusTextId = R.string.j8;
		if (!this.pageFrom.equalsIgnoreCase("PAGE_BOOST")
				&& !this.pageFrom.equalsIgnoreCase("PAGE_HOME")) {
			if (this.pageFrom.equalsIgnoreCase("PAGE_CLEAN")) {
				this.statusTextId = R.string.f6;
			} else if (this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
				this.statusTextId = R.string.fh;
			} else if (this.pageFrom.equalsIgnoreCase("PAGE_NOTIFICATION_CLEAN")) {
				this.statusTextId = R.string.f6;
			}
		} else {
			this.statusTextId = R.string.j8;
		}
		AnimatorSet statusAnimatorSet = new AnimatorSet();
		ObjectAnimator fadeInStatusText = ObjectAnimator.ofFloat(this.statusContainer, "alpha", new float[] { 0.0f, 1.0f });
		fadeInStatusText.setDuration(600L);
		fadeInStatusText.setInterpolator(new AccelerateDecelerateInterpolator());
		// With a positive amount, a counter runs from 0 to 100 over 1500 ms alongside the 600 ms
		// fade. Each frame shows count percent of the total. For example, a total of 2,000,000 at
		// count 25 passes 500,000 to formatSizeParts.
		if (this.totalBoostedMemory > 0L) {
			this.statusText.setText(this.statusTextId);
			ValueAnimator countChangeAnim = new ValueAnimator();
			countChangeAnim.setObjectValues(new Object[] { 0, 100 });
			countChangeAnim.setDuration(1500L);
			countChangeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					int count = (Integer) animator.getAnimatedValue();
					// For notification clean, every frame writes the full count, so only the size
					// pages visibly count up.
					if (HorseBtF.this.pageFrom.equalsIgnoreCase("PAGE_NOTIFICATION_CLEAN")) {
						if (HorseBtF.this.totalBoostedMemory == 1L) {
							CleanUtils.setColoredText(HorseBtF.this, HorseBtF.this.valueText, 1.0F, "1",
									HorseBtF.this.getString(R.string.e4), R.color.h4);
						} else {
							CleanUtils.setColoredText(HorseBtF.this, HorseBtF.this.valueText, 1.0F,
									"" + HorseBtF.this.totalBoostedMemory,
									HorseBtF.this.getString(R.string.e5,
											String.valueOf(HorseBtF.this.totalBoostedMemory)),
									R.color.h4);
						}
					} else {
						// The product is computed as long because totalBoostedMemory is long, so
						// it does not wrap at int range. parts[0] is passed as the highlighted
						// substring and parts[0] + parts[1] as the whole text, with no space
						// between them.
						String[] parts = CleanUtils.formatSizeParts(count * HorseBtF.this.totalBoostedMemory / 100L);
						CleanUtils.setColoredText(HorseBtF.this, HorseBtF.this.valueText,
								1.0F, parts[0], parts[0] + parts[1], R.color.h4);
					}
				}
			});
			statusAnimatorSet.playTogether(fadeInStatusText, countChangeAnim);
		} else {
			// With nothing freed, only the fade plays and the texts are set once in
			// onAnimationStart.
			statusAnimatorSet.playTogether(new Animator[] { fadeInStatusText });
		}
		statusAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The full amount is written at start, then the first counter frame replaces it
				// with the value for count 0.
				HorseBtF.this.statusContainer.setVisibility(View.VISIBLE);
				if (HorseBtF.this.totalBoostedMemory > 0L) {
					String[] parts = CleanUtils.formatSizeParts(HorseBtF.this.totalBoostedMemory);
					CleanUtils.setColoredText(HorseBtF.this, HorseBtF.this.valueText, 1.0F,
							parts[0], parts[0] + parts[1], R.color.h4);
				} else if (HorseBtF.this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
					if (HorseBtF.this.isDirectFinish) {
						HorseBtF.this.valueText.setVisibility(View.GONE);
						HorseBtF.this.statusText.setText(R.string.fd);
					} else {
						HorseBtF.this.valueText.setVisibility(View.VISIBLE);
						HorseBtF.this.statusText.setText(HorseBtF.this.statusTextId);
						CleanUtils.setColoredText(HorseBtF.this, HorseBtF.this.valueText,
								1.0F, "60", "60s", R.color.h4);
					}
				} else {
					// Clean uses h8; every other page with a zero amount uses iq.
					int noResultTextId = HorseBtF.this.pageFrom
							.equalsIgnoreCase("PAGE_CLEAN") ? R.string.h8 : R.string.iq;
					HorseBtF.this.valueText.setVisibility(View.GONE);
					HorseBtF.this.statusText.setText(noResultTextId);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The cooler page loads its ad for id 29 through AdLoadTask and binds it into
				// adViewH, which a9 guarantees. Every other page tries a full-screen ad for id 1
				// instead.
				if ("PAGE_COOLER".equalsIgnoreCase(HorseBtF.this.pageFrom)) {
					HorseBtF.this.adViewH.reset();
					// Because this is false, the callback never calls showResult itself. Showing
					// the ad is left to the delayed decision below, which reads hasAdReady.
					final boolean showImmediately = false;
					HorseBtF.this.loadTask = new AdLoadTask(HorseBtF.this, 29,
							new AdLoadTask.AdLoadCallback() {
								@Override
								public void onAdLoaded(AdItem result) {
									if (result != null) {
										// Type 1 ads are shown full screen by AdLoader with no
										// target view; type 2 ads are bound into adViewH; any
										// other type is ignored and not recorded.
										if (result.type == 1) {
											// A failed full-screen show returns early, so
											// recordAdShow is reached only for an ad that was
											// actually shown.
											if (!new AdLoader(HorseBtF.this.getApplicationContext(), 29)
													.show(null, null, null)) {
												return;
											}
										} else {
											if (result.type != 2) {
												return;
											}
											// Only the view with id i8 inside adViewH is
											// registered as clickable.
											List<View> clickableViews = new ArrayList<>();
											clickableViews.add(HorseBtF.this.adViewH.findViewById(R.id.i8));
											HorseBtF.this.currentAdView = HorseBtF.this.adViewH;
											HorseBtF.this.hasAdReady = new AdLoader(
													HorseBtF.this.getApplicationContext(), 29)
													.show(HorseBtF.this.adViewH, clickableViews, null);
											if (!HorseBtF.this.hasAdReady) {
												return;
											}

											// The close button is revealed together with the ad,
											// so the user can leave the cooler page from it.
											HorseBtF.this.currentAdView.setVisibility(View.VISIBLE);
											if (HorseBtF.this.adViewH != null && HorseBtF.this.closeButton != null) {
												HorseBtF.this.closeButton.setVisibility(View.VISIBLE);
											}

											if (showImmediately) {
												HorseBtF.this.showResult(1);
											}
										}

										AdShowRecord.recordAdShow(HorseBtF.this.getApplicationContext(), 29);
									}
								}

								@Override
								public void onAdFailed() {
								}
							}, false);
					// The task runs with no parameters. onDestroy releases it and clears the
					// field.
					HorseBtF.this.loadTask.execute(new Void[0]);
				} else {
					// The return value is kept so that a page covered by a full-screen ad delays
					// its list fade until onResume.
					HorseBtF.this.fullScreenAdShown = new AdLoader(HorseBtF.this.getApplicationContext(), 1)
							.show(null, null, new AdItem.Callback() {
								@Override
								public void onResult(AdItem result) {
									// The analytics event is posted only when the callback gives a
									// TrackedAdItem.
									if (result != null && result instanceof TrackedAdItem) {
										EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_add_to_wishlist"));
									}
								}
							});
				}

				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// Nothing more is shown once the user has left the page.
						if (HorseBtF.this.isFinishing()) {
							return;
						}
						// One second after the status animation ends, the checks run in a fixed
						// order: the lock screen guide, then the TigerGd page (which finishes this
						// one), then the bound ad, then the result list.
						boolean showLockScreenGuide;
						// Only layout a8 holds the lock screen guide.
						if (!LockScreenUtils.isEnabled(HorseBtF.this) && HorseBtF.this.adViewA != null) {
							PromoManager manager = PromoManager.getInstance(HorseBtF.this);
							LockScreenPromo lockerPromo = manager.find(LockScreenPromo.class);
							if (lockerPromo != null && manager.shouldShow(lockerPromo, null)) {
								lockerPromo.markShown();
								showLockScreenGuide = true;
							} else {
								showLockScreenGuide = false;
							}
						} else {
							showLockScreenGuide = false;
						}

						if (showLockScreenGuide) {
							HorseBtF.this.showResult(2);
						} else if (CleanUtils.shouldShowInterstitial(HorseBtF.this)) {
							// The extra tells TigerGd it was opened from the whole finish page.
							// FinishPagePromo is marked as shown before this page finishes.
							Intent intent = new Intent(HorseBtF.this, TigerGd.class);
							intent.putExtra("page_from", "finish_page_whole");
							HorseBtF.this.startActivity(intent);
							FinishPagePromo finishPagePromo = PromoManager.getInstance(HorseBtF.this)
									.find(FinishPagePromo.class);
							if (finishPagePromo != null) {
								finishPagePromo.markShown();
							}

							HorseBtF.this.finish();
						} else if (HorseBtF.this.hasAdReady) {
							HorseBtF.this.showResult(1);
						} else {
							HorseBtF.this.showResult(0);
						}
					}
				}, 1000L);
			}
		});
		statusAnimatorSet.start();
	}

	// Stops the cleaning animation and shows the ad (1), the result list (0) or the lock screen guide (2)
	void showResult(int mode) {
		// clearAnimation stops the endless loops started by startIconAnimations; hiding the layout
		// alone would not end them.
		this.animationLayout.setVisibility(View.GONE);
		this.iconA.clearAnimation();
		this.iconBackground.clearAnimation();
		this.iconB.clearAnimation();
		this.iconC.clearAnimation();
		this.iconD.clearAnimation();
		this.valueText.clearAnimation();
		this.animationDone = true;
		// Mode 1 slides currentAdView up over 600 ms, and animListener requests a layout on it
		// when the slide ends.
		if (mode == 1) {
			YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
			slideIn.duration(600L);
			YoYo.AnimationComposer slideInWithListener = slideIn.withListener(this.animListener);
			slideInWithListener.interpolate(new AccelerateDecelerateInterpolator());
			slideInWithListener.playOn(this.currentAdView);
		} else if (mode == 0) {
			// Mode 0 builds the rows first, because the container height below subtracts one row
			// height per item.
			this.items = this.buildItems();
			this.listContainer.setVisibility(View.VISIBLE);
			if (this.totalBoostedMemory > 0L) {
				if (this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
					if (this.totalBoostedMemory == 1L) {
						CleanUtils.setColoredText(this, this.summaryText, 1.0F, "1",
								this.getString(R.string.e4), R.color.h4);
					} else {
						CleanUtils.setColoredText(this, this.summaryText, 1.0F,
								"" + this.totalBoostedMemory,
								this.getString(R.string.e5, String.valueOf(this.totalBoostedMemory)),
								R.color.h4);
					}

					this.descriptionText.setText(R.string.f6);
				} else {
					String[] parts = CleanUtils.formatSizeParts(this.totalBoostedMemory);
					// Unlike the status line, the summary puts a space between the number and its
					// unit.
					String sizeText = parts[0] + " " + parts[1];
					CleanUtils.setColoredText(this, this.summaryText, 1.0F, parts[0], sizeText, R.color.h4);
					this.descriptionText.setText(R.string.j8);
				}
			} else {
				// With nothing freed, the summary line is hidden and the description may use two
				// lines for the page-specific message.
				this.summaryText.setVisibility(View.GONE);
				this.descriptionText.setMaxLines(2);
				if (this.pageFrom.equals("PAGE_COOLER")) {
					this.descriptionText.setText(R.string.fd);
				} else if (this.pageFrom.equals("PAGE_CLEAN")) {
					this.descriptionText.setText(R.string.h8);
				} else if (this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
					this.descriptionText.setText(R.string.bv);
				} else {
					this.descriptionText.setText(R.string.iq);
				}
			}

			// The container gets whatever screen height remains after dimens b6 and h_, one ds per
			// row and the status bar, with a floor of fy. For example, 1920 - 300 - 6*150 - 200 -
			// 60 = 460, and with fy at 500 the height becomes 500.
			int screenHeight = ((WindowManager) this.getSystemService("window")).getDefaultDisplay().getHeight();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.listContainer.getLayoutParams();
			int statusBarHeight = CleanUtils.getStatusBarHeight(this);
			int containerHeight = screenHeight - this.getResources().getDimensionPixelSize(R.dimen.b6)
					- this.items.size() * this.getResources().getDimensionPixelSize(R.dimen.ds)
					- this.getResources().getDimensionPixelSize(R.dimen.h_) - statusBarHeight;
			int minHeight = this.getResources().getDimensionPixelSize(R.dimen.fy);
			if (containerHeight < minHeight) {
				layoutParams.height = minHeight;
			} else {
				layoutParams.height = containerHeight;
			}

			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			this.listContainer.setLayoutParams(layoutParams);
			this.adapter = this.new ResultAdapter(this.items);
			this.listView.setAdapter(this.adapter);
			// When a full-screen ad covers the page, the fade waits for onResume so that it plays
			// while visible.
			if (!this.fullScreenAdShown) {
				this.fadeInList();
			}
		} else if (mode == 2 && this.adViewA != null) {
			// The a8 ad view is reused as a guide card: it is reset, recolored, filled with guide
			// icons and texts, and shown in place of the banner image.
			this.adViewA.reset();
			this.adViewA.setViews(R.color.gt);
			this.adViewA.setVisibility(View.VISIBLE);
			this.bannerImage.setVisibility(View.GONE);
			RelativeLayout guideLayout = (RelativeLayout) this.adViewA.findViewById(R.id.sp);
			ImageView firstIcon = (ImageView) this.adViewA.findViewById(R.id.sq);
			ImageView secondIcon = (ImageView) this.adViewA.findViewById(R.id.sr);
			ImageView thirdIcon = (ImageView) this.adViewA.findViewById(R.id.rt);
			TextView titleView = (TextView) this.adViewA.findViewById(R.id.he);
			TextView descView = (TextView) this.adViewA.findViewById(R.id.ss);
			TextView actionView = (TextView) this.adViewA.findViewById(R.id.st);
			ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) this.adViewA.findViewById(R.id.so);
			shimmerLayout.a();
			shimmerLayout.setBaseAlpha(0.9F);
			shimmerLayout.setDropoff(0.1F);
			shimmerLayout.setTilt(45.0F);
			shimmerLayout.b();
			firstIcon.setImageResource(R.drawable.mx);
			secondIcon.setImageResource(R.drawable.mx);
			thirdIcon.setImageResource(R.drawable.my);
			titleView.setText(R.string.jl);
			descView.setText(R.string.gk);
			actionView.setText(R.string.i6);
			guideLayout.setBackgroundResource(R.color.gt);
			actionView.setBackgroundResource(R.drawable.aj);
			actionView.setTextColor(ContextCompat.getColor(this, R.color.gt));
			// Tapping anywhere on the card enables the lock screen, shows a toast, tracks "open",
			// finishes the page and posts an analytics event.
			guideLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LockScreenUtils.setEnabled(HorseBtF.this.getApplicationContext(), true);
					Toast.makeText(HorseBtF.this, HorseBtF.this.getString(R.string.g8), Toast.LENGTH_SHORT).show();
					StatsTracker.getInstance(HorseBtF.this).trackEvent("lockscreen_guide", "clean_finish", "open");
					HorseBtF.this.finish();
					EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_tutorial_completion"));
				}
			});
			YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
			slideIn.duration(600L);
			slideIn.interpolate(new AccelerateDecelerateInterpolator());
			slideIn.playOn(this.adViewA);
			// The "show" event is tracked as soon as the slide starts, whether or not the user
			// taps.
			StatsTracker.getInstance(this).trackEvent("lockscreen_guide", "clean_finish", "show");
		}
	}

	/**
	 * Starts iconB on a6 and iconC and iconD on a7. startViewAnimation makes each repeat forever
	 * until showResult clears them.
	 */
	private void startIconAnimations() {
		this.startViewAnimation(this.iconB, R.anim.a6);
		this.startViewAnimation(this.iconC, R.anim.a7);
		this.startViewAnimation(this.iconD, R.anim.a7);
	}

	/**
	 * Drifts iconA and its background 50 px further up over 4 s at constant speed, starting from
	 * where the entrance left them at 0.
	 */
	private void floatIcons() {
		AnimatorSet floatAnimatorSet = new AnimatorSet();
		floatAnimatorSet.playTogether(ObjectAnimator.ofFloat(this.iconA, "translationY", new float[] { 0.0F, -50.0F }),
				ObjectAnimator.ofFloat(this.iconBackground, "translationY", new float[] { 0.0F, -50.0F }));
		floatAnimatorSet.setDuration(4000L);
		floatAnimatorSet.setInterpolator(new LinearInterpolator());
		floatAnimatorSet.start();
	}

	/**
	 * Fades listContainer in over 1000 ms and starts the list slide when the fade begins. It is
	 * called from showResult(0), or from onResume when a full-screen ad was shown.
	 */
	final void fadeInList() {
		YoYo.AnimationComposer fadeInBuilder = YoYo.with(Techniques.FadeIn);

		fadeInBuilder.duration(1000L);
		fadeInBuilder.withListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				HorseBtF.this.showListDelayed();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		}).playOn(this.listContainer);

	}

	// Slides the result list in and reloads its items if no ad item is present yet
	void showListDelayed() {
		// A zero delay still posts the work to the back of the message queue, so it runs after the
		// current fade setup returns.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(HorseBtF.this, R.anim.a4);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// After the slide, the rows are rebuilt only when none has type 1 or 10
						// and nativeAd is set.
						if (HorseBtF.this.adapter != null) {
							boolean hasAdItem = false;
							if (HorseBtF.this.adapter.items != null) {
								for (ResultItem item : HorseBtF.this.adapter.items) {
									if (item.type == 1 || item.type == 10) {
										hasAdItem = true;
										break;
									}
								}
							}
							if (!hasAdItem && HorseBtF.this.nativeAd != null) {
								HorseBtF.this.adapter.setItems(HorseBtF.this.buildItems());
							}
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				HorseBtF.this.listView.startAnimation(animation);
				// The list is made visible in the same step that starts the animation, so it does
				// not flash in its final position first.
				HorseBtF.this.listView.setVisibility(View.VISIBLE);
			}
		}, 0L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing the menu and returning true leaves the toolbar with no option items.
		menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar navigation icon reports as android.R.id.home and finishes the page.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the rows in a fixed order: the native ad row (type 9) first, then the feature rows
	 * that apply to the page, then the ad slot row (type 10) last. For example, PAGE_BOOST with
	 * the lock screen enabled and the locker ready gives 9, 2, 0, 10. PAGE_CLEAN with every
	 * condition unmet gives seven rows: 9, 0, 8, 4, 3, 6, 10.
	 */
	final List<ResultItem> buildItems() {
		List<ResultItem> items = new ArrayList<>();
		ResultItem nativeAdItem = new ResultItem();
		nativeAdItem.type = 9;
		items.add(nativeAdItem);
		// This type 0 row appears only while the lock screen is off. Tapping it enables the lock
		// screen before opening SheepSet and finishing.
		if (!LockScreenUtils.isEnabled(this)) {
			ResultItem intruderItem = new ResultItem();
			intruderItem.type = 0;
			intruderItem.iconRes = R.drawable.na;
			intruderItem.title = this.getResources().getString(R.string.ef);
			intruderItem.description = this.getResources().getString(R.string.ee);
			intruderItem.buttonText = this.getResources().getString(R.string.g6);
			intruderItem.highlighted = true;
			intruderItem.color = this.getResources().getColor(R.color.aw);
			intruderItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LockScreenUtils.setEnabled(HorseBtF.this.getApplicationContext(), true);
					Intent intent = new Intent(HorseBtF.this,
							SheepSet.class);
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(intruderItem);
		}

		// The notification row needs API 18 or higher, the clean page, and either
		// NotificationHelper check returning false.
		if (this.pageFrom.equals("PAGE_CLEAN") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& (!NotificationHelper.isListenerEnabled(this) || !NotificationHelper.isQuietEnabled(this))) {
			ResultItem notifItem = new ResultItem();
			notifItem.type = 8;
			notifItem.iconRes = R.drawable.ng;
			notifItem.title = this.getResources().getString(R.string.ht);
			notifItem.description = this.getResources().getString(R.string.h_);
			notifItem.buttonText = this.getResources().getString(R.string.f5);
			notifItem.color = this.getResources().getColor(R.color.az);
			notifItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HorseBtF.this,
							TigerGd.class);
					intent.putExtra("page_from", "finish_guide_item");
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(notifItem);
		}

		if (this.pageFrom.equals("PAGE_CLEAN")) {
			ResultItem largeFileItem = new ResultItem();
			largeFileItem.type = 4;
			largeFileItem.iconRes = R.drawable.nf;
			largeFileItem.title = this.getResources().getString(R.string.he);
			largeFileItem.description = this.getResources().getString(R.string.hd);
			largeFileItem.buttonText = this.getResources().getString(R.string.el);
			largeFileItem.color = this.getResources().getColor(R.color.az);
			largeFileItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HorseBtF.this,
							FoxLF.class);
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(largeFileItem);
		}

		// Boost and home get the BearSMg row with PAGE_TARGET 1. The app locker row below opens
		// the same activity with PAGE_TARGET 2.
		if (this.pageFrom.equals("PAGE_BOOST") || this.pageFrom.equals("PAGE_HOME")) {
			ResultItem cleanItem = new ResultItem();
			cleanItem.type = 2;
			cleanItem.iconRes = R.drawable.nd;
			cleanItem.title = this.getResources().getString(R.string.h0);
			cleanItem.description = this.getResources().getString(R.string.gz);
			cleanItem.buttonText = this.getResources().getString(R.string.bt);
			cleanItem.color = this.getResources().getColor(R.color.az);
			cleanItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HorseBtF.this,
							BearSMg.class);
					intent.putExtra("PAGE_TARGET", 1);
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(cleanItem);
		}

		// Every page except clean gets the HorseJC row. Its type 0 matches the lock screen row, so
		// both use the plain row layout.
		if (!this.pageFrom.equals("PAGE_CLEAN")) {
			ResultItem coolerItem = new ResultItem();
			coolerItem.type = 0;
			coolerItem.iconRes = R.drawable.ne;
			coolerItem.title = this.getResources().getString(R.string.ep);
			coolerItem.description = this.getResources().getString(R.string.eo);
			coolerItem.buttonText = this.getResources().getString(R.string.el);
			coolerItem.color = this.getResources().getColor(R.color.ay);
			coolerItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HorseBtF.this,
							HorseJC.class);
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(coolerItem);
		}

		// The HorseBt row is left out only for boost and home.
		if (!this.pageFrom.equals("PAGE_BOOST") && !this.pageFrom.equals("PAGE_HOME")) {
			ResultItem batterySaverItem = new ResultItem();
			batterySaverItem.type = 3;
			batterySaverItem.iconRes = R.drawable.n_;
			batterySaverItem.title = this.getResources().getString(R.string.dd);
			batterySaverItem.description = this.getResources().getString(R.string.dc);
			batterySaverItem.buttonText = this.getResources().getString(R.string.d_);
			batterySaverItem.color = this.getResources().getColor(R.color.ay);
			batterySaverItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HorseBtF.this,
							HorseBt.class);
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(batterySaverItem);
		}

		// The saved flag defaults to false, so on a fresh install the locker row is always shown.
		SharedPreferences prefs = this.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
		boolean isLockerAppAlreadySet = prefs.getBoolean("apps_locker_initialized", false);
		boolean isLockerReady = false;
		// The app locker row is hidden only when the locker has been set up and usage access
		// is granted.
		if (isLockerAppAlreadySet && OverlayPermissionUtil.isGranted(this)) {
			isLockerReady = true;
		}

		if (!isLockerReady) {
			ResultItem appLockerItem = new ResultItem();
			appLockerItem.type = 6;
			appLockerItem.iconRes = R.drawable.n9;
			appLockerItem.title = this.getResources().getString(R.string.cp);
			appLockerItem.description = this.getResources().getString(R.string.co);
			appLockerItem.buttonText = this.getResources().getString(R.string.hg);
			appLockerItem.color = this.getResources().getColor(R.color.az);
			appLockerItem.tags = AppHelper.getDefaultHandlerPackages(this);
			appLockerItem.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HorseBtF.this,
							BearSMg.class);
					intent.putExtra("PAGE_TARGET", 2);
					HorseBtF.this.startActivity(intent);
					HorseBtF.this.finish();
				}
			};
			items.add(appLockerItem);
		}

		// The slot row carries no data; the adapter fills it from adLoader for id 37.
		ResultItem adSlotItem = new ResultItem();
		adSlotItem.type = 10;
		items.add(adSlotItem);
		return items;
	}

	/**
	 * Skips a null view or a non-positive resource id. It repeats the animation forever, and any
	 * exception while loading, such as a missing resource, is swallowed so the view simply stays
	 * still.
	 */
	private void startViewAnimation(View targetView, int animResId) {
		if (targetView != null && animResId > 0) {
			try {
				Animation animation = AnimationUtils.loadAnimation(this, animResId);
				animation.setRepeatCount(Animation.INFINITE);
				targetView.startAnimation(animation);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Builds a 1000 ms linear set that turns the view a full circle, +360 degrees when clockwise
	 * and -360 otherwise, while moving it from -iconOffsetEnd down to 0.
	 */
	private AnimatorSet createRotateAnimator(View targetView, boolean clockwise) {
		AnimatorSet rotateAnimatorSet = new AnimatorSet();
		float rotateDegrees = clockwise ? 360.0F : -360.0F;
		ObjectAnimator rotateAnimator = ObjectAnimator
				.ofFloat(targetView, "rotation", new float[] { 0.0F, rotateDegrees });
		ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(targetView, "translationY", new float[] {
				-this.iconOffsetEnd, 0.0F });
		rotateAnimatorSet.playTogether(new ObjectAnimator[] { rotateAnimator, moveAnimator });
		rotateAnimatorSet.setInterpolator(new LinearInterpolator());
		rotateAnimatorSet.setDuration(1000L);
		return rotateAnimatorSet;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the page first starts, with the flag still false. The list fades
		// in here only after a full-screen ad was shown and the page came back into view.
		if (this.fullScreenAdShown) {
			this.fadeInList();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering detaches the native ad from the list row's views before the page goes
		// away.
		if (this.nativeAdSecondary != null) {
			this.nativeAdSecondary.unregisterView();
		}

		if (this.adManager != null) {
			// The listener is removed for the same slot, 36, that loadAds registered it on.
			this.adManager.clear(pageId);
			this.adManager.removeListener(36, this.adListener);
		}
		if (adLoader != null) {
			adLoader.destroy();
		}
		// Other components learn through the event bus that a cooler or boost run has finished.
		// Clean pages post nothing.
		if (this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
			EventBus.getDefault().post(new CoolDownFinishedEvent());
		} else if (this.pageFrom.equalsIgnoreCase("PAGE_BOOST")
				|| this.pageFrom.equalsIgnoreCase("PAGE_HOME")) {
			EventBus.getDefault().post(new BoostFinishedEvent());
		}
		// Releasing the task and clearing the field keeps its callback from reaching this finished
		// page.
		if (loadTask != null) {
			loadTask.release();
			loadTask = null;
		}

	}

	/**
	 * Loader for slot 37, recreated on each loadAds call and read by the adapter's type 10 row.
	 */
	private AdLoader adLoader;

	final void loadAds() {
		// Ads load only when both CleanUtils checks return false. The same call runs again each
		// time the user releases a touch on the native ad.
		if (!CleanUtils.shouldShowAd(this) && !CleanUtils.shouldShowInterstitial(this)) {
			adManager = AdLoader.getInstance(this);
			// Removing before adding keeps repeated loadAds calls from registering adListener more
			// than once.
			adManager.removeListener(36, adListener);
			adManager.addListener(36, adListener);
			adManager.load(36);
			// The previous slot-37 loader is destroyed before a new one replaces it.
			if (adLoader != null) {
				adLoader.destroy();
			}
			adLoader = new AdLoader(this, 37);
			adLoader.listener = new AdLoaderListener() {

				// Resetting isSecondaryShown lets the type 10 row bind the newly loaded ad on its
				// next getView.
				private void refreshAdapter() {
					if (adapter != null) {
						isSecondaryShown = false;
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onRequest() {

				}

				@Override
				public void onError(int code, String message, String extra) {

				}

				@Override
				public void onNativeAdLoaded(NativeAdData data) {
					refreshAdapter();
				}

				@Override
				public void onAdLoaded(AdItem ad) {
					refreshAdapter();
				}

				@Override
				public void onAdClicked() {

				}

				@Override
				public void onAdClosed() {

				}
			};
			adLoader.load();
		}
	}

	/**
	 * The two flags stop getView from binding the same ad again on every redraw. isNativeShown
	 * covers row 0 and isSecondaryShown covers the ad slot; each load callback resets its flag to
	 * allow one more bind.
	 */
	private boolean isNativeShown = false;
	boolean isSecondaryShown = false;
	AdLoadListener adListener = new AdLoadListener() {

		@Override
		public void onConfigLoaded(AdConfig config) {
		}

		@Override
		public void onAdLoaded(AdResult result) {
			// The result is cast to NativeAdResult with no type check.
			nativeAdSecondary = ((NativeAdResult) result).getNativeAd();
			if (adapter != null) {
				isNativeShown = false;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onAdFailed() {

		}

		@Override
		public void onAdRefreshed(AdResult result) {
			nativeAdSecondary = ((NativeAdResult) result).getNativeAd();
			if (adapter != null) {
				isNativeShown = false;
				adapter.notifyDataSetChanged();
			}
		}
	};
	AdLoadTask loadTask;

	/**
	 * Serves three view types: 0 for the plain feature rows, 1 for the native ad row (type 9) and
	 * 2 for the ad slot row (type 10).
	 */
	final class ResultAdapter extends BaseAdapter {

		List<ResultItem> items = new ArrayList<>();
		private int screenWidth;
		private int screenHeight;
		private int contentWidth;
		private int offset;
		private int itemSpacing;
		private int listHeight;

		public ResultAdapter(List<ResultItem> items) {
			this.screenWidth = HorseBtF.this.getResources().getDisplayMetrics().widthPixels;
			this.screenHeight = HorseBtF.this.getResources().getDisplayMetrics().heightPixels;
			this.contentWidth = this.screenWidth
					- HorseBtF.this.getResources().getDimensionPixelSize(R.dimen.ek) * 2;
			int statusBarHeight = CleanUtils.getStatusBarHeight(HorseBtF.this);
			int sideOffset = HorseBtF.this.getResources().getDimensionPixelSize(R.dimen.ek);
			int itemHeight = HorseBtF.this.getResources()
					.getDimensionPixelSize(R.dimen.ej);
			int headerHeight = HorseBtF.this.getResources().getDimensionPixelSize(R.dimen.gr);
			this.itemSpacing = HorseBtF.this.getResources().getDimensionPixelSize(R.dimen.gp);
			this.listHeight = this.screenHeight
					- statusBarHeight
					- (itemHeight + this.offset + headerHeight)
					+ sideOffset
					* 100
					/ 360
					- this.screenWidth * 100 / 360;
			this.setItems(items);
		}

		/**
		 * A null list is ignored. Otherwise the adapter's own list is emptied and refilled from
		 * the argument, so later changes to the passed list do not reach the adapter.
		 */
		public final void setItems(List<ResultItem> items) {
			if (items == null) {
				return;
			}
			if (this.items.size() > 0) {
				this.items.clear();
			}
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		/**
		 * Must equal the number of distinct values getItemViewType returns, which are 0, 1 and 2.
		 */
		@Override
		public final int getViewTypeCount() {
			return 3;
		}

		@Override
		public final int getItemViewType(int position) {
			ResultItem item = (ResultItem) this.getItem(position);
			if (item != null && item.type == 9) {
				return 1;
			} else if (item != null && item.type == 10) {
				return 2;
			}
			// For every other row, BaseAdapter's default returns 0.
			return super.getItemViewType(position);
		}

		@Override
		public final Object getItem(int position) {
			// Returns null on an empty list. A position past the end still throws from List.get.
			return items != null && items.size() > 0 ? items.get(position) : null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ResultItem item = (ResultItem) getItem(position);
			if (item != null) {
				if (item.type == 0
						|| item.type == 2
						|| item.type == 3
						|| item.type == 4
						|| item.type == 6
						|| item.type == 8) {
					// Plain rows are inflated fresh each time and ignore convertView.
					convertView = HorseBtF.this.inflater
							.inflate(R.layout.ed, parent, false);
					View topDivider = convertView.findViewById(R.id.ua);
					ImageView iconView = (ImageView) convertView.findViewById(R.id.zt);
					TextView titleView = (TextView) convertView.findViewById(R.id.zu);
					TextView descriptionView = (TextView) convertView.findViewById(R.id.zv);
					TextView buttonView = (TextView) convertView.findViewById(R.id.zw);
					iconView.setImageResource(item.iconRes);
					titleView.setText(item.title);
					buttonView.setText(item.buttonText);
					topDivider.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
					descriptionView.setText(item.description);
					convertView.setOnClickListener(item.clickListener);
					topDivider.setVisibility(View.VISIBLE);
				} else if (item.type == 9) {
					if (convertView == null) {
						convertView = HorseBtF.this.inflater.inflate(R.layout.d2, parent,
								false);
					}
					// Only position 0 receives nativeAdSecondary; a type 9 row anywhere else gets
					// no ad and is hidden below.
					NativeAd ad = null;
					if (position == 0) {
						ad = nativeAdSecondary;
					}

					// Row 0 binds only while isNativeShown is false, and later rows only while
					// isSecondaryShown is false; otherwise the view is returned unchanged. For
					// example, the second redraw of row 0 after a bind returns early because
					// isNativeShown is already true.
					if ((position != 0 || isNativeShown) && (position <= 0 || isSecondaryShown)) {
						return convertView;
					}

					RelativeLayout adLayout = (RelativeLayout) convertView
							.findViewById(R.id.vn);
					ImageView adIcon = (ImageView) convertView.findViewById(R.id.ia);
					TextView adTitle = (TextView) convertView.findViewById(R.id.id);
					TextView adBody = (TextView) convertView.findViewById(R.id.i_);
					TextView adAction = (TextView) convertView.findViewById(R.id.i8);
					LinearLayout adChoicesContainer = (LinearLayout) convertView.findViewById(R.id.i9);
					// Clears the AdChoices view from any earlier bind, so at most one stays in the
					// container.
					adChoicesContainer.removeAllViews();
					if (ad != null) {
						adLayout.setVisibility(View.VISIBLE);
						Picasso.with(HorseBtF.this).load(ad.getAdIcon().getUrl()).into(adIcon, null);
						adTitle.setText(ad.getAdTitle());
						adBody.setText(ad.getAdBody());
						adAction.setText(ad.getAdCallToAction());
						adChoicesContainer.addView(new AdChoicesView(HorseBtF.this, ad, true));
						// The ad is unregistered from any earlier view before being registered on
						// this row.
						ad.unregisterView();
						List<View> clickableViews = new ArrayList<>();
						clickableViews.add(adAction);
						if (position == 0) {
							isNativeShown = true;
						} else {
							isSecondaryShown = true;
						}

						ad.registerViewForInteraction(adLayout, clickableViews);
						// On touch release, ads are reloaded. Returning false lets the touch go on
						// to the normal click handling.
						ad.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
									HorseBtF.this.loadAds();
								}

								return false;
							}
						});
					} else {
						adLayout.setVisibility(View.GONE);
					}
				} else if (item.type == 10) {
					if (convertView == null) {
						convertView = HorseBtF.this.inflater.inflate(R.layout.d2, parent,
								false);
					}

					ViewGroup adContainer = (ViewGroup) convertView.findViewById(R.id.vn);
					// The slot shows from adLoader only while isSecondaryShown is false. A failed
					// show hides the container, and the flag stays false so a later redraw can try
					// again.
					if (HorseBtF.this.adLoader != null && !isSecondaryShown) {
						if (HorseBtF.this.adLoader.show(adContainer, null, null)) {
							adContainer.setVisibility(View.VISIBLE);
							isSecondaryShown = true;
						} else {
							adContainer.setVisibility(View.GONE);
						}

					}
				}
			}

			return convertView;
		}
	}

	/**
	 * A row of the result list. Type 0 rows open SheepSet or HorseJC, 2 opens BearSMg with target
	 * 1, 3 opens HorseBt, 4 opens FoxLF, 6 opens BearSMg with target 2 and 8 opens TigerGd. Types
	 * 9 and 10 are ad rows with no other data.
	 */
	final class ResultItem {
		public int type;
		public int iconRes;
		public String title;
		public String description;
		public String buttonText;
		public View.OnClickListener clickListener;
		public boolean highlighted;
		public int color;
		public HashSet<String> tags;
	}

}
