package com.callalix.om.telolet.om;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows=ScreenStub.class)
public class SoundboardTest
{
	ActivityController<MainActivity> app;
	Surface surface;

	/**
	 * Launches the app, then stops its drawing thread so that the test drives the frames; the
	 * first of them initialises, unless the thread's did.
	 */
	@Before
	public void launch() {
		// setup() starts the drawing thread; pause() stops it and leaves surface.thread null.
		app=Robolectric.buildActivity(MainActivity.class).setup().pause();
		surface=app.get().surface;
		frame();
	}

	/** One frame as run() makes it: step(), then Draw() on a 1080x1920 canvas. */
	Bitmap frame() {
		Bitmap screen=Bitmap.createBitmap(1080,1920,Bitmap.Config.ARGB_8888);
		surface.step();
		surface.Draw(new Canvas(screen));
		return screen;
	}

	void touch(int action,int x,int y) {
		surface.dispatchTouchEvent(MotionEvent.obtain(0,0,action,x,y,0));
	}

	void drag(int fromx,int tox,int y) {
		touch(MotionEvent.ACTION_DOWN,fromx,y);
		touch(MotionEvent.ACTION_MOVE,tox,y);
		touch(MotionEvent.ACTION_UP,tox,y);
	}

	void tap(int x,int y) {
		drag(x,x,y);
	}

	boolean played(int resid) {
		return shadowOf(surface.sp).wasResourcePlayed(resid);
	}

	/** Runs the physics of 100 frames, as the drawing thread would, so the offset settles. */
	void settle() {
		for(int i=0;i<100;i++)
			surface.step();
	}

	@Test
	public void drawsTheSoundboard() {
		Bitmap screen=frame();
		assertEquals("Telolet",surface.title);
		assertEquals(Color.rgb(230,222,200),screen.getPixel(20,1800));	// background tile
		assertEquals(Color.rgb(30,140,200),screen.getPixel(150,60));	// volume bar, full at 100
		assertEquals(Color.rgb(40,60,110),screen.getPixel(150,150));	// title bar below it
		assertEquals(Color.rgb(40,190,60),screen.getPixel(540,134));	// unmute icon
		assertEquals(Color.rgb(43,43,43),screen.getPixel(369,686));	// board between icons
		// Centres step 342 px across and 273 px down; the middle one is 198+342=540, 686+273=959.
		for(int y=0;y<3;y++)
			for(int x=0;x<3;x++)	// each icon's centre
				assertEquals(Color.rgb(240,180,30),screen.getPixel(198+342*x,686+273*y));
	}

	/** The middle icon's centre is (540,959) on the board in view. */
	@Test
	public void tapPlaysTheIconsSoundUnlessTheVolumeIsZero() {
		tap(540,959);
		assertTrue(played(R.raw.sound5));
		// Plays stay recorded until cleared, so without this the next assertFalse would fail.
		shadowOf(surface.sp).clearPlayed();
		surface.volume=0;
		tap(540,959);
		assertFalse(played(R.raw.sound5));
	}

	@Test
	public void dragsSwitchBoardsWithinTheThree() {
		drag(800,400,900);
		assertEquals(1,surface.currentboard);
		// Each board is one 1080 px screen wide, so board 1 settles at xoffset 1080.
		settle();
		assertEquals(1080,surface.xoffset);
		tap(540,959);
		assertTrue(played(R.raw.telolet5));
		assertFalse(played(R.raw.sound5));
		drag(800,400,900);
		// Board 2 is the last of three, so this drag leaves it there.
		drag(800,400,900);
		assertEquals(2,surface.currentboard);
		settle();
		assertEquals(2160,surface.xoffset);
		drag(400,800,900);
		assertEquals(1,surface.currentboard);
		// A 200 px drag leaves the board as it was, where the 400 px ones switched it.
		drag(700,500,900);
		assertEquals(1,surface.currentboard);
		settle();
		assertEquals(1080,surface.xoffset);
	}

	/** The volume bar spans x 108..972 and y 0..129; the title bar lies below and behind it. */
	@Test
	public void dragAlongTheBarSetsTheVolume() {
		// The bar is 864 px wide from x 108, so x 540 gives (540-108)/864*100 = 50.
		drag(300,540,60);
		assertEquals(50f,surface.volume,0.01f);
		Bitmap screen=frame();
		// At 50 the fill ends at x 540, so x 800 shows the title bar.
		assertEquals(Color.rgb(30,140,200),screen.getPixel(300,100));
		assertEquals(Color.rgb(40,60,110),screen.getPixel(800,100));
		drag(540,1000,60);
		assertEquals(100f,surface.volume,0.01f);
		drag(540,50,60);
		assertEquals(0f,surface.volume,0.01f);
		// On a 768 px wide screen the bar is 614 px from x 77; one pixel in is the least volume.
		surface.initialised=false;
		Canvas small=new Canvas(Bitmap.createBitmap(768,1024,Bitmap.Config.ARGB_8888));
		surface.Draw(small);
		// x 78 is one pixel past 77: (78-77)/614*100, about 0.16.
		drag(300,78,30);
		surface.Draw(small);
	}

	@Test
	public void tapOnTheSpeakerMutesAndUnmutes() {
		tap(540,134);
		assertEquals(0f,surface.volume,0.01f);
		assertEquals(Color.rgb(200,30,30),frame().getPixel(540,134));
		tap(540,134);
		assertEquals(100f,surface.volume,0.01f);
	}

	/** Holds the middle icon for ms milliseconds, then runs a frame; returns the dialog it opened. */
	AlertDialog hold(long ms) {
		touch(MotionEvent.ACTION_DOWN,540,959);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		frame();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the "Set as" dialog; returns the one media-store row's uri. */
	Uri setAs(int button,File saved) {
		hold(1001).getButton(button).performClick();
		// Runs what the click left on the main looper before the media store is read.
		shadowOf(Looper.getMainLooper()).idle();
		Uri collection=MediaStore.Audio.Media.getContentUriForPath(saved.getAbsolutePath());
		try (Cursor rows=app.get().getContentResolver().query(collection,null,MediaStore.MediaColumns.DATA+"=?",new String[]{saved.getAbsolutePath()},null)) {
			assertEquals(1,rows.getCount());
			rows.moveToFirst();
			return ContentUris.withAppendedId(collection,rows.getLong(rows.getColumnIndex("_id")));
		}
	}

	@Test
	public void holdingAnIconSetsItsSoundAsRingtoneOrAlarm() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStub.class,"media");
		// 999 ms opens no dialog and 1001 ms does, so the hold limit lies between.
		assertNull(hold(999));
		File saved=new File(Environment.getExternalStorageDirectory(),"media/audio/ringtones/sound5.mp3");
		Uri ringtone=setAs(AlertDialog.BUTTON_POSITIVE,saved);
		try (InputStream raw=app.get().getResources().openRawResource(R.raw.sound5)) {
			assertArrayEquals(raw.readAllBytes(),Files.readAllBytes(saved.toPath()));
		}
		assertEquals(ringtone,RingtoneManager.getActualDefaultRingtoneUri(app.get(),RingtoneManager.TYPE_RINGTONE));
		// setAs again finds one row, so saving the same file a second time leaves no duplicate.
		Uri alarm=setAs(AlertDialog.BUTTON_NEUTRAL,saved);
		assertEquals(alarm,RingtoneManager.getActualDefaultRingtoneUri(app.get(),RingtoneManager.TYPE_ALARM));
		// The finger lifts just after step() has found the hold long enough.
		PrintStream out=System.out;
		System.setOut(new PrintStream(out) {
			public void println(String line) {
				if(line.equals("open menu"))
					touch(MotionEvent.ACTION_UP,540,959);
				super.println(line);
			}
		});
		try {
			hold(1001);
		} finally {
			// Restored even when hold fails, so later tests do not print through the hook.
			System.setOut(out);
		}
	}

	@Test
	public void pauseStopsTheDrawingThreadAndResumeStartsANewOne() throws Exception {
		assertEquals(AudioManager.STREAM_MUSIC,app.get().getVolumeControlStream());
		assertNull(surface.thread);
		app.resume();
		Thread first=surface.thread;
		assertTrue(first.isAlive());
		app.pause();
		assertNull(surface.thread);
		assertFalse(first.isAlive());
		app.resume();
		// A finished Thread cannot be started again, so resume must make a new one.
		assertNotSame(first,surface.thread);
		assertTrue(surface.thread.isAlive());
		app.pause();
	}
}
