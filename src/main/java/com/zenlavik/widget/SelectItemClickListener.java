/*
 * Makes the clicked row the only checked one, redraws the list and reports the position to the
 * adapter's listener. It then dismisses the dialog when the adapter's flag is set and the dialog
 * is shown.
 */
package com.zenlavik.widget;

import android.view.View;

class SelectItemClickListener
    implements View.OnClickListener
{

    SelectItemClickListener(SelectItemAdapter selectitemadapter, int i)
    {
        adapter = selectitemadapter;
        position = i;
    }

    @Override
    public void onClick(View view)
    {
        for (int i = 0; i < adapter.checked.length; i++)
            adapter.checked[i] = false;

        adapter.checked[position] = true;
        // The listener runs after the checks are rewritten, so it sees the new selection.
        adapter.notifyDataSetChanged();
        if (adapter.listener != null)
            adapter.listener.onSelect(adapter.dialog, position);
        if (adapter.dismissOnClick && adapter.dialog.isDialogShown())
            adapter.dialog.dismiss();
    }

    final SelectItemAdapter adapter;
    final int position;
}
