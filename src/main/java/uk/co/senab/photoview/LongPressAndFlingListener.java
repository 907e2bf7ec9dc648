package uk.co.senab.photoview;

import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressAndFlingListener extends GestureDetector.SimpleOnGestureListener {

    final d attacher;

    LongPressAndFlingListener(d attacher) {
      this.attacher = attacher;	
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	// Forwards to attacher.w only when it is set, the image is not zoomed in and both events
    	// have at most d.SINGLE_TOUCH pointers.
    	return attacher.w != null && !(attacher.getScale() > IPhotoView.DEFAULT_MIN_SCALE)
        && MotionEventCompat.getPointerCount(e1) <= d.SINGLE_TOUCH
        && MotionEventCompat.getPointerCount(e2) <= d.SINGLE_TOUCH ? attacher.w
                .onFling(e1, e2, velocityX, velocityY) : false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (attacher.u != null) {
        	attacher.u.onLongClick(attacher.getImageView());
        }
    }

}
