/*
 * Drawer fragment holding the expandable menu list, reached from other classes through static
 * helpers. Each helper finds the fragment by R.id.fragment_menu in MainActivity.instance's
 * fragment manager and returns false or does nothing when it is absent. updateMenu, reloadMenu and
 * selectPosition go through runOnMain, which runs work directly on the main thread and otherwise
 * posts it to mainHandler. setupDrawer wires menuList, which onCreateView sets, so it has to run
 * after the view is created. A scan-results receiver is registered from onViewCreated until
 * onDestroyView.
 */
package com.zenlavik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenlavik.eeyelog.R;
import com.zenlavik.util.DisplayScaler;
import com.zenlavik.util.WifiHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class SideMenuFragment extends Fragment {

	private final static String KEY_SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";
	private final static String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * Taken from MainActivity.instance when this fragment object is constructed, not from
	 * getActivity(), so it is the activity current at that moment.
	 */
	Activity activity = MainActivity.instance;
	DrawerLayout drawerLayout;
	ActionBarDrawerToggle drawerToggle;
	WifiHelper wifiManager;
	View drawerContent;
	DisplayScaler screenAdapter;

	ExpandableListView menuList;
	ArrayList groupItems = new ArrayList<>();
	ArrayList childItems = new ArrayList<>();
	BaseExpandableListAdapter menuAdapter = new MenuAdapter(SideMenuFragment.this);

	boolean drawerLearned;
	/**
	 * True when onCreate received saved state; together with drawerLearned it stops setupDrawer
	 * from opening the drawer automatically.
	 */
	private boolean restoredState;
	/**
	 * Stays -1 unless restored; written to the saved state bundle and read back in onCreate.
	 */
	private int selectedPosition = -1;

	/**
	 * True only between onViewCreated and onDestroyView.
	 */
	boolean loading = false;
	private BroadcastReceiver scanReceiver = new WifiScanReceiver(SideMenuFragment.this);

	Handler mainHandler = new MenuHandler(SideMenuFragment.this);

	/**
	 * updateMenu goes through runOnMain, so WifiScanRunnable runs on the main thread even when
	 * this is called from a background task.
	 */
	public static void notifyMenuChanged() {
		SideMenuFragment sideMenu = (SideMenuFragment) MainActivity.instance.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_menu);
		if (sideMenu != null) {
			sideMenu.updateMenu();
		}
	}

	/**
	 * Returns false until setupDrawer has set drawerLayout, and true only when the drawer content
	 * is actually open.
	 */
	public static boolean isDrawerOpen() {
		SideMenuFragment sideMenu = (SideMenuFragment) MainActivity.instance
				.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		return sideMenu != null
				&& sideMenu.drawerLayout != null
				&& sideMenu.drawerLayout.isDrawerOpen(sideMenu.drawerContent);
	}

	final void updateMenu() {
		runOnMain(new WifiScanRunnable(SideMenuFragment.this));
	}

	private void reloadMenu() {
		runOnMain(new RefreshMenuTask(SideMenuFragment.this));
	}

	// Maps raw camera setting values to their display labels
	String getDisplayValue(String value) {
		// Matching ignores case, and a value no rule matches comes back unchanged; exposure codes
		// become fractions, for example "+13" gives "+4/3" and "-6" gives "-2/3".
		if (value.toLowerCase().equals("super fine")) {
			value = activity.getString(R.string.item_superfine);
		} else if (value.toLowerCase().equals("fine")) {
			value = activity.getString(R.string.item_fine);
		} else if (value.toLowerCase().equals("normal")) {
			value = activity.getString(R.string.item_normal);
		} else if (value.toLowerCase().equals("auto")) {
			value = activity.getString(R.string.item_auto);
		} else if (value.toLowerCase().equals("off")) {
			value = activity.getString(R.string.item_off);
		} else if (value.toLowerCase().equals("on")) {
			value = activity.getString(R.string.item_on);
		} else if (value.toLowerCase().equals("date")) {
			value = activity.getString(R.string.item_date);
		} else if (value.toLowerCase().equals("time")) {
			value = activity.getString(R.string.item_time);
		} else if (value.toLowerCase().equals("date/time")) {
			value = activity.getString(R.string.item_date_time);
		} else if (value.toLowerCase().equals("normal")) {
			value = activity.getString(R.string.item_precise_quality);
		} else if (value.toLowerCase().equals("continue")) {
			value = activity.getString(R.string.item_precise_quality_cont);
		} else if (value.toLowerCase().equals("burst1")) {
			value = activity.getString(R.string.item_burst_quality_cont);
		} else if (value.toLowerCase().equals("burst2")) {
			value = activity.getString(R.string.item_burst_mode);
		} else if (value.toLowerCase().contains(" min")) {
			value = value.replace(" min",
					" " + activity.getString(R.string.item_min));
		} else if (value.toLowerCase().equals("low")) {
			value = activity.getString(R.string.item_low);
		} else if (value.toLowerCase().equals("medium")) {
			value = activity.getString(R.string.item_mid);
		} else if (value.toLowerCase().equals("high")) {
			value = activity.getString(R.string.item_high);
		} else if (value.toLowerCase().equals("en")) {
			value = activity.getString(R.string.item_en);
		} else if (value.toLowerCase().equals("fr")) {
			value = activity.getString(R.string.item_fr);
		} else if (value.toLowerCase().equals("es")) {
			value = activity.getString(R.string.item_es);
		} else if (value.toLowerCase().equals("po")) {
			value = activity.getString(R.string.item_po);
		} else if (value.toLowerCase().equals("de")) {
			value = activity.getString(R.string.item_de);
		} else if (value.toLowerCase().equals("it")) {
			value = activity.getString(R.string.item_it);
		} else if (value.toLowerCase().equals("sc")) {
			value = activity.getString(R.string.item_sc);
		} else if (value.toLowerCase().equals("tc")) {
			value = activity.getString(R.string.item_tc);
		} else if (value.toLowerCase().equals("ru")) {
			value = activity.getString(R.string.item_ru);
		} else if (value.toLowerCase().equals("jp")) {
			value = activity.getString(R.string.item_jp);
		} else if (value.toLowerCase().equals("+20")) {
			value = "+2.0";
		} else if (value.toLowerCase().equals("+16")) {
			value = "+5/3";
		} else if (value.toLowerCase().equals("+13")) {
			value = "+4/3";
		} else if (value.toLowerCase().equals("+10")) {
			value = "+1.0";
		} else if (value.toLowerCase().equals("+6")) {
			value = "+2/3";
		} else if (value.toLowerCase().equals("+3")) {
			value = "+1/3";
		} else if (value.toLowerCase().equals("+0")) {
			value = "+0";
		} else if (value.toLowerCase().equals("-3")) {
			value = "-1/3";
		} else if (value.toLowerCase().equals("-6")) {
			value = "-2/3";
		} else if (value.toLowerCase().equals("-10")) {
			value = "-1.0";
		} else if (value.toLowerCase().equals("-13")) {
			value = "-4/3";
		} else if (value.toLowerCase().equals("-16")) {
			value = "-5/3";
		} else if (value.toLowerCase().equals("-20")) {
			value = "-2.0";
		} else if (value.toLowerCase().equals("ap")) {
			value = activity.getString(R.string.item_ap);
		} else if (value.toLowerCase().equals("station")) {
			value = activity.getString(R.string.item_station);
		} else if (value.toLowerCase().equals("1t1f")) {
			value = activity.getString(R.string.item_1t1f);
		} else if (value.toLowerCase().equals("1t1b2s")) {
			value = activity.getString(R.string.item_1t1b2s);
		} else if (value.toLowerCase().equals("1t1s2b")) {
			value = activity.getString(R.string.item_1t1s2b);
		} else if (value.toLowerCase().equals("2t2f")) {
			value = activity.getString(R.string.item_2t2f);
		} else if (value.toLowerCase().equals("2t1b2s")) {
			value = activity.getString(R.string.item_2t1b2s);
		} else if (value.toLowerCase().equals("2t1s2b")) {
			value = activity.getString(R.string.item_2t1s2b);
		}else if (value.contains("P ")) {
			value = value.replace("P ",activity.getString(R.string.format_video_resolution) + " ");
		}
		return value;
	}

	/**
	 * Expands the group at position through ExpandGroupRunnable on the main thread; ignored when
	 * the fragment is absent.
	 */
	public static void selectItem(int position) {
		SideMenuFragment sideMenu = (SideMenuFragment) MainActivity.instance
				.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		if (sideMenu != null) {
			sideMenu.selectPosition(position);
		}
	}

	/**
	 * On the main looper the runnable runs at once, so its effects are visible on return; from any
	 * other thread it is queued on mainHandler and runs later.
	 */
	void runOnMain(Runnable runnable) {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			mainHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	private void selectPosition(int position) {
		runOnMain(new ExpandGroupRunnable(SideMenuFragment.this, position));
	}

	/**
	 * Consumes back only while the drawer is open, and in that case just refreshes the menu
	 * through notifyMenuChanged.
	 */
	public static boolean handleBackPress(Activity act) {
		SideMenuFragment sideMenu = (SideMenuFragment) MainActivity.instance
				.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		if (sideMenu != null) {
			if (isDrawerOpen()) {
				notifyMenuChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * With isUpdate true both the scan update and the reload run, in that order; otherwise only
	 * the reload runs.
	 */
	public static void refreshMenu(boolean isUpdate) {
		SideMenuFragment sideMenu = (SideMenuFragment) MainActivity.instance
				.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		if (sideMenu != null) {
			if (isUpdate) {
				sideMenu.updateMenu();
			}
			sideMenu.reloadMenu();
		}
	}

	/**
	 * A plain file returns its own length and a directory the sum of everything below it; for
	 * example a folder with files of 100 and 200 bytes and a subfolder holding 50 bytes gives 350.
	 */
	public long calculateSize(File file) {
		if (file.isDirectory()) {
			File[] fs = file.listFiles();
			long length = 0;
			for (File f : fs) {
				length += calculateSize(f);
			}
			return length;
		}
		return file.length();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ui_sidemenu, container, false);
		// Uses the same 1080 by 1920 design size as MainActivity so the drawer scales like the
		// rest of the screen.
		screenAdapter = new DisplayScaler(activity, 1080, 1920, 0);
		screenAdapter.scaleView(v);
		menuList = (ExpandableListView) v.findViewById(R.id.elv);
		return v;
	}

	/**
	 * Divides by 1024 until the value is under 1024 or gigabytes are reached, then rounds half up
	 * to one decimal; 1,572,864 bytes is 1536 KB, so the result is "1.5 MB", and 512 bytes gives
	 * "0.5 KB".
	 */
	public String formatSize(long size) {
		double fsize = ((double) size / 1024.0);
		String result = "";
		if (fsize < 1024.0) {
			result = new BigDecimal(fsize).setScale(1, BigDecimal.ROUND_HALF_UP)
					.toString()
					+ " KB";
		} else {
			fsize /= 1024.0;
			if (fsize < 1024.0) {
				result = new BigDecimal(fsize).setScale(1,
						BigDecimal.ROUND_HALF_UP).toString()
						+ " MB";
			} else {
				fsize /= 1024.0;
				result = new BigDecimal(fsize).setScale(1,
						BigDecimal.ROUND_HALF_UP).toString()
						+ " GB";
			}
		}
		return result;
	}

	/**
	 * drawerContent is the fragment's container found by fragmentId in the activity; menuList must
	 * already be set by onCreateView, as its adapter and click listeners are attached here.
	 */
	public void setupDrawer(int fragmentId, DrawerLayout drawerLayout) {
		drawerContent = activity.findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		drawerToggle = new DrawerToggle(SideMenuFragment.this, activity, this.drawerLayout, R.drawable.back,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// Open the drawer on first launch until the user has learned it
		if (!drawerLearned && !restoredState) {
			this.drawerLayout.openDrawer(drawerContent);
		}
		// Posted to the drawer layout, so SideMenuRefresher runs later on the UI thread rather
		// than inside this call.
		this.drawerLayout.post(new SideMenuRefresher(SideMenuFragment.this));
		this.drawerLayout.setDrawerListener(drawerToggle);

		menuList.setAdapter(menuAdapter);
		menuList.setOnGroupClickListener(new GroupClickListener(SideMenuFragment.this));
		menuList.setOnChildClickListener(new ChildClickListener(SideMenuFragment.this));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		IntentFilter wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
		// Registered here and unregistered in onDestroyView(); the two calls must stay paired.
		activity.registerReceiver(scanReceiver, wifiIntentFilter, Context.RECEIVER_EXPORTED);
		super.onViewCreated(view, savedInstanceState);
		// Marks the view as loading and sends mainHandler message 0 before queuing the first menu
		// reload; onDestroyView clears the flag.
		loading = true;
		mainHandler.sendEmptyMessage(0);

		reloadMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiManager = WifiHelper.getInstance(activity);
		drawerLearned = PreferenceManager.getDefaultSharedPreferences(
				activity).getBoolean(PREF_USER_LEARNED_DRAWER, false);
		// Any saved state marks the fragment as restored, even when the position key is missing,
		// in which case getInt yields 0.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState
					.getInt(KEY_SELECTED_NAVIGATION_DRAWER_POSITION);
			restoredState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECTED_NAVIGATION_DRAWER_POSITION,
				selectedPosition);
	}

	@Override
	public void onDestroyView() {
		loading = false;
		activity.unregisterReceiver(scanReceiver);
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relies on drawerToggle, which only setupDrawer creates.
		drawerToggle.onConfigurationChanged(newConfig);
	}

}
