/*
 * Shows a splash logo chosen for the current orientation and requests an orientation based on the
 * shapes of the two logo images. It schedules SplashTimeoutTask to run after 4 seconds. Back must
 * be pressed twice in a row to finish, with BackPressResetTask scheduled 2 seconds after the first
 * press.
 */
package com.zenlavik;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlavik.util.DisplayScaler;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

import java.util.Timer;

public class StartActivity extends Activity{
	private DisplayScaler screenScaler;
	/**
	 * Set by the first Back press, and a second press finishes the activity only while it is still
	 * set.
	 */
	boolean exitPending;
	private ImageView logoView;
	public StartActivity(){
		super();
		this.exitPending=false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Runs only when the activity handles configuration changes itself. It swaps in the logo
		// for the new orientation.
		logoView.setImageResource(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.logo : R.drawable.logo_land);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_start);
		boolean needsToStayPortrait, checkLandscape;
		screenScaler = new DisplayScaler(this,1080,1920, 1);
		screenScaler.scaleView(this.findViewById(R.id.layout_start));
		logoView = (ImageView)this.findViewById(R.id.logo);
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inJustDecodeBounds = true;
		//Read only the bounds of both logos to find out their dimensions
		BitmapFactory.decodeResource(getResources(), R.drawable.logo, bitmapFactoryOptions);
		// A square image counts as both portrait and landscape. For example, a 600x900 logo and a
		// 900x600 logo_land make both flags true, which leaves the orientation unspecified.
		needsToStayPortrait = (bitmapFactoryOptions.outHeight >= bitmapFactoryOptions.outWidth);
		BitmapFactory.decodeResource(getResources(), R.drawable.logo_land, bitmapFactoryOptions);
		checkLandscape = (bitmapFactoryOptions.outHeight <= bitmapFactoryOptions.outWidth);
		//여기서 자신들이 수평, 수직인지 확인후 changing (상황에따라 세로로 바꿀지, 가로로 바꿀지 가변)   ////
		if (needsToStayPortrait == true && checkLandscape == false) {
            // Locks portrait only when the portrait logo is tall and the landscape logo is not
            // wide. The reverse case locks landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (needsToStayPortrait == false && checkLandscape == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        logoView.setImageResource((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.logo : R.drawable.logo_land));
		logoView.setVisibility(View.VISIBLE);
		// A new Timer starts its own background thread, so SplashTimeoutTask runs off the main
		// thread after 4000 ms.
		new Timer().schedule(new SplashTimeoutTask(this), 4000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(!exitPending){
    			exitPending=true;
    			ToastUtil.makeToast(this, getString(R.string.msg_back_again), Toast.LENGTH_SHORT).show();
    			new Timer().schedule(new BackPressResetTask(this), 2000);
    			// The first press skips super.onKeyDown and only shows the hint.
    			return false;
    		}
    		// A second press while exitPending is set finishes the activity, and super.onKeyDown
    		// still runs afterwards.
    		this.finish();
        }
    	return super.onKeyDown(keyCode, event);
	}
	
}
