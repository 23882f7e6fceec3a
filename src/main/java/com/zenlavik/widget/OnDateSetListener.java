/*
 * Callback for a picked date; the month arrives zero-based from DatePickerChangeListener.
 */
package com.zenlavik.widget;

public interface OnDateSetListener
{

    public abstract void onDateSet(PickerDialog pickerdialog, int i, int j, int k);
}
