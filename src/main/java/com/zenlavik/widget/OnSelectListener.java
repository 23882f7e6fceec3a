/*
 * Callback for a list pick or dialog action, given the dialog and an index.
 */
package com.zenlavik.widget;

public interface OnSelectListener
{

    public abstract void onSelect(PickerDialog pickerdialog, int i);
}
