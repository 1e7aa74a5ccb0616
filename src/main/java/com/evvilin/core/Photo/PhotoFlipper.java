/*
 * A ViewFlipper that moves to its next child on a horizontal swipe and picks the slide animations
 * from the swipe direction. ACTION_DOWN stores the start point in xDown and yDown. ACTION_UP
 * compares the end point with it, so the two events must arrive in that order.
 */
package com.evvilin.core.Photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.evvilin.colorize.R;

/**
 * Fling to left or right will switch to other photos
 *
 */
public class PhotoFlipper extends ViewFlipper{
	private Animation left_in, left_out, right_in, right_out;
	private int xDown, yDown;

    public PhotoFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // loading animations
        left_in = AnimationUtils.loadAnimation(context, R.anim.left_in);
        left_out = AnimationUtils.loadAnimation(context, R.anim.left_out);
        right_in = AnimationUtils.loadAnimation(context, R.anim.right_in);
        right_out = AnimationUtils.loadAnimation(context, R.anim.right_out);
        
        // defining default animations
        setInAnimation(left_in);
        // These defaults match the animations used for a rightward swipe.
        setOutAnimation(right_out);        
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int curX = (int) evt.getX();
        int curY = (int) evt.getY();

        switch (evt.getAction()) {

        case MotionEvent.ACTION_DOWN: {
            xDown = curX;
            yDown = curY;
            break;
        }

        case MotionEvent.ACTION_UP: {
            // Needs at least 40 px of horizontal movement and at most 200 px of vertical drift. A
            // touch from (100,50) to (150,80) moves 50 and 30, so it flips.
            if ((Math.abs(curX - xDown) >= 40) && (Math.abs(curY - yDown) <= 200) ) {
            	if (curX > xDown) {
            		setInAnimation(left_in);
            		setOutAnimation(right_out);  
            	} else  {
            		setInAnimation(right_in);
            		setOutAnimation(left_out); 
            	}
            	// Both directions call showNext; the direction only changes the animations.
            	showNext();
            }
        }
        default: {
            break;
        }
        }
		// Returning true consumes every event, including ACTION_DOWN, so this view keeps receiving
		// the later ACTION_UP.
		return true;
    }
}
