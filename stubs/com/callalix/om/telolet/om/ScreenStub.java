package com.callalix.om.telolet.om;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's screen. Robolectric's SurfaceView holder has no surface, so this
 * shadow's holder hands out a surface that reports itself valid and a canvas on one screen-sized
 * bitmap, which the app's drawing thread draws its frames on.
 */
@Implements(SurfaceView.class)
public class ScreenStub extends ShadowSurfaceView
{
	public final Bitmap screen=Bitmap.createBitmap(1080,1920,Bitmap.Config.ARGB_8888);
	final SurfaceHolder holder=new FakeSurfaceHolder() {
		final android.view.Surface surface=new android.view.Surface() {
			@Override
			public boolean isValid() {
				// Always valid here; a real Surface is valid only until released.
				return true;
			}
		};
		@Override
		public android.view.Surface getSurface() {
			return surface;
		}
		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}
	};
	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
