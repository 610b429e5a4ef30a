/*
 * Stand-in for BottomSheetLayout of Flipboard's bottomsheet library (com.flipboard.bottomsheet),
 * which Maven Central does not serve. Only what the app calls: a FrameLayout that slides a sheet
 * view up from its bottom over a dimmed cover, first showing only the peek height, expands it,
 * and slides it away again, telling the dismissed listeners. A tap on the cover dismisses the
 * sheet unless touch events are set to be ignored; the back key is left to the activity.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's layout, the sheet cannot be dragged here, so only expandSheet and
 * dismissSheet move it.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final long ANIMATION_MS = 300L;

    private final List<OnSheetDismissedListener> dismissedListeners = new ArrayList<>();
    private View sheetView;
    private final View dimView;
    private float peekSheetTranslation;
    private boolean ignoreTouchEventAndBackKeyEvent;
    private boolean expanded;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(0x80000000);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ignoreTouchEventAndBackKeyEvent) {
                    dismissSheet();
                }
            }
        });
    }

    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    public void setIgnoreTouchEventAndBackKeyEvent(boolean ignore) {
        ignoreTouchEventAndBackKeyEvent = ignore;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void showWithSheetView(final View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        // A sheet still sliding away is taken back at once.
        view.animate().cancel();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        sheetView = view;
        expanded = false;
        if (dimView.getParent() == null) {
            addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.setVisibility(INVISIBLE);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (sheetView != view) {
                    return;
                }
                int height = view.getHeight();
                view.setTranslationY(height);
                view.setVisibility(VISIBLE);
                // Unless expanded meanwhile, only the peek height shows at first when the sheet
                // is taller than that.
                float peeked = !expanded && peekSheetTranslation > 0
                        && height > peekSheetTranslation ? height - peekSheetTranslation : 0f;
                view.animate().translationY(peeked).setDuration(ANIMATION_MS);
            }
        });
    }

    public void expandSheet() {
        expanded = true;
        if (sheetView != null) {
            sheetView.animate().translationY(0f).setDuration(ANIMATION_MS);
        }
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        final View view = sheetView;
        sheetView = null;
        view.animate().translationY(view.getHeight()).setDuration(ANIMATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                        if (sheetView == null) {
                            removeView(dimView);
                        }
                    }
                });
        for (OnSheetDismissedListener listener : new ArrayList<>(dismissedListeners)) {
            listener.onDismissed(this);
        }
    }
}
