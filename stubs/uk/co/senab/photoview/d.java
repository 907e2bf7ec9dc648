/*
 * Stand-in for uk.co.senab.photoview.d, PhotoView's attacher in an obfuscated form that can't be
 * had: the served PhotoViewAttacher zooms the image, and every touch also goes to a
 * GestureDetector on LongPressAndFlingListener, which hands long presses to u and flings to w.
 */
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class d extends PhotoViewAttacher {

	public interface OnFlingListener {
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	// flings are passed on only with this many pointers at most
	static final int SINGLE_TOUCH = 1;

	public View.OnLongClickListener u;
	public OnFlingListener w;

	private final GestureDetector gestureDetector;

	public d(ImageView imageView) {
		super(imageView);
		gestureDetector = new GestureDetector(imageView.getContext(), new LongPressAndFlingListener(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.onTouch(v, ev);
	}
}
