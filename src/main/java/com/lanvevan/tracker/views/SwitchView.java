/*
 * Sizes itself to 52×30 dp unless the parent imposes other bounds, and draws a track and thumb
 * from the selected flag on every onDraw. When no listener is set, a tap runs any OnClickListener
 * but leaves the state unchanged.
 */
package com.lanvevan.tracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap only reports the wish to
 * change through the listener; the state changes when the listener calls toggleSwitch. The state
 * is kept as the view's selected state.
 */
public class SwitchView extends View {

    /**
     * The track colour follows the state; the thumb colour is the same in both states.
     */
    private static final int COLOR_TRACK_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_TRACK_OFF = Color.parseColor("#BDBDBD");
    private static final int COLOR_THUMB = Color.WHITE;

    /**
     * Created once and reused by each onDraw call, so drawing allocates no new objects.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A View passes touches on to performClick only when it is clickable, so without this call
        // taps would never reach the listener.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void toggleSwitch(boolean on) {
        setSelected(on);
        invalidate();
    }

    public void setOpened(boolean on) {
        toggleSwitch(on);
    }

    public boolean isOpened() {
        return isSelected();
    }

    @Override
    public boolean performClick() {
        // Runs any OnClickListener and the accessibility click event before the state listener is
        // consulted.
        super.performClick();
        if (listener != null) {
            // A selected (on) switch asks to go off and an unselected one asks to go on; the
            // listener decides by calling toggleSwitch.
            if (isSelected()) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        }
        // Returning true marks the click as handled even when no listener is set.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the spec is EXACTLY (parent size wins) or
        // AT_MOST (the smaller wins); e.g. at density 2 the wanted size is 104×60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or with padding larger than the view, there is no room, so nothing is
        // drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        boolean on = isSelected();
        // A corner radius of half the height makes both track ends full semicircles.
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(on ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb is inset by 10% of the height; e.g. h = 60 gives radius 30, inset 6 and a
        // thumb of radius 24, centred 30 px in from the active end.
        float inset = h * 0.1f;
        float cx = on ? left + w - radius : left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
