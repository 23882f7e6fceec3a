/*
 * Plain holder stored as each list row's tag. FileItemInfoReceiver casts every tagged list child
 * to this type and matches item or pairedItem against the broadcast path, so the list adapter must
 * tag its rows with it.
 */
package com.zenlavik;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.media.MediaFile;

/** Views and files of one row of a browser page's list, kept as the row's tag. */
class ListItemHolder {
	RelativeLayout root;
	RelativeLayout itemLayout;
	TextView titleText;
	TextView firstText;
	TextView secondText;
	TextView durationText;
	ImageView thumbView;
	ImageView lockView;
	ImageView downloadLargeView;
	ImageView downloadSmallView;
	ImageView selectView;
	MediaFile item;
	MediaFile pairedItem;
	final FileBrowserFragment owner;

	ListItemHolder(FileBrowserFragment owner) {
		this.owner = owner;
	}
}
