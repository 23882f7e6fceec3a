/*
 * Runs on a worker thread and provides thumbnails for the fragment's items. After a short delay it
 * queues the videos and photos, with rows now on screen first. For each one that has no thumbnail
 * file, it either asks fileManager for one (download mode) or renders one locally through
 * ImageThumbnails. Each locally made thumbnail is announced with a broadcast that carries the
 * source path. It shares loadThread and restartPending with PreviewFragment, and it is the loader
 * itself that clears loadThread when it finishes.
 */
package com.zenlavik;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenlavik.util.ImageThumbnails;
import com.zenlavik.media.MediaFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Background job that makes or requests missing thumbnails for videos (type 0) and photos (type
 * 1). Other types are skipped.
 */
class PreviewThumbnailLoader implements Runnable {

    /**
     * The fragment whose items, listView, flags, fileManager and activity the loader reads while
     * running.
     */
    final PreviewFragment owner;

    PreviewThumbnailLoader(PreviewFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void run()
    {
        try
        {
            // Waits 500 ms before scanning the list.
            Thread.sleep(500L);
        }
        catch(Exception exception)
        {
            // The sleep clears the interrupt flag, so it is set again for the check below.
            Thread.currentThread().interrupt();
        }
        // Nothing is scanned while the fragment is hidden. Thread.interrupted also clears the
        // flag, so each later check only sees a new interrupt.
        if(owner.isVisible() && !Thread.interrupted())
        {
            ArrayList<MediaFile> arraylist = new ArrayList<MediaFile>();
            // Positions are read once, so rows scrolled into view later keep their place in the
            // queue.
            int first = owner.listView.getFirstVisiblePosition();
            int last = owner.listView.getLastVisiblePosition();
            int visibleCount = 0;
            // Visible videos and photos are queued first
            for(int i = 0; i < owner.items.size(); i++)
            {
                MediaFile mediafile = (MediaFile)owner.items.get(i);
                if(mediafile.type != 0 && mediafile.type != 1)
                    continue;
                if(i >= first && i <= last)
                {
                    // Inserting at visibleCount keeps visible items in list order ahead of all
                    // others. For example, visible rows 5 and 6 become queue entries 0 and 1.
                    arraylist.add(visibleCount, mediafile);
                    visibleCount++;
                } else
                {
                    arraylist.add(mediafile);
                }
            }

            for(MediaFile mediafile1 : arraylist)
            {
                // Items that already have a thumbnail file are skipped, so a rerun only does the
                // work that is still missing.
                if(!mediafile1.getThumbnailFile().exists())
                {
                    // In download mode thumbnails are requested through fileManager instead of
                    // being generated here.
                    if(owner.downloadMode)
                    {
                        // No broadcast is sent on this path; only locally rendered thumbnails are
                        // announced here.
                        owner.fileManager.requestThumbnail(mediafile1);
                    } else
                    if(mediafile1.type == 0)
                    {
                        // Writes to a .tmp file and renames it afterwards, so the final name
                        // appears only once the thumbnail is fully written.
                        File file = new File(mediafile1.getThumbnailFile().getAbsolutePath() + ".tmp");
                        // If the returned file does not exist, nothing is renamed or broadcast,
                        // and the loop moves on to the next item.
                        if(ImageThumbnails.createVideoThumbnail(file, mediafile1.path, 440, 440, Bitmap.CompressFormat.JPEG, 50).exists())
                        {
                            file.renameTo(mediafile1.getThumbnailFile());
                            // The stop check comes before the broadcast, so a thumbnail finished
                            // after the fragment is hidden stays on disk but is not announced.
                            if(!owner.isVisible() || Thread.interrupted())
                                break;
                            owner.activity.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", mediafile1.path));
                        }
                    } else
                    if(mediafile1.type == 1)
                    {
                        File file = new File(mediafile1.getThumbnailFile().getAbsolutePath() + ".tmp");
                        if(ImageThumbnails.createImageThumbnail(file, mediafile1.path, 440, 440, Bitmap.CompressFormat.JPEG, 50).exists())
                        {
                            file.renameTo(mediafile1.getThumbnailFile());
                            if(!owner.isVisible() || Thread.interrupted())
                                break;
                            owner.activity.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", mediafile1.path));
                        }
                    }
                }
                // Checked between files so the loop stops as soon as owner.isVisible() fails or the thread
                // is interrupted.
                if(!owner.isVisible() || Thread.interrupted())
                    break;
            }
        }
        // Clears loadThread on every exit path. If restartPending was set meanwhile, loading starts
        // again.
        owner.loadThread = null;
        if(owner.restartPending)
            owner.startLoading();
    }
}
