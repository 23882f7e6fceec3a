/*
 * Plain holder stored as each grid cell's tag. FileItemInfoReceiver casts every tagged grid child
 * to this type and matches item or pairedItem against the broadcast path, so the grid adapter must
 * tag its cells with it.
 */
package com.zenlavik;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.media.MediaFile;

/** Views and files of one cell of a browser page's grid, kept as the cell's tag. */
class GridItemHolder {
	RelativeLayout root;
	TextView firstText;
	TextView durationText;
	ImageView thumbView;
	ImageView lockView;
	ImageView folderView;
	ImageView downloadLargeView;
	ImageView downloadSmallView;
	ImageView selectView;
	MediaFile item;
	MediaFile pairedItem;
	final FileBrowserFragment owner;

	GridItemHolder(FileBrowserFragment owner) {
		this.owner = owner;
	}
}
