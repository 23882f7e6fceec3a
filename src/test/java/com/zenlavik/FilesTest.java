/*
 * Exercises the file browser, the download list and the preview against files the tests write
 * themselves. picture(), clip() and pad() put JPEG data either into card, the folder the camera's
 * listings are expected to show, or into MyApplication.getStoragePath() for the phone. A test
 * either connects through TestPhone or, in phone-only cases, builds MainActivity with no camera
 * session. It then taps the side menu with clickGroup and clickChild, waits with row and waitFor,
 * and asserts on views, files and preferences. controller and main hold the open activity, and
 * tearDown closes whatever a test leaves open.
 */
package com.zenlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavik.camera.CameraController;
import com.zenlavik.data.AppConfig;
import com.zenlavik.eeyelog.R;
import com.zenlavik.media.MediaFile;
import com.zenlavik.widget.PickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.StandInCamera;

/** The file screens against the stand-in camera's card and the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/** An hour ago, to the second: the card's clips and pictures are dated from here. */
	private static final long BASE = System.currentTimeMillis() / 1000 * 1000 - 3600000;

	private StandInCamera camera;
	private File card;
	/**
	 * null while no activity is open; tearDown uses it to decide whether close() is due.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestPhone.reset();
		camera = TestPhone.startCamera();
		// The card lives in the app's cache directory. Most tests fill it before connecting, so
		// the first listing already holds the files.
		card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
	}

	@After
	public void tearDown() {
		// The app side goes first: dialogs, then the camera session, then the camera itself, with
		// the activity closed last.
		PickerDialog.dismissAll();
		CameraController.shutdown(true);
		camera.stop();
		if (controller != null)
			close();
	}

	/** Leaves the app as Back does: the main screen finishes. */
	private void close() {
		// finish comes before the lifecycle steps, so the activity already reports isFinishing
		// while it pauses, stops and is destroyed.
		main.finish();
		controller.pause().stop().destroy();
		// Cleared so that tearDown does not close the same activity a second time.
		controller = null;
	}

	private void connect() throws Exception {
		controller = TestPhone.connect();
		main = controller.get();
	}

	@Test
	public void cameraFolderFromTheMenuShowsRowsAndThumbnails() throws Exception {
		// This makes two files named after stamp(0) with _001, the clip and its _thm twin, both
		// dated BASE + 65 s. B_002.JPG is dated BASE + 120 s.
		clip("_001", 0, 65);
		picture(card, "B_002.JPG", 120);
		connect();
		clickGroup(1);
		FileBrowserFragment page = page(0);
		ListItemHolder video = row(page, stamp(0) + "_001.MP4");
		ListItemHolder photo = row(page, "B_002.JPG");
		// B_002.JPG is newer, 120 s against 65 s, so it is the first item.
		assertEquals(photo.item, page.items.get(0));
		// the clip's small twin is no row of its own
		assertEquals(2, page.items.size());
		long size = new File(card, "B_002.JPG").length();
		// A duration of 65 s reads "01:05".
		assertTrue(waitFor(() -> "01:05".equals(video.durationText.getText().toString()) && video.durationText.getVisibility() == View.VISIBLE));
		// The thumbnail path is thumbsDir, plus the file's camera path, plus ".jpg".
		File thumb = new File(MyApplication.thumbsDir + "/tmp/SD0/DCIM/B_002.JPG.jpg");
		assertTrue(waitFor(() -> thumb.exists()));
		assertEquals(thumb, photo.item.getThumbnailFile());
		// the thumbnail brings the picture's size
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(BASE + 120000) + "  " + PreviewFragment.formatSize(size) + "  64x36", photo.secondText.getText().toString());
		assertEquals(View.VISIBLE, photo.downloadLargeView.getVisibility());
		assertEquals(View.VISIBLE, video.downloadSmallView.getVisibility());
	}

	@Test
	public void galleryButtonOpensThePhoneFolderOrTheCameraFolder() throws Exception {
		picture(card, "C_001.JPG", 10);
		// Built without connecting, so there is no camera session. The phone folder is still
		// empty, and the first tap only shows a toast.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.img_gallery).performClick();
		assertEquals(main.getString(R.string.msg_no_files), ShadowToast.getTextOfLatestToast());
		assertNull(browser());
		File phone = new File(MyApplication.getStoragePath());
		phone.mkdirs();
		picture(phone, "P_001.JPG", 20);
		main.findViewById(R.id.img_gallery).performClick();
		assertTrue(waitFor(() -> browser() != null));
		assertFalse(browser().isCameraMode);
		ListItemHolder row = row(page(0), "P_001.JPG");
		assertTrue(waitFor(() -> row.item.getThumbnailFile().exists()));
		assertEquals(new File(phone, "P_001.JPG").getAbsolutePath(), row.item.path);
		// Files already on the phone show no download button.
		assertEquals(View.GONE, row.downloadLargeView.getVisibility());
		close();
		// A fresh reset and connection, so the second half runs with the camera.
		TestPhone.reset();
		connect();
		LiveFragment.getLiveFragment(false);
		MainScreenTest.settle(main);
		main.findViewById(R.id.img_gallery).performClick();
		assertTrue(waitFor(() -> browser() != null));
		assertTrue(browser().isCameraMode);
		row(page(0), "C_001.JPG");
		// the browser's folder button goes over to the phone's files
		main.findViewById(R.id.img_right1).performClick();
		MainScreenTest.settle(main);
		assertFalse(browser().isCameraMode);
		row(page(0), "P_001.JPG");
	}

	@Test
	public void tabsShowAllVideosOrPhotos() throws Exception {
		clip("_001", 0, 30);
		picture(card, "B_002.JPG", 120);
		connect();
		clickGroup(1);
		row(page(0), "B_002.JPG");
		FileListFragment browser = browser();
		// the tabs can be built again
		browser.tabLayout.setTabCount(3);
		browser.tabLayout.getTabClickImage(1).performClick();
		MainScreenTest.settle(main);
		assertEquals(1, browser.currentTab);
		// The clip's tab lists only the MP4, not its _thm twin; the photo tab lists only the JPG.
		assertEquals("[" + stamp(0) + "_001.MP4]", names(page(1)));
		browser.tabLayout.getTabClickImage(2).performClick();
		MainScreenTest.settle(main);
		assertEquals(2, browser.currentTab);
		assertEquals("[B_002.JPG]", names(page(2)));
	}

	@Test
	public void viewButtonSwitchesToTheGridAndKeepsTheChoice() throws Exception {
		picture(card, "B_002.JPG", 120);
		connect();
		clickGroup(1);
		row(page(0), "B_002.JPG");
		// img_right3 turns on the grid. The choice shows in viewMode and is also stored as the
		// "fileMode" preference.
		main.findViewById(R.id.img_right3).performClick();
		MainScreenTest.settle(main);
		FileBrowserFragment page = page(0);
		assertEquals(1, page.viewMode);
		assertTrue(waitFor(() -> page.gridView.getChildCount() == 1));
		assertEquals(View.VISIBLE, page.gridView.getVisibility());
		// Each grid cell's holder is kept as the tag of its view.
		GridItemHolder cell = (GridItemHolder) page.gridView.getChildAt(0).getTag();
		assertEquals("B_002.JPG", cell.item.name);
		assertEquals(View.VISIBLE, cell.downloadLargeView.getVisibility());
		assertEquals(1, MyApplication.getPreferences().getInt("fileMode", 0));
		// A long press selects the cell, and the title then counts selected over total.
		longPress(cell.root);
		assertTrue(cell.item.selected);
		assertEquals("(1/1)", title());
	}

	@Test
	public void folderRowOpensTheFolderAndBackGoesUpThenToTheLiveScreen() throws Exception {
		File event = new File(card, "EVENT");
		event.mkdirs();
		picture(event, "E_001.JPG", 10);
		picture(card, "B_002.JPG", 120);
		connect();
		clickGroup(1);
		ListItemHolder folder = row(page(0), "EVENT");
		folder.root.performClick();
		row(page(0), "E_001.JPG");
		// The current folder is EVENT's camera path, ending in a slash.
		assertEquals("/tmp/SD0/DCIM/EVENT/", AppConfig.getInstance().getCurrentFolder());
		// The first Back goes up to the card root; the second leaves the browser for the live
		// screen.
		back();
		row(page(0), "B_002.JPG");
		back();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("LiveFragment"));
		assertNull(browser());
	}

	@Test
	public void selectionSelectsAllAndDeletesOnTheCamera() throws Exception {
		picture(card, "A_001.JPG", 10);
		picture(card, "B_002.JPG", 20);
		picture(card, "C_003.JPG", 30);
		connect();
		clickGroup(1);
		FileBrowserFragment page = page(0);
		ListItemHolder a = row(page, "A_001.JPG");
		// img_right2 enters selection mode with nothing picked. img2 then selects all, img3
		// deletes and btn1 confirms.
		main.findViewById(R.id.img_right2).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_ctrl).getVisibility());
		assertEquals("(0/3)", title());
		a.root.performClick();
		assertEquals("(1/3)", title());
		assertEquals(View.VISIBLE, a.selectView.getVisibility());
		main.findViewById(R.id.img2).performClick();
		assertEquals("(3/3)", title());
		main.findViewById(R.id.img3).performClick();
		button(R.id.btn1).performClick();
		assertTrue(waitFor(() -> page.items.isEmpty()));
		// The files are gone from the card itself, not only from the list.
		assertFalse(new File(card, "A_001.JPG").exists() || new File(card, "B_002.JPG").exists() || new File(card, "C_003.JPG").exists());
		assertEquals(View.GONE, main.findViewById(R.id.rl_ctrl).getVisibility());
	}

	@Test
	public void longPressSelectsAPhoneFileToDelete() throws Exception {
		File phone = new File(MyApplication.getStoragePath());
		phone.mkdirs();
		picture(phone, "P_001.JPG", 10);
		picture(phone, "P_002.JPG", 20);
		// There is no connection; clickGroup(2) opens the phone folder on its own.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		clickGroup(2);
		FileBrowserFragment page = page(0);
		ListItemHolder row = row(page, "P_001.JPG");
		// A long press both enters selection mode and selects the pressed row, hence "(1/2)".
		longPress(row.root);
		assertTrue(browser().selectionMode);
		assertEquals("(1/2)", title());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img1).getVisibility());
		main.findViewById(R.id.img3).performClick();
		button(R.id.btn1).performClick();
		assertTrue(waitFor(() -> page.items.size() == 1));
		assertFalse(new File(phone, "P_001.JPG").exists());
		assertTrue(new File(phone, "P_002.JPG").exists());
	}

	@Test
	public void downloadButtonFetchesTheFileWithProgressFromTheLocalLength() throws Exception {
		File clip = clip("_001", 0, 30);
		// pad makes the clip 300000 bytes long. The 1000 zero bytes in the .tmp file act as a
		// partial download already on the phone.
		pad(clip, 300000);
		File partial = new File(MyApplication.getStoragePath(), clip.getName() + ".tmp");
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), new byte[1000]);
		connect();
		clickGroup(1);
		ListItemHolder row = row(page(0), clip.getName());
		thumbnails(clip);
		// A lower data rate keeps the transfer slow enough to catch it between 0 % and 100 %.
		camera.setDataRate(100000);
		row.downloadLargeView.performClick();
		// The menu's download list title counts active downloads: 1 now, 0 once the download is
		// done.
		assertTrue(menuLabels().contains(main.getString(R.string.title_download_list) + " (1)"));
		clickGroup(3);
		assertTrue(waitFor(() -> {
			String status = downloadRowText(R.id.txt_status);
			String progress = downloadRowText(R.id.txt_progress);
			return main.getString(R.string.item_file_downloading).equals(status) && progress.endsWith("%)") && !progress.endsWith("(0%)") && !progress.endsWith("(100%)");
		}));
		File done = new File(MyApplication.getStoragePath(), clip.getName());
		assertTrue(waitFor(() -> done.exists()));
		assertTrue(waitFor(() -> main.getString(R.string.item_file_downloaded).equals(downloadRowText(R.id.txt_status))));
		assertTrue(downloadRowText(R.id.txt_progress).endsWith("(100%)"));
		// The card file starts with JPEG bytes, which are not zeros, so zeros in the first 1000
		// bytes show those bytes were kept from the .tmp file.
		byte[] got = Files.readAllBytes(done.toPath()), want = Files.readAllBytes(clip.toPath());
		assertEquals(want.length, got.length);
		// the first 1000 bytes were on the phone already: only the rest came from the camera
		assertTrue(Arrays.equals(new byte[1000], Arrays.copyOf(got, 1000)));
		assertTrue(Arrays.equals(Arrays.copyOfRange(want, 1000, want.length), Arrays.copyOfRange(got, 1000, got.length)));
		assertTrue(menuLabels().contains(main.getString(R.string.title_download_list) + " (0)"));
		// The button is INVISIBLE rather than GONE, so it keeps its place in the row.
		assertEquals(View.INVISIBLE, row.downloadLargeView.getVisibility());
	}

	@Test
	public void downloadListPausesResumesCancelsStopsClearsAndHides() throws Exception {
		File a = picture(card, "A_001.JPG", 10);
		File b = picture(card, "B_002.JPG", 20);
		File c = picture(card, "C_003.JPG", 30);
		// Each file becomes 200000 bytes, so at the rate set below the downloads last long enough
		// to pause and cancel.
		pad(a, 200000);
		pad(b, 200000);
		pad(c, 200000);
		connect();
		clickGroup(1);
		thumbnails(a, b, c);
		camera.setDataRate(50000);
		// download many: select all, then download
		main.findViewById(R.id.img_right2).performClick();
		main.findViewById(R.id.img2).performClick();
		main.findViewById(R.id.img1).performClick();
		// Select all followed by img1 queues all three files.
		assertTrue(menuLabels().contains(main.getString(R.string.title_download_list) + " (3)"));
		clickGroup(3);
		// newest first: C runs, B and A wait
		assertTrue(waitFor(() -> main.getString(R.string.item_file_downloading).equals(downloadRowText(0, R.id.txt_status))));
		assertEquals(main.getString(R.string.item_file_wait_download), downloadRowText(1, R.id.txt_status));
		// Pausing the waiting B turns its status to stopped.
		downloadRow(1).findViewById(R.id.img_pause).performClick();
		assertEquals(main.getString(R.string.item_file_download_stop), downloadRowText(1, R.id.txt_status));
		// Cancelling A removes its row, and the dialog title then counts only C as active.
		downloadRow(2).findViewById(R.id.img_cancel).performClick();
		MainScreenTest.settle(main);
		assertEquals(2, downloadList().getChildCount());
		assertEquals(main.getString(R.string.title_download_list) + " (1)", dialogTitle());
		button(R.id.btn1).performClick();   // stop all
		assertTrue(waitFor(() -> main.getString(R.string.item_file_download_stop).equals(downloadRowText(0, R.id.txt_status))));
		assertTrue(menuLabels().contains(main.getString(R.string.title_download_list) + " (0)"));
		// C was stopped before finishing, so no file is there yet.
		File done = new File(MyApplication.getStoragePath(), "C_003.JPG");
		assertFalse(done.exists());
		moment();
		downloadRow(0).findViewById(R.id.img_pause).performClick();   // resume
		assertTrue(waitFor(() -> main.getString(R.string.item_file_downloaded).equals(downloadRowText(0, R.id.txt_status))));
		assertTrue(waitFor(() -> done.exists()));
		// The resumed download ends up identical to the card file.
		assertTrue(Arrays.equals(Files.readAllBytes(c.toPath()), Files.readAllBytes(done.toPath())));
		assertFalse(new File(MyApplication.getStoragePath(), "A_001.JPG").exists() || new File(MyApplication.getStoragePath(), "B_002.JPG").exists());
		button(R.id.btn2).performClick();   // clear the finished and stopped ones
		MainScreenTest.settle(main);
		// Clearing closes the dialog, and reopening it shows no rows, the stopped B included.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		clickGroup(3);
		assertEquals(0, downloadList().getChildCount());
		button(R.id.btn3).performClick();   // hide
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void previewSwipesPhotosAndShowsTheirFullCopy() throws Exception {
		picture(card, "A_001.JPG", 10);
		picture(card, "B_002.JPG", 20);
		picture(card, "C_003.JPG", 30);
		connect();
		clickGroup(1);
		// Sorted newest first, B_002 sits at position 1, between C_003 and A_001.
		row(page(0), "B_002.JPG").root.performClick();
		MainScreenTest.settle(main);
		PreviewFragment preview = preview();
		assertEquals(1, preview.currentPosition);
		assertEquals("B_002.JPG", title());
		// The full copy is cached under MyApplication.getCachePath, and the page shows it once it
		// exists.
		File cache = ((MediaFile) preview.items.get(1)).getCacheFile();
		assertTrue(waitFor(() -> cache.exists() && pageOf(preview, "B_002.JPG").thumbnailView.getVisibility() == View.VISIBLE));
		assertTrue(cache.getPath().startsWith(MyApplication.getCachePath()));
		// Page 2 is A_001; tapping the first row of the preview's list then goes to C_003.
		preview.viewPager.setCurrentItem(2);
		MainScreenTest.settle(main);
		assertEquals("A_001.JPG", title());
		assertEquals(2, preview.currentPosition);
		preview.listView.performItemClick(preview.listView.getChildAt(0), 0, 0);
		MainScreenTest.settle(main);
		assertEquals("C_003.JPG", title());
		back();
		assertNull(preview());
		assertNotNull(browser());
	}

	@Test
	public void previewDownloadsAndDeletesTheFile() throws Exception {
		picture(card, "A_001.JPG", 10);
		picture(card, "B_002.JPG", 20);
		connect();
		clickGroup(1);
		row(page(0), "A_001.JPG").root.performClick();
		MainScreenTest.settle(main);
		// Downloading from the preview closes it, and the file then arrives on the phone.
		main.findViewById(R.id.img_right2).performClick();   // download
		MainScreenTest.settle(main);
		assertNull(preview());
		File done = new File(MyApplication.getStoragePath(), "A_001.JPG");
		assertTrue(waitFor(() -> done.exists()));
		clickGroup(3);
		assertEquals("A_001.JPG", downloadRowText(R.id.txt_name));
		// btn3 hides the download list, leaving the browser beneath it.
		button(R.id.btn3).performClick();

		row(page(0), "B_002.JPG").root.performClick();
		MainScreenTest.settle(main);
		PreviewFragment preview = preview();
		// Deleting B_002 leaves A_001 as the only item in the preview.
		main.findViewById(R.id.img_right1).performClick();   // delete
		button(R.id.btn1).performClick();
		assertTrue(waitFor(() -> !new File(card, "B_002.JPG").exists() && preview.items.size() == 1));
		assertEquals("A_001.JPG", title());
		// a downloaded file is shared instead
		assertEquals(R.drawable.share, shadowOf(((ImageView) main.findViewById(R.id.img_right2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void previewPlaysTheCameraStreamAndThePhoneFile() throws Exception {
		File clip = clip("_001", 0, 65);
		File phone = new File(MyApplication.getStoragePath());
		phone.mkdirs();
		// This is a JPEG under an MP4 name; ShadowMediaPlayer only needs MediaInfo registered for
		// its data source.
		File local = picture(phone, "V_001.MP4", 50);
		connect();
		clickGroup(1);
		row(page(0), clip.getName()).root.performClick();
		MainScreenTest.settle(main);
		// without a copy on the phone the camera streams the clip's small twin
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://127.0.0.1/tmp/SD0/DCIM/" + stamp(0) + "_001_thm.MP4"), new ShadowMediaPlayer.MediaInfo(65000, 0));
		// 65000 ms shows as "01:05".
		play(pageOf(preview(), clip.getName()), "01:05");

		// Two Backs leave the preview and then the browser.
		back();
		back();
		clickGroup(2);
		row(page(0), "V_001.MP4").root.performClick();
		MainScreenTest.settle(main);
		// The phone file plays from its file URI, registered as 125000 ms, which shows as "02:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(local).toString()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		play(pageOf(preview(), "V_001.MP4"), "02:05");
	}

	@Test
	public void aPhoneVideoStopsWhenTheFileIsDeletedOrTheAppLeft() throws Exception {
		File phone = new File(MyApplication.getStoragePath());
		phone.mkdirs();
		File first = picture(phone, "V_001.MP4", 50);
		File second = picture(phone, "V_002.MP4", 10);
		// Both files' MediaInfo are registered before anything plays. V_001.MP4, dated later,
		// comes first in the list.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(first).toString()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(second).toString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		clickGroup(2);
		row(page(0), "V_001.MP4").root.performClick();
		MainScreenTest.settle(main);
		PlaybackViews page = pageOf(preview(), "V_001.MP4");
		play(page, "02:05");
		main.findViewById(R.id.img_right1).performClick();
		button(R.id.btn1).performClick();
		// The deletion is awaited through AppConfig's file list dropping to one entry.
		assertTrue(waitFor(() -> AppConfig.getInstance().getFiles().size() == 1));
		MainScreenTest.settle(main);
		assertFalse(first.exists());
		assertFalse(page.fnVideoView.isPlaying());
		assertEquals("V_002.MP4", title());
		PlaybackViews next = pageOf(preview(), "V_002.MP4");
		play(next, "00:05");
		// Pausing the activity stops playback and closes the session; resume then leaves the
		// activity resumed for tearDown.
		controller.pause();
		assertFalse(next.fnVideoView.isPlaying());
		assertFalse(next.sessionOpen);
		controller.resume();
	}

	/** Taps the page's play button, as soon as its surface is there, and waits until the player shows the length. */
	private void play(PlaybackViews page, String length) throws Exception {
		// The video view's first child is its SurfaceView.
		SurfaceView surface = (SurfaceView) page.fnVideoView.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric's surface holder never creates a surface on its own, so every callback is
		// told by hand before play is tapped.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		page.playButton.performClick();
		assertTrue(waitFor(() -> length.equals(page.durationText.getText().toString())));
		assertTrue(page.sessionOpen);
		assertEquals(View.VISIBLE, page.fnVideoView.getVisibility());
		assertTrue(page.fnVideoView.isPlaying());
	}

	@Test
	public void sortOrderFromTheMenuTurnsTheListAround() throws Exception {
		picture(card, "A_001.JPG", 10);
		picture(card, "B_002.JPG", 20);
		connect();
		clickGroup(1);
		row(page(0), "A_001.JPG");
		// The default order is newest first.
		assertEquals("[B_002.JPG, A_001.JPG]", names(page(0)));
		clickChild(4, 2);
		choose(1);   // old to new
		assertEquals("[A_001.JPG, B_002.JPG]", names(page(0)));
		assertEquals(1, MyApplication.getPreferences().getInt("sortType", 0));
		// and so are the folders listed after
		clickGroup(1);
		row(page(0), "A_001.JPG");
		assertEquals("[A_001.JPG, B_002.JPG]", names(page(0)));
	}

	@Test
	public void storageChoiceFromTheMenuChangesThePhoneFolder() throws Exception {
		File internal = new File(MyApplication.getStoragePath());
		internal.mkdirs();
		picture(internal, "I_001.JPG", 10);
		// The external folder must be known for the storage switch to have a target.
		assertNotNull(MyApplication.dcimPath);
		File external = new File(MyApplication.dcimPath);
		external.mkdirs();
		picture(external, "X_001.JPG", 10);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		clickGroup(2);
		row(page(0), "I_001.JPG");
		clickChild(4, 47);
		choose(1);   // external
		// After the choice, the phone folder is the external one, so the second listing holds only
		// X_001.JPG.
		assertEquals(external.getPath(), MyApplication.getStoragePath());
		clickGroup(2);
		row(page(0), "X_001.JPG");
		assertEquals("[X_001.JPG]", names(page(0)));
	}

	@Test
	public void downloadOfAFileGoneFromTheCardEndsNotFoundAndAFailureUnknown() throws Exception {
		picture(card, "A_001.JPG", 10);
		picture(card, "B_002.JPG", 20);
		connect();
		clickGroup(1);
		ListItemHolder a = row(page(0), "A_001.JPG");
		ListItemHolder b = row(page(0), "B_002.JPG");
		// A is deleted after the listing, so its row still offers a download of a file the camera
		// no longer has.
		new File(card, "A_001.JPG").delete();
		a.downloadLargeView.performClick();
		clickGroup(3);
		assertTrue(waitFor(() -> main.getString(R.string.item_file_not_exist).equals(downloadRowText(0, R.id.txt_status))));
		// A file that is not there gets no pause button.
		assertEquals(View.INVISIBLE, downloadRow(0).findViewById(R.id.img_pause).getVisibility());
		// With failNext(1285, -1) set, B's download is expected to end with the unknown status.
		camera.failNext(1285, -1);
		b.downloadLargeView.performClick();
		assertTrue(waitFor(() -> main.getString(R.string.item_file_unknown).equals(downloadRowText(1, R.id.txt_status))));
		// Neither failed download counts as active, either in the dialog title or in the menu.
		assertEquals(main.getString(R.string.title_download_list) + " (0)", dialogTitle());
		assertTrue(menuLabels().contains(main.getString(R.string.title_download_list) + " (0)"));
		assertFalse(new File(MyApplication.getStoragePath(), "A_001.JPG").exists() || new File(MyApplication.getStoragePath(), "B_002.JPG").exists());
	}

	@Test
	public void aRefusedDeleteOrListingKeepsTheFilesAndSaysSo() throws Exception {
		picture(card, "A_001.JPG", 10);
		picture(card, "B_002.JPG", 20);
		connect();
		clickGroup(1);
		row(page(0), "A_001.JPG").root.performClick();
		MainScreenTest.settle(main);
		PreviewFragment preview = preview();
		camera.failNext(1281, -14);   // write-protected
		main.findViewById(R.id.img_right1).performClick();
		button(R.id.btn1).performClick();
		assertTrue(waitFor(() -> main.getString(R.string.msg_known_error).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(new File(card, "A_001.JPG").exists());
		// The refused delete keeps both items in the preview.
		assertTrue(waitFor(() -> preview.items.size() == 2));
		back();
		// Cleared so the second wait cannot match the first toast.
		ShadowToast.reset();
		camera.failNext(1282, -1);
		clickGroup(1);
		assertTrue(waitFor(() -> main.getString(R.string.msg_known_error).equals(ShadowToast.getTextOfLatestToast())));
		// A failed listing leaves the page empty.
		assertTrue(page(0).items.isEmpty());
	}

	@Test
	public void whileFilesDownloadNoCameraPreviewOpensAndBackLeavesForTheLiveScreen() throws Exception {
		File event = new File(card, "EVENT");
		event.mkdirs();
		picture(event, "E_001.JPG", 10);
		File big = picture(event, "B_002.JPG", 20);
		pad(big, 300000);
		connect();
		clickGroup(1);
		row(page(0), "EVENT").root.performClick();
		ListItemHolder b = row(page(0), "B_002.JPG");
		thumbnails(big);
		// A slow, padded download keeps the transfer running while E_001 is tapped.
		camera.setDataRate(50000);
		b.downloadLargeView.performClick();
		row(page(0), "E_001.JPG").root.performClick();
		MainScreenTest.settle(main);
		// While a download runs, tapping a camera file opens no preview, only a toast.
		assertNull(preview());
		assertEquals(main.getString(R.string.msg_file_downloading), ShadowToast.getTextOfLatestToast());
		// One Back from inside EVENT leaves the browser straight for the live screen.
		back();
		assertNull(browser());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("LiveFragment"));
	}

	@Test
	public void aPreviewLeftForAnotherAppGivesWayToTheLiveScreen() throws Exception {
		File phone = new File(MyApplication.getStoragePath());
		phone.mkdirs();
		picture(phone, "P_001.JPG", 10);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		clickGroup(2);
		row(page(0), "P_001.JPG").root.performClick();
		MainScreenTest.settle(main);
		assertNotNull(preview());
		// Pausing and resuming, as when another app comes to the front.
		controller.pause().resume();
		MainScreenTest.settle(main);
		// A single Back then removes both the preview and the browser, and the live screen is
		// resumed.
		back();
		assertNull(browser());
		assertNull(preview());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("LiveFragment").isResumed());
	}

	// ---------------------------------------------------------------- helpers

	private String title() {
		// The action bar's first text: the file name in the preview, or "(selected/total)" in
		// selection mode.
		return ((TextView) main.findViewById(R.id.actionbar).findViewById(R.id.txt_first)).getText().toString();
	}

	/** A button of the dialog shown last. */
	private Button button(int id) {
		// Settling first lets the dialog opened by the last tap appear before its button is looked
		// up.
		MainScreenTest.settle(main);
		return (Button) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The list of the download list dialog shown last. */
	private ListView downloadList() {
		// The rows sit in an "lv" inside the dialog's "view".
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view).findViewById(R.id.lv);
	}

	private View downloadRow(int i) {
		// getChildAt returns null past the last laid-out row.
		return downloadList().getChildAt(i);
	}

	private String downloadRowText(int id) {
		return downloadRowText(0, id);
	}

	/** The text of a view in a row of the download list, "" while the row is not there. */
	private String downloadRowText(int i, int id) {
		View row = downloadRow(i);
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}

	private String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	private PreviewFragment preview() {
		return (PreviewFragment) main.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
	}

	/** The preview's page of the named file. */
	private static PlaybackViews pageOf(PreviewFragment preview, String name) {
		for (int i = 0; i < preview.viewPager.getChildCount(); i++) {
			// Each page view keeps its PlaybackViews as its tag.
			PlaybackViews page = (PlaybackViews) preview.viewPager.getChildAt(i).getTag();
			if (page.currentItem.name.equals(name))
				return page;
		}
		// Returns null when no page built so far shows that file, since a ViewPager keeps only the
		// pages near the current one.
		return null;
	}

	private ArrayList<String> menuLabels() {
		MainScreenTest.settle(main);
		ArrayList<String> labels = new ArrayList<String>();
		// Group labels are kept in the ssid field.
		for (Object item : ConnectTest.menu(main).groupItems)
			labels.add(((MenuItem) item).ssid);
		return labels;
	}

	/** A finger held on the view for longer than a long press, then lifted, through the window. */
	private void longPress(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch lands at the view's centre in window coordinates and goes through the decor
		// view, as a real touch would.
		at[0] += view.getWidth() / 2;
		at[1] += view.getHeight() / 2;
		View window = main.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// The main looper's clock is advanced past the long-press timeout plus the tap timeout
		// plus 100 ms, so the long press fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, TimeUnit.MILLISECONDS);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
		MainScreenTest.settle(main);
	}

	/** Waits for the thumbnails of these card files: the stand-in sends a picture whole as its thumbnail. */
	private void thumbnails(File... files) throws Exception {
		for (File f : files) {
			// Example: for card file B_002.JPG, with camera path /tmp/SD0/DCIM/B_002.JPG, this
			// waits for thumbsDir + "/tmp/SD0/DCIM/B_002.JPG.jpg".
			File thumb = new File(MyApplication.thumbsDir + camera.cameraPath(f) + ".jpg");
			assertTrue(thumb.getPath(), waitFor(() -> thumb.exists()));
		}
	}

	/** Makes the file that long, with bytes after the picture. */
	private static void pad(File f, int length) throws Exception {
		long modified = f.lastModified();
		// The tail is length minus the current size, so length must not be less than the file's
		// size. Example: a 1500-byte JPEG padded to 300000 gets 298500 more bytes.
		byte[] tail = new byte[length - (int) f.length()];
		// i * 7 cast to a byte wraps around, giving a repeating pattern that is mostly non-zero.
		for (int i = 0; i < tail.length; i++)
			tail[i] = (byte) (i * 7);
		Files.write(f.toPath(), tail, StandardOpenOption.APPEND);
		// The date is restored, so padding keeps the file's place in the date order.
		f.setLastModified(modified);
	}

	/** A clip and its small twin on the card, named after its start and dated at its end. */
	private File clip(String index, int start, int seconds) throws Exception {
		// Example: clip("_001", 0, 65) names both files after stamp(0) and dates them at BASE + 65
		// s.
		picture(card, stamp(start) + index + "_thm.MP4", start + seconds);
		return picture(card, stamp(start) + index + ".MP4", start + seconds);
	}

	private static String stamp(int second) {
		// Formats BASE plus that many seconds as yyyy_MMdd_HHmmss; the long multiply keeps the sum
		// from overflowing an int.
		return new SimpleDateFormat("yyyy_MMdd_HHmmss").format(BASE + second * 1000L);
	}

	/** A small JPEG (the stand-in's clips are pictures too), last modified at BASE + second. */
	private static File picture(File dir, String name, int second) throws Exception {
		BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		// ORANGE has a blue channel of 0, so adding x, at most 63, only raises blue, giving a
		// gradient with no carry into green.
		for (int y = 0; y < 36; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, Color.ORANGE.getRGB() + x);
		File f = new File(dir, name);
		ImageIO.write(image, "jpg", f);
		// Dated in whole seconds from BASE, which is itself a whole second.
		f.setLastModified(BASE + second * 1000L);
		return f;
	}

	private void clickGroup(int type) {
		SideMenuFragment menu = ConnectTest.menu(main);
		ExpandableListView list = menu.menuList;
		// The group row's flat position is found from its type through ConnectTest.group.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(ConnectTest.group(menu, type))), 0);
		MainScreenTest.settle(main);
	}

	/** Taps a row of the side menu's group of that type (the group opened first). */
	private void clickChild(int groupType, int childType) {
		SideMenuFragment menu = ConnectTest.menu(main);
		ExpandableListView list = menu.menuList;
		int group = ConnectTest.group(menu, groupType);
		// The group is expanded first so its child rows have flat positions, and every child of
		// the given type is tapped.
		list.expandGroup(group);
		ArrayList children = (ArrayList) menu.childItems.get(group);
		for (int i = 0; i < children.size(); i++)
			if (((MenuItem) children.get(i)).type == childType)
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, i)), 0);
		MainScreenTest.settle(main);
	}

	/** Picks a row of the setting dialog shown last, then OK. */
	private void choose(int row) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// The row is tapped as a view, then btn1 confirms.
		list.getChildAt(row).performClick();
		button(R.id.btn1).performClick();
		MainScreenTest.settle(main);
	}

	private void back() {
		// Only the key-down is sent, straight to MainActivity.onKeyDown.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainScreenTest.settle(main);
	}

	private FileListFragment browser() {
		return (FileListFragment) main.getSupportFragmentManager().findFragmentByTag("FileFragment");
	}

	private FileBrowserFragment page(int tab) {
		// fileList holds one page per tab.
		return browser().fileList.get(tab);
	}

	private static String names(FileBrowserFragment page) {
		ArrayList<String> names = new ArrayList<String>();
		for (MediaFile item : page.items)
			names.add(item.name);
		return names.toString();
	}

	/** Waits for the page's list row of the named file or folder. */
	private ListItemHolder row(final FileBrowserFragment page, final String name) throws Exception {
		// A one-element array is used because the lambda can capture only effectively final
		// locals.
		final ListItemHolder[] found = new ListItemHolder[1];
		assertTrue(name, waitFor(() -> {
			ListView list = page.listView;
			// Only rows laid out in the list are searched, so a file further down is never found;
			// the last match wins.
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				Object tag = list.getChildAt(i).getTag();
				if (tag instanceof ListItemHolder && ((ListItemHolder) tag).item != null && name.equals(((ListItemHolder) tag).item.name))
					found[0] = (ListItemHolder) tag;
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** Lets half a second pass, as between two taps of a finger. */
	private static void moment() throws Exception {
		// Ten rounds, each advancing the looper 50 ms and sleeping 50 ms of real time.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private boolean waitFor(Callable<Boolean> condition) throws Exception {
		// TestPhone.waitFor does the polling and decides when to give up.
		return TestPhone.waitFor(condition);
	}
}
