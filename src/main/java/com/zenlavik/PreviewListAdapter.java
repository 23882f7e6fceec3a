/*
 * Adapter for PreviewFragment's file list. getView binds one MediaFile per row into a
 * FileItemHolder and pairs it by lower-cased name with an entry of owner.itemsByName. It then sets
 * the thumbnail, duration, lock icon, name, info line and highlight. Thumbnails are decoded from
 * the thumbnail file on every bind, on the calling thread. The highlight follows
 * owner.currentPosition, so changing that value needs notifyDataSetChanged before it is redrawn.
 */
package com.zenlavik;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.eeyelog.R;
import com.zenlavik.media.MediaFile;

import java.text.SimpleDateFormat;

/**
 * Adapter that reads straight from owner.items and keeps no list of its own, so count and rows
 * always follow the fragment's current items.
 */
class PreviewListAdapter extends BaseAdapter
{
    final PreviewFragment owner;

    PreviewListAdapter(PreviewFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public int getCount()
    {
        return owner.items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return owner.items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position is used as the id, so an item's id changes when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        MediaFile mediafile = (MediaFile)owner.items.get(i);
        // Looks up a file with the same name, ignoring case, in itemsByName; pairedFile may be
        // null when there is none.
        MediaFile mediafile1 = (MediaFile)owner.itemsByName.get(mediafile.name.toLowerCase());
        FileItemHolder holder;
        // Only a fresh view is inflated and scaled; a recycled view reuses the holder stored in
        // its tag.
        if(view == null)
        {
            holder = new FileItemHolder(owner);
            view = LayoutInflater.from(owner.activity).inflate(R.layout.adapter_listitem, null);
            // Scaling happens only here, once per inflated view. Recycled views keep the sizes
            // they were given.
            owner.layoutScaler.scaleView(view);
            holder.itemLayout = (RelativeLayout)view.findViewById(R.id.adapter_listitem);
            holder.contentLayout = (RelativeLayout)view.findViewById(R.id.rl_item);
            holder.titleText = (TextView)view.findViewById(R.id.txt_title);
            holder.nameText = (TextView)view.findViewById(R.id.txt_first);
            holder.infoText = (TextView)view.findViewById(R.id.txt_second);
            holder.durationText = (TextView)view.findViewById(R.id.txt_duration);
            holder.thumbnailImage = (ImageView)view.findViewById(R.id.img);
            holder.lockIcon = (ImageView)view.findViewById(R.id.img_lock);
            holder.downloadLargeIcon = (ImageView)view.findViewById(R.id.img_download_b);
            holder.downloadSmallIcon = (ImageView)view.findViewById(R.id.img_download_s);
            holder.selectIcon = (ImageView)view.findViewById(R.id.img_select);
            view.setTag(holder);
        } else
        {
            holder = (FileItemHolder)view.getTag();
        }
        // Every field and visibility below is set on each call, because a recycled view may still
        // show the previous row's state. 0 is VISIBLE, 4 INVISIBLE, 8 GONE.
        holder.file = mediafile;
        holder.pairedFile = mediafile1;
        holder.titleText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        // This adapter always hides the download and select icons and the title. pairedFile is
        // stored in the holder but not drawn here.
        holder.downloadLargeIcon.setVisibility(View.GONE);
        holder.downloadSmallIcon.setVisibility(View.GONE);
        holder.selectIcon.setVisibility(View.GONE);
        // Type 0 is video and type 1 is photo. Any other type gets a black thumbnail and no
        // duration.
        if(mediafile.type == 0)
        {
            if(mediafile.getThumbnailFile().exists())
            {
                // A decode failure gives null, which leaves the image empty instead of falling
                // back to the default drawable.
                holder.thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(mediafile.getThumbnailFile().getAbsolutePath()));
            } else
            {
                holder.thumbnailImage.setImageResource(R.drawable.default_video);
            }
            // A negative duration hides the text. INVISIBLE keeps its space so the row layout does
            // not shift.
            if(mediafile.duration >= 0)
            {
                holder.durationText.setText(owner.formatSeconds(mediafile.duration));
                holder.durationText.setVisibility(View.VISIBLE);
            } else
            {
                holder.durationText.setVisibility(View.INVISIBLE);
            }
        } else
        if(mediafile.type == 1)
        {
            if(mediafile.getThumbnailFile().exists())
            {
                holder.thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(mediafile.getThumbnailFile().getAbsolutePath()));
            } else
            {
                holder.thumbnailImage.setImageResource(R.drawable.default_photo);
            }
            holder.durationText.setVisibility(View.INVISIBLE);
        } else
        {
            holder.thumbnailImage.setImageResource(R.color.black);
            holder.durationText.setVisibility(View.INVISIBLE);
        }
        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.lockIcon.setVisibility(mediafile.readOnly ? 0 : 8);
        // A null name shows as empty text here, but the pairing lookup above already calls
        // toLowerCase on the name.
        holder.nameText.setText(mediafile.name != null ? mediafile.name : "");
        holder.nameText.setVisibility(View.VISIBLE);
        // Date, size and detail, separated by two spaces
        String dateText = "";
        // A time of zero or less leaves the date out.
        if(mediafile.time > 0L)
        {
            // The pattern is formatted in the device's default time zone.
            dateText = "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Long.valueOf(mediafile.time));
        }
        // The two-space separator is added only when text comes before it. With date D, size S and
        // detail X this gives "D  S  X"; with no date and no detail it gives just "S".
        String sizeText = new StringBuilder().append(dateText)
                .append(dateText.equals("") ? owner.formatSize(mediafile.size) : "  " + owner.formatSize(mediafile.size)).toString();
        // Example: size text "S" and info X give "S  X". With a null info the line is the size
        // text alone.
        String info = mediafile.info != null
                ? new StringBuilder().append(sizeText).append(sizeText.equals("") ? mediafile.info : "  " + mediafile.info).toString()
                : sizeText;
        holder.infoText.setText(info);
        holder.infoText.setVisibility(View.VISIBLE);
        // Highlights the row at owner.currentPosition; all other rows get the normal background.
        holder.itemLayout.setBackgroundResource(i == owner.currentPosition ? R.color.file_list_item_bg_selected : R.color.file_list_item_bg);
        return view;
    }
}
