/*
 * Detects a horizontal swipe on one view. The constructor registers itself as that view's touch
 * listener, ACTION_DOWN stores the x position, and ACTION_UP compares the horizontal travel with
 * MIN_DISTANCE before telling the listener the direction.
 */
package com.velvitro.velvitro.animation;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal swipe on a view, longer than MIN_DISTANCE pixels, with its direction.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum SwipeTypeEnum {
        RIGHT_TO_LEFT, LEFT_TO_RIGHT
    }

    public interface onSwipeEvent {
        void SwipeEventDetected(View v, SwipeTypeEnum swipeType);
    }

    /**
     * Compared with the absolute x travel in raw pixels, not dp; a travel of exactly 100 does not
     * count.
     */
    private static final int MIN_DISTANCE = 100;
    private final View view;
    private onSwipeEvent swipeEventListener;
    private float downX;

    public SwipeDetector(View v) {
        view = v;
        view.setOnTouchListener(this);
    }

    public void setOnSwipeListener(onSwipeEvent listener) {
        swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Consuming DOWN is what makes the view deliver the matching UP to this listener.
                return true;
            case MotionEvent.ACTION_UP:
                // Example: down at 300 and up at 150 gives -150, beyond 100, so RIGHT_TO_LEFT.
                // Vertical travel is ignored.
                float deltaX = event.getX() - downX;
                if (Math.abs(deltaX) > MIN_DISTANCE && swipeEventListener != null) {
                    swipeEventListener.SwipeEventDetected(view, deltaX < 0 ? SwipeTypeEnum.RIGHT_TO_LEFT : SwipeTypeEnum.LEFT_TO_RIGHT);
                }
                return true;
        }
        // Other actions, such as MOVE and CANCEL, are not consumed.
        return false;
    }
}
