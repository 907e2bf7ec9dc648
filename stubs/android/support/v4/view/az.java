/*
 * Stand-in for android.support.v4.view.az, an obfuscated class of the support library that can't
 * be had: c(MotionEvent) is the pointer count, handed on to the served MotionEventCompat.
 */
package android.support.v4.view;

import android.view.MotionEvent;

public final class az {

	public static int c(MotionEvent event) {
		return MotionEventCompat.getPointerCount(event);
	}
}
