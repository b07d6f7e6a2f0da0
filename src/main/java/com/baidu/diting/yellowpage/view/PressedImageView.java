/*
 * An image view that shows a pressed-state drawable while touched and clears its drawable when the
 * touch ends or is cancelled. Each constructor sets the view itself as its touch listener, and
 * setPressedId changes which drawable resource the next press shows.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.daldato.dxbb.R;

public class PressedImageView extends ImageView implements View.OnTouchListener {

    /**
     * Default pressed drawable, replaceable through setPressedId.
     */
    private int pressedId = R.drawable.icon_yp_item_pressed;

    public PressedImageView(Context context) {
        super(context);
        setupTouchListener();
    }


    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchListener();
    }
    
    public void setPressedId(int id) {
        pressedId = id;
    }
    
    private void setupTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The drawable is loaded from resources again on every press.
            setImageDrawable(getResources().getDrawable(pressedId));
            break;
        case MotionEvent.ACTION_UP:
            setImageDrawable(null);
            break;
        case MotionEvent.ACTION_CANCEL:
            setImageDrawable(null);
            break;
        }
        // Returns false so the event is not consumed and normal click handling still runs.
        return false;
    }
}
