/*
 * A LinearLayout that PickerDialog uses as the root of its dialog content. When measured, it caps
 * the height offered to its children at 90% of the display height.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

class DialogContentLayout extends LinearLayout {
    final PickerDialog dialog;

    DialogContentLayout(PickerDialog pickerDialog, Context context) {
        super(context);
        this.dialog = pickerDialog;
    }

	// Limits the dialog height to 90% of the screen height
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// The cast truncates, so a 1920-pixel display gives 1728 and a 1000-pixel one gives 900.
		int maxScreenHeightDesired = (int) (displayMetrics.heightPixels * .90);
		// Only a size above the cap is replaced, and then with AT_MOST, so 1920 offered on a 1920
		// display becomes AT_MOST 1728 while 1500 keeps its original mode.
		if (MeasureSpec.getSize(heightMeasureSpec) > maxScreenHeightDesired)
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxScreenHeightDesired, MeasureSpec.AT_MOST));
		else 
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
