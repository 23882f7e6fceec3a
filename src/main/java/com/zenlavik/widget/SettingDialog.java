/*
 * Builds and shows one of many modal settings dialogs, choosing its content from the integer type
 * given to the constructor. Most types split a semicolon-separated list of choices from a static
 * CameraSettings field, preselect the entry equal to the current value, turn each raw entry into a
 * label through translateOption, and attach a select listener and a confirm listener that both
 * receive this dialog. Other types show a fixed message, a busy indicator, a seek bar, or text
 * fields whose lengths decide whether OK is enabled. The constructor calls show() itself in every
 * case that has a body, except types 1 and 2 when their ssid is missing, so open() keeps no
 * reference. runOnMainThread and showMessage let callbacks report from any thread, and
 * deleteRecursively removes a file tree.
 */
package com.zenlavik.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavik.MyApplication;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.data.AppConfig;
import com.zenlavik.util.WifiHelper;
import com.zenlavik.eeyelog.R;

import java.io.File;

/**
 * Each listener gets this dialog. The fields below without a modifier are package-private, so
 * listener classes in com.zenlavik.widget can read the raw options, the chosen index and the input
 * views when a button or list item fires.
 */
public class SettingDialog extends PickerDialog {
    /**
     * The activity handed to the constructor. Every string lookup and layout inflation in this
     * class goes through it, so it must stay valid while the dialog is built.
     */
    Context context;
    /**
     * Fetched from the AppConfig singleton at construction. Nothing in this class reads it, so it
     * is there for the package's listeners.
     */
    AppConfig config;
    /**
     * Obtained with the application context rather than the activity. Inside this class, type 41
     * uses it only to prefill the SSID when no camera SSID is stored.
     */
    WifiHelper wifiHelper;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that built the
     * dialog. runOnMainThread posts work to it from any thread that is not the main one.
     */
    private Handler handler;
    /**
     * The inflated layout for the custom-view types (0, 7, 41 and 42). It is null for the list and
     * message types.
     */
    private View customView;
    private TextView firstText;
    private ImageView busyImage;
    /**
     * Raw option strings in the camera's own spelling. For the list types, position i here and
     * position i in displayOptions describe the same choice, so a list index maps straight back to
     * the raw value. Types 3, 43 and 46 put already localised strings here and show them directly.
     */
    String[] options;
    /**
     * Localised labels made by translateOption, one per raw option and in the same order. Only
     * types 6 and 8 to 40 fill it.
     */
    private String[] displayOptions;
    /**
     * Starts at the int default 0. If no option equals the current setting, the first entry stays
     * preselected. If several entries are equal, the loops keep the last one because they never
     * break.
     */
    int selectedIndex;
    /**
     * Only type 7 uses this and the next three views. The seek bar's progress counts 100 ms steps
     * from 200 ms, and the two text views show the level name and the millisecond value.
     */
    SeekBar cachingSeekBar;
    private ImageView thumbImage;
    TextView levelText;
    TextView valueText;
    /**
     * Only types 41 (ssid and password) and 42 (driver id) fill these. They are null for every
     * other type, so watchers and listeners must not touch them elsewhere.
     */
    EditText ssidEdit, passwordEdit, driverIdEdit;
    /**
     * Row holding the password checkbox. Type 41 gives it its own click listener, so tapping
     * anywhere on the row can act on the checkbox, not only the box itself.
     */
    private LinearLayout checkboxLayout;
    CheckBox passwordCheck;

    /**
     * All the work happens here. After the shared fields are set, the switch on type fills in
     * title, body and buttons and then shows the dialog. A type outside 0 to 46 matches no case,
     * so the dialog is built empty and never shown. Only types 1 and 2 read the Bundle, so every
     * other type may be given null for it.
     */
    public SettingDialog(final Activity activity, int type, Bundle data) {
        super(activity);
        this.context = activity;
        // Read before the switch so the field is set whatever the type, even though this class
        // never reads it afterwards.
        config = AppConfig.getInstance();
        // Must be created before any branch runs so runOnMainThread works from the first callback.
        // No Looper argument is given, so the constructing thread has to have a looper.
        handler = new Handler();
        // Uses the application context so the helper does not hold on to this dialog's activity.
        wifiHelper = WifiHelper.getInstance(activity.getApplicationContext());
        switch (type) {
            // Type 0 is a busy indicator: a waiting layout with a processing message and an
            // animated image. It is not cancelable and has no buttons.
            case 0:
                customView = LayoutInflater.from(context).inflate(R.layout.dialog_waiting, null);
                firstText = (TextView) customView.findViewById(R.id.txt_first);
                busyImage = (ImageView) customView.findViewById(R.id.img_busy);
                firstText.setText(R.string.msg_processing);
                Drawable busyDrawable = busyImage.getDrawable();
                // The image is driven only when its drawable really is an AnimationDrawable. The
                // isRunning check keeps an animation that is already playing from being restarted.
                if (busyDrawable != null && busyDrawable instanceof AnimationDrawable) {
                    AnimationDrawable busyAnimation = (AnimationDrawable) busyDrawable;
                    if (!busyAnimation.isRunning()) {
                        busyAnimation.run();
                    }
                }
                setCustomView(customView);
                // With the cancelable flag off, the user cannot dismiss the busy dialog. It stays
                // until code closes it.
                setCancelableFlag(false);
                show();
                break;
            // Type 1 asks what to do with a remembered camera network. Switch, delete and cancel
            // each get one button.
            case 1:
                String ssid_old = data.getString("ssid");
                // Without an "ssid" entry nothing is set up and show() is skipped, so the dialog
                // object is just left unused. Type 2 behaves the same way.
                if (ssid_old != null) {
                    setTitleText(context.getString(R.string.title_camera_switch));
                    setMessageText(context.getString(R.string.msg_camera_switch));
                    // Both action listeners take the ssid read from the Bundle, so they act on
                    // that network and not on whatever is connected now. The cancel button gets a
                    // null listener, so its only effect is whatever the base dialog does on a
                    // button press.
                    setNegativeAction(context.getString(R.string.btn_switch), new SwitchCameraListener(this, ssid_old), true);
                    setNeutralAction(context.getString(R.string.btn_delete), new SsidRemoveListener(this, ssid_old), true);
                    setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                    show();
                }
                break;
            // Type 2 is the connection-failure prompt for a stored ssid. It offers only delete or
            // cancel.
            case 2:
                String ssid = data.getString("ssid");
                if (ssid != null) {
                    setTitleText(context.getString(R.string.item_not_found));
                    setMessageText(context.getString(R.string.msg_camera_connect_fail));
                    setNegativeAction(context.getString(R.string.btn_delete), new NotFoundSsidRemoveListener(this, ssid), true);
                    setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                    show();
                }
                break;
            // Type 3 picks the file sort order. The two entries are localised strings, so they go
            // to setListItems directly without translateOption.
            case 3:
                options = new String[]{context.getString(R.string.item_new_old), context.getString(R.string.item_old_new)};
                // The stored preference is used as a list index directly. 0 is the default and
                // matches the first entry, "new to old".
                selectedIndex = MyApplication.getPreferences().getInt("sortType", 0);
                // The index is copied into a final local before the list can change selectedIndex.
                // That lets the OK listener compare the saved index with the current one.
                final int originalIndex = selectedIndex;
                setTitleText(context.getString(R.string.title_file_sort));
                setListItems(options, selectedIndex, new SortTypeSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new SortTypeListener(this, originalIndex), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 4 confirms clearing the cache. Its listener also receives the activity,
            // presumably the Context it needs beyond this dialog. deleteRecursively below is the
            // file-tree removal available to it.
            case 4:
                setTitleText(context.getString(R.string.title_clear_cache));
                setMessageText(context.getString(R.string.msg_clear_cache));
                setNegativeAction(context.getString(R.string.btn_ok), new ClearCacheListener(this, activity), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 5 is a message-only dialog with a single OK button and no listener.
            case 5:
                setTitleText(context.getString(R.string.title_about));
                setMessageText(context.getString(R.string.msg_about));
                setPositiveAction(context.getString(R.string.btn_ok), null, true);
                show();
                break;

            // Type 6 shows the typical list flow. Split the camera's choice string on ";",
            // preselect the entry equal to the current value, and build the display labels. For
            // example, a choice string "A;B;C" with current value "B" gives options {"A","B","C"}
            // and selectedIndex 1.
            case 6:
                options = CameraSettings.liveResolutionDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    // String.equals is exact and case-sensitive. A current value that differs only
                    // in case or spacing matches nothing and leaves the first entry selected.
                    if (options[i].equals(CameraSettings.liveResolution))
                        selectedIndex = i;
                    // Labels are translated one by one so their order stays the same as options.
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_streaming_resolution));
                // The list shows the translated labels, but the listeners receive this dialog.
                // They can then go from the index back to the raw options entry, which is what the
                // camera understands.
                setListItems(displayOptions, selectedIndex, new ResolutionSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new LiveResolutionListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 7 sets the streaming cache delay with a seek bar, plus a level label and a
            // value label that start from the saved preference.
            case 7:
                customView = LayoutInflater.from(context).inflate(R.layout.dialog_caching, null);
                cachingSeekBar = (SeekBar) customView.findViewById(R.id.sb);
                thumbImage = (ImageView) customView.findViewById(R.id.thumb);
                levelText = (TextView) customView.findViewById(R.id.txt_level);
                valueText = (TextView) customView.findViewById(R.id.txt_value);

                // 500 ms is used when nothing has been saved yet, which lands on seek bar step 3.
                final int caching_current = MyApplication.getPreferences().getInt("streaming_caching", 500);
                valueText.setText(caching_current + " ms");
                // The level name comes from fixed thresholds. 300 ms shows responsive, 500 or 900
                // ms shows normal, and 1000 ms or more shows smooth.
                if (caching_current < 500)
                    levelText.setText(context.getString(R.string.item_responsive));
                else if (caching_current < 1000)
                    levelText.setText(context.getString(R.string.item_normal));
                else
                    levelText.setText(context.getString(R.string.item_smooth));
                // Each progress step is 100 ms, starting at 200 ms
                cachingSeekBar.setMax(18);
                // Turns milliseconds into a step. For example, 500 ms gives (500 - 200) / 100 = 3,
                // and 1450 ms truncates to 12, which is 1400 ms. With a max of 18 the bar covers
                // 200 ms to 2000 ms.
                cachingSeekBar.setProgress((caching_current - 200) / 100);
                // The seek listener gets this dialog, so it can update levelText, valueText and
                // the thumb while the user drags.
                cachingSeekBar.setOnSeekBarChangeListener(new CachingSeekListener(this));

                setTitleText(context.getString(R.string.title_camera_streaming_caching));
                // The seek bar and the thumb image go in along with the view, so the base dialog
                // can manage the thumb image together with the bar.
                setCustomViewWithThumb(customView, cachingSeekBar, thumbImage);
                setNegativeAction(context.getString(R.string.btn_ok), new CachingConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 8 follows the same list flow for video resolution. Entries containing "P " get
            // their wording changed by the last rule in translateOption.
            case 8:
                options = CameraSettings.videoResolutionDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoResolution))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_resolution));
                setListItems(displayOptions, selectedIndex, new VideoResolutionSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new VideoResolutionConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 9 is video quality. Raw values such as "super fine", "fine" or "normal" are
            // matched case-insensitively by translateOption.
            case 9:
                options = CameraSettings.videoQualityDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoQuality))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_quality));
                setListItems(displayOptions, selectedIndex, new VideoQualitySelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new VideoQualityConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 10 is the video time-lapse choice. Any entry containing " min" keeps its number
            // and gets the localised minute unit.
            case 10:
                options = CameraSettings.videoTimelapseDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoTimelapse))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_timelapse));
                setListItems(displayOptions, selectedIndex, new TimelapseSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new TimelapseConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 11 decides whether video is stamped. Types 12 to 14 cover the date, time and
            // driver id parts of that stamp and read separate CameraSettings fields.
            case 11:
                options = CameraSettings.videoStampDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoStamp))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_stamp));
                setListItems(displayOptions, selectedIndex, new StampSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new StampConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            case 12:
                options = CameraSettings.videoStampDateDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoStampDate))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_stamp_date));
                setListItems(displayOptions, selectedIndex, new DateStampSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new DateStampConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            case 13:
                options = CameraSettings.videoStampTimeDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoStampTime))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_stamp_time));
                setListItems(displayOptions, selectedIndex, new TimeStampSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new TimeStampConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // The driver id stamp is only switched here. The id text itself is edited in type 42.
            case 14:
                options = CameraSettings.videoStampDriverIdDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoStampDriverId))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_stamp_driverid));
                setListItems(displayOptions, selectedIndex, new DriverIdSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new DriverIdConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 15 is video date print, with its own field pair and listener pair, apart from
            // the stamp types above.
            case 15:
                options = CameraSettings.videoDatePrintDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoDatePrint))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_date_print));
                setListItems(displayOptions, selectedIndex, new DatePrintSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new DatePrintConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 16, HDR. Values such as "on", "off" or "auto" become localised labels.
            case 16:
                options = CameraSettings.videoHdrDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoHdr))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_hdr));
                setListItems(displayOptions, selectedIndex, new HdrSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new HdrConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 17, exposure. translateOption maps the listed signed codes to fixed labels such
            // as "+16" to "+5/3" and "-10" to "-1.0". Any code not in its table is shown
            // unchanged.
            case 17:
                options = CameraSettings.videoEvDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoEv))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_ev));
                setListItems(displayOptions, selectedIndex, new EvSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new EvConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 18, recording audio. Another on/off style list with its own listener pair.
            case 18:
                options = CameraSettings.videoAudioDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoAudio))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_audio));
                setListItems(displayOptions, selectedIndex, new AudioSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new AudioConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 19, motion detection. Its listeners follow the IndexListener/Listener naming
            // instead of SelectListener/ConfirmListener, but they are wired the same way.
            case 19:
                options = CameraSettings.videoMotionDetDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoMotionDet))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_motion_det));
                setListItems(displayOptions, selectedIndex, new MotionDetectIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new MotionDetectListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 20:
                options = CameraSettings.autoRecordDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.autoRecord))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_auto_record));
                setListItems(displayOptions, selectedIndex, new AutoRecordIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new AutoRecordListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Types 21 and 22 share the same title but read different field pairs:
            // videoCyclicDetail and videoCyclicDetail1.
            case 21:
                options = CameraSettings.videoCyclicDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoCyclic))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_cyclic));
                setListItems(displayOptions, selectedIndex, new VideoCyclicIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new VideoCyclicListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 22:
                options = CameraSettings.videoCyclic1Detail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.videoCyclic1))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_video_cyclic));
                setListItems(displayOptions, selectedIndex, new VideoCyclic1IndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new VideoCyclic1Listener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 23, picture-in-picture layout. Its compact codes, such as "1t1f" or "2t1s2b",
            // each map to a dedicated string resource in translateOption.
            case 23:
                options = CameraSettings.pipStyleDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.pipStyle))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_pip_style));
                setListItems(displayOptions, selectedIndex, new PipStyleIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PipStyleListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 24 opens the photo group: resolution here, then quality, time-lapse, stamp,
            // stamp date, stamp time and stamp driver id in types 25 to 30. Each reads its own
            // CameraSettings pair.
            case 24:
                options = CameraSettings.photoResolutionDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoResolution))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_resolution));
                setListItems(displayOptions, selectedIndex, new PhotoResolutionIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoResolutionListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 25:
                options = CameraSettings.photoQualityDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoQuality))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_quality));
                setListItems(displayOptions, selectedIndex, new PhotoQualityIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoQualityListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 26:
                options = CameraSettings.photoTimelapseDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoTimelapse))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_timelapse));
                setListItems(displayOptions, selectedIndex, new PhotoTimelapseIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoTimelapseListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 27:
                options = CameraSettings.photoStampDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoStamp))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_stamp));
                setListItems(displayOptions, selectedIndex, new PhotoStampIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoStampListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 28:
                options = CameraSettings.photoStampDateDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoStampDate))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_stamp_date));
                setListItems(displayOptions, selectedIndex, new PhotoStampDateIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoStampDateListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 29:
                options = CameraSettings.photoStampTimeDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoStampTime))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_stamp_time));
                setListItems(displayOptions, selectedIndex, new PhotoStampTimeIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoStampTimeListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 30:
                options = CameraSettings.photoStampDriverIdDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.photoStampDriverId))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_photo_stamp_driverid));
                setListItems(displayOptions, selectedIndex, new PhotoStampDriverIdIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new PhotoStampDriverIdListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 31, capture mode. Raw values "normal", "continue", "burst1" and "burst2" are
            // all listed in translateOption. But "normal" is caught by an earlier rule, so it gets
            // the plain normal label.
            case 31:
                options = CameraSettings.captureModeDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.captureMode))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_capture_mode));
                setListItems(displayOptions, selectedIndex, new CaptureModeIndexListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new CaptureModeListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;

            // Type 32 switches the camera between "ap" and "station". Only this list type also
            // passes the activity to its confirm listener.
            case 32:
                options = CameraSettings.wifiModeDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.wifiMode))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_wifi_mode));
                setListItems(displayOptions, selectedIndex, new WifiModeSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new WifiModeListener(this, activity), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Types 33 to 40 cover GPS, GPS voice, the two driver warnings, auto power-off, sensor
            // sensitivity, TV mode and language, each with its own field pair and listener pair.
            case 33:
                options = CameraSettings.gpsDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.gps))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_gps));
                setListItems(displayOptions, selectedIndex, new GpsSwitchSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new GpsSwitchListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 34:
                options = CameraSettings.gpsVoiceDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.gpsVoice))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_gps_voice));
                setListItems(displayOptions, selectedIndex, new GpsVoiceSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new GpsVoiceListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 35:
                options = CameraSettings.fcwsDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.fcws))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_fcws));
                setListItems(displayOptions, selectedIndex, new FcwsSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new FcwsListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 36:
                options = CameraSettings.ldwsDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.ldws))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_ldws));
                setListItems(displayOptions, selectedIndex, new LdwsSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new LdwsListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 37:
                options = CameraSettings.autoPoweroffDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.autoPoweroff))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_auto_poweroff));
                setListItems(displayOptions, selectedIndex, new AutoPoweroffSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new AutoPoweroffListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 38:
                options = CameraSettings.sensorSensitivityDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.sensorSensitivity))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_sensor_sensitivity));
                setListItems(displayOptions, selectedIndex, new SensorSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new SensorSensitivityListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            case 39:
                options = CameraSettings.tvModeDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.tvMode))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_tv_mode));
                setListItems(displayOptions, selectedIndex, new TvModeSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new TvModeListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Language codes such as "en", "fr" or "jp" become localised language names. A code
            // that is not listed shows up as the raw code.
            case 40:
                options = CameraSettings.languageDetail.split(";");
                displayOptions = new String[options.length];
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(CameraSettings.language))
                        selectedIndex = i;
                    displayOptions[i] = translateOption(options[i]);
                }
                setTitleText(context.getString(R.string.title_camera_language));
                setListItems(displayOptions, selectedIndex, new LanguageSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new LanguageListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 41 edits the camera's Wi-Fi name and password. OK stays disabled unless both
            // lengths are valid.
            case 41:

                customView = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_setting, null);
                ssidEdit = (EditText) customView.findViewById(R.id.ed_ssid);
                passwordEdit = (EditText) customView.findViewById(R.id.ed_password);
                checkboxLayout = (LinearLayout) customView.findViewById(R.id.ll_checkbox);
                passwordCheck = (CheckBox) customView.findViewById(R.id.ck_password);


                // A stored camera SSID takes priority. Only when it is an empty string is the SSID
                // the phone is connected to offered instead. This assumes CameraSettings.wifiSsid
                // is not null.
                ssidEdit.setText(!CameraSettings.wifiSsid.equals("") ? CameraSettings.wifiSsid : wifiHelper.getConnectedSsid());
                passwordEdit.setText(CameraSettings.wifiPassword);
                // This IME flag stops the keyboard from taking over the whole screen in landscape,
                // so the dialog stays visible while the password is typed.
                passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                // The row and the checkbox both get visibility listeners. One handles taps on the
                // surrounding row, and the other reacts to the check state, which presumably
                // toggles whether the password is shown.
                checkboxLayout.setOnClickListener(new PasswordVisibilityClickListener(this));
                passwordCheck.setOnCheckedChangeListener(new PasswordVisibilityChangeListener(this));

                setTitleText(context.getString(R.string.title_camera_wifi_settings));
                setCustomView(customView);
                setNegativeAction(context.getString(R.string.btn_ok), new WifiApplyListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                // Checked after show() and before the watchers are added, so the starting state of
                // OK matches the prefilled text. For example, a 6-character SSID with a
                // 7-character password leaves OK disabled until the password reaches 8. The limits
                // are 1 to 32 for the SSID and 8 to 32 for the password.
                if (ssidEdit.getText().length() >= 1 && ssidEdit.getText().length() <= 32 && passwordEdit.getText().length() >= 8 && passwordEdit.getText().length() <= 32)
                    findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                else
                    findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                // The watchers are added after the setText calls above, so prefilling the fields
                // does not fire them. From here on they keep OK in step with every edit.
                ssidEdit.addTextChangedListener(new SsidLengthWatcher(this));
                passwordEdit.addTextChangedListener(new PasswordLengthWatcher(this));
                break;
            // Type 42 edits the driver id text. The same gating applies, with OK enabled only for
            // 1 to 9 characters, so an empty stored id starts with OK disabled.
            case 42:
                customView = LayoutInflater.from(context).inflate(R.layout.dialog_driverid_setting, null);
                driverIdEdit = (EditText) customView.findViewById(R.id.ed_text);
                driverIdEdit.setText(CameraSettings.driverId);
                setTitleText(context.getString(R.string.title_camera_driverid));
                setCustomView(customView);
                setNegativeAction(context.getString(R.string.btn_ok), new DriverIdListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                if (driverIdEdit.getText().length() >= 1 && driverIdEdit.getText().length() <= 9)
                    findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                else
                    findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                // Added after the prefill for the same reason as the Wi-Fi watchers, so only the
                // user's edits re-check the length.
                driverIdEdit.addTextChangedListener(new DriverIdLengthWatcher(this));
                break;
            // Type 43 chooses automatic or manual clock sync. The confirm listener also gets the
            // activity.
            case 43:
                options = new String[]{context.getString(R.string.item_sync_auto), context.getString(R.string.item_sync_manual)};
                // The boolean preference becomes an index: true, or no saved value, selects 0
                // (automatic), and false selects 1 (manual).
                selectedIndex = MyApplication.getPreferences().getBoolean("clockAutoSet", true) ? 0 : 1;
                setTitleText(context.getString(R.string.title_time_settings));
                setListItems(options, selectedIndex, new ClockSetSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new ClockSetListener(this, activity), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 44 confirms resetting the camera settings. Only the OK listener does anything,
            // and cancel just closes.
            case 44:
                setTitleText(context.getString(R.string.title_camera_reset));
                setMessageText(context.getString(R.string.msg_camera_reset));
                setNegativeAction(context.getString(R.string.btn_ok), new ResetListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 45 confirms formatting the camera's SD card, with the same two-button layout as
            // type 44.
            case 45:
                setTitleText(context.getString(R.string.title_camera_format_sd));
                setMessageText(context.getString(R.string.msg_camera_format_sd));
                setNegativeAction(context.getString(R.string.btn_ok), new FormatSdListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
            // Type 46 chooses internal or external storage. The saved int is used directly as the
            // list index, with 0 (internal) as the default.
            case 46:
                options = new String[]{context.getString(R.string.item_internal_storage), context.getString(R.string.item_external_storage)};
                selectedIndex = MyApplication.getPreferences().getInt("storageType", 0);
                setTitleText(context.getString(R.string.title_storage));
                setListItems(options, selectedIndex, new StorageSelectListener(this), false);
                setNegativeAction(context.getString(R.string.btn_ok), new StorageConfirmListener(this), true);
                setPositiveAction(context.getString(R.string.btn_cancel), null, true);
                show();
                break;
        }
    }

    /**
     * The constructor shows the dialog itself, so creating it is all that is needed here. Callers
     * pass the same type codes and Bundle the constructor expects.
     */
    public static void open(Activity activity, int type, Bundle data) {
        new SettingDialog(activity, type, data);
    }

    /**
     * Compares loopers so that code already on the main thread runs at once, in order, and other
     * threads queue the task on the handler instead. Because the handler uses the constructing
     * thread's looper, posted tasks run on that thread.
     */
    void runOnMainThread(Runnable task) {
        if (Looper.getMainLooper() != Looper.myLooper())
            handler.post(task);
        else
            task.run();
    }

    /**
     * Wraps the message in a ToastTask so listeners can report results from background threads
     * without touching views off the UI thread.
     */
    void showMessage(String msg) {
        runOnMainThread(new ToastTask(this, msg));
    }

    /**
     * Turns a raw camera option into a display label. Each test lowercases the input, so "OFF" and
     * "off" both become the localised off text. The first matching rule wins, so order matters:
     * the second "normal" test can never be reached, and " min" is checked before "P ". The " min"
     * and "P " rules replace only that exact text inside the original string. For example, "5 min"
     * becomes "5 " plus the localised minute word. Anything with no rule is returned unchanged.
     */
    private String translateOption(String s) {
        if (s.toLowerCase().equals("super fine"))
            return context.getString(R.string.item_superfine);
        else if (s.toLowerCase().equals("fine"))
            return context.getString(R.string.item_fine);
        else if (s.toLowerCase().equals("normal"))
            return context.getString(R.string.item_normal);
        else if (s.toLowerCase().equals("auto"))
            return context.getString(R.string.item_auto);
        else if (s.toLowerCase().equals("off"))
            return context.getString(R.string.item_off);
        else if (s.toLowerCase().equals("on"))
            return context.getString(R.string.item_on);
        else if (s.toLowerCase().equals("date"))
            return context.getString(R.string.item_date);
        else if (s.toLowerCase().equals("time"))
            return context.getString(R.string.item_time);
        else if (s.toLowerCase().equals("date/time"))
            return context.getString(R.string.item_date_time);
        else if (s.toLowerCase().equals("normal"))
            return context.getString(R.string.item_precise_quality);
        else if (s.toLowerCase().equals("continue"))
            return context.getString(R.string.item_precise_quality_cont);
        else if (s.toLowerCase().equals("burst1"))
            return context.getString(R.string.item_burst_quality_cont);
        else if (s.toLowerCase().equals("burst2"))
            return context.getString(R.string.item_burst_mode);
        else if (s.toLowerCase().contains(" min"))
            return s.replace(" min", " " + context.getString(R.string.item_min));
        else if (s.toLowerCase().equals("low"))
            return context.getString(R.string.item_low);
        else if (s.toLowerCase().equals("medium"))
            return context.getString(R.string.item_mid);
        else if (s.toLowerCase().equals("high"))
            return context.getString(R.string.item_high);
        else if (s.toLowerCase().equals("en"))
            return context.getString(R.string.item_en);
        else if (s.toLowerCase().equals("fr"))
            return context.getString(R.string.item_fr);
        else if (s.toLowerCase().equals("es"))
            return context.getString(R.string.item_es);
        else if (s.toLowerCase().equals("po"))
            return context.getString(R.string.item_po);
        else if (s.toLowerCase().equals("de"))
            return context.getString(R.string.item_de);
        else if (s.toLowerCase().equals("it"))
            return context.getString(R.string.item_it);
        else if (s.toLowerCase().equals("sc"))
            return context.getString(R.string.item_sc);
        else if (s.toLowerCase().equals("tc"))
            return context.getString(R.string.item_tc);
        else if (s.toLowerCase().equals("ru"))
            return context.getString(R.string.item_ru);
        else if (s.toLowerCase().equals("jp"))
            return context.getString(R.string.item_jp);
        else if (s.toLowerCase().equals("+20"))
            return "+2.0";
        else if (s.toLowerCase().equals("+16"))
            return "+5/3";
        else if (s.toLowerCase().equals("+13"))
            return "+4/3";
        else if (s.toLowerCase().equals("+10"))
            return "+1.0";
        else if (s.toLowerCase().equals("+6"))
            return "+2/3";
        else if (s.toLowerCase().equals("+3"))
            return "+1/3";
        else if (s.toLowerCase().equals("+0"))
            return "+0";
        else if (s.toLowerCase().equals("-3"))
            return "-1/3";
        else if (s.toLowerCase().equals("-6"))
            return "-2/3";
        else if (s.toLowerCase().equals("-10"))
            return "-1.0";
        else if (s.toLowerCase().equals("-13"))
            return "-4/3";
        else if (s.toLowerCase().equals("-16"))
            return "-5/3";
        else if (s.toLowerCase().equals("-20"))
            return "-2.0";
        else if (s.toLowerCase().equals("ap"))
            return context.getString(R.string.item_ap);
        else if (s.toLowerCase().equals("station"))
            return context.getString(R.string.item_station);
        else if (s.toLowerCase().equals("1t1f"))
            return context.getString(R.string.item_1t1f);
        else if (s.toLowerCase().equals("1t1b2s"))
            return context.getString(R.string.item_1t1b2s);
        else if (s.toLowerCase().equals("1t1s2b"))
            return context.getString(R.string.item_1t1s2b);
        else if (s.toLowerCase().equals("2t2f"))
            return context.getString(R.string.item_2t2f);
        else if (s.toLowerCase().equals("2t1b2s"))
            return context.getString(R.string.item_2t1b2s);
        else if (s.toLowerCase().equals("2t1s2b"))
            return context.getString(R.string.item_2t1s2b);
        else if (s.contains("P "))
            return s.replace("P ", context.getString(R.string.format_video_resolution) + " ");
        else
            return s;
    }

    /**
     * Static so that code without a SettingDialog reference, such as a finishing activity, can
     * close every open dialog, the non-cancelable busy dialog of type 0 included.
     */
    public static void dismissAllDialogs() {
        BaseDialog.dismissAll();
    }

    /**
     * Deletes depth-first. Children are removed before their directory because File.delete only
     * removes empty directories. The boolean results are ignored, so a file that cannot be deleted
     * is skipped silently and leaves its parent directory in place.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null when the directory cannot be read. The null check skips the
            // recursion in that case, and the delete below then most likely fails on the non-empty
            // directory.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            // Runs after all children are processed, so the directory is empty by now if every
            // child was removed.
            fileOrDirectory.delete();
        } else {
            // Covers plain files and also paths that do not exist, where delete just returns
            // false.
            fileOrDirectory.delete();
        }
    }
}
