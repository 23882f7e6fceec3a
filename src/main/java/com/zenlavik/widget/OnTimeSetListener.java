/*
 * Callback for a picked time, given the dialog, an hour of day and a minute.
 */
package com.zenlavik.widget;

public interface OnTimeSetListener
{

    public abstract void onTimeSet(PickerDialog pickerdialog, int i, int j);
}
