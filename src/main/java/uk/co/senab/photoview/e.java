package uk.co.senab.photoview;

import android.support.v4.view.az;
import android.view.GestureDetector;
import android.view.MotionEvent;

class e extends GestureDetector.SimpleOnGestureListener {

    final d a;

    e(d attacher) {
      this.a = attacher;	
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	// Forwards to a.w only when it is set, a.g() is at most 1.0 and az.c of both events is at
    	// most d.b.
    	return a.w != null && !(a.g() > 1.0f)
        && az.c(e1) <= d.b && az.c(e2) <= d.b ? a.w
                .a(e1, e2, velocityX, velocityY) : false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (a.u != null) {
        	a.u.onLongClick(a.c());
        }
    }

}
