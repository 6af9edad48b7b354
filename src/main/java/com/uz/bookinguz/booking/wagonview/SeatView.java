/*
 * Pairs an icon and a label that occupy the same cell of the seat scheme. It applies position,
 * size, ids, parent and the fade animation to whichever of the two is set. Walls and other icons
 * have no label, so every operation checks both for null. The views must be set before the other
 * calls, or those calls do nothing.
 */
package com.uz.bookinguz.booking.wagonview;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class SeatView {
    private ImageView icon;
    private TextView label;

    /**
     * Fades the view out over 250 ms after a delay of 1000 + 75·startOffset ms, then fades it in
     * over 250 ms. For example, offset 3 starts fading at 1225 ms. fillAfter holds each end alpha.
     * fadeIn is started from the end callback of fadeOut, which is the animation getAnimation
     * returns right after startAnimation.
     */
    private void fadeInOut(final View view, long startOffset) {
	final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
	fadeIn.setDuration(250L);
	fadeIn.setFillAfter(true);
	fadeOut.setDuration(250L);
	fadeOut.setFillAfter(true);
	fadeOut.setStartOffset(1000L + (75 * startOffset));
	view.startAnimation(fadeOut);
	view.getAnimation().setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		view.startAnimation(fadeIn);
		view.getAnimation().setAnimationListener(null);
	    }

	    @Override
	    public void onAnimationStart(Animation animation) {
	    }
	});
    }

    public TextView getLabel() {
	return label;
    }

    public void setPositionX(float x) {
	if (icon != null) {
	    icon.setX(x);
	}
	if (label != null) {
	    label.setX(x);
	}
    }

    /**
     * Gives the icon and label fresh ids from View.generateViewId on API 17 and later, and from
     * IdGenerator on older versions.
     */
    public void assignIds(int id, int id2) {
	if (icon != null) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		icon.setId(View.generateViewId());
	    }
	    else {
		icon.setId(IdGenerator.next());
	    }
	}
	if (label != null) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		label.setId(View.generateViewId());
	    }
	    else {
		label.setId(IdGenerator.next());
	    }
	}
    }

    public void animateFade(long index) {
	if (icon != null) {
	    fadeInOut(icon, index);
	}
	if (label != null) {
	    fadeInOut(label, index);
	}
    }

    public void setIcon(ImageView icon) {
	this.icon = icon;
    }

    /**
     * The icon is added before the label, so the label draws on top of it.
     */
    public void addTo(RelativeLayout parent) {
	if (icon != null) {
	    icon.setSaveEnabled(true);
	    parent.addView(icon);
	}
	if (label != null) {
	    label.setSaveEnabled(true);
	    parent.addView(label);
	}
    }

    public void setLabel(TextView label) {
	this.label = label;
    }

    public ImageView getIcon() {
	return icon;
    }

    public void setPositionY(float y) {
	if (icon != null) {
	    icon.setY(y);
	}
	if (label != null) {
	    label.setY(y);
	}
    }

    /**
     * One LayoutParams instance is shared by the icon and the label.
     */
    public void setSize(int width, int height) {
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
	if (icon != null) {
	    icon.setLayoutParams(params);
	}
	if (label != null) {
	    label.setLayoutParams(params);
	}
    }

    /**
     * Hands out ids from 1 up to 16777215 and then wraps back to 1. The compare-and-set loop
     * retries until this caller's increment wins, so concurrent callers get distinct values until
     * the counter wraps.
     */
    private static class IdGenerator {
	private static final AtomicInteger seed = new AtomicInteger(1);

	static int next() {
	    int i;
	    int i2;
	    do {
		i = seed.get();
		i2 = i + 1;
		// Keeps ids within the low 24 bits, below the range used by generated resource ids.
		if (i2 > 16777215) {
		    i2 = 1;
		}
	    } while (!seed.compareAndSet(i, i2));
	    return i;
	}
    }
}
