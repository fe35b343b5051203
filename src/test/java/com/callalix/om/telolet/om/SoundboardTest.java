package com.callalix.om.telolet.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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

	@Test
	public void drawsTheSoundboard() {
		Bitmap screen=frame();
		assertEquals("Telolet",surface.title);
		assertEquals(Color.rgb(230,222,200),screen.getPixel(20,1800));	// background tile
		assertEquals(Color.rgb(30,140,200),screen.getPixel(150,60));	// volume bar, full at 100
		assertEquals(Color.rgb(40,60,110),screen.getPixel(150,150));	// title bar below it
		assertEquals(Color.rgb(40,190,60),screen.getPixel(540,134));	// unmute icon
		assertEquals(Color.rgb(43,43,43),screen.getPixel(369,686));	// board between icons
		for(int y=0;y<3;y++)
			for(int x=0;x<3;x++)	// each icon's centre
				assertEquals(Color.rgb(240,180,30),screen.getPixel(198+342*x,686+273*y));
	}

	@Test
	public void pauseStopsTheDrawingThreadAndResumeStartsANewOne() throws Exception {
		assertNull(surface.thread);
		app.resume();
		Thread first=surface.thread;
		assertTrue(first.isAlive());
		app.pause();
		assertNull(surface.thread);
		assertFalse(first.isAlive());
		app.resume();
		assertNotSame(first,surface.thread);
		assertTrue(surface.thread.isAlive());
		app.pause();
	}
}
