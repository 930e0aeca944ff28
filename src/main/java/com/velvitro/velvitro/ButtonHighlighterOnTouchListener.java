/*
 * Tints a view's background with a fixed colour in MULTIPLY mode while a finger is down and clears
 * the tint on release or cancel, giving pressed feedback to buttons and plain views alike.
 */
package com.velvitro.velvitro;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public  class ButtonHighlighterOnTouchListener implements View.OnTouchListener {

    /**
     * The tinted view, set by every constructor.
     */
    final View imageButton ;



    public ButtonHighlighterOnTouchListener(ImageButton imageButton) {
        this.imageButton = imageButton;
    }

    public ButtonHighlighterOnTouchListener(Button imageButton){
        this.imageButton = imageButton;
    }

    public ButtonHighlighterOnTouchListener(View imageButton){
        this.imageButton = imageButton;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            imageButton.getBackground().setColorFilter(0XFF888888, PorterDuff.Mode.MULTIPLY);


        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            imageButton.getBackground().setColorFilter(null);
        }

        // Not consuming the event lets the view's click listener still fire.
        return false;
    }
}
