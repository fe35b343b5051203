package com.callalix.om.telolet.om;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity under Robolectric on the screen stand-in, lets the app's own
 * thread draw for a second, pauses the activity and writes the screen to target/screen.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows=ScreenStub.class)
public class Start
{
	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> app=Robolectric.buildActivity(MainActivity.class).setup();
		// setup() also resumes, which starts the drawing thread; the sleep gives it time to draw.
		Thread.sleep(1000);
		// Pausing stops the drawing thread, so the bitmap stays still while it is compressed.
		app.pause();
		File png=new File("target/screen.png");
		try (FileOutputStream out=new FileOutputStream(png)) {
			((ScreenStub) Shadow.extract(app.get().surface)).screen.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		System.out.println(png.getAbsolutePath());
	}
}
