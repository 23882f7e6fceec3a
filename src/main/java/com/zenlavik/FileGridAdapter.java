/*
 * Binds the owning fragment's item list to grid cells, where each position is a header row (size
 * -1), a folder or a file, and getView fills a reused cell to match. The count, the items and the
 * paired-item map all come from owner, so changes there show on the next bind. Click handlers are
 * built fresh on each bind from the item, the adapter and the cell's holder. FileListFragment's
 * static selection mode and owner.downloadEnabled decide which icons and handlers a file cell
 * gets.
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

import com.zenlavik.media.MediaFile;
import com.zenlavik.eeyelog.R;

class FileGridAdapter extends BaseAdapter {
	/**
	 * The fragment whose items, itemsByName, activity, layoutScaler and downloadEnabled the
	 * adapter reads on every call; the adapter keeps no list of its own.
	 */
	final FileBrowserFragment owner;

	FileGridAdapter(FileBrowserFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public int getCount() { return owner.items.size(); }

	@Override
	public Object getItem(int position) { return owner.items.get(position); }

	@Override
	public long getItemId(int position) { return position; }
	
	@Override
	public boolean isEnabled(int position) { return owner.items.get(position).size != -1; } 	
	
	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MediaFile item = owner.items.get(position);
		// Found by the item's lower-cased name and may be null; it is used only for a video's
		// small download icon.
		final MediaFile pairedItem = owner.itemsByName.get(item.name.toLowerCase());
		
		GridItemHolder holder;
		
		// One holder is created per inflated view and kept as its tag. FileItemInfoReceiver
		// finds cells through this tag.
		if (convertView == null) {
			holder = new GridItemHolder(owner);

			convertView= LayoutInflater.from(owner.activity).inflate(R.layout.adapter_griditem, null);
			owner.layoutScaler.scaleView(convertView);
			
			holder.root = (RelativeLayout) convertView.findViewById(R.id.adapter_griditem);
			holder.firstText = (TextView) convertView.findViewById(R.id.txt_first);			
			holder.durationText = (TextView) convertView.findViewById(R.id.txt_duration);			
			holder.thumbView = (ImageView) convertView.findViewById(R.id.img);
			holder.lockView = (ImageView) convertView.findViewById(R.id.img_lock);
			holder.folderView = (ImageView) convertView.findViewById(R.id.img_folder);
			holder.downloadLargeView = (ImageView) convertView.findViewById(R.id.img_download_b);
			holder.downloadSmallView = (ImageView) convertView.findViewById(R.id.img_download_s);
			holder.selectView = (ImageView) convertView.findViewById(R.id.img_select);
			
			convertView.setTag(holder);			
		} else {
			holder = (GridItemHolder) convertView.getTag();			
		}
		
		// Views are recycled, so each branch sets the visibility of every child it could show. A
		// header hides all but the text, shows its path and drops any listeners a file cell left
		// on this view.
		if (item.size == -1) {  // title
			holder.durationText.setVisibility(View.GONE);
			holder.thumbView.setVisibility(View.GONE);
			holder.lockView.setVisibility(View.GONE);
			holder.folderView.setVisibility(View.GONE);
			holder.downloadLargeView.setVisibility(View.GONE);
			holder.downloadSmallView.setVisibility(View.GONE);
			holder.selectView.setVisibility(View.GONE);
			
			holder.firstText.setText(item.path);
			holder.firstText.setVisibility(View.VISIBLE);
			
			holder.root.setBackgroundResource(R.color.file_grid_folder_bg);
			
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);			
		} else {
			// The holder records the bound item, so code that reads the tag later sees the item
			// now shown, not one from the cell's earlier use.
			holder.item = item;
			holder.pairedItem = pairedItem;
			
			if (item.folder) {
				holder.durationText.setVisibility(View.GONE);
				holder.lockView.setVisibility(View.GONE);
				holder.downloadLargeView.setVisibility(View.GONE);
				holder.downloadSmallView.setVisibility(View.GONE);
				holder.selectView.setVisibility(View.GONE);				
				
				holder.firstText.setText(item.name);
				holder.firstText.setVisibility(View.VISIBLE);
				holder.folderView.setVisibility(View.VISIBLE);
				holder.thumbView.setBackgroundResource(R.color.file_grid_folder_bg);
				// Clearing the bitmap removes a thumbnail left by a recycled file cell, so the
				// folder background colour shows.
				holder.thumbView.setImageBitmap(null);
				holder.thumbView.setVisibility(View.VISIBLE);
				
				holder.root.setBackgroundResource(R.color.file_grid_bg);
				convertView.setOnClickListener(new FileOpenClickListener(this, item));					
				convertView.setOnLongClickListener(null);					
			} else {
				holder.firstText.setVisibility(View.GONE);
				holder.folderView.setVisibility(View.GONE);
				
				if (item.type == 0) {  // video
					// The thumbnail is decoded from disk on the calling thread on every bind when
					// its file exists; otherwise a default image is used.
					if (item.getThumbnailFile().exists())
						holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(item.getThumbnailFile().getAbsolutePath()));
					else
						holder.thumbView.setImageResource(R.drawable.default_video);					
						
					// A negative duration hides the label as INVISIBLE, which keeps its space,
					// rather than GONE.
					if (item.duration >= 0) {
						holder.durationText.setText(PreviewFragment.formatSeconds(item.duration));
						holder.durationText.setVisibility(View.VISIBLE);
					} else {
						holder.durationText.setVisibility(View.INVISIBLE);
					}
				} else if (item.type == 1) {  // photo
					if (item.getThumbnailFile().exists()) {
						holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(item.getThumbnailFile().getAbsolutePath()));
					} else {						
						holder.thumbView.setImageResource(R.drawable.default_photo);
					}
						
					holder.durationText.setVisibility(View.INVISIBLE);
				} else {
					holder.thumbView.setImageResource(R.color.black);
					holder.durationText.setVisibility(View.INVISIBLE);
				}
						
				holder.thumbView.setVisibility(View.VISIBLE);
				holder.lockView.setVisibility(item.readOnly ? View.VISIBLE : View.GONE);
						
				// Selection mode is a static flag on FileListFragment, shared by all views. While
				// it is on, download icons are hidden and the check shows only on selected items.
				if (FileListFragment.isSelecting()) {
					holder.downloadLargeView.setVisibility(View.GONE);
					holder.downloadSmallView.setVisibility(View.GONE);
					holder.selectView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
					holder.root.setBackgroundResource(R.color.file_grid_bg);
				} else {
					if (owner.downloadEnabled) {
						if (item.type == 0) {  // video
							holder.selectView.setVisibility(View.GONE);
							// The small icon shows only when a paired item exists and is not yet
							// downloaded, and its click is bound to the paired item, not this one.
							if (pairedItem != null) {
								holder.downloadSmallView.setVisibility(pairedItem.isDownloaded() ? 
										View.GONE : View.VISIBLE);
								
								holder.downloadSmallView.setOnClickListener(new FileThumbClickListener(this, pairedItem));
							} else {
								holder.downloadSmallView.setVisibility(View.GONE);									
							}													
								
							holder.downloadLargeView.setImageResource(R.drawable.file_download_p);
							// A downloaded video leaves the large icon INVISIBLE, which keeps its
							// space; photos below use GONE.
							holder.downloadLargeView.setVisibility(item.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
							holder.downloadLargeView.setOnClickListener(new FileNameClickListener(this, item));
						} else if (item.type == 1) {  // photo
							holder.selectView.setVisibility(View.GONE);
							holder.downloadSmallView.setVisibility(View.GONE);
							holder.downloadLargeView.setImageResource(R.drawable.file_download);
							holder.downloadLargeView.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
							holder.downloadLargeView.setOnClickListener(new FileCheckClickListener(this, item));								
						} else {
							holder.downloadLargeView.setVisibility(View.GONE);
							holder.downloadSmallView.setVisibility(View.GONE);
							holder.selectView.setVisibility(View.GONE);
						}
							
					} else {
						holder.downloadLargeView.setVisibility(View.GONE);
						holder.downloadSmallView.setVisibility(View.GONE);
						holder.selectView.setVisibility(View.GONE);
					}
					holder.root.setBackgroundResource(R.color.file_grid_bg);
				}
						
				// Every file cell, in any mode, gets new click and long-click listeners tied to
				// this item and holder, which replace those from the view's earlier use.
				convertView.setOnClickListener(new FileGridSelectClickListener(this, item, holder));
				convertView.setOnLongClickListener(new FileItemLongClickListener(this, item, holder));
			}
		}
	
		return convertView;
	}
}
