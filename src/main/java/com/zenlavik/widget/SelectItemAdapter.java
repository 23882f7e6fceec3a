/*
 * Feeds a single-choice list. Each row shows an item's text and a selected or unselected icon
 * taken from the checked array at the same index. Each row click goes to SelectItemClickListener,
 * which rewrites checked, notifies the listener and may dismiss the dialog. The arrays are held by
 * reference, so those clicks change the caller's checked array.
 */
package com.zenlavik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.eeyelog.R;

class SelectItemAdapter extends BaseAdapter
{

    /**
     * checked needs at least as many entries as items, since getCount uses items.length and
     * getView reads checked at each position.
     */
    SelectItemAdapter(PickerDialog pickerdialog, CharSequence acharsequence[], boolean aflag[], OnSelectListener onselectlistener, boolean flag)
    {
        super();
        dialog = pickerdialog;
        items = acharsequence;
        checked = aflag;
        listener = onselectlistener;
        dismissOnClick = flag;
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public Object getItem(int i)
    {
        return items[i];
    }

    @Override
    public long getItemId(int i)
    {
        return (long)i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        ItemViewHolder itemviewholder;
        // A new row is inflated, scaled by the dialog's screenScaler and tagged with its holder; a
        // recycled row gets its views back from the tag.
        if (view == null)
        {
            itemviewholder = new ItemViewHolder(dialog);
            view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.adapter_selectitem, null);
            dialog.screenScaler.scaleView(view);
            itemviewholder.text = (TextView)view.findViewById(R.id.txt);
            itemviewholder.icon = (ImageView)view.findViewById(R.id.img);
            view.setTag(itemviewholder);
        } else
        {
            itemviewholder = (ItemViewHolder)view.getTag();
        }
        itemviewholder.text.setText(items[i]);
        ImageView imageview = itemviewholder.icon;
        int j;
        if (checked[i])
            j = R.drawable.list_selected;
        else
            j = R.drawable.list_unselected;
        imageview.setBackgroundResource(j);
        // A new click listener is attached on every bind, so a recycled row reports its current
        // position rather than the one it was created for.
        view.setOnClickListener(new SelectItemClickListener(this, i));
        return view;
    }

    final PickerDialog dialog;
    final CharSequence items[];
    final boolean checked[];
    final OnSelectListener listener;
    final boolean dismissOnClick;
}
