/*
 * Extends ListView to track an estimated vertical scroll offset and direction, and to hand a drag
 * over to an enclosing ViewGroup when that parent chooses to intercept it. An internal scroll
 * listener, installed in init, caches each visible row's height by adapter position. When the
 * first visible position changes, it adds or subtracts the heights of the rows passed to build
 * currentScrollY, and comparing that value with the previous one sets the scroll state.
 * setOnScrollListener only stores a user listener, and the internal listener forwards each
 * callback to it. Touch handling measures each move against the previous one and, once the move
 * passes the slop, offers a shifted copy of the event to the parent.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollDetectableListView extends ListView {
    /**
     * True from a down seen in onInterceptTouchEvent until the next up or cancel.
     */
    boolean touching;
    private AbsListView.OnScrollListener userScrollListener;
    private int previousScrollY;
    private int currentScrollY;
    private int firstVisiblePosition;
    /**
     * Sum of the heights of rows scrolled above the current first visible row, built from the
     * cached heights.
     */
    private int accumulatedScroll;
    /**
     * Maps an adapter position to the last height measured for that row; rows never measured add
     * nothing to the offset.
     */
    private SparseIntArray childHeights;
    private int scrollState = ScrollState.STATE_IDLE;
    /**
     * Height of the row that was first at the previous callback; it stays -1 until a row is
     * measured.
     */
    private int firstChildHeight = -1;
    private int touchSlop;
    boolean firstScroll;
    /**
     * Once set, later qualifying moves return false until up or cancel clears it.
     */
    boolean interceptedByParent;
    private MotionEvent lastEvent;
    /**
     * Never set in this class, so the direct parent receives the handoff.
     */
    private ViewGroup scrollParent;


    public ScrollDetectableListView(Context context) {
        super(context);
        init();
    }

    public ScrollDetectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollDetectableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registered through super so the overriding setOnScrollListener below cannot replace it.
     */
    private void init() {
        childHeights = new SparseIntArray();
        super.setOnScrollListener(internalScrollListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down is handled here: it marks a new gesture before the superclass decides
        // whether to intercept.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                firstScroll = true;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * On a move, offers the event to the scroll parent; once the parent wants to
     * intercept it, the gesture is restarted there as a down event and this list
     * stops handling the rest of it.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing this lets the next gesture be offered to the parent again.
                interceptedByParent = false;
                touching = false;
                // The next gesture measures its first move against itself.
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE: {
                // On the first move of a gesture the event is compared with itself, so deltaY is
                // 0.
                if (lastEvent == null) {
                    lastEvent = event;
                }
                float deltaY = event.getY() - lastEvent.getY();
                // A copy is kept because the system may recycle the event object after dispatch.
                lastEvent = MotionEvent.obtainNoHistory(event);
                // Holds only when the finger moved down by at least touchSlop pixels since the
                // last move; upward moves never reach the parent.
                if (touchSlop - deltaY <= 0.f) {
                    if (!interceptedByParent) {
                        ViewGroup scrollParent;
                        if (this.scrollParent == null) {
                            ViewParent topParent = getParent();
                            scrollParent = (ViewGroup) topParent;
                        } else {
                            scrollParent = this.scrollParent;
                        }
                        View trackView = ScrollDetectableListView.this;
                        float dx = 0;
                        float dy = 0;
                        // Summing each view's left and top, minus its scroll, maps list
                        // coordinates into the parent's. For example, a list at top 100 inside a
                        // view at top 50 gives dy = 150, so a touch at y = 20 becomes 170.
                        while (trackView != null && trackView != scrollParent) {
                            dx += trackView.getLeft() - trackView.getScrollX();
                            dy += trackView.getTop() - trackView.getScrollY();
                            trackView = ((View) trackView.getParent());
                        }
                        final MotionEvent ev = MotionEvent.obtainNoHistory(event);
                        ev.offsetLocation(dx, dy);
                        // The parent's intercept check is called directly, so it judges from this
                        // one move.
                        if (scrollParent.onInterceptTouchEvent(ev)) {
                            interceptedByParent = true;
                            // The copy becomes a down and is posted, so the parent starts a fresh
                            // gesture after this dispatch returns; returning false keeps the move
                            // from the ListView.
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            final ViewGroup target = scrollParent;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    target.dispatchTouchEvent(ev);
                                }
                            });
                            return false;
                        }
                    } else if (interceptedByParent) {
                        return false;
                    }
                }
            }
            break;
        }

        return super.onTouchEvent(event);
    }

    private OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // The user listener gets each callback before the offset is updated.
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // With no children nothing is measured and all tracking state is left unchanged.
            if (getChildCount() > 0) {

                int firstVisibleChild = getFirstVisiblePosition();

                // check heights of all visible views
                // this will store heights of views in sparsearray (if view height is not already stored)
                for (int i = firstVisibleChild, j = 0; i <= getLastVisiblePosition(); i++, j++) {
                    // j counts children from 0 and i is the matching adapter position; a height is
                    // stored again only when it is new or has changed.
                    if (getChildAt(j) != null) {
                        if (childHeights.indexOfKey(i) < 0 || (getChildAt(j).getHeight() != childHeights.get(i))) {
                            childHeights.put(i, getChildAt(j).getHeight());
                        }
                    }
                }

                View child = getChildAt(0);

                if (child != null) {
                    // Scrolling down from position 2 to 5, with rows 3 and 4 cached at 80 and 120
                    // px and the old first row at 100 px, adds 80 + 120 + 100 = 300 to
                    // accumulatedScroll.
                    if (firstVisiblePosition < firstVisibleChild) {
                        // scrolling down
                        int additionalHeight = 0;

                        // more than one item passed: add the stored heights of the ones in between
                        if (firstVisibleChild - firstVisiblePosition != 1) {
                            for (int i = firstVisibleChild - 1; i > firstVisiblePosition; i--) {
                                if (childHeights.indexOfKey(i) >= 0) {
                                    additionalHeight += childHeights.get(i);
                                }
                            }
                        }

                        // add to accumulatedscroll the combined heights of additional views + the complete height of first view of previous
                        // set the height of the new first visible view
                        accumulatedScroll += additionalHeight + firstChildHeight;
                        firstChildHeight = child.getHeight();

                    } else if (firstVisibleChild < firstVisiblePosition) {
                        // scrolling up
                        int additionalHeight = 0;

                        // The reverse, from 5 to 2 with the same heights and a new first row of
                        // 100 px, subtracts 80 + 120 + 100 = 300, undoing that step.
                        if (firstVisiblePosition - firstVisibleChild != 1) {
                            for (int i = firstVisiblePosition - 1; i > firstVisibleChild; i--) {
                                if (childHeights.indexOfKey(i) >= 0) {
                                    additionalHeight += childHeights.get(i);
                                }
                            }
                        }

                        // subtract from accumulatedscroll the combined heights of additional invisible views
                        // + the total height of the new (now) first visible view
                        // store the height of the new first visible view
                        accumulatedScroll -= additionalHeight + child.getHeight();
                        firstChildHeight = child.getHeight();

                    } else if (firstVisibleChild == 0) {
                        // force scrollposition to top
                        firstChildHeight = child.getHeight();
                        accumulatedScroll = 0;
                    }

                    if (firstChildHeight < 0) {
                        // reset firstchildheight
                        firstChildHeight = 0;
                    }

                    // The offset is the rows above plus how far the first row's top sits above the
                    // list, plus top padding: 300 - (-40) + 0 = 340.
                    currentScrollY = (accumulatedScroll - child.getTop()) + getPaddingTop();

                    firstVisiblePosition = firstVisibleChild;

                    // This flag is cleared here, on the first scroll callback after a down.
                    if (firstScroll) {
                        firstScroll = false;
                    }

                    // A growing offset is labelled SCROLLING_UP, so going from 340 to 360 gives
                    // UP; an unchanged offset, such as a repeated callback, gives IDLE.
                    if (previousScrollY < currentScrollY) {
                        scrollState = ScrollState.STATE_SCROLLING_UP;
                    } else if (currentScrollY < previousScrollY) {
                        scrollState = ScrollState.STATE_SCROLLING_DOWN;
                    } else {
                        scrollState = ScrollState.STATE_IDLE;
                    }

                    previousScrollY = currentScrollY;
                }
            }
        }
    };

    /**
     * Keeps the given listener; the list's own scroll listener stays installed and forwards to it.
     *
     * @param listener onScrollListener
     */
    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Passing null stops the forwarding; the internal tracking keeps running.
        userScrollListener = listener;
    }

    /**
     * STATE_IDLE until a callback with children changes it.
     */
    public int getScrollState() {
        return scrollState;
    }

    public static final class ScrollState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_SCROLLING_UP = 2;
        public static final int STATE_SCROLLING_DOWN = 3;

        protected ScrollState() {
        }
    }
}
