/*
 * Stand-in for a.a.a.d, an obfuscated quick-action popup that can't be had: a PopupWindow with a
 * button for each item, shown over a view at an anchor area given in the view's coordinates.
 */
package a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class d {

	private final Context context;
	private final LinearLayout items;
	private final PopupWindow popup;
	private Rect anchor;

	public d(Context context) {
		this.context = context;
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		popup = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside close the popup
		popup.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
	}

	public void setAnchor(Rect anchor) {
		this.anchor = anchor;
	}

	// Shows the popup below the anchor area.
	public void show(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + anchor.left,
				location[1] + anchor.bottom);
	}

	public void addItem(String title, final Runnable action) {
		Button button = new Button(context);
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				action.run();
			}
		});
		items.addView(button);
	}
}
