/*
 * Hosts the file browser screen: an action bar, a three-tab bar, a pager of three
 * FileBrowserFragment pages and a control bar used in selection mode. The static helpers find the
 * single instance by the "FileFragment" tag, and each returns false, 0 or -1, or does nothing,
 * when none exists. onCreate opens the starting folder through AppConfig and builds the pages in
 * the saved view mode. onCreateView then wires up the views, and it depends on actionBar and
 * fileManager having been set. updateSelectionUi switches selection mode on and off, hiding the
 * action bar buttons and locking paging and tabs while it is on.
 */
package com.zenlavik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.data.AppConfig;
import com.zenlavik.media.StatusListener;
import com.zenlavik.util.DisplayScaler;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.FNActionBar;
import com.zenlavik.widget.FNTabLayout;
import com.zenlavik.widget.FNViewPager;

import java.io.File;
import java.util.ArrayList;

public class FileListFragment extends Fragment{
	public static boolean isFragmentShowing(){
		// Every static helper looks the fragment up under this tag, which is the tag showFragment
		// commits it with.
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		return (null==frag?false:frag.isVisible());
	}
	public static boolean isCameraModeActive(){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		return (null==frag?false:frag.isCameraMode);
	}
	public static int getTabHeight(){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		// Reads the tab bar's layout-param height, not its measured height.
		return (null==frag?0:frag.tabLayout.getLayoutParams().height);
	}
	public static int getCurrentTab(){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		return (null==frag?-1:frag.currentTab);
	}
	public static boolean isSelecting(){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		return (null==frag?false:frag.inSelectionMode());
	}
	public static void refreshIfVisible(){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		if(null!=frag){
			// This can be called from any thread, because runOnUi moves the update onto the main
			// thread.
			frag.runOnUi(new RightImageVisibilityUpdater(frag));
		}
	}
	final boolean inSelectionMode(){
		return selectionMode;
	}
	/**
	 * Returns null while MainActivity is finishing. An existing instance is reused unless forceNew
	 * is set, and then screenTitle and isCameraMode are ignored.
	 */
	public static FileListFragment showFragment(boolean forceNew, String screenTitle, boolean isCameraMode) {
		FileListFragment theFragment=null;
		if(!MainActivity.instance.isFinishing()){
			FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
			theFragment = (FileListFragment) fragmentManager.findFragmentByTag("FileFragment");
			// With forceNew set, a new fragment replaces the old one even when one already exists.
			if(forceNew || theFragment==null){
				theFragment=new FileListFragment();
				theFragment.screenTitle=screenTitle;
				theFragment.isCameraMode=isCameraMode;
				// A preview left on the back stack would come back over the new screen on Back.
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// commit() is asynchronous, so the returned fragment may not be attached yet when
				// the caller receives it.
				fragmentManager.beginTransaction().replace(R.id.fl_container, theFragment, "FileFragment").commit();
			}
		}
		return theFragment;
	}
	/**
	 * Off the main thread the runnable is posted through handler, which onCreate() creates. On the main
	 * thread it runs at once.
	 */
	private void runOnUi(Runnable runnable){
		if(Looper.getMainLooper()!=Looper.myLooper()){
			// handler was created in onCreate on the main thread, so posts land on the main
			// thread.
			handler.post(runnable);
		}else{
			runnable.run();
		}
	}
	private void loadFolder(String path){
		runOnUi(new LoadFolderTask(this,path));
	}
	public static void setTabBarVisible(boolean show, boolean animate){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		if(null!=frag){
			frag.tabLayout.setBarVisible(show,animate);
		}
	}
	/**
	 * Returns false only when no fragment exists. It returns true otherwise, including when the
	 * mode already matches and nothing is done.
	 */
	public static boolean setFileMode(int mode){
		FileListFragment fl=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		if(null==fl)
			return false;
		boolean result=true;
		if(fl.fileMode!=mode){
			fl.fileMode=mode;
			// commit() writes synchronously. onCreate() reads the same "fileMode" key with 0 as the
			// default.
			MyApplication.getPreferences().edit().putInt("fileMode", mode).commit();
			FragmentTransaction trans=MainActivity.instance.getSupportFragmentManager().beginTransaction();
			// The pages live in the activity's fragment manager, so the old ones are removed by
			// hand. Three new pages are then built with the new mode.
			for(FileBrowserFragment frag:fl.fileList){
				trans.remove(frag);
			}
			trans.commit();
			fl.fileList.clear();
			FileBrowserFragment item=FileBrowserFragment.newInstance(0, fl.isCameraMode,0,mode);
			item.setSelectionListener(fl.tabItemCallback);
			fl.fileList.add(item);
			item=FileBrowserFragment.newInstance(1, fl.isCameraMode,1,mode);
			item.setSelectionListener(fl.tabItemCallback);
			fl.fileList.add(item);
			item=FileBrowserFragment.newInstance(2, fl.isCameraMode,2,mode);
			item.setSelectionListener(fl.tabItemCallback);
			fl.fileList.add(item);
			fl.pagerAdapter.notifyDataSetChanged();
			// Shows the tab bar again, because FileListScrollListener may have hidden it.
			fl.tabLayout.setBarVisible(true,true);
			ImageView button=fl.actionBar.getRight3Image();
			// A mode other than 0 or 1 leaves the icon unchanged.
			if(mode==0)
				button.setImageResource(R.drawable.gridview);
			else if(mode==1)
				button.setImageResource(R.drawable.listview);
		}
		return result;
	}
	/**
	 * Returns false only when there is no fragment, so the caller handles Back. Otherwise Back is
	 * consumed: it leaves selection mode, shows the live view, or steps back one folder.
	 */
	public static boolean handleBack(Activity activity){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		if(null==frag)
			return false;
		if(frag.inSelectionMode()){
			frag.updateSelectionUi(false);
		}else{
			// A history of one folder has nothing to go back to. Back then switches to the live
			// view, and it does the same whenever the camera is not idle.
			if(frag.fileManager.getPathHistory().size()<=1||!CameraStatus.isIdle(false)){
				LiveFragment.getLiveFragment(false);
			}else{
				frag.fileManager.goBack(activity);
			}
		}
		return true;
	}
	public static void setSelectMode(boolean enabled){
		FileListFragment frag=(FileListFragment)MainActivity.instance.getSupportFragmentManager().findFragmentByTag("FileFragment");
		if(null!=frag)
			frag.updateSelectionUi(enabled);
	}
	/**
	 * Both branches call setAllSelected(false) on the current page. currentTab must therefore
	 * index one of the three pages in fileList.
	 */
	private void updateSelectionUi(boolean enabled){
		selectionMode=enabled;
		if(enabled){
			actionBar.getRight1Image().setVisibility(View.GONE);
			actionBar.getRight2Image().setVisibility(View.GONE);
			actionBar.getRight3Image().setVisibility(View.GONE);
			viewPager.setCanSelect(false);
			tabLayout.setEnabled(false);
			controlLayout.setVisibility(View.VISIBLE);
			fileList.get(currentTab).setAllSelected(false);
		}else{
			if(isCameraMode){
				// Uses the same visibility rule as onCreateView. In camera mode the local storage
				// path must exist; otherwise the camera must be available and
				// CameraSettings.rootPath must be set.
				actionBar.getRight1Image().setVisibility((new File(MyApplication.getStoragePath()).exists()?View.VISIBLE:View.GONE));
			}else{
				actionBar.getRight1Image().setVisibility((CameraStatus.isAvailable(false)&&null!=CameraSettings.rootPath?View.VISIBLE:View.GONE));
			}
			actionBar.getRight2Image().setVisibility(View.VISIBLE);
			actionBar.getRight3Image().setVisibility(View.VISIBLE);
			viewPager.setCanSelect(true);
			tabLayout.setEnabled(true);
			controlLayout.setVisibility(View.GONE);
			fileList.get(currentTab).setAllSelected(false);
			// Restores the title and folder text that the action bar shows outside selection mode.
			actionBar.setTexts(screenTitle,fileManager.getCurrentFolder());
		}		
	}
	/**
	 * Taken from MainActivity.instance when the fragment is constructed, so it is set before the
	 * fragment is attached.
	 */
	Activity activity=MainActivity.instance;
	private RelativeLayout controlLayout;
	FNViewPager viewPager;
	FNTabLayout tabLayout;
	ImageView firstIcon,secondIcon,thirdIcon;
	FNActionBar actionBar;
	ArrayList<FileBrowserFragment> fileList;
	String screenTitle;
	boolean isCameraMode;
	int currentTab=0,selectedCount=0,selectableCount=0;
	boolean selectionMode=false;
	AppConfig fileManager;
	private Handler handler;
	int fileMode=0;
	/**
	 * Built on the activity's fragment manager rather than a child one. That is why setFileMode
	 * and onDestroyView remove the page fragments themselves.
	 */
	private FragmentPagerAdapter pagerAdapter = new FilePagerAdapter(this,MainActivity.instance.getSupportFragmentManager());
	private DisplayScaler screenScaler;
	private ViewPager.OnPageChangeListener pageChangeListener=new FilePageChangeListener(this);
	private SelectionCountListener tabItemCallback=new SelectionUpdater(this);
	private StatusListener operationCallback=new ResultCallback(this);
	
	// Builds the file list view and sets up the action bar buttons.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs actionBar and fileManager, which onCreate() assigns.
		actionBar.setCoverMode(false);
		actionBar.show();
		// The same 1080 by 1920 size is passed to DisplayScaler in StartActivity.
		screenScaler = new DisplayScaler(activity, 1080, 1920,0);
		View view = inflater.inflate(R.layout.fragment_file, container, false);
		screenScaler.scaleView(view);
		controlLayout=(RelativeLayout)view.findViewById(R.id.rl_ctrl);
		viewPager=(FNViewPager)view.findViewById(R.id.vp);
		tabLayout=(FNTabLayout)view.findViewById(R.id.tb);
		tabLayout.getBackgroundLayout().setBackgroundResource(R.color.tab_bg);
		// Three tabs, matching the three pages built in onCreate() and setFileMode.
		tabLayout.setTabCount(3);
		tabLayout.getTabBackgroundImage().setBackgroundResource(R.color.tab_bg_selected);
		tabLayout.getTabClickImage(0).setImageResource(R.drawable.tab_all);
		tabLayout.getTabClickImage(1).setImageResource(R.drawable.tab_video);
		tabLayout.getTabClickImage(2).setImageResource(R.drawable.tab_photo);
		tabLayout.setOnTabClickListener(new TabClickListener(this));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		firstIcon=(ImageView)view.findViewById(R.id.img1);
		secondIcon=(ImageView)view.findViewById(R.id.img2);
		thirdIcon=(ImageView)view.findViewById(R.id.img3);
		
		actionBar.setTexts(screenTitle,fileManager.getCurrentFolder());
		ImageView right1Img=actionBar.getRight1Image();
		if(isCameraMode){
			right1Img.setImageResource(R.drawable.folder_local);
			right1Img.setVisibility((new File(MyApplication.getStoragePath()).exists()?View.VISIBLE:View.GONE));
		}else{
			right1Img.setImageResource(R.drawable.folder_camera);
			right1Img.setVisibility((CameraStatus.isAvailable(false)&&null!=CameraSettings.rootPath?View.VISIBLE:View.GONE));
		}
		right1Img.setOnClickListener(new FolderSwitchClickListener(this));
		ImageView right2Img=actionBar.getRight2Image();
		right2Img.setImageResource(R.drawable.select_mode);
		right2Img.setVisibility(View.VISIBLE);
		right2Img.setOnClickListener(new SelectModeClickListener(this));
		ImageView right3Img=actionBar.getRight3Image();
		// The icon follows fileMode, and a mode other than 0 or 1 leaves the icon from the layout.
		if(fileMode==0)
			right3Img.setImageResource(R.drawable.gridview);
		else if(fileMode==1)
			right3Img.setImageResource(R.drawable.listview);
		right3Img.setVisibility(View.VISIBLE);
		right3Img.setOnClickListener(new ViewModeClickListener(this));
		firstIcon.setOnClickListener(new FirstControlClickListener(this));

		secondIcon.setOnClickListener(new SecondControlClickListener(this));

		thirdIcon.setOnClickListener(new ThirdControlClickListener(this));
		
		// Registered once per created view and removed again in onDestroyView.
		fileManager.addListener(operationCallback);
		return view;
	}
	// Opens the starting folder and creates one page per tab.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actionBar = FNActionBar.getInstance();
		fileManager=AppConfig.getInstance();
		// Handler() binds to the looper of the calling thread, which is the main thread here
		// because lifecycle callbacks run on it.
		handler=new Handler();
		if(isCameraMode){
			// In camera mode with no rootPath, no folder is opened.
			if(null!=CameraSettings.rootPath)
				fileManager.openFolder(activity, CameraSettings.rootPath, isCameraMode, true);
		}else{
			fileManager.openFolder(activity, MyApplication.getStoragePath(), isCameraMode, true);
		}
		// Read before the pages are built, so they start in the saved view mode. setFileMode
		// writes the same key.
		fileMode=MyApplication.getPreferences().getInt("fileMode", 0);
		fileList=new ArrayList<>();
		FileBrowserFragment item=FileBrowserFragment.newInstance(0, isCameraMode,0,fileMode);
		item.setSelectionListener(tabItemCallback);
		fileList.add(item);
		item=FileBrowserFragment.newInstance(1, isCameraMode,1,fileMode);
		item.setSelectionListener(tabItemCallback);
		fileList.add(item);
		item=FileBrowserFragment.newInstance(2, isCameraMode,2,fileMode);
		item.setSelectionListener(tabItemCallback);
		fileList.add(item);
	}

	@Override
	public void onResume(){
		super.onResume();
		SideMenuFragment.notifyMenuChanged();
	}

	// Stops thumbnail loading on the current page.
	@Override
	public void onPause(){
		// Stops thumbnail loading only on the page of the current tab.
		fileList.get(currentTab).stopThumbnailLoading();
		super.onPause();
	}

	// Unregisters the callback and removes the page fragments.
	@Override
	public void onDestroyView(){
		fileManager.removeListener(operationCallback);
		
		// Skipped while the activity is finishing. Otherwise the pages, held by the activity's
		// fragment manager, would outlive this view.
		if(!activity.isFinishing()){
			FragmentTransaction trans=MainActivity.instance.getSupportFragmentManager().beginTransaction();
			for(FileBrowserFragment frag:fileList){
				trans.remove(frag);
			}
			trans.commit();
		}
        super.onDestroyView();
    }
}
