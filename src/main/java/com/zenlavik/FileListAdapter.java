/*
 * Adapts the owning FileBrowserFragment's items list into rows of a file list, drawing three kinds
 * of row from one recycled layout: section titles (size -1), folders and files. Each getView call
 * sets the visibility of every part a row kind uses, because a recycled view may still show what
 * an earlier row set. Download and selection controls depend on FileListFragment's selecting state
 * and on the owner's downloadEnabled flag. A file's paired entry is looked up by lower-cased name
 * in itemsByName, and click handling goes to listener objects created on each bind with this
 * adapter and the item.
 */
package com.zenlavik;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.media.MediaFile;
import com.zenlavik.eeyelog.R;

import java.text.SimpleDateFormat;

class FileListAdapter extends BaseAdapter {
	final FileBrowserFragment owner;
	
	FileListAdapter(FileBrowserFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public int getCount() { return owner.items.size(); }

	@Override
	public Object getItem(int position) { return owner.items.get(position); }

	/**
	 * The row position doubles as its id, so an id follows the position, not the item.
	 */
	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * Title rows have size -1 and are disabled, which is also why areAllItemsEnabled must return
	 * false.
	 */
	@Override
	public boolean isEnabled(int position) { return owner.items.get(position).size != -1; }
	
	@Override
	public boolean areAllItemsEnabled() { return false; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MediaFile item = owner.items.get(position);
		// This lookup runs before the title check, so every row, titles included, needs a non-null
		// name. Only video rows use the paired entry.
		final MediaFile pairedItem = owner.itemsByName.get(item.name.toLowerCase());
		
		ListItemHolder holder;

		// One holder is created per inflated view and kept as its tag. Recycled views reuse it,
		// and FileItemInfoReceiver finds rows through this tag.
		if (convertView == null) {
			holder = new ListItemHolder(owner);
			
			// Inflated with no parent, then resized by the owner's layoutScaler before any child
			// view is looked up.
			convertView = LayoutInflater.from(owner.activity).inflate(R.layout.adapter_listitem, null);
			owner.layoutScaler.scaleView(convertView);
						
			holder.root = (RelativeLayout) convertView.findViewById(R.id.adapter_listitem);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
			holder.firstText = (TextView) convertView.findViewById(R.id.txt_first);			
			holder.secondText = (TextView) convertView.findViewById(R.id.txt_second);
			holder.durationText = (TextView) convertView.findViewById(R.id.txt_duration);			
			holder.thumbView = (ImageView) convertView.findViewById(R.id.img);
			holder.lockView = (ImageView) convertView.findViewById(R.id.img_lock);
			holder.downloadLargeView = (ImageView) convertView.findViewById(R.id.img_download_b);
			holder.downloadSmallView = (ImageView) convertView.findViewById(R.id.img_download_s);
			holder.selectView = (ImageView) convertView.findViewById(R.id.img_select);
			
			convertView.setTag(holder);			
		} else {
			holder = (ListItemHolder) convertView.getTag();			
		}

		// Title rows show item.path in titleText and hide the item layout and all action icons.
		// Clearing the click listeners keeps a recycled file row's handlers from firing on a
		// header.
		if (item.size == -1) {  // title
			holder.titleText.setText(item.path);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.GONE);
			holder.downloadLargeView.setVisibility(View.GONE);
			holder.downloadSmallView.setVisibility(View.GONE);
			holder.selectView.setVisibility(View.GONE);
			holder.root.setBackgroundResource(R.color.file_list_item_bg);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			
		} else {			
			// The holder keeps the bound item and its pair, so code that reaches the holder later
			// finds the data this row now shows.
			holder.item = item;
			holder.pairedItem = pairedItem;
			
			holder.titleText.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			
			// Folders get a fitted folder icon, their name and, when time is positive, a timestamp
			// taken as epoch milliseconds. A tap goes to FolderClickListener, and long press is
			// cleared.
			if (item.folder) {
				holder.titleText.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.GONE);
				holder.lockView.setVisibility(View.GONE);
				holder.downloadLargeView.setVisibility(View.GONE);
				holder.downloadSmallView.setVisibility(View.GONE);
				holder.selectView.setVisibility(View.GONE);
				
				holder.firstText.setText(item.name == null ? "" : item.name);
				holder.firstText.setVisibility(View.VISIBLE);
				
				String str = "";
				if (item.time > 0) str += new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(item.time);
				holder.secondText.setText(str);
				holder.secondText.setVisibility(View.VISIBLE);
				holder.thumbView.setImageResource(R.drawable.file_folder);
				holder.thumbView.setScaleType(ScaleType.FIT_CENTER);
				holder.thumbView.setVisibility(View.VISIBLE);
				holder.root.setBackgroundResource(R.color.file_list_folder_bg);
				convertView.setOnClickListener(new FolderClickListener(this, item));				
				convertView.setOnLongClickListener(null);
			} else {			
				holder.thumbView.setScaleType(ScaleType.CENTER_CROP);

				if (item.type == 0) {  // video
					// The thumbnail is decoded from its thumbnail file when that exists, otherwise a
					// placeholder is shown. Other media types show black.
					if (item.getThumbnailFile().exists())
						holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(item.getThumbnailFile().getAbsolutePath()));
					else
						holder.thumbView.setImageResource(R.drawable.default_video);					
					
					// A negative duration means none is known. INVISIBLE, rather than GONE, keeps
					// the text's space in the layout.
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
				
				holder.firstText.setText(item.name == null ? "" : item.name);
				holder.firstText.setVisibility(View.VISIBLE);
				
				// The second line joins time, size and info with two spaces and never starts with
				// a separator. For example, with time 0 and info null only the formatted size
				// shows, and adding info gives the size, two spaces, then the info.
				String str = "";
				if (item.time > 0) str += new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(item.time);
				str += (str.equals("") ? 
						PreviewFragment.formatSize(item.size) : 
						"  " + PreviewFragment.formatSize(item.size));				
				if (item.info != null) str += (str.equals("") ? item.info : "  " + item.info);
				holder.secondText.setText(str);
				holder.secondText.setVisibility(View.VISIBLE);
				
				// In selection mode the download icons are hidden, and the check mark and
				// highlighted background follow item.selected.
				if (FileListFragment.isSelecting()) {
					holder.downloadLargeView.setVisibility(View.GONE);
					holder.downloadSmallView.setVisibility(View.GONE);
					holder.selectView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
					holder.root.setBackgroundResource(item.selected ? 
							R.color.file_list_item_bg_selected : R.color.file_list_item_bg);
				} else {					
					if (owner.downloadEnabled) {						
						if (item.type == 0) {  // video
							holder.selectView.setVisibility(View.GONE);
							// For a video, the small icon downloads the paired entry and shows
							// only while that pair is not yet downloaded. The large icon downloads
							// the video itself.
							if (pairedItem != null) {
								holder.downloadSmallView.setVisibility(pairedItem.isDownloaded() ? 
										View.GONE : View.VISIBLE);
								
								holder.downloadSmallView.setOnClickListener(new SmallDownloadClickListener(this, pairedItem));
							} else {
								holder.downloadSmallView.setVisibility(View.GONE);								
							}														
								
							holder.downloadLargeView.setImageResource(R.drawable.file_download_p);
							// A downloaded video's large icon is INVISIBLE and keeps its space,
							// while a downloaded photo's is GONE.
							holder.downloadLargeView.setVisibility(item.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
							holder.downloadLargeView.setOnClickListener(new VideoDownloadClickListener(this, item));
						} else if (item.type == 1) {  // photo
							holder.selectView.setVisibility(View.GONE);
							holder.downloadSmallView.setVisibility(View.GONE);
							holder.downloadLargeView.setImageResource(R.drawable.file_download);
							holder.downloadLargeView.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
							holder.downloadLargeView.setOnClickListener(new PhotoDownloadClickListener(this, item));							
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
					holder.root.setBackgroundResource(R.color.file_list_item_bg);						
				}				
				
				// Every file row, in either mode, gets new click and long-click listeners bound to
				// this item and holder, replacing whatever a recycled view carried.
				convertView.setOnClickListener(new ItemClickListener(this, item, holder));				
				convertView.setOnLongClickListener(new ItemLongClickListener(this, item, holder));
			}			
		}
		
		return convertView;
	}
	
	
}
