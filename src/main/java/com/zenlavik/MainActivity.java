/*
 * Hosts the app's screen and drives a camera Wi-Fi switch shown in one progress dialog.
 * startCameraSwitch builds the dialog with its title, message and progress views, then starts
 * ConnectTask on a new thread. The stage methods showSwitchingState, startConfiguring,
 * startConnecting, startCameraSetup, startCameraFinalize, showConnected and showDisconnect each
 * clear the pending timeout and write the shared views at progress 10, 20, 40, 60, 80 or 100; the
 * middle stages hand the next step to a background task. onResume decides whether to offer a
 * reconnect or start a switch, and onPause re-arms that check.
 */
package com.zenlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.util.DisplayScaler;
import com.zenlavik.util.Logger;
import com.zenlavik.util.WifiHelper;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.DownloadListDialog;
import com.zenlavik.widget.FNActionBar;
import com.zenlavik.widget.PickerDialog;
import com.zenlavik.widget.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends FragmentActivity {

	/**
	 * Set in onCreate; SideMenuFragment and other classes reach the activity and its fragment
	 * manager through it, so it holds the most recently created activity.
	 */
	public static MainActivity instance;
	private SideMenuFragment sideMenuFragment;
	private FNActionBar actionBar;
	private DisplayScaler screenAdapter;

	/**
	 * Set by the first back press and cleared by ResetFlagTask two seconds later; a press while it
	 * is true finishes the activity.
	 */
	boolean backPressedOnce = false;
	/**
	 * Starts true and is set again in each onPause; onResume runs its Wi-Fi check only while it is
	 * true and clears it first, so a resume without a prior pause does nothing.
	 */
	boolean needsReconnectCheck = true;
	boolean connectionPending = false;
	boolean configuring = false;

	/**
	 * Rebuilt by startCameraSwitch; titleView, messageView and progressBar belong to its custom
	 * layout and are replaced together with it.
	 */
	PickerDialog progressDialog;
	WifiHelper wifiManager;
	TextView titleView;
	TextView messageView;
	private ProgressBar progressBar;

	/**
	 * Carries the stage timeout as message 0, sent after 5000 ms by showSwitchingState and
	 * startConnecting, and the delayed dismiss posted by showDisconnect; each stage removes
	 * message 0 before updating the views so an earlier timeout does not fire over a later stage.
	 */
	private Handler timeoutHandler = new DialogHandler(MainActivity.this);

	private BroadcastReceiver wifiReceiver = new WifiStateReceiver(MainActivity.this);

	/**
	 * For each key in getCameraMacs, reads the preference whose name is that key's map value
	 * (empty string if absent) and returns the first key whose preference equals value; returns
	 * null when no network is saved or nothing matches.
	 */
	String findKeyForValue(String value) {
		if (wifiManager.hasSavedNetwork(null)) {
			HashMap<String, String> savedNetworks = wifiManager.getCameraMacs();
			Iterator<String> iterator = savedNetworks.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String savedValue = MyApplication.getPreferences().getString(savedNetworks.get(key), "");
				if (savedValue.equals(value))
					return key;
			}
		}
		return null;
	}

	/**
	 * Stage at 10 percent: shows the switching message and arms the five-second timeout; it starts
	 * no background task, so that timeout is the only follow-up it schedules.
	 */
	void showSwitchingState(PickerDialog dialog, String ssid) {
		timeoutHandler.removeMessages(0);
		// Skips all view updates once the activity is finishing, so a late call from a background
		// task does not touch a closing window.
		if (!isFinishing()) {
			titleView.setText(ssid == null ? "" : ssid);
			messageView.setText(getString(R.string.msg_wifi_switching));
			progressBar.setProgress(10);

			dialog.setNegativeAction(null, null, true);

			timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
		}
	}

	/**
	 * Stage at 20 percent: clears connectionPending and runs ShowDialogTask on a new thread with
	 * the same dialog and ssid; no timeout is armed here.
	 */
	final void startConfiguring(PickerDialog dialog, String ssid) {
		connectionPending = false;
		timeoutHandler.removeMessages(0);
		if (!isFinishing()) {
			titleView.setText(ssid == null ? "" : ssid);
			messageView.setText(getString(R.string.msg_camera_configuring));
			progressBar.setProgress(20);

			dialog.setNegativeAction(null, null, true);

			new Thread(new ShowDialogTask(MainActivity.this, dialog, ssid)).start();
		}
	}

	/**
	 * Stage at 40 percent: keeps the current title, runs ScanTask on a new thread and arms the
	 * five-second timeout.
	 */
	final void startConnecting(PickerDialog dialog, String ssid) {
		timeoutHandler.removeMessages(0);
		if (!isFinishing()) {
			messageView.setText(getString(R.string.msg_camera_connecting));
			progressBar.setProgress(40);

			dialog.setNegativeAction(null, null, true);

			new Thread(new ScanTask(MainActivity.this, ssid, dialog)).start();

			timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
		}
	}
	
	/**
	 * Stage at 60 percent: runs CheckTask on a new thread; no timeout is armed.
	 */
	final void startCameraSetup(PickerDialog dialog, String ssid){
		timeoutHandler.removeMessages(0);
		if (!isFinishing()) {
			titleView.setText(ssid == null ? "" : ssid);
			messageView.setText(getString(R.string.msg_camera_configuring));
			progressBar.setProgress(60);
			dialog.setNegativeAction(null, null, true);
			new Thread(new CheckTask(MainActivity.this, dialog, ssid)).start();
		}
	}

	/**
	 * Stage at 80 percent: runs ProbeTask on a new thread; no timeout is armed.
	 */
	final void startCameraFinalize(PickerDialog dialog, String ssid){
		timeoutHandler.removeMessages(0);
		if (!isFinishing()) {
			titleView.setText(ssid == null ? "" : ssid);
			messageView.setText(getString(R.string.msg_camera_configuring));
			progressBar.setProgress(80);
			dialog.setNegativeAction(null, null, true);
			new Thread(new ProbeTask(MainActivity.this, dialog, ssid)).start();
		}
	}

	/**
	 * Success stage: fills the bar, dismisses all picker dialogs when this one is showing, and
	 * refreshes the side menu so it reflects the new connection.
	 */
	final void showConnected(PickerDialog dialog, String ssid) {
		timeoutHandler.removeMessages(0);
		if (!isFinishing()) {
			titleView.setText(ssid == null ? "" : ssid);
			messageView.setText(getString(R.string.msg_camera_connected));
			progressBar.setProgress(100);
			dialog.setNegativeAction(null, null, true);
			if (dialog.isDialogShown()) {
				PickerDialog.dismissAll();
			}
			SideMenuFragment.notifyMenuChanged();
		}
	}
	
	/**
	 * Shows the disconnect message at 100 percent and posts DialogDismissTask to run after two
	 * seconds; startCameraSwitch treats this message as an idle dialog, so a new switch may
	 * replace it during that delay.
	 */
	final void showDisconnect(PickerDialog dialog, String ssid){
		timeoutHandler.removeMessages(0);
		if (!isFinishing()) {
			titleView.setText(ssid == null ? "" : ssid);
			messageView.setText(getString(R.string.msg_camera_disconnect));
			progressBar.setProgress(100);
			dialog.setNegativeAction(null, null, true);
			timeoutHandler.postDelayed(new DialogDismissTask(MainActivity.this, dialog), 2000L);
		}
	}

	/**
	 * Goes through runOnUiThread, so it can be called from a background task.
	 */
	public void showReconnectDialog(String savedSsid, String title, String message, boolean switchOnCancel) {
		runOnUiThread(new ReconnectDialogTask(MainActivity.this, title, message, savedSsid, switchOnCancel));
	}

	/**
	 * Proceeds only when the activity is alive and either no dialog is showing, or the showing one
	 * has an empty message or the disconnect message; returns true after starting a new dialog and
	 * ConnectTask, false otherwise. Example: while the dialog reads the connecting message, the
	 * call returns false and changes nothing.
	 */
	public boolean startCameraSwitch(String savedSsid, boolean switchWifi) {
		if (!isFinishing() && (progressDialog == null || !progressDialog.isDialogShown()
				|| messageView.getText().length() == 0
				|| messageView.getText().toString().equals(getString(R.string.msg_camera_disconnect)))) {
			SideMenuFragment.notifyMenuChanged();
			// Inflated fresh for each switch; the three view fields are reassigned here, so later
			// stage calls write into this newest layout.
			View progressLayout = LayoutInflater.from(instance).inflate(R.layout.dialog_progress, null);
			titleView = (TextView) progressLayout.findViewById(R.id.txt_first);
			messageView = (TextView) progressLayout.findViewById(R.id.txt_second);
			progressBar = (ProgressBar) progressLayout.findViewById(R.id.pb);

			titleView.setText(savedSsid == null ? "" : savedSsid);
			messageView.setText("");
			progressBar.setProgress(0);

			progressDialog = new PickerDialog(instance).setCancelableFlag(false)
					.setTitleText(getString(R.string.title_camera_switch)).setCustomView(progressLayout);
			progressDialog.show();

			PickerDialog pd = progressDialog;

			new Thread(new ConnectTask(MainActivity.this, switchWifi, pd, savedSsid)).start();

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, which re-creates restored fragments that read it.
		instance = this;
		super.onCreate(savedInstanceState);
		Logger.enabled = false;

		// Keeps the screen on and switches the window to fullscreen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.layout_main);

		CameraSettings.init();
		CameraStatus.init(this);
		CameraController.init(this);

		DownloadListDialog.init();

		wifiManager = WifiHelper.getInstance(MainActivity.this);

		// Scales views against a 1080 by 1920 design size; the action bar is scaled first and then
		// hidden.
		screenAdapter = new DisplayScaler(instance, 1080, 1920, 0);
		actionBar = FNActionBar.getInstance();
		screenAdapter.scaleView(actionBar);
		actionBar.hide();
		actionBar.getLeft1Image().setOnClickListener(new MenuButtonClickListener(MainActivity.this));
		// The fragment and the DrawerLayout come from the layout set by setContentView above, so
		// that call must run before this lookup.
		sideMenuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		sideMenuFragment.setupDrawer(R.id.fragment_menu, (DrawerLayout) findViewById(R.id.dl));
		
		// Listens for connectivity, Wi-Fi state, signal strength and hotspot state changes;
		// onDestroy unregisters it, so the two calls must stay paired.
		final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(wifiReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        LiveFragment.getLiveFragment(true);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wifiReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered in turn to the side menu, the preview and the file list; the first that
		// handles it ends the event by returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SideMenuFragment.handleBackPress(this))
				return false;

			if (PreviewFragment.stopPlaybackOrBack(this))
				return false;

			if (FileListFragment.handleBack(this))
				return false;

			// First back press only warns; a second one within two seconds exits
			if (!backPressedOnce) {
				backPressedOnce = true;
				ToastUtil.makeToast(MainActivity.this, getString(R.string.msg_back_again), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new ResetFlagTask(MainActivity.this), 2000);
				return false;
			} else {
				// Second press within two seconds closes the activity, then falls through to the
				// default key handling.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Makes the next onResume re-run the Wi-Fi check; SaveSsidTask runs on a background thread
		// only when CameraStatus.isAvailable(false) is true.
		needsReconnectCheck = true;
		if (CameraStatus.isAvailable(false)) {
			new Thread(new SaveSsidTask(MainActivity.this)).start();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!needsReconnectCheck) {
			return;
		} else {
			needsReconnectCheck = false;
		}

		LiveFragment.getLiveFragment(false);

		// Read with a null default, so with nothing saved the reconnect offer below is skipped.
		String latestSsid = MyApplication.getPreferences().getString("latest_ssid", null);
		if (wifiManager.isConnected()) {
			String ssid = wifiManager.getConnectedSsid();
			// Only a connection to a network other than the saved one can trigger the offer.
			// Example: saved "CamA", connected to "Home", and "CamA" in the scan results shows the
			// reconnect dialog and returns.
			if(latestSsid != null && ssid != null && !ssid.equals(latestSsid)){
				List<ScanResult> scanResults = wifiManager.getScanResults();
				if (scanResults != null) {
					// Offer to reconnect when the last used network is in range
					for (ScanResult result : scanResults) {
						String name = result.SSID;
						if (name != null) {
							// Double quotes are stripped from the scanned name before comparing it
							// with the saved one.
							name = name.replace("\"", "");
							if (name.equals(latestSsid)) {
								showReconnectDialog(latestSsid, getString(R.string.title_camera_switch),
										String.format(getString(R.string.msg_reconnect), latestSsid), true);
								return;
							}
						}
					}
				}
			}
			// If the dialog still shows the switching message, the sequence resumes at the
			// configuring stage; otherwise a fresh switch is tried, which startCameraSwitch
			// refuses while another is in progress.
			if (wifiManager.isConnected()) {
				if (progressDialog != null && progressDialog.isDialogShown() && messageView != null && messageView.getText().equals(getString(R.string.msg_wifi_switching))) {
					startConfiguring(progressDialog, null);
				} else {
					startCameraSwitch(null, false);
				}
			}
		} else {
			// Not connected: a switch is tried only when a saved network exists.
			if (wifiManager.hasSavedNetwork(null)) {
				startCameraSwitch(null, false);
			}
		}

	}

}
