/*
 * Draws a sound board on a SurfaceView from its own thread: three swipeable 3x3 pages of icons, a
 * title, and a volume bar with a mute toggle. Tapping an icon plays its clip, and holding one for
 * over a second opens a dialog that copies the clip to external storage and makes it the default
 * ringtone, alarm or notification sound. onTouch runs on the UI thread and writes the shared
 * fields xoffset, mousedown, mouseonbutton, mousetimedown, currentboard and volume. The run loop
 * calls step and then Draw on each frame and reads those same fields. Nothing is laid out until
 * the first Draw, which calls initialise with the canvas size, and frames run only between resume
 * and pause.
 */
package com.callalix.om.telolet.om;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Surface extends SurfaceView implements Runnable,View.OnTouchListener
{
	
	/**
	 * The arrays below take their sizes from boards, but the titles, the three title colours set
	 * in the constructor and the rows of sound_resid are written out for exactly three boards.
	 */
	int boards=3;
	String[] boardtitle={"Telolet","Telolet2","Telolet3"};
	String title;
	String instruction="Hold an icon to set as Ringtone";
	/**
	 * Indexed [icon][board], where the icon index is row*3+column, from 0 to 8.
	 */
	Bitmap rawsoundicon[][]=new Bitmap[9][boards];
	Bitmap soundicon[][]=new Bitmap[9][boards];
	Bitmap rawtitlebar;
	Bitmap rawvolumebar;
	Bitmap rawmute;
	Bitmap rawunmute;
	Bitmap rawselect;
	Bitmap backtile;
	Bitmap titlebar;
	Bitmap volumebar;
	Bitmap mute;
	Bitmap unmute;
	Bitmap select;
	Paint boardcolor;
	Paint boardtitlecolor[]=new Paint[boards];
	Paint titlecolor;
	Paint instructioncolor;
	/**
	 * Scratch rectangle that Draw reuses for every getTextBounds call, so text is centred from its
	 * measured size.
	 */
	Rect bounds = new Rect();
	int boardwidth,boardheight,boardy;
	/**
	 * Stays false until the first Draw calls initialise, so onTouch and step do nothing before the
	 * scaled bitmaps and layout sizes exist.
	 */
	boolean initialised=false;
	public Surface(Activity context) {
		super(context);
		setOnTouchListener(this);
	    ourholder = getHolder();
	    this.context=context;
	    // isRunning is still false here, so the loop in run ends unless resume sets it first;
	    // resume starts a new thread for the frames.
	    thread = new Thread(this);
	    thread.start();
	    //load all ressources
	    title=context.getString(R.string.app_name);
		backtile=BitmapFactory.decodeResource(getResources(),R.drawable.back);
		rawtitlebar=BitmapFactory.decodeResource(getResources(),R.drawable.titlebar);
		rawvolumebar=BitmapFactory.decodeResource(getResources(),R.drawable.volumebar);
		rawmute=BitmapFactory.decodeResource(getResources(),R.drawable.mute);
		rawunmute=BitmapFactory.decodeResource(getResources(),R.drawable.unmute);
		rawselect=BitmapFactory.decodeResource(getResources(),R.drawable.pressed);
		
		rawsoundicon[0][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[1][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[2][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[3][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[4][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[5][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[6][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[7][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[8][0]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		
		rawsoundicon[0][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[1][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[2][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[3][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[4][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[5][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[6][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[7][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[8][1]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		
		rawsoundicon[0][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[1][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[2][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[3][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[4][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[5][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[6][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[7][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		rawsoundicon[8][2]=BitmapFactory.decodeResource(getResources(),R.drawable.released);
		// Plays up to 5 streams at once on the music stream, which is the stream the volume keys
		// are routed to below.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		sound_resid=new int[][]{{R.raw.sound1,R.raw.sound2,R.raw.sound3,R.raw.sound4,R.raw.sound5,R.raw.sound6,R.raw.sound7,R.raw.sound8,R.raw.sound9},
				{R.raw.telolet1,R.raw.telolet2,R.raw.telolet3,R.raw.telolet4,R.raw.telolet5,R.raw.telolet6,R.raw.telolet7,R.raw.telolet8,R.raw.telolet9},
				{R.raw.telolett1,R.raw.telolett2,R.raw.telolett3,R.raw.telolett4,R.raw.telolett5,R.raw.telolett6,R.raw.telolett7,R.raw.telolett8,R.raw.telolett9}};
		
		// sound is indexed [icon][board] while sound_resid is [board][icon]. All 27 clips are
		// loaded now, and play uses the ids stored here.
		for(int b=0;b<boards;b++)
			for(int i=0;i<9;i++)
				sound[i][b] = sp.load(context, sound_resid[b][i], 1);
		//volume keys control the music stream
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//board color
		boardcolor=new Paint();
		boardcolor.setARGB(255,43,43,43);
		boardcolor.setAntiAlias(true);
		//title color
		titlecolor=new Paint();
		titlecolor.setARGB(255, 204, 204, 204);
		Typeface ITCKRIST = Typeface.createFromAsset(context.getAssets(), "ITCKRIST.TTF");

		titlecolor.setTypeface(ITCKRIST);
		titlecolor.setAntiAlias(true);
		
		instructioncolor=new Paint();
		instructioncolor.setARGB(255,43,43,43);
		instructioncolor.setAntiAlias(true);
		//board title color
		for(int i=0;i<boards;i++)
		{
			boardtitlecolor[i]=new Paint();
			boardtitlecolor[i].setAntiAlias(true);
		}
		// Each board's label gets its own colour, and the index matches the board index used in
		// Draw.
		boardtitlecolor[0].setARGB(255,0,127,1);
		boardtitlecolor[1].setARGB(255,217,127,1);
		boardtitlecolor[2].setARGB(255,217,41,1);
	}
	/**
	 * Sizes all bitmaps and text from the screen width and centres the board area vertically. For
	 * example, at 1080x1920, icons are 216 px wide, bars are 864 px, boardwidth is 1026,
	 * boardheight is 820 and boardy is 960-410=550.
	 */
	public void initialise(int width,int height)
	{
		for(int i=0;i<9;i++)
			for(int b=0;b<boards;b++)
			{
				//resize all icons
				soundicon[i][b]=screenscale(width,0.2f,rawsoundicon[i][b]);
			}
		select=screenscale(width,0.2f,rawselect);
		titlebar=screenscale(width,0.8f,rawtitlebar);
		volumebar=screenscale(width,0.8f,rawvolumebar);
		mute=screenscale(width,0.05f,rawmute);
		unmute=screenscale(width,0.05f,rawunmute);
		
		for(int i=0;i<boards;i++)
			boardtitlecolor[i].setTextSize(width/15);
		titlecolor.setTextSize(width/13);
		instructioncolor.setTextSize(width/18);
		
		boardwidth=(int) (width*0.95f);
		boardheight=(int) (boardwidth*0.8);
		boardy=(height/2)-(boardheight/2);
		screenwidth=width;
		initialised=true;		
	}
	/**
	 * Scales to a fraction of the screen width and keeps the aspect ratio. At 1080 px and 0.2, a
	 * 100x150 image becomes 216 wide and (216/100)*150=324 high.
	 */
	public Bitmap screenscale(int screenwidth,float persantage_of_screen,Bitmap image)
	{
		return Bitmap.createScaledBitmap(image,(int) (screenwidth*persantage_of_screen), (int) (((screenwidth*persantage_of_screen)/image.getWidth())*image.getHeight()), true);
	}
	/**
	 * Index (0-8) of the icon under a held press, or -1 for none. mousetimedown is the uptime of
	 * that press, or -1, and step reads both to detect a long press.
	 */
	int mouseonbutton=-1;
	long mousetimedown=-1;
	/**
	 * Finger x and xoffset at the moment of touch-down. Drag and release compute the new offset
	 * from these.
	 */
	int startscrollx=0;
	int prevxoffset=0;
	boolean mousedown=false;
	/**
	 * Handles a press, a drag and a release. A press marks the icon under the finger, a drag
	 * scrolls the boards or sets the volume, and a release plays a tapped icon, toggles mute or
	 * changes page. It always returns true, so all events of a gesture keep arriving.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		int touchx=(int)event.getX();
		int touchy=(int)event.getY();
		
		if(initialised)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				// The scroll band runs from the board top down past the board by screenwidth/12,
				// which covers the board label. Only touches inside it start a drag.
				if(touchy>boardy&&touchy<boardy+boardheight+screenwidth/12)
				{
					startscrollx=touchx;
					prevxoffset=xoffset;
					animatespeed=0;
					mousedown=true;
				}
				if(startscrollx-touchx<10)
				{	
					// Screen x of board 0's left edge, and board i lies screenwidth*i further
					// right. At width 1080 and xoffset 0 this is 540-513=27.
					int boardx=-xoffset+(screenwidth/2)-(boardwidth/2);
					
					//loop throught each icon in each board and store which one the user is pressing on
					for(int i=0;i<boards;i++)
						for(int y=0;y<3;y++)
							for(int x=0;x<3;x++)
								if(touchx>boardx+(boardwidth/6)+((boardwidth/3)*x)-(soundicon[y*3+x][0].getWidth()/2)+(screenwidth*i)&&//left 
										boardy+(boardheight/6)+((boardheight/3)*y)-(soundicon[y*3+x][0].getHeight()/2)<touchy&&//top
										touchx<boardx+(boardwidth/6)+((boardwidth/3)*x)+(soundicon[y*3+x][0].getWidth()/2)+(screenwidth*i)&&//right
										boardy+(boardheight/6)+((boardheight/3)*y)+(soundicon[y*3+x][0].getHeight()/2)>touchy)//bottom
								{
									mouseonbutton=y*3+x;
									mousetimedown=SystemClock.uptimeMillis();
								}
				}
			}
			if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				if(touchy>boardy&&touchy<boardy+boardheight+screenwidth/12)
				{
					// The offset follows the finger: moving it 50 px left raises xoffset by 50,
					// and the boards shift left.
					xoffset=prevxoffset-touchx+startscrollx;
					animatespeed=0;
				}
				//volume adjustment
				if(touchy<volumebar.getHeight())
					if(touchx>(screenwidth/2)+(volumebar.getWidth()/2))
		    			volume=100;
		    		else if(touchx<(screenwidth/2)-(volumebar.getWidth()/2))
		    			volume=0;	
		    		else
		    		{
		    			// Fraction along the bar as a percentage. With screenwidth 1080 and bar
		    			// 864, the left end is 108, so touchx 540 gives (540-108)/864*100=50.
		    			volume=touchx-((screenwidth/2)-(volumebar.getWidth()/2));
		    			volume/=volumebar.getWidth();
		    			volume*=100;
		    		}
				
			}
			if(event.getAction()==MotionEvent.ACTION_UP)
			{				
				// Clearing these first means step can no longer fire the long-press menu once the
				// finger is up.
				mouseonbutton=-1;
				mousetimedown=-1;
				//play sound
				
				if(Math.abs(startscrollx-touchx)<10)
				{	
					int boardx=-xoffset+(screenwidth/2)-(boardwidth/2);
				
					//loop throught each icon in each board and play the one the user released on
					for(int i=0;i<boards;i++)
						for(int y=0;y<3;y++)
							for(int x=0;x<3;x++)
								if(touchx>boardx+(boardwidth/6)+((boardwidth/3)*x)-(soundicon[y*3+x][0].getWidth()/2)+(screenwidth*i)&&//left 
										boardy+(boardheight/6)+((boardheight/3)*y)-(soundicon[y*3+x][0].getHeight()/2)<touchy&&//top
										touchx<boardx+(boardwidth/6)+((boardwidth/3)*x)+(soundicon[y*3+x][0].getWidth()/2)+(screenwidth*i)&&//right
										boardy+(boardheight/6)+((boardheight/3)*y)+(soundicon[y*3+x][0].getHeight()/2)>touchy)//bottom and if volume is more than 0
									if(volume>0&sound[y*3+x][i]!=0)
									   sp.play(sound[y*3+x][i],volume/100, volume/100, 0, 0, 1);
				}
					
				//toggle mute
				if(touchy>volumebar.getHeight() - mute.getHeight()
						&&touchy<volumebar.getHeight() + mute.getHeight()&&
						touchx>(screenwidth/2)-(mute.getWidth())&&
						touchx<(screenwidth/2)+(mute.getWidth()*2))
		    		if(volume==0)
		    			volume=100;
		    		else
		    			volume=0;
		    	// With mousedown false, step resumes its snapping motion from the current xoffset.
		    	mousedown=false;
		    	//swith pages
				if(touchy>boardy&&touchy<boardy+boardheight+screenwidth/12)
				{
					xoffset=prevxoffset-touchx+startscrollx;
					// A swipe longer than a quarter screen (270 px at 1080) moves one board, and
					// currentboard stays within 0..boards-1. Shorter swipes leave it unchanged, so
					// step slides back.
					if(startscrollx-touchx>screenwidth/4)
					{
						if(boards-1>currentboard)
							currentboard++;
					}
					else if(startscrollx-touchx<-(screenwidth/4))
						 if(currentboard>0)
					  		currentboard--;
			   	    }
			}
		}
		//reduce polling rate 
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Asks which default to replace with the raw resource ressound. Each button calls saveringtone
	 * with a RingtoneManager type and shows a toast if it returns false.
	 */
	public void OpenRingtoneMenu(int ressound)
	{
		// step calls this from the render thread, and dialogs must be built and shown on the UI
		// thread.
		context.runOnUiThread(new Runnable() {
		    public void run() {
		        
			   
			        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        builder.setTitle("Set as");
			        builder.setMessage("Set sound as default");
			       
			        builder.setPositiveButton("Ringtone", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	   //set ringtone
			                	   if(!saveringtone(ressound,RingtoneManager.TYPE_RINGTONE))
			                	   	Toast.makeText(context,"Could not save the sound",Toast.LENGTH_SHORT).show();
			                	   dialog.cancel();
			                   }
			               });
			        builder.setNeutralButton("Alarm", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                	//set alarm sound
			                	if(!saveringtone(ressound,RingtoneManager.TYPE_ALARM))
			                		Toast.makeText(context,"Could not save the sound",Toast.LENGTH_SHORT).show();
			                     dialog.cancel();
			                }
			            });
			        builder.setNegativeButton("Notification", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			                 //set notification sound
			                	if(!saveringtone(ressound,RingtoneManager.TYPE_NOTIFICATION))
			                		Toast.makeText(context,"Could not save the sound",Toast.LENGTH_SHORT).show();
			                 dialog.cancel();
			            }
			        });
			        builder.show();
				
		    }
		});
	}
	/**
	 * Copies the raw resource to the shared ringtones folder and registers it with MediaStore. It
	 * then sets it as the default for type and returns false only when reading or writing the file
	 * throws.
	 */
	public boolean saveringtone(int ressound,int type)
	{
		// ressound is the RAW resource id. 
		
		InputStream fIn = context.getResources().openRawResource(ressound);
		byte[] buffer = null;
		try {
		    // The buffer is sized from available() and filled by one read call.
		    int size = fIn.available();
		    buffer = new byte[size];
		    fIn.read(buffer);
		    fIn.close();
		} catch (IOException e) {
		   return false;
		}

		String path= Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/";
		
		String rawname=context.getResources().getString(ressound);
		// Drops the first 8 and last 4 characters of the resource's string value. A 20-character
		// value leaves the middle 8 as the title and file name.
		String name=rawname.substring(8,rawname.length()-4);
		String filename= name + ".mp3"; 
		boolean exists = (new File(path)).exists();
		// mkdirs creates any missing parent folders as well, so the write below can open the file.
		if (!exists){new File(path).mkdirs();}


		// try-with-resources closes the stream even when write throws.
		try (FileOutputStream save = new FileOutputStream(path+filename)) {

			save.write(buffer);
			save.flush();
		} 
		catch (FileNotFoundException e) {
			return false;
		}
		catch (IOException e) {                 
			return false;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse("file://"+ path+filename)));


		File k = new File(path, filename);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.ARTIST, "cssounds ");


		// The row is flagged as usable for ringtone, notification and alarm whichever type is
		// chosen, and is kept out of music.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);


		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		// Removing any row with the same DATA path first means repeated saves leave one row, not
		// duplicates.
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
		Uri newUri = context.getContentResolver().insert(uri, values);

		RingtoneManager.setActualDefaultRingtoneUri(context,type, newUri);

		return true;
	}
	SoundPool sp;
	/**
	 * SoundPool ids from load, indexed [icon][board]. onTouch skips playback when an id is 0.
	 */
	int sound[][]=new int[9][boards];
	int sound_resid[][];
	
	/**
	 * Horizontal scroll in pixels. Board i is centred when xoffset equals i*screenwidth.
	 */
	int xoffset=0;
	int currentboard=0;
	/**
	 * Pixels added to xoffset per frame while snapping. It is negative when moving toward lower
	 * offsets.
	 */
	float animatespeed=0;
	Thread thread = null;
	SurfaceHolder ourholder;
	/**
	 * volatile because pause and resume write it from another thread while the loop reads it.
	 */
	volatile boolean isRunning = false;
	/**
	 * Kept from 0 to 100, and 0 means muted.
	 */
	float volume=100;
	int screenwidth=0;
	Activity context;
	
	/**
	 * Renders about one frame per 20 ms while isRunning. Each frame steps the motion, then draws
	 * into the locked canvas and posts it.
	 */
	public void run() {
		Looper.prepare();
		while (isRunning)
		{
			// Frames are skipped until the surface exists, since lockCanvas needs a valid surface.
			if(ourholder.getSurface().isValid()){			
			    Canvas canvas = ourholder.lockCanvas();
			    	//simulate stuff physics, slide screen offset
			    	step();
				    //draw
				    Draw(canvas);					
				    ourholder.unlockCanvasAndPost(canvas);
			}
			try {
		    	Thread.sleep(20);
	        } catch (InterruptedException e) {
		        e.printStackTrace();
	        }
		 }		
	}
	public void step()
	{
		
		if(initialised)
		{
			if(!mousedown)
			{
				//physics
				if(Math.abs((xoffset)-(currentboard*screenwidth))<(screenwidth/5))
				{
					xoffset=currentboard*screenwidth;
					animatespeed=0;
				}
				else
				{
					// The push grows as the target nears. At 1080 wide and 500 px away, it is
					// 10800/500+1=22 per frame.
					int acceleration=(screenwidth*10/(Math.abs((xoffset)-(currentboard*screenwidth)))+1);
					if(xoffset>currentboard*screenwidth)
			    	{
						// Speed is capped at screenwidth/6 in each direction (180 px per frame at
						// 1080).
						if(animatespeed-acceleration>-(screenwidth/6))
							animatespeed-=acceleration;
			    	}
					else if(animatespeed+acceleration<(screenwidth/6))
			    		animatespeed+=acceleration;
				}
				xoffset+=animatespeed;
			}
			else
			{
				//touch stuff, for checking if user is holding a button for long time
				System.out.println("mouse");
				// Fires once per press: mousetimedown is reset, so holding longer does not reopen
				// the menu. A new ACTION_DOWN on an icon arms it again. Both are read once, as
				// ACTION_UP on the UI thread may reset them meanwhile.
				long timedown=mousetimedown;
				int button=mouseonbutton;
				if(timedown!=-1&&button!=-1)
					if(SystemClock.uptimeMillis()-timedown>1000)
					{
						
						System.out.println("open menu");
				    	// The icon index is paired with currentboard, so the clip comes from the
				    	// board last settled on.
				    	OpenRingtoneMenu(sound_resid[currentboard][button]);
				    	mousetimedown=-1;

					}
			}			
		}
	}
	/**
	 * Composes a whole frame into a new bitmap and copies it to canvas. The first call only runs
	 * initialise with the canvas size.
	 */
	public void Draw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int width=canvas.getWidth();
		int height=canvas.getHeight();
		if(initialised)
		{
			Bitmap bufferimage=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			Canvas buffer = new Canvas(bufferimage);
			//draw background tile
			for(int y=0;y<(height/backtile.getHeight())+1;y++)
				for(int x=0;x<(width/backtile.getWidth())+1;x++)
					buffer.drawBitmap(backtile, x*backtile.getWidth(), y*backtile.getHeight(), null);	
			//draw title and volume bars
			buffer.drawBitmap(titlebar, (width/2) - (titlebar.getWidth()/2),0, null);
			if(volume>0)
			{
				// The bar is cropped to the volume share. At volume 50, only the left 432 of 864
				// px are shown.
				Bitmap croppedvolumebar=Bitmap.createBitmap(volumebar,0, 0,Math.round(volumebar.getWidth()*(volume/100)), volumebar.getHeight());
				buffer.drawBitmap(croppedvolumebar, (width/2) - (volumebar.getWidth()/2),0, null);
			}
			if(volume==0)
				buffer.drawBitmap(mute, (width/2) - (mute.getWidth()/2),(titlebar.getHeight())-(mute.getHeight()*1.2f), null);
			else
				buffer.drawBitmap(unmute, (width/2) - (unmute.getWidth()/2),(titlebar.getHeight())-(unmute.getHeight()*1.2f), null);
			titlecolor.getTextBounds(title, 0, title.length(), bounds);
			buffer.drawText(title, (width/2) - (bounds.width()/2),(bounds.height()),titlecolor);
			
			//calculate left of visible boards
			int boardx=-xoffset+(width/2)-(boardwidth/2);
			//draw instruction test
			instructioncolor.getTextBounds(instruction, 0, instruction.length(), bounds);
			// Placed relative to boardx, so the instruction scrolls with board 0 rather than
			// staying fixed.
			buffer.drawText(instruction, ((boardwidth/2) + boardx) - (bounds.width()/2),(boardy - (bounds.height()/1.5f)),instructioncolor);
			//draw boards
			for(int i=0;i<boards;i++)
			{
				// The rounded panel extends width/16 below boardheight to hold the board label
				// drawn below.
				buffer.drawRoundRect(new RectF(boardx+(width*i), boardy,boardx+boardwidth+(width*i), boardy+boardheight+(width/16)),width/20,width/20, boardcolor);
				//draw sound icons
				for(int y=0;y<3;y++)
					for(int x=0;x<3;x++)
					{
						buffer.drawBitmap(soundicon[y*3+x][i], boardx+(boardwidth/6)+((boardwidth/3)*x)-(soundicon[y*3+x][0].getWidth()/2)+(width*i), boardy+(boardheight/6)+((boardheight/3)*y)-(soundicon[y*3+x][0].getHeight()/2), null);
						// The highlight goes over that icon index on every board, not only the one
						// being touched.
						if(mouseonbutton==y*3+x)
							buffer.drawBitmap(select, boardx+(boardwidth/6)+((boardwidth/3)*x)-(soundicon[y*3+x][0].getWidth()/2)+(width*i), boardy+(boardheight/6)+((boardheight/3)*y)-(soundicon[y*3+x][0].getHeight()/2), null);
					}
				//board title
				boardtitlecolor[i].getTextBounds(boardtitle[i], 0, boardtitle[i].length(), bounds);
				buffer.drawText(boardtitle[i], ((boardwidth/2) + boardx) - (bounds.width()/2)+(width*i),(boardy + (boardheight)) + (bounds.height()/1.5f),boardtitlecolor[i]);
			}
			canvas.drawBitmap(bufferimage, 0, 0, null);
		}
		else
			initialise(width,height);	
	}

	/**
	 * Stops the loop and waits for the thread's current frame to finish. After that, resume can
	 * start a fresh thread.
	 */
	public void pause() {
		isRunning=false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread=null;
	}

	public void stop() {
		
	}
	/**
	 * isRunning is set before start, so the new thread's loop does not exit straight away.
	 */
	public void resume() {
		isRunning=true;
		thread = new Thread(this);
	    thread.start();
	}
}
