/*
 * Runs after a delete is confirmed. It deletes the file at currentPosition and drops it from
 * items. It then closes the preview if nothing is left, or refreshes both adapters and selects a
 * page.
 */
package com.zenlavik;

import com.zenlavik.media.MediaFile;
import com.zenlavik.widget.OnSelectListener;
import com.zenlavik.widget.PickerDialog;

class DeleteConfirmListener implements OnSelectListener {
	final DeleteClickListener parent;

	DeleteConfirmListener(DeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSelect(PickerDialog dialog, int which) {
		parent.preview.fileManager.deleteFile(parent.preview.activity, (MediaFile) parent.preview.items.get(parent.preview.currentPosition));
		parent.preview.items.remove(parent.preview.currentPosition);

		if (parent.preview.items.size() == 0) {
			MainActivity.instance.getSupportFragmentManager().popBackStack();
		} else {
			// Deleting the last item leaves currentPosition past the end, so the new last item is
			// chosen instead. For example, with 3 items at position 2, 2 items remain and page 1
			// is shown.
			if (parent.preview.currentPosition > parent.preview.items.size() - 1) {
				parent.preview.pagerAdapter.notifyDataSetChanged();
				parent.preview.listAdapter.notifyDataSetChanged();
				parent.preview.selectPage(parent.preview.items.size() - 1);
			} else {
				parent.preview.pagerAdapter.notifyDataSetChanged();
				parent.preview.listAdapter.notifyDataSetChanged();
				parent.preview.selectPage(parent.preview.currentPosition);
			}
		}
	}
}
