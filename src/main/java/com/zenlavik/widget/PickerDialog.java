/*
 * Builds a dialog from one inflated layout whose title, message, date pickers, time pickers, list,
 * custom view and three buttons all start hidden and are shown by chained setters that each return
 * this. The title and button setters recompute divider visibility and the content padding, so the
 * content stays clear of the title and button bars. The builder's own setTitle, setMessage,
 * setView and setCancelable are redirected to these setters. The date and time setters style their
 * number pickers from itemEditText's colour and text size and give each picker group one shared
 * change listener.
 */
package com.zenlavik.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavik.util.DisplayScaler;
import com.zenlavik.eeyelog.R;

import java.util.Calendar;

public class PickerDialog extends BaseDialog {
	/**
	 * Shared by the constructor and setCustomView, so views added later get the same scaling as
	 * the inflated layout.
	 */
	DisplayScaler screenScaler;
	private View dialogView;
	
	private TextView titleView;
	private TextView messageView;
	private ScrollView messageScroll;
	private LinearLayout contentLayout;
	private LinearLayout dateLayout;
	private LinearLayout timeLayout;
	
	/**
	 * Package-visible, unlike the other views, and configured only when setDate or setTime is
	 * called.
	 */
	FNNumberPicker yearPicker;
	FNNumberPicker monthPicker;
	FNNumberPicker dayPicker;
	FNNumberPicker hourPicker;
	FNNumberPicker minutePicker;
	
	private ListView listView;
	private FrameLayout customViewContainer;

	private View dividerTop;
	private View dividerBottom;
	private View dividerButton1;
	private View dividerButton2;

	private Button negativeButton;
	private Button neutralButton;
	private Button positiveButton;
	
	/**
	 * Not touched by hideAllViews; setDate and setTime take the pickers' text colour and size from
	 * it.
	 */
	private EditText itemEditText;

	public PickerDialog(Activity activity) {
		super(activity, R.style.FNDialog);
		screenScaler = new DisplayScaler(activity, 1080, 1920, 0);
		
		// This wrapper caps the dialog height; dialogView is added to it below, and it becomes the
		// builder's view.
		DialogContentLayout viewLayout = new DialogContentLayout(this, activity);
		
		dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);

		screenScaler.scaleView(dialogView);
		
		titleView = (TextView) dialogView.findViewById(R.id.title);
		messageView = (TextView) dialogView.findViewById(R.id.msg);
		messageScroll = (ScrollView) dialogView.findViewById(R.id.sv_msg);
		contentLayout = (LinearLayout) dialogView.findViewById(R.id.ll_view);
		dateLayout = (LinearLayout) dialogView.findViewById(R.id.ll_date);
		timeLayout = (LinearLayout) dialogView.findViewById(R.id.ll_time);
		yearPicker = (FNNumberPicker) dialogView.findViewById(R.id.np_year);
		monthPicker = (FNNumberPicker) dialogView.findViewById(R.id.np_month);
		dayPicker = (FNNumberPicker) dialogView.findViewById(R.id.np_day);
		hourPicker = (FNNumberPicker) dialogView.findViewById(R.id.np_hour);
		minutePicker = (FNNumberPicker) dialogView.findViewById(R.id.np_minute);
		listView = (ListView) dialogView.findViewById(R.id.lv);
		customViewContainer = (FrameLayout) dialogView.findViewById(R.id.view);
		dividerTop = dialogView.findViewById(R.id.divider_top);
		dividerBottom = dialogView.findViewById(R.id.divider_bot);
		dividerButton1 = dialogView.findViewById(R.id.divider_btn1);
		dividerButton2 = dialogView.findViewById(R.id.divider_btn2);
		negativeButton = (Button) dialogView.findViewById(R.id.btn1);
		neutralButton = (Button) dialogView.findViewById(R.id.btn2);
		positiveButton = (Button) dialogView.findViewById(R.id.btn3);
		itemEditText = (EditText) dialogView.findViewById(R.id.item_et);
		
		// Every section starts GONE, and each setter shows only what it fills, so an unset part
		// never appears.
		hideAllViews();
		
		viewLayout.addView(dialogView);
		// super is required here because this class overrides setView to fill customViewContainer,
		// so calling it would put the wrapper inside its own custom-view slot.
		super.setView(viewLayout);
	}
	
	/**
	 * Leaves contentLayout and itemEditText alone; button dividers are set again by
	 * updateButtonDividers whenever a button changes.
	 */
	private void hideAllViews() {
		titleView.setVisibility(View.GONE);
		dateLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		messageScroll.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		customViewContainer.setVisibility(View.GONE);
		dividerTop.setVisibility(View.GONE);
		dividerBottom.setVisibility(View.GONE);
		dividerButton1.setVisibility(View.GONE);
		dividerButton2.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
		neutralButton.setVisibility(View.GONE);
		positiveButton.setVisibility(View.GONE);
	}

	/**
	 * Divider 1 shows only when the negative button and at least one other button are visible, and
	 * divider 2 only when neutral and positive both are. For example, negative plus positive gives
	 * divider 1 alone, and the bottom divider shows when any button does.
	 */
	private void updateButtonDividers() {
		if (negativeButton.getVisibility() == View.VISIBLE 
				&& (neutralButton.getVisibility() == View.VISIBLE || positiveButton.getVisibility() == View.VISIBLE)) 
			dividerButton1.setVisibility(View.VISIBLE);
		else
			dividerButton1.setVisibility(View.GONE);
		
		if (neutralButton.getVisibility() == View.VISIBLE 
				&& positiveButton.getVisibility() == View.VISIBLE) 
			dividerButton2.setVisibility(View.VISIBLE);
		else 
			dividerButton2.setVisibility(View.GONE);
		
		if (negativeButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE 
				|| positiveButton.getVisibility() == View.VISIBLE)
			dividerBottom.setVisibility(View.VISIBLE);
		else 
			dividerBottom.setVisibility(View.GONE);
		
		// The bottom divider's visibility feeds the bottom padding, so the padding is recomputed
		// after it changes.
		updateLayoutPadding();
	}

	// Pads the content area so it sits between the title bar and the button bar
	private void updateLayoutPadding() {
		// Heights come from layout params, so they must be fixed pixel sizes; MATCH_PARENT or
		// WRAP_CONTENT would add negative numbers.
		int top = 0;
		if (titleView.getVisibility() == View.VISIBLE)
			top += titleView.getLayoutParams().height;
		if (dividerTop.getVisibility() == View.VISIBLE)
			top += dividerTop.getLayoutParams().height;

		int bottom = 0;
		// Any visible button adds the negative button's height, so all three buttons are expected
		// to share that height.
		if (negativeButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE 
				|| positiveButton.getVisibility() == View.VISIBLE)
			bottom += negativeButton.getLayoutParams().height;
		if (dividerBottom.getVisibility() == View.VISIBLE)
			bottom += dividerBottom.getLayoutParams().height;
		
		// The casts need both dividers to sit in a RelativeLayout. Example: a 120-pixel title with
		// a 2-pixel divider gives top 122, and a 150-pixel button with a 2-pixel divider gives
		// bottom 152. The dividers then get margins of -122 and -152, the content gets padding of
		// 122 and 152, and its minimum height is the message minimum plus 274.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerTop.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, -top);
		layoutParams = (RelativeLayout.LayoutParams) dividerBottom.getLayoutParams();
		layoutParams.setMargins(0, -bottom, 0, 0);
		contentLayout.setPadding(0, top, 0, bottom);
		contentLayout.setMinimumHeight(messageView.getMinimumHeight() + top + bottom);
	}

	/**
	 * Maps Dialog.BUTTON_NEGATIVE, BUTTON_NEUTRAL and BUTTON_POSITIVE to btn1, btn2 and btn3; any
	 * other value returns null.
	 */
	public Button findButton(int which) {
		switch (which) {
		case Dialog.BUTTON_NEGATIVE:
			return negativeButton;
		case Dialog.BUTTON_NEUTRAL:
			return neutralButton;
		case Dialog.BUTTON_POSITIVE:
			return positiveButton;
		default:
			return null;
		}
	}
	
	/**
	 * month is zero-based as in Calendar and is shown as month+1. The calendar keeps the current
	 * time of day, since only year, month and date are set.
	 */
	public PickerDialog setDate(final int year, final int month, final int date, final OnDateSetListener listener) {
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so a date past the month's end rolls into the next month
		// before the day range below is read.
		calendar.set(year, month, date);
		
		int color = itemEditText.getCurrentTextColor();
		float textSize = itemEditText.getTextSize();
		
		// One listener and this calendar are shared by all three pickers.
		DatePickerChangeListener datePickerChangeListener = new DatePickerChangeListener(this, calendar, listener);
		
		yearPicker.setPickerColorResource(R.color.transparent);
		yearPicker.setPickerTextColor(color);
		yearPicker.setPickerTextSize(textSize);
		yearPicker.setFormatter(new YearFormatter(this));
		// The year range is fixed at 1900 to 2100 whatever year is passed.
		yearPicker.setMaxValue(2100);
		yearPicker.setMinValue(1900);
		yearPicker.setValue(year);
		yearPicker.setOnValueChangedListener(datePickerChangeListener);
		
		monthPicker.setPickerColorResource(R.color.transparent);
		monthPicker.setPickerTextColor(color);
		monthPicker.setPickerTextSize(textSize);
		monthPicker.setFormatter(new MonthFormatter(this));
		// For a Gregorian calendar, the zero-based months 0 to 11 become 1 to 12 here.
		monthPicker.setMaxValue(calendar.getActualMaximum(Calendar.MONTH)+1);
		monthPicker.setMinValue(calendar.getActualMinimum(Calendar.MONTH)+1);
		monthPicker.setValue(month+1);
		monthPicker.setOnValueChangedListener(datePickerChangeListener);
		
		dayPicker.setPickerColorResource(R.color.transparent);
		dayPicker.setPickerTextColor(color);
		dayPicker.setPickerTextSize(textSize);
		dayPicker.setFormatter(new DayFormatter(this));
		// The day range follows the month set above, for example 1 to 29 for February in a leap
		// year and 1 to 30 for April.
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setMinValue(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		dayPicker.setValue(date);
		dayPicker.setOnValueChangedListener(datePickerChangeListener);
		
		dateLayout.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Only HOUR_OF_DAY and MINUTE are set, so the shared listener gets this calendar with the
	 * current date.
	 */
	public PickerDialog setTime(final int hour, final int minute, final OnTimeSetListener listener) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		
		int color = itemEditText.getCurrentTextColor();
		float textSize = itemEditText.getTextSize();
		
		TimePickerChangeListener timePickerChangeListener = new TimePickerChangeListener(this, calendar, listener);
		
		hourPicker.setPickerColorResource(R.color.transparent);
		hourPicker.setPickerTextColor(color);
		hourPicker.setPickerTextSize(textSize);
		hourPicker.setFormatter(new HourFormatter(this));
		// HOUR_OF_DAY gives a range of 0 to 23, so the hour uses a 24-hour scale; the minute
		// picker below runs from 0 to 59.
		hourPicker.setMaxValue(calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		hourPicker.setMinValue(calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
		hourPicker.setValue(hour);
		hourPicker.setOnValueChangedListener(timePickerChangeListener);
		
		minutePicker.setPickerColorResource(R.color.transparent);
		minutePicker.setPickerTextColor(color);
		minutePicker.setPickerTextSize(textSize);
		minutePicker.setFormatter(new MinuteFormatter(this));
		minutePicker.setMaxValue(calendar.getActualMaximum(Calendar.MINUTE));
		minutePicker.setMinValue(calendar.getActualMinimum(Calendar.MINUTE));
		minutePicker.setValue(minute);
		minutePicker.setOnValueChangedListener(timePickerChangeListener);

		timeLayout.setVisibility(View.VISIBLE);
		return this;
	}

	public PickerDialog setCustomView(View view) {
		// Clearing first keeps at most one custom view, and passing null hides the container.
		customViewContainer.removeAllViews();
		if (view != null) {
			screenScaler.scaleView(view);
			customViewContainer.addView(view);
			customViewContainer.setVisibility(View.VISIBLE);
		} else {
			customViewContainer.setVisibility(View.GONE);
		}
		return this;
	}

	// Uses the image view's drawable, resized to its layout size, as the seek bar thumb
	public PickerDialog setCustomViewWithThumb(View view, SeekBar seekBar, ImageView thumbView) {
		// setCustomView runs first, so any scaling it applies to view is done before thumbView's
		// layout size is read.
		setCustomView(view);
		// thumbView must hold a BitmapDrawable, otherwise the cast throws. Its layout width and height
		// must be positive pixel sizes for createScaledBitmap.
		Bitmap thumbBmp = ((BitmapDrawable) thumbView.getDrawable()).getBitmap();
		Bitmap thumbBmpResized = Bitmap.createScaledBitmap(thumbBmp, thumbView.getLayoutParams().width, thumbView.getLayoutParams().height, true);
		Drawable drawable = new BitmapDrawable(getContext().getResources(), thumbBmpResized);
		seekBar.setThumb(drawable);
		// The seek bar now draws the resized copy as its thumb, so the source image is hidden.
		thumbView.setVisibility(View.GONE);
		return this;
	}
	
	/**
	 * null hides both the title and its divider. The padding is recomputed either way, since the
	 * title height is part of the top padding.
	 */
	public PickerDialog setTitleText(CharSequence text) {
		if (text != null) {
			titleView.setText(text);
			titleView.setVisibility(View.VISIBLE);
			dividerTop.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
			dividerTop.setVisibility(View.GONE);
		}
		updateLayoutPadding();
		return this;
	}

	/**
	 * A null text hides the button but still sets its text and click listener. With no listener, a
	 * ConfirmDismissClickListener built from dismissOnClick is installed instead.
	 */
	public PickerDialog setNegativeAction(CharSequence text, final OnSelectListener listener, final boolean dismissOnClick) {
		negativeButton.setText(text);
		if (listener != null)
			negativeButton.setOnClickListener(new NegativeClickListener(this, listener, dismissOnClick));
		else 
			negativeButton.setOnClickListener(new ConfirmDismissClickListener(this, dismissOnClick));
		negativeButton.setVisibility(text != null ? View.VISIBLE : View.GONE);
		updateButtonDividers();
		return this;
	}

	/**
	 * A checkedItem outside 0 to items.length-1, such as -1, leaves every row unchecked, and items
	 * must not be null. The list is shown, but the padding is not recomputed.
	 */
	public PickerDialog setListItems(CharSequence[] items, int checkedItem, OnSelectListener listener, boolean dismissOnClick) {
		boolean[] checkedItems = new boolean[items.length];
		if (checkedItem >= 0 && checkedItem < items.length)
			checkedItems[checkedItem] = true;
		listView.setAdapter(new SelectItemAdapter(this, items, checkedItems, listener, dismissOnClick));
		listView.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * The message and its scroll view are shown or hidden together.
	 */
	public PickerDialog setMessageText(CharSequence text) {
		if (text != null) {
			messageView.setText(text);
			messageView.setVisibility(View.VISIBLE);
			messageScroll.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
			messageScroll.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Follows the same pattern as setNegativeAction, but the no-listener case installs
	 * DismissClickListener.
	 */
	public PickerDialog setNeutralAction(CharSequence text, final OnSelectListener listener, final boolean dismissOnClick) {
		neutralButton.setText(text);
		if (listener != null)
			neutralButton.setOnClickListener(new NeutralClickListener(this, listener, dismissOnClick));
		else 
			neutralButton.setOnClickListener(new DismissClickListener(this, dismissOnClick));
		neutralButton.setVisibility(text != null ? View.VISIBLE : View.GONE);
		updateButtonDividers();
		return this;
	}

	/**
	 * Returns an empty string only if titleView is null; a hidden title still returns its last
	 * text.
	 */
	public CharSequence getTitleText() {
		return titleView != null ? titleView.getText() : "";
	}

	/**
	 * The no-listener case here installs DismissListener, and updateButtonDividers then refreshes
	 * the dividers and padding.
	 */
	public PickerDialog setPositiveAction(CharSequence text, final OnSelectListener listener, final boolean dismissOnClick) {
		positiveButton.setText(text);
		if (listener != null)
			positiveButton.setOnClickListener(new PositiveClickListener(this, listener, dismissOnClick));
		else 
			positiveButton.setOnClickListener(new DismissListener(this, dismissOnClick));
		positiveButton.setVisibility(text != null ? View.VISIBLE : View.GONE);
		updateButtonDividers();
		return this;
	}
	
	/**
	 * View.isShown is true only when the view and every ancestor are visible and attached to a
	 * window, so this is false before the dialog is shown.
	 */
	public boolean isDialogShown() {
		return dialogView != null && dialogView.isShown();
	}

	public PickerDialog setCancelableFlag(boolean flag) {
		// Calls super directly because the setCancelable override below delegates here, so calling
		// it would recurse without end.
		super.setCancelable(flag);
		return this;
	}
	
	/**
	 * These overrides send the standard builder calls to this dialog's own views and return this,
	 * so builder chains keep working.
	 */
	@Override
	public AlertDialog.Builder setCancelable(boolean cancelable) {
		return setCancelableFlag(cancelable);
	}

	@Override
	public AlertDialog.Builder setMessage(CharSequence text) {
		return setMessageText(text);
	}

	@Override
	public AlertDialog.Builder setTitle(CharSequence text) {
		return setTitleText(text);
	}

	@Override
	public AlertDialog.Builder setView(View view) {
		return setCustomView(view);
	}

}
