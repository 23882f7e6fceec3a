/*
 * Registers this app, and then the camera saved in preferences, with a cloud service on the thread
 * that runs it. It first requests a client-credentials token, sending the app key, package name,
 * this device's identity and its build details. If the reply's scope grants "access_camera" under
 * "sdk", the token goes into a JWT Authorization header for a second request that describes the
 * camera. The first step's outcome is stored as an int under "setting_type" in the default
 * SharedPreferences, with one distinct value each for granted, rejected and no response. The
 * camera step's outcome is only logged.
 */
package com.zenlavik.control;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import org.json.JSONObject;

import com.zenlavik.util.HttpHelper;
import com.zenlavik.util.Logger;

class CameraRegistrar implements Runnable {
    /**
     * Supplies the Android context, the app key and getIdentity for both requests.
     */
    final RemoteCamera manager;
	
	CameraRegistrar(RemoteCamera manager1) { 
		manager = manager1;
	}
	
	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(manager.context);
		HashMap<String, String> headers = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
			
		params.put("grant_type", "client_credentials");
		params.put("client_identifier", manager.appKey);
		params.put("client_package_name", manager.context.getPackageName());
		params.put("device_identifier", manager.getIdentity(null));
		params.put("device_name", android.os.Build.DEVICE);
		params.put("manufacturer", android.os.Build.MANUFACTURER);
		params.put("model", android.os.Build.MODEL);
		params.put("platform", "android");
		params.put("platform_ver", android.os.Build.VERSION.RELEASE);
		
		try {
			String r1 = HttpHelper.request("https://api.camera-cloud.example/v1/auth/client", headers, params);
			
			if (r1 != null) {
				JSONObject json1 = new JSONObject(r1);
				
				// All three conditions must hold: no error, plus both a token and a scope. Any
				// other reply takes the same rejected path as a missing scope grant.
				if (json1.isNull("error") && !json1.isNull("access_token") && !json1.isNull("scope")) {
					String token = json1.optString("access_token", null);
					// The scope value is itself JSON held in a string, so it is parsed a second
					// time. The check below is a substring match, so an "sdk" value such as "read
					// access_camera" passes.
					JSONObject scopes = new JSONObject(json1.optString("scope"));
					String scopeSdk = scopes.optString("sdk", null);
					
					if (scopeSdk != null && scopeSdk.contains("access_camera")) {
						Logger.log("RemoteCamera", "app ok");
						// commit() writes synchronously, so the granted value is stored before the
						// camera request is made.
						prefs.edit().putInt("setting_type", 398475).commit();
						
						// Both maps are reused. Clearing them stops the phone's manufacturer,
						// model and platform values from the first request being sent as the
						// camera's when a camera preference is missing.
						headers.clear(); params.clear();
						headers.put("Authorization", "JWT " + token);
						
						String cameraMac = prefs.getString("cameraMac", null);
						String cameraBrand = prefs.getString("deviceBrand", null);
						String cameraModel = prefs.getString("deviceModel", null);
						String cameraPlatform = prefs.getString("deviceChip", null);
						String cameraPlatformVer = prefs.getString("deviceFwVer", null);
						String cameraInfo = prefs.getString("deviceInfo", null);
						
						// Each camera field is sent only if it was saved. The MAC goes in both as
						// an identity and upper-cased, so "ab:cd" is sent as "AB:CD".
						if (cameraMac != null) {
							params.put("camera_identifier", manager.getIdentity(cameraMac));
							params.put("mac", cameraMac.toUpperCase());
						}
						if (cameraBrand != null) {
							params.put("manufacturer", cameraBrand);
						}
						if (cameraModel != null) {
							params.put("model", cameraModel);
						}						
						if (cameraPlatform != null) {
							params.put("platform", cameraPlatform);
						}
						if (cameraPlatformVer != null) {
							params.put("platform_ver", cameraPlatformVer);
						}
						if (cameraInfo != null) {
							params.put("info", cameraInfo);
						}
						
						String r2 = HttpHelper.request("https://api.camera-cloud.example/v1/cameras", headers, params);
						JSONObject json2 = new JSONObject(r2);
						
						if (json2.isNull("error")) {
							Logger.log("RemoteCamera", "camera ok");
						} else {
							Logger.log("RemoteCamera", "camera fail");
						}
					} else {
						Logger.log("RemoteCamera", "app fail");
						prefs.edit().putInt("setting_type", 723483).commit();
					}
				} else {
					Logger.log("RemoteCamera", "app fail");
					prefs.edit().putInt("setting_type", 723483).commit();
				}
			} else {
				// A null response stores a value distinct from a rejected one, so the two cases
				// can be told apart later.
				Logger.log("RemoteCamera", "app null");
				prefs.edit().putInt("setting_type", 501395).commit();
			}
		} catch (Exception ex) {
			// Network and JSON exceptions end the run here. Any "setting_type" value written
			// before the failure stays stored.
			ex.printStackTrace();
		}
	}
}
