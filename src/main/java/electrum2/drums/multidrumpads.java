/*
 * A 4×4 grid of drum pads drawn on an image view, where touching a pad plays the sample that the
 * shared globalSounds state holds for that pad through an Android AudioTrack. onSizeChanged splits
 * the view into sixteen cells and fills padarray, which onDraw and the touch handlers then read. A
 * touch on a pad's body sets globalSounds.selectedSound, then stopCurrentPadTrack and
 * playCurrentPadTrack act on whichever track belongs to that sound. A touch on the small square at
 * a pad's bottom-right corner toggles that pad's loop flag instead. onDetachedFromWindow stops and
 * releases the tracks and recycles the bitmaps, so the view must not draw again after it is
 * detached.
 */
package electrum2.drums;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@TargetApi(5)
public class multidrumpads extends ImageView
{
	/**
	 * One grid cell: its hit rectangle in view pixels, which pointer is holding it, whether its
	 * sample loops, and the label drawn on it. onSizeChanged rebuilds every instance whenever the
	 * view size changes, so looped flags reset to false on a resize.
	 */
	public static class pad 
	{		
		/**
		 * Y of the cell's top edge in view pixels, counted from the view's top.
		 */
		public int top;
		public int left;
		/**
		 * Hit-test width, one padding narrower than the padwidth that onDraw uses, so the drawn
		 * image extends slightly past the touch area.
		 */
		public int width;
		public int height;
		/**
		 * Set while a pointer is down on the pad; PerformStop clears it when the pointer with id
		 * activeid lifts.
		 */
		public boolean active;
	    /**
	     * Pointer id from MotionEvent.getPointerId that pressed this pad, or -1 when no pointer
	     * holds it.
	     */
	    public int activeid;
	    /**
	     * When true, playCurrentPadTrack loops the sample without end, but only when
	     * cutpadswhenhit is off; onDraw picks the loop icon from it.
	     */
	    public boolean looped;
	    /**
	     * Label drawn inside the pad, copied from the matching globalSounds.soundN at layout time.
	     */
	    public String name;
	}
	
	/**
	 * Field initializers, including the bitmap decoding through getResources(), run after super()
	 * and before the body, so paintobj already exists when it is configured here.
	 */
	public multidrumpads(Context context, AttributeSet attrs) 
	{
    	super(context, attrs);
    	
    	// Pad labels use this text size, which is fixed in pixels and not scaled by DPIVAL, unlike
    	// the label position in onDraw.
    	paintobj.setTextSize(18);
    	paintobj.setColor(Color.BLACK);
    	paintobj.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
	}
	
	/**
	 * padding and looppad are set in onSizeChanged to 2 and 50 dp-like units times
	 * globalSounds.DPIVAL.
	 */
	int padding = 2;
	/**
	 * Side of the square hit zone and icon offset for the loop toggle, centered on each pad's
	 * bottom-right corner; half of it (integer division) is used on each side.
	 */
	int looppad = 50;
	/**
	 * Size of one grid cell minus padding on both sides; onDraw uses these for the drawn pad image
	 * size.
	 */
	int padwidth = 0;
    int padheight = 0;
    /**
     * Track for the first pad's sound, and also the single shared track for every pad when
     * globalSounds.cutpadswhenhit is on.
     */
    AudioTrack padtrack;
    /**
     * padtrack2 to padtrack16 each belong to one of sound2 to sound16, so different pads can sound
     * at once when cutpadswhenhit is off.
     */
    AudioTrack padtrack2;
    AudioTrack padtrack3;
    AudioTrack padtrack4;
    AudioTrack padtrack5;
    AudioTrack padtrack6;
    AudioTrack padtrack7;
    AudioTrack padtrack8;
    AudioTrack padtrack9;
    AudioTrack padtrack10;
    AudioTrack padtrack11;
    AudioTrack padtrack12;
    AudioTrack padtrack13;
    AudioTrack padtrack14;
    AudioTrack padtrack15;
    AudioTrack padtrack16;
    /**
     * Reused by onDraw for every pad so no Rect is allocated per frame.
     */
    Rect srcrect = new Rect();
    Rect destrect = new Rect();
    /**
     * Indexed row by row: index 0-3 is the top row, left to right, and index n pairs with
     * globalSounds.sound(n+1).
     */
    pad[] padarray = new pad[16];
    AudioTrack[] pads;
	/**
	 * Decoded once per view instance and recycled in onDetachedFromWindow.
	 */
	Bitmap padnormal = BitmapFactory.decodeResource(getResources(), R.drawable.padnormal);
	Bitmap bitmaplooppadon = BitmapFactory.decodeResource(getResources(), R.drawable.loopiconon);
	Bitmap bitmaplooppadoff = BitmapFactory.decodeResource(getResources(), R.drawable.loopiconoff);
	Paint paintobj = new Paint();

	
	/**
	 * Lays out 16 equal cells; for example with w=480, h=640 and DPIVAL=1.5: padding=3,
	 * looppad=75, padwidth=480/4-6=114, padheight=640/4-6=154. Pad 0 gets top=6, left=6,
	 * width=111, height=151; pad 1 gets left=6+(114+3)*1=123; pad 4 starts the second row at
	 * top=6+154+6=166, left=6.
	 */
	@Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		padwidth = w / 4;
		padheight = h / 4;
		
		// Scaled by the global density factor so spacing and the loop zone look the same size on
		// different screens; the cast truncates, e.g. 2*1.5 gives 3.
		padding = (int)(2 * globalSounds.DPIVAL);
		looppad = (int)(50 * globalSounds.DPIVAL);
		
		// Removes padding from both sides of the quarter-size cell before positions are computed,
		// so the outer margin and the gaps come from the same value.
		padwidth = padwidth - (padding * 2);
		padheight = padheight - (padding * 2);
		
		int padloccol = 0;
		// The first row starts two paddings below the top edge, matching the left margin.
		int padloctop = padding * 2;
		   
		for (int count = 0; count < 16; count++)
	    {
			padarray[count] = new pad();
		 
			// Indices 4, 8 and 12 start a new row: move down one pad height plus two paddings and
			// restart at column 0.
			if (count == 4 || count == 8 || count == 12)
			{
			    padloctop = padloctop + padheight + (padding * 2);
			    padloccol =	0;
			}
	    	
			padarray[count].top = padloctop;
	    	// Columns advance by padwidth+padding, e.g. with padwidth=114 and padding=3 the four
	    	// columns start at x=6, 123, 240 and 357.
	    	padarray[count].left = padding * 2 + ((padwidth + padding) * padloccol);
	    	padarray[count].width = padwidth - padding;
	    	padarray[count].height =  padheight - padding;
	    	padarray[count].active = false;
	    	padarray[count].activeid = -1;
	    	padarray[count].looped = false;
	    	
	    	// Maps the index to the sound object with the next number up; the same mapping is
	    	// repeated in PerformPlay, so the two must be changed together.
	    	switch (count)
		    {
		    	case 0: padarray[count].name = globalSounds.sound1.drumname; break;
		    	case 1: padarray[count].name = globalSounds.sound2.drumname; break;
		    	case 2: padarray[count].name = globalSounds.sound3.drumname; break;
		    	case 3: padarray[count].name = globalSounds.sound4.drumname; break;
		    	case 4: padarray[count].name = globalSounds.sound5.drumname; break;
		    	case 5: padarray[count].name = globalSounds.sound6.drumname; break;
		    	case 6: padarray[count].name = globalSounds.sound7.drumname; break;
		    	case 7: padarray[count].name = globalSounds.sound8.drumname; break;
		    	case 8: padarray[count].name = globalSounds.sound9.drumname; break;
		    	case 9: padarray[count].name = globalSounds.sound10.drumname; break;
		    	case 10: padarray[count].name = globalSounds.sound11.drumname; break;
		    	case 11: padarray[count].name = globalSounds.sound12.drumname; break;
		    	case 12: padarray[count].name = globalSounds.sound13.drumname; break;
		    	case 13: padarray[count].name = globalSounds.sound14.drumname; break;
		    	case 14: padarray[count].name = globalSounds.sound15.drumname; break;
		    	case 15: padarray[count].name = globalSounds.sound16.drumname; break;
		    } 
	    	
	    	// Column counter increases for every pad and is reset only at the row breaks above.
	    	padloccol++;
	    }
	}
    
	
  	private void releaseAllPadTracks()
	{
  		try
        {
  			if (padtrack != null) padtrack.release();
        	if (padtrack2 != null) padtrack.release();
        	if (padtrack3 != null) padtrack.release();
        	if (padtrack4 != null) padtrack.release();
        	if (padtrack5 != null) padtrack.release();
        	if (padtrack6 != null) padtrack.release();
        	if (padtrack7 != null) padtrack.release();
        	if (padtrack8 != null) padtrack.release();
        	if (padtrack9 != null) padtrack.release();
        	if (padtrack10 != null) padtrack.release();
        	if (padtrack11 != null) padtrack.release();
        	if (padtrack12 != null) padtrack.release();
        	if (padtrack13 != null) padtrack.release();
        	if (padtrack14 != null) padtrack.release();
        	if (padtrack15 != null) padtrack.release();
        	if (padtrack16 != null) padtrack.release();
        }
   	    catch (Exception e)
		{
   	 
		}
	}
	
 
  	/**
  	 * Creates a fresh static AudioTrack from the selected sound's samples, starting at its
  	 * startpos, and starts it. Callers must set globalSounds.selectedSound first. Each call
  	 * replaces the field without releasing the previous object, which is why PerformPlay calls
  	 * stopCurrentPadTrack right before this.
  	 */
  	private void playCurrentPadTrack()
	{
  		try
        {
	  		// Cut mode: every pad shares padtrack, so starting a new hit after stopCurrentPadTrack
	  		// has stopped padtrack means only one sample sounds at a time; the pad's looped flag
	  		// is not applied on this path.
	  		if (globalSounds.cutpadswhenhit == true)
	  		{
	  			// Length in samples of the part still to play; e.g. samplelen=22050 and
	  			// startpos=2050 give 20000 samples, about 0.9 s of mono audio at 22050 Hz.
	  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
	  			// The byte buffer is buffersize*2 because each 16-bit PCM sample takes two bytes:
	  			// 20000 samples need 40000 bytes. In MODE_STATIC the whole clip is written once
	  			// before play().
	  			padtrack = new AudioTrack(AudioManager.STREAM_MUSIC,
	            		 22050,
	                     AudioFormat.CHANNEL_CONFIGURATION_MONO,
	                     AudioFormat.ENCODING_PCM_16BIT,
	                     buffersize * 2, 
	                     AudioTrack.MODE_STATIC);			
	  			padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
	  			padtrack.play();
	  		}
	  		else
	  		{	  		
		  		// Non-cut mode: exactly one of these blocks matches, since selectedSound is
		  		// compared by reference with each soundN, and each pad writes to its own track
		  		// field so several pads can overlap.
		  		if (globalSounds.selectedSound == globalSounds.sound1)
		  		{				
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  			padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  			// A loop count of -1 makes the static buffer repeat from frame 0 to buffersize
		  			// until the track is stopped; for a looped pad only the next hit or a loop
		  			// toggle ends the sound.
		  			if (padarray[0].looped == true) padtrack.setLoopPoints(0, buffersize, -1);
		  			padtrack.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound2)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack2.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[1].looped == true) padtrack2.setLoopPoints(0, buffersize, -1);
		  				padtrack2.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound3)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack3.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[2].looped == true) padtrack3.setLoopPoints(0, buffersize, -1);
		  				padtrack3.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound4)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack4.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[3].looped == true) padtrack4.setLoopPoints(0, buffersize, -1);
		  				padtrack4.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound5)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack5.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[4].looped == true) padtrack5.setLoopPoints(0, buffersize, -1);
		  				padtrack5.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound6)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack6.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[5].looped == true) padtrack6.setLoopPoints(0, buffersize, -1);
		  				padtrack6.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound7)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack7.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[6].looped == true) padtrack7.setLoopPoints(0, buffersize, -1);
		  				padtrack7.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound8)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack8.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[7].looped == true) padtrack8.setLoopPoints(0, buffersize, -1);
		  				padtrack8.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound9)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack9 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack9.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[8].looped == true) padtrack9.setLoopPoints(0, buffersize, -1);
		  				padtrack9.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound10)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack10 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack10.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[9].looped == true) padtrack10.setLoopPoints(0, buffersize, -1);
		  				padtrack10.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound11)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			padtrack11 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack11.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[10].looped == true) padtrack11.setLoopPoints(0, buffersize, -1);
		  				padtrack11.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound12)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 		  			
		  			padtrack12 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack12.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[11].looped == true) padtrack12.setLoopPoints(0, buffersize, -1);
		  				padtrack12.play();
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound13)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			
		  			padtrack13 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack13.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[12].looped == true) padtrack13.setLoopPoints(0, buffersize, -1);
		  				padtrack13.play();		  			
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound14)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
	  				
		  			padtrack14 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack14.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[13].looped == true) padtrack14.setLoopPoints(0, buffersize, -1);
		  				padtrack14.play();		 
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound15)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			
		  			padtrack15 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack15.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[14].looped == true) padtrack15.setLoopPoints(0, buffersize, -1);
		  				padtrack15.play();		  			
		  		}
		  		if (globalSounds.selectedSound == globalSounds.sound16)
		  		{
		  			int buffersize = globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos; 
		  			
		  			padtrack16 = new AudioTrack(AudioManager.STREAM_MUSIC,
		              		 22050,
		                       AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                       AudioFormat.ENCODING_PCM_16BIT,
		                       buffersize * 2, 
		                       AudioTrack.MODE_STATIC);			
		  				padtrack16.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
		  				if (padarray[15].looped == true) padtrack16.setLoopPoints(0, buffersize, -1);
		  				padtrack16.play();		  			
		  		}
	  		}
        }
   	    catch (Exception e)
		{
   	 
		}
	}
  	
  	
	/**
	 * Stops and releases the track that the next playCurrentPadTrack call would overwrite: the
	 * shared padtrack in cut mode, or the track matching selectedSound otherwise.
	 */
	private void stopCurrentPadTrack()
	{
  		try
        {
  			if (globalSounds.cutpadswhenhit == true)
  			{
  				// The STATE_INITIALIZED test skips a null track or one that was already released,
  				// since release() leaves the track uninitialized, so calling this twice in a row
  				// does no harm.
  				if (padtrack != null && padtrack.getState() == AudioTrack.STATE_INITIALIZED)
  				{
  					padtrack.stop();
  					padtrack.release();
  				}  
  			}
  			else
  			{
		  		// Only the track of the currently selected sound is stopped; tracks of other pads
		  		// keep playing until they end or are stopped themselves.
		  		if (globalSounds.selectedSound == globalSounds.sound1 && padtrack != null && padtrack.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack.stop();
		  			padtrack.release();
		  		}    	    
		  		if (globalSounds.selectedSound == globalSounds.sound2 && padtrack2 != null && padtrack2.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack2.stop();
		  			padtrack2.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound3 && padtrack3 != null && padtrack3.getState() == AudioTrack.STATE_INITIALIZED)
		  		{
		  			padtrack3.stop();
		  			padtrack3.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound4 && padtrack4 != null && padtrack4.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack4.stop();
		  			padtrack4.release();
		  		}    	    
		  		if (globalSounds.selectedSound == globalSounds.sound5 && padtrack5 != null && padtrack5.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack5.stop();
		  			padtrack5.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound6 && padtrack6 != null && padtrack6.getState() == AudioTrack.STATE_INITIALIZED)
		  		{
		  			padtrack6.stop();
		  			padtrack6.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound7 && padtrack7 != null && padtrack7.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack7.stop();
		  			padtrack7.release();
		  		}    	    
		  		if (globalSounds.selectedSound == globalSounds.sound8 && padtrack8 != null && padtrack8.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack8.stop();
		  			padtrack8.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound9 && padtrack9 != null && padtrack9.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack9.stop();
		  			padtrack9.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound10 && padtrack10 != null && padtrack10.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack10.stop();
		  			padtrack10.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound11 && padtrack11 != null && padtrack11.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack11.stop();
		  			padtrack11.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound12 && padtrack12 != null && padtrack12.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack12.stop();
		  			padtrack12.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound13 && padtrack13 != null && padtrack13.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack13.stop();
		  			padtrack13.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound14 && padtrack14 != null && padtrack14.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack14.stop();
		  			padtrack14.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound15 && padtrack15 != null && padtrack15.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack15.stop();
		  			padtrack15.release();
		  		}    	
		  		if (globalSounds.selectedSound == globalSounds.sound16 && padtrack16 != null && padtrack16.getState() == AudioTrack.STATE_INITIALIZED) 
		  		{
		  			padtrack16.stop();
		 			padtrack16.release();
		  		}    	
  			}
        }
   	    catch (Exception e)
		{
   	 
		}
	}
    
	
	/**
	 * Stops and releases every per-pad track that is still initialized, regardless of which sound
	 * is selected or of cut mode. Any exception ends the remaining checks early, so tracks after a
	 * failing one are left as they are.
	 */
	private void stopAllPadTracks()
	{
		try
        {
	      	if (padtrack != null && padtrack.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack.stop();
	      		padtrack.release();
	  		}    	    
	      	if (padtrack2 != null && padtrack2.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack2.stop();
	      		padtrack2.release();
	  		}    	
	      	if (padtrack3 != null && padtrack3.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack3.stop();
	      		padtrack3.release();
	  		}    	
	      	if (padtrack4 != null && padtrack4.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack4.stop();
	      		padtrack4.release();
	  		}    	    
	      	if (padtrack5 != null && padtrack5.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack5.stop();
	      		padtrack5.release();
	  		}    	
	      	if (padtrack6 != null && padtrack6.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack6.stop();
	      		padtrack6.release();
	  		}    	
	      	if (padtrack7 != null && padtrack7.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack7.stop();
	      		padtrack7.release();
	  		}    	    
	      	if (padtrack8 != null && padtrack8.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack8.stop();
	      		padtrack8.release();
	  		}    	
	      	if (padtrack9 != null && padtrack9.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack9.stop();
	      		padtrack9.release();
	  		}    	
	      	if (padtrack10 != null && padtrack10.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack10.stop();
	      		padtrack10.release();
	  		}    	
	      	if (padtrack11 != null && padtrack11.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack11.stop();
	      		padtrack11.release();
	  		}    	
	      	if (padtrack12 != null && padtrack12.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack12.stop();
	      		padtrack12.release();
	  		}    	
	      	if (padtrack13 != null && padtrack13.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack13.stop();
	      		padtrack13.release();
	  		}    	
	      	if (padtrack14 != null && padtrack14.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack14.stop();
	      		padtrack14.release();
	  		}    	
	      	if (padtrack15 != null && padtrack15.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack15.stop();
	      		padtrack15.release();
	  		}    	
	      	if (padtrack16 != null && padtrack16.getState() == AudioTrack.STATE_INITIALIZED) 
	  		{
	      		padtrack16.stop();
	      		padtrack16.release();
	  		}    	
        }
   	    catch (Exception e)
		{
   	 
		}
	}
	

  /**
   * Teardown when the view leaves the window: audio is stopped first, then the references are
   * cleared and the bitmaps recycled. A recycled bitmap cannot be drawn, so onDraw must not run on
   * this instance afterwards.
   */
  @Override 
  protected void onDetachedFromWindow() 
  {
	  stopAllPadTracks();
	  padtrack = null;
	  padtrack2 = null;
	  padtrack3 = null;
    padtrack4 = null;
    padtrack5 = null;
    padtrack6 = null;
    padtrack7 = null;
    padtrack8 = null;
    padtrack9 = null;
    padtrack10 = null;
    padtrack11 = null;
    padtrack12 = null;
    padtrack13 = null;
    padtrack14 = null;
    padtrack15 = null;
    padtrack16 = null;
	  padnormal.recycle();
	  bitmaplooppadon.recycle();
	  bitmaplooppadoff.recycle();
	  System.gc();
  }

  
  /**
   * Only the down and up actions matter: ACTION_DOWN and ACTION_POINTER_DOWN start pads, ACTION_UP
   * and ACTION_POINTER_UP release them, and moves are ignored, so sliding a finger onto another
   * pad does not trigger it. Returning true keeps the whole gesture coming to this view.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) 
  {  
      int action = event.getAction();
      // For the first finger the event holds a single pointer, so index 0 is the finger that went
      // down.
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) 
      {
    	  try
          {
	    	  final int ptrId = event.getPointerId(0);
	    	  float x = event.getX(0);
	    	  float y = event.getY(0);
	    	  PerformPlay(ptrId, x, y);
          }
     	  catch (Exception e)
      	  {     		  
      	  
      	  }
      }
      // ACTION_UP is sent for the last remaining finger, which is then at index 0.
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) 
      {   
    	  try
          {
	    	  final int ptrId = event.getPointerId(0);
	    	  float x = event.getX(0);
	    	  float y = event.getY(0);
	    	  PerformStop(ptrId, x, y);
          }
      	  catch (Exception e)
      	  {     		  
      	  
      	  }
      }
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) 
      {   
    	  try
          {
	    	  // For secondary fingers the index of the pointer that changed is packed into the
	    	  // action bits; e.g. a second finger at index 1 gives (action &
	    	  // ACTION_POINTER_INDEX_MASK) >>> ACTION_POINTER_INDEX_SHIFT = 1. The stable pointer
	    	  // id, not the index, is what pads store.
	    	  final int ptrindexval = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    	  final int ptrId = event.getPointerId(ptrindexval);   
	    	  float x = event.getX(ptrindexval);
	    	  float y = event.getY(ptrindexval);
	    	  PerformStop(ptrId, x, y);
          }
      	  catch (Exception e)
      	  {     		  
      	  
      	  }
      }
      if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) 
      {   
    	  try
          {
	    	  final int ptrindexval = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    	  final int ptrId = event.getPointerId(ptrindexval);   
	    	  float x = event.getX(ptrindexval);
	    	  float y = event.getY(ptrindexval);
	    	  PerformPlay(ptrId, x, y);
          }
      	  catch (Exception e)
      	  {     		  
      	  
      	  }
      }
      
      return true;
  }

    
  /**
   * Clears the held state of every pad that pointer id pressed; x and y are not used, and audio is
   * not touched, so a sample keeps playing after the finger lifts.
   */
  private void PerformStop(int id, float x, float y)
  {
	  for (int count = 0; count < 16; count++)
      {
		  if (padarray[count].activeid == id)
    	  {
			  padarray[count].active = false;
    		  padarray[count].activeid = -1;
    	  }
      }    	
  }
  
  /**
   * Finds the pad under (x, y) and either toggles its loop flag or plays it. The loop zone is
   * checked before the body of the same pad, so a touch near the bottom-right corner always counts
   * as a toggle.
   */
  private void PerformPlay(int id, float x, float y)
  {
      int padloc;
 	  
      for (int count = 0; count < 16; count++)
      {
    	  // Open-interval test for a looppad-sized square centered on the pad's bottom-right
    	  // corner; with pad 0 at left=6, width=111, top=6, height=151 and looppad=75, x must lie
    	  // in (80, 154) and y in (120, 194). The zone reaches past the pad's edge into its
    	  // neighbours.
    	  if (x > (padarray[count].left + padarray[count].width - (looppad / 2)) && 
    		  x < (padarray[count].left + padarray[count].width + (looppad / 2)) && 
    		  y > (padarray[count].top + padarray[count].height - (looppad / 2)) &&
    		  y < (padarray[count].top + padarray[count].height + (looppad / 2)))
    	  {
    		  padloc = count;
    		  // Switching a loop on does not start playback; the flag takes effect on the pad's
    		  // next hit, when playCurrentPadTrack builds a looping track.
    		  if (padarray[padloc].looped == true) padarray[padloc].looped = false;
    		  else padarray[padloc].looped = true;    		  
    		  // Redraws so onDraw shows the icon for the new loop state.
    		  invalidate();
    		  
    		  switch (padloc)
    		  {
		    	  case 0: globalSounds.selectedSound = globalSounds.sound1; break;
		    	  case 1: globalSounds.selectedSound = globalSounds.sound2; break;
		    	  case 2: globalSounds.selectedSound = globalSounds.sound3; break;
		    	  case 3: globalSounds.selectedSound = globalSounds.sound4; break;
		    	  case 4: globalSounds.selectedSound = globalSounds.sound5; break;
		    	  case 5: globalSounds.selectedSound = globalSounds.sound6; break;
		    	  case 6: globalSounds.selectedSound = globalSounds.sound7; break;
		    	  case 7: globalSounds.selectedSound = globalSounds.sound8; break;
		    	  case 8: globalSounds.selectedSound = globalSounds.sound9; break;
		    	  case 9: globalSounds.selectedSound = globalSounds.sound10; break;
		    	  case 10: globalSounds.selectedSound = globalSounds.sound11; break;
		    	  case 11: globalSounds.selectedSound = globalSounds.sound12; break;
		    	  case 12: globalSounds.selectedSound = globalSounds.sound13; break;
		    	  case 13: globalSounds.selectedSound = globalSounds.sound14; break;
		    	  case 14: globalSounds.selectedSound = globalSounds.sound15; break;
		    	  case 15: globalSounds.selectedSound = globalSounds.sound16; break;
    		  }

    		  // Switching a loop off stops the pad's track now, which ends a sample that would
    		  // otherwise repeat forever; selectedSound was set just before so the right track is
    		  // chosen.
    		  if (padarray[padloc].looped == false) stopCurrentPadTrack();
    		  
    		  // Stops the scan after a toggle so one touch cannot also start a pad whose body lies
    		  // under the same point further on.
    		  break;
    	  }
    	  else if (x > padarray[count].left && x < (padarray[count].left + padarray[count].width) && y > padarray[count].top && y < (padarray[count].top + padarray[count].height))
    	  {
    		  padloc = count;
    		  // Records which pointer holds the pad so the matching up event can clear it in
    		  // PerformStop.
    		  padarray[padloc].active = true;
        	  padarray[padloc].activeid = id;

        	  switch (padloc)
    		  {
		    	  case 0: globalSounds.selectedSound = globalSounds.sound1; break;
		    	  case 1: globalSounds.selectedSound = globalSounds.sound2; break;
		    	  case 2: globalSounds.selectedSound = globalSounds.sound3; break;
		    	  case 3: globalSounds.selectedSound = globalSounds.sound4; break;
		    	  case 4: globalSounds.selectedSound = globalSounds.sound5; break;
		    	  case 5: globalSounds.selectedSound = globalSounds.sound6; break;
		    	  case 6: globalSounds.selectedSound = globalSounds.sound7; break;
		    	  case 7: globalSounds.selectedSound = globalSounds.sound8; break;
		    	  case 8: globalSounds.selectedSound = globalSounds.sound9; break;
		    	  case 9: globalSounds.selectedSound = globalSounds.sound10; break;
		    	  case 10: globalSounds.selectedSound = globalSounds.sound11; break;
		    	  case 11: globalSounds.selectedSound = globalSounds.sound12; break;
		    	  case 12: globalSounds.selectedSound = globalSounds.sound13; break;
		    	  case 13: globalSounds.selectedSound = globalSounds.sound14; break;
		    	  case 14: globalSounds.selectedSound = globalSounds.sound15; break;
		    	  case 15: globalSounds.selectedSound = globalSounds.sound16; break;
    		  }
        	    			  
    		  // Stopping first releases the previous track of this sound, or the shared track in
    		  // cut mode, so a repeated hit restarts the sample from startpos instead of piling up
    		  // unreleased tracks.
    		  stopCurrentPadTrack();    		  
	    	  playCurrentPadTrack();
    	  }
      }
  } 
   
	
 /**
  * Draws every pad, then its loop icon, then its label on top. It relies on onSizeChanged having
  * filled padarray before the first draw.
  */
 @Override
 protected void onDraw(Canvas canvas) 
 {
	 super.onDraw(canvas);

	 for (int count = 0; count < 16; count++)
	 {		
    	 // The source rectangle covers the whole pad bitmap so it is scaled into the destination
    	 // cell.
    	 srcrect.top = 0;
    	 srcrect.left = 0;
    	 srcrect.right = padnormal.getWidth();
    	 srcrect.bottom = padnormal.getHeight();
    		
    	 destrect.top = padarray[count].top;
         destrect.left = padarray[count].left;
         // The drawn image uses the full padheight and padwidth, e.g. 114×154, one padding larger
         // than the 111×151 touch area of the same pad.
         destrect.bottom = padarray[count].top + padheight;
         destrect.right = padarray[count].left + padwidth;

         canvas.drawBitmap(padnormal, srcrect, destrect, null);
                  
         // The icon's top-left corner sits at the center of the loop hit zone, so the icon covers
         // only the lower-right quarter of the square that PerformPlay tests.
         if (padarray[count].looped == true) canvas.drawBitmap(bitmaplooppadon, padarray[count].left + padarray[count].width - (looppad / 2), padarray[count].top + padarray[count].height - (looppad / 2), null); 
         else canvas.drawBitmap(bitmaplooppadoff, padarray[count].left + padarray[count].width - (looppad / 2), padarray[count].top + padarray[count].height - (looppad / 2), null);
    			  
         // Label position is offset by density-scaled amounts from the pad's top-left; the y value
         // is the text baseline, so the text sits above it.
         canvas.drawText(padarray[count].name, padarray[count].left + (int)(15 * globalSounds.DPIVAL), padarray[count].top + (int)(35 * globalSounds.DPIVAL), paintobj); 
      }
 }
}
