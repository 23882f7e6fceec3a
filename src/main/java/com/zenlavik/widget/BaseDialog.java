package com.zenlavik.widget;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * Dialog builder that keeps every dialog it shows, so one can be dismissed by its builder and all
 * of them at once.
 */
public class BaseDialog extends AlertDialog.Builder {
	private static final ArrayList<AlertDialog> shownDialogs = new ArrayList<AlertDialog>();
	private AlertDialog dialog;

	BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public AlertDialog show() {
		dialog = super.show();
		shownDialogs.add(dialog);
		return dialog;
	}

	// Dismisses the dialog this builder showed, not whichever dialog was shown last
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			shownDialogs.remove(dialog);
		}
	}

	public static void dismissAll() {
		for (AlertDialog shown : shownDialogs)
			shown.dismiss();
		shownDialogs.clear();
	}
}
