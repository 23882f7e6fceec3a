/*
 * Shows the download list in a picker-style dialog. Its title carries the number of active
 * downloads, and its buttons hide the dialog, clear entries and stop all. Each static entry point
 * wraps its work in a task and passes it to runOnUiThread. That lets callers on any thread show
 * the list, act on one file, push status updates or refresh. updateButtons recounts active tasks
 * from the shared map, refreshes the side menu when the number changes, and syncs the shown
 * dialog's buttons and title.
 */
package com.zenlavik.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zenlavik.SideMenuFragment;
import com.zenlavik.util.DisplayScaler;
import com.zenlavik.eeyelog.R;
import com.zenlavik.media.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog listing downloads. The list, map, count and handler are static and shared by every
 * instance. init must run before the other static methods, because it creates them.
 */
public class DownloadListDialog extends PickerDialog
{
    public DownloadListDialog(Activity act)
{
        super(act);
        adapter = new DownloadListAdapter(this);
        activity = act;
        rowScaler = new DisplayScaler(act, 1080, 1920, 0);
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_download, null);
        downloadListView = (ListView)view.findViewById(R.id.lv);
        downloadListView.setAdapter(adapter);
        // The title uses the cached downloadCount, so two active tasks show as "(2)" after the
        // title text.
        setTitleText((new StringBuilder()).append(act.getString(R.string.title_download_list)).append(" (").append(downloadCount).append(")").toString());
        setCustomView(view);
        setPositiveAction(act.getString(R.string.btn_hide), null, true);
        setNeutralAction(act.getString(R.string.btn_clear), new RemoveFinishedListener(this), false);
        setNegativeAction(act.getString(R.string.btn_stop_all), new CancelAllListener(this), false);
        // Clear is enabled only when the list has entries, and stop all only when a download is
        // active. updateButtons repeats both checks later.
        findButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(downloadList.size() > 0);
        findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(downloadCount > 0);
    }

    String formatSize(long l)
    {
        String s;
        // Chooses a unit by size. Above 0x100000 (1,048,576) bytes it shows MB with one truncated
        // decimal: 1,572,864 / 104857.6 = 15 tenths, shown as "1.5 MB". Above 1024 it shows whole
        // KB, truncated, so 2,500 gives "2 KB". From 1 to 1024 it shows KB to three decimals, so
        // 512 gives "0.500 KB". Zero gives "0 KB", and a negative size gives "unknown".
        if (l > 0x100000L)
            s = (new StringBuilder()).append((long)((double)l / 104857.6D) / 10D).append(" MB").toString();
        else
        if (l > 1024L)
            s = (new StringBuilder()).append((int)(l / 1024L)).append(" KB").toString();
        else
        if (l > 0L)
            s = String.format("%.3f KB", new Object[] {
                Float.valueOf(l / 1024F)
            });
        else
        if (l == 0L)
            s = "0 KB";
        else
            s = "unknown";
        return s;
    }

    public static void showDownloadList(Activity act)
    {
        // ShowDownloadDialogTask builds a new dialog and stores it in instance, replacing any
        // earlier one.
        runOnUiThread(new ShowDownloadDialogTask(act));
    }

    public static void showDownloadAction(Activity act, MediaFile s, boolean flag, int i, boolean flag1)
    {
        runOnUiThread(new DownloadActionTask(act, s, flag, i, flag1));
    }

    private static void runOnUiThread(Runnable run)
    {
        // Off the main thread, the task is posted to handler, which runs it on the looper of the
        // thread that last called init. On the main thread it runs at once.
        if (Looper.getMainLooper() != Looper.myLooper())
            handler.post(run);
        else
            run.run();
    }

    /**
     * The status map is passed unchanged to StatusUpdateTask, which runs through runOnUiThread.
     */
    public static void updateDownloads(HashMap d)
    {
        runOnUiThread(new StatusUpdateTask(d));
    }

    /**
     * Calling this again replaces the list, map and handler, dropping earlier entries, and resets
     * the count to zero.
     */
    public static void init()
    {
        downloadList = new ArrayList<String>();
        downloadMap = new HashMap<String, DownloadInfo>();
        downloadCount = 0;
        handler = new Handler();
    }

    /**
     * instance stays null until ShowDownloadDialogTask first runs, and then this returns false.
     */
    public static boolean isShowing()
    {
        return instance != null && instance.isDialogShown();
    }

    public static void close()
    {
        // Dismisses the shown download list dialog.
        instance.dismiss();
    }

    public static void refresh()
    {
        runOnUiThread(new RefreshListTask());
    }

    /**
     * Returns the value cached by the last updateButtons run (zero after init), without
     * recounting.
     */
    public static int getDownloadCount()
    {
        return downloadCount;
    }

    static void updateButtons()
    {
        // flag is always true, so flag2 and flag1 simply end up as the size and count checks.
        boolean flag = true;
        int i = downloadCount;
        int k = 0;
        // count the tasks whose status is 1 or 2
        for (DownloadInfo downloadinfo : downloadMap.values())
        {
            if (downloadinfo.task.status == 2 || downloadinfo.task.status == 1)
                k++;
        }

        // The old count kept in i limits the side-menu refresh to changes in the number of active
        // tasks.
        downloadCount = k;
        if (i != downloadCount)
            SideMenuFragment.refreshMenu(false);
        if (isShowing())
        {
            // findButton may return null, so each button is checked before it is enabled or
            // disabled.
            Button button = instance.findButton(DialogInterface.BUTTON_NEUTRAL);
            boolean flag2;
            if (downloadList.size() > 0)
                flag2 = flag;
            else
                flag2 = false;
            if (button != null)
                button.setEnabled(flag2);
            Button button1 = instance.findButton(DialogInterface.BUTTON_NEGATIVE);
            boolean flag1;
            if (downloadCount > 0)
                flag1 = flag;
            else
                flag1 = false;
            if (button1 != null)
                button1.setEnabled(flag1);
            // The title is rebuilt in the same format as in the constructor, using the new count.
            instance.setTitleText((new StringBuilder()).append(instance.activity.getString(R.string.title_download_list)).append(" (").append(downloadCount).append(")").toString());
        }
    }

    Activity activity;
    DisplayScaler rowScaler;
    ListView downloadListView;
    BaseAdapter adapter;
    /**
     * The dialog built most recently by ShowDownloadDialogTask; it may be null or no longer shown.
     */
    static DownloadListDialog instance;
    static ArrayList<String> downloadList;
    static HashMap<String, DownloadInfo> downloadMap;
    private static int downloadCount = 0;
    private static Handler handler;
}
