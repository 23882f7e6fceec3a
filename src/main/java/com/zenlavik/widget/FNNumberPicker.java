/*
 * Styles a NumberPicker in two ways. From API 29 on, it uses the public setTextColor and
 * setTextSize. Below that, it writes into the private Paint that draws the wheel and into the
 * EditText child that shows the value. The divider colour always goes through reflection on a
 * private field.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker whose wheel text colour, text size and selection divider colour can be set.
 */
public class FNNumberPicker extends NumberPicker {

	public FNNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPickerColorResource(int colorRes) {
		// There is no version check here; if the field cannot be set, setHiddenField swallows the
		// failure and the old divider stays.
		setHiddenField("mSelectionDivider", new ColorDrawable(getResources().getColor(colorRes)));
		invalidate();
	}

	public void setPickerTextColor(int color) {
		if (Build.VERSION.SDK_INT >= 29) {
			setTextColor(color);
			return;
		}
		((Paint) getHiddenField("mSelectorWheelPaint")).setColor(color);
		// The wheel Paint draws the rows around the value, while the EditText child draws the
		// value itself, so both get the colour.
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof EditText)
				((EditText) getChildAt(i)).setTextColor(color);
		invalidate();
	}

	public void setPickerTextSize(float size) {
		if (Build.VERSION.SDK_INT >= 29) {
			setTextSize(size);
			return;
		}
		((Paint) getHiddenField("mSelectorWheelPaint")).setTextSize(size);
		// The EditText child gets the same size, in pixels, as the wheel Paint.
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof EditText)
				((EditText) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		invalidate();
	}

	/**
	 * Unlike setHiddenField, a missing field here surfaces as a RuntimeException out of
	 * setPickerTextColor and setPickerTextSize.
	 */
	private Object getHiddenField(String name) {
		try {
			Field field = NumberPicker.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void setHiddenField(String name, Object value) {
		try {
			Field field = NumberPicker.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(this, value);
		} catch (Exception e) {
			// Without the internal field the default divider stays
		}
	}
}
