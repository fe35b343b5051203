/*
 * Shows one Surface as the activity's whole content and passes each pause and resume on to it.
 */
package com.callalix.om.telolet.om;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity
{
	/**
	 * Set in onCreate, which Android always runs before onResume and onPause.
	 */
	Surface surface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surface=new Surface(this);
		setContentView(surface);
	}
	@Override
	protected void onPause() {
		super.onPause();
		surface.pause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		surface.resume();
	}
}
