package com.zenlavik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zenlavik.MyApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's Wi-Fi and hotspot state and the camera addresses (IP to MAC) found on the current link.
 */
public class WifiHelper {
	private static WifiHelper instance;
	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;

	private WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized WifiHelper getInstance(Context context) {
		if (instance == null)
			instance = new WifiHelper(context.getApplicationContext());
		return instance;
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void setEnabled(boolean enabled) {
		wifiManager.setWifiEnabled(enabled);
	}

	/** The Wi-Fi station link is up. */
	public boolean isConnected() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public boolean isConnectedTo(String ssid) {
		return isConnected() && ssid.equals(getConnectedSsid());
	}

	/** The SSID of the current network without quotes, or null. */
	public String getConnectedSsid() {
		String ssid = wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getSSID() : null;
		return ssid != null ? ssid.replace("\"", "") : null;
	}

	/** The current network's gateway as a dotted IP: the camera's address when joined to its network. */
	public String getGatewayIp() {
		int gateway = wifiManager.getDhcpInfo() != null ? wifiManager.getDhcpInfo().gateway : 0;
		return (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
	}

	/**
	 * IP to MAC of the cameras on the link: the hotspot's clients (/proc/net/arp) while the phone's hotspot is on,
	 * plus the gateway with the BSSID when Wi-Fi is connected.
	 */
	public HashMap<String, String> getCameraMacs() {
		HashMap<String, String> macs = new HashMap<String, String>();
		if (isHotspotEnabled()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
				reader.readLine();
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split(" +");
					if (fields.length >= 4 && !fields[3].equals("00:00:00:00:00:00"))
						macs.put(fields[0], fields[3]);
				}
				reader.close();
			} catch (Exception e) {
				// Not readable on newer Android; the gateway below remains.
			}
		}
		if (isConnected() && wifiManager.getConnectionInfo().getBSSID() != null)
			macs.put(getGatewayIp(), wifiManager.getConnectionInfo().getBSSID());
		return macs;
	}

	/** With ip null: any camera address is known; else that address is. */
	public boolean hasSavedNetwork(String ip) {
		HashMap<String, String> macs = getCameraMacs();
		return ip == null ? !macs.isEmpty() : macs.containsKey(ip);
	}

	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public List<WifiConfiguration> getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}

	public boolean enableNetwork(int netId) {
		boolean ok = wifiManager.enableNetwork(netId, true);
		wifiManager.reconnect();
		return ok;
	}

	public int getRssi() {
		return wifiManager.getConnectionInfo().getRssi();
	}

	/** Drops the link to ssid and disables its configured network so the phone does not rejoin at once. */
	public void resetConnection(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (("\"" + ssid + "\"").equals(config.SSID))
					wifiManager.disableNetwork(config.networkId);
			}
		}
		wifiManager.disconnect();
	}

	/** Adds ssid to the known camera SSIDs (preference "SSIDs", each followed by two spaces). */
	public void saveSsid(String ssid) {
		String ssids = MyApplication.getPreferences().getString("SSIDs", "");
		if (!("  " + ssids).contains("  " + ssid + "  "))
			MyApplication.getPreferences().edit().putString("SSIDs", ssids + ssid + "  ").commit();
	}

	/** Adds or updates the configured WPA network ssid with password. */
	public void saveCredentials(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration old : configs) {
				if (config.SSID.equals(old.SSID))
					config.networkId = old.networkId;
			}
		}
		if (config.networkId != -1)
			wifiManager.updateNetwork(config);
		else
			wifiManager.addNetwork(config);
		wifiManager.saveConfiguration();
	}

	/** The phone hotspot is on (hidden WifiManager.isWifiApEnabled); false when unavailable. */
	public boolean isHotspotEnabled() {
		try {
			return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/** The phone hotspot's configuration (hidden WifiManager.getWifiApConfiguration); null when unavailable. */
	public WifiConfiguration getConfiguration() {
		try {
			return (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(wifiManager);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns the phone hotspot on or off with this SSID and key (securityType 0 = open, else WPA-PSK),
	 * through the hidden WifiManager.setWifiApEnabled; false when unavailable.
	 */
	public boolean connect(String ssid, String key, int securityType, boolean enable) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = key;
		config.allowedKeyManagement.set(securityType == 0 ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
		try {
			if (enable)
				wifiManager.setWifiEnabled(false);
			return (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
					.invoke(wifiManager, config, enable);
		} catch (Exception e) {
			return false;
		}
	}

	/** The app has not yet been accepted by the registration server, so it should register after a connect. */
	public boolean needsPolling() {
		return MyApplication.getPreferences().getInt("setting_type", 501395) != 398475;
	}
}
