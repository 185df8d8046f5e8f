package com.gardavo.fullterm.util;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

/**
 * Extends SwipeLayout so that it also reports taps. It records the raw screen position on
 * ACTION_DOWN. On ACTION_UP or ACTION_CANCEL, it calls the listener if the pointer moved less than
 * 20 pixels on both axes. Every event is still passed to SwipeLayout, so swiping keeps working.
 */
public class ClickableSwipeLayout extends SwipeLayout
{
    public interface OnClickItemListener {
        void onClick(View view);
    }

    /**
     * Stays null until setOnClickItemListener is called; taps are then ignored.
     */
    OnClickItemListener onClickItemListener;

    /**
     * Raw screen coordinates from the last ACTION_DOWN, used to measure how far the pointer
     * drifted.
     */
    float startX;
    float startY;

    public ClickableSwipeLayout(Context context) {
        super(context);
    }

    public ClickableSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int eventMask = MotionEventCompat.getActionMasked(ev);


        switch( eventMask ) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                startX = ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            // A cancel with little movement also counts as a click.
            case MotionEvent.ACTION_CANCEL:
                float stopX = ev.getRawX();
                float stopY = ev.getRawY();
                float driftX = Math.abs(startX - stopX);
                float driftY = Math.abs(startY - stopY);
                // Down at (100,200) and up at (115,210) drifts 15 and 10, so the listener fires;
                // up at (130,200) drifts 30 on x, so it does not.
                if ( driftX < 20 && driftY < 20) {
                    if ( onClickItemListener != null) {
                        onClickItemListener.onClick(this);
                    }
                }
                break;
            default:
                break;
        }
        // The result is always decided by SwipeLayout, so tap detection never consumes an event on
        // its own.
        return super.onTouchEvent(ev);
    }

    public void setOnClickItemListener( OnClickItemListener onClickItemListener ) {
        this.onClickItemListener = onClickItemListener;
    }
}
