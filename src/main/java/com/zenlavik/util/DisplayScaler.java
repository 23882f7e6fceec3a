/*
 * Holds one ratio, real screen width over design width, and applies it across a view tree. A
 * static weak map shared by all instances records which views were already scaled, so calling
 * scaleView again scales only views not seen before. Views leave the map once they are
 * garbage-collected. Only the width enters the ratio; in mode 1, designHeight is used as that
 * width.
 */
package com.zenlavik.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Scales layouts drawn for a design screen (width x height in pixels) to the real screen. Mode 0 takes
 * the design as portrait, mode 1 as landscape (width and height swapped).
 */
public class DisplayScaler {
	private static final Map<View, Boolean> scaled = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());
	private final float ratio;

	public DisplayScaler(Context context, int designWidth, int designHeight, int mode) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = mode == 1 ? designHeight : designWidth;
		// A 1080-pixel-wide screen with a design width of 720 gives a ratio of 1.5.
		ratio = (float) metrics.widthPixels / width;
	}

	/** Scales sizes, margins, paddings and text sizes of the view and all below it; each view once. */
	public void scaleView(View view) {
		if (view == null)
			return;
		// put returns null only the first time a view is seen. Children are still visited on every
		// call, so newly added ones are reached.
		if (scaled.put(view, Boolean.TRUE) == null)
			scaleOwn(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				scaleView(group.getChildAt(i));
		}
	}

	private void scaleOwn(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative, and 0
			// stays 0.
			if (params.width > 0)
				params.width = scale(params.width);
			if (params.height > 0)
				params.height = scale(params.height);
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins(scale(margins.leftMargin), scale(margins.topMargin), scale(margins.rightMargin), scale(margins.bottomMargin));
			}
			view.setLayoutParams(params);
		}
		view.setPadding(scale(view.getPaddingLeft()), scale(view.getPaddingTop()), scale(view.getPaddingRight()), scale(view.getPaddingBottom()));
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// getTextSize returns pixels, so the new size is set in pixels too; 20 px at a ratio
			// of 1.5 becomes 30 px.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * ratio);
		}
	}

	private int scale(int size) {
		// Rounds to the nearest integer: 15 at a ratio of 1.5 gives 22.5, which becomes 23.
		return Math.round(size * ratio);
	}
}
