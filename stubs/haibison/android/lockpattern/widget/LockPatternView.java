/*
 * Stand-in for LockPatternView of haibison's android-lockpattern (haibison.android.lockpattern),
 * which Maven Central does not serve. Only what the app calls: a 3x3 grid of dots on which a
 * pattern is drawn with one finger. A drawn cell joins the pattern when the finger reaches its
 * dot (a dot passed over between two joined ones joins too); the listener hears when drawing
 * starts, when it is cleared, and the finished pattern. The track between the cells is drawn in
 * the colour of the display mode unless the view is in stealth mode or hides its track.
 */
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Only Correct and Wrong exist here. The library's DisplayMode also has Animate, which plays a
     * pattern back, and this stub has no such mode.
     */
    public enum DisplayMode {
        Correct,
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int CORRECT_COLOR = 0xFF4FC3F7;
    private static final int WRONG_COLOR = 0xFFF44336;

    /** When set, the track between the cells is not drawn, as in stealth mode. */
    public boolean hideTrack;

    private final List<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean patternInProgress;
    private float fingerX;
    private float fingerY;
    private OnPatternListener onPatternListener;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFFFFFF);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        onPatternListener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void setPattern(DisplayMode displayMode, List<Cell> cells) {
        clearPattern();
        for (Cell cell : cells) {
            addCell(cell);
        }
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        pattern.clear();
        drawn[0] = new boolean[3];
        drawn[1] = new boolean[3];
        drawn[2] = new boolean[3];
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            // Here drawing starts and onPatternStart fires on every touch down, even one that
            // lands off every dot. The library starts a pattern only when the first touch hits a
            // dot, and otherwise reports onPatternCleared.
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                patternInProgress = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                reachCell(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (patternInProgress) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        reachCell(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    reachCell(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (patternInProgress) {
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        // On lift, an empty pattern reports onPatternCleared here. The library
                        // reports nothing on lift when no cell was joined.
                        if (pattern.isEmpty()) {
                            onPatternListener.onPatternCleared();
                        } else {
                            onPatternListener.onPatternDetected(getPattern());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    clearPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Joins the cell whose dot the point is on, with the dot passed over since the last cell. */
    private void reachCell(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || drawn[row][column]) {
            return;
        }
        // The finger must be near the dot, not just in its third of the grid.
        float hitRadius = Math.min(cellWidth, cellHeight) * 0.35f;
        if (Math.hypot(x - (column + 0.5f) * cellWidth, y - (row + 0.5f) * cellHeight) > hitRadius) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int rowStep = row - last.row;
            int columnStep = column - last.column;
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Cell middle = Cell.CELLS[last.row + rowStep / 2][last.column + columnStep / 2];
                if (!drawn[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(Cell.CELLS[row][column]);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float dotRadius = Math.min(cellWidth, cellHeight) * 0.08f;
        boolean showTrack = !inStealthMode && !hideTrack;
        int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;
        if (showTrack && !pattern.isEmpty()) {
            trackPaint.setColor(color);
            trackPaint.setStrokeWidth(dotRadius);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                        (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, trackPaint);
            }
            if (patternInProgress) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine((last.column + 0.5f) * cellWidth, (last.row + 0.5f) * cellHeight,
                        fingerX, fingerY, trackPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean lit = showTrack && drawn[row][column];
                dotPaint.setColor(lit ? color : 0xFFFFFFFF);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
                        lit ? dotRadius * 2 : dotRadius, dotPaint);
            }
        }
    }
}
