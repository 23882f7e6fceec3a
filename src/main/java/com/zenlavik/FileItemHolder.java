/*
 * Plain holder that PreviewListAdapter fills when it inflates a row and stores as the row's tag,
 * so a recycled row reaches its views without lookups. file and pairedFile are rewritten on every
 * bind, while owner is fixed at construction.
 */
package com.zenlavik;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.media.MediaFile;

/** Views and files of one row of the preview's file list, kept as the row's tag. */
class FileItemHolder {
	RelativeLayout itemLayout;
	RelativeLayout contentLayout;
	TextView titleText;
	TextView nameText;
	TextView infoText;
	TextView durationText;
	ImageView thumbnailImage;
	ImageView lockIcon;
	ImageView downloadLargeIcon;
	ImageView downloadSmallIcon;
	ImageView selectIcon;
	MediaFile file;
	MediaFile pairedFile;
	final PreviewFragment owner;

	FileItemHolder(PreviewFragment owner) {
		this.owner = owner;
	}
}
