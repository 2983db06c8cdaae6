/*
 * Lets the user edit the currently selected drum pad sound, held in the shared
 * globalSounds.selectedSound, and launches child screens for effects, sample loading, recording,
 * mute group and wave editing. Every edit is written straight onto that shared sound object. After
 * a change that rebuilds the sample (pitch, BPM fit or reverse), the start and end points are
 * rescaled to the new full length and the effects are applied again. Child screens report back
 * through onActivityResult, which dispatches on request code and uses three flags to decide
 * whether a cancel restores the backup sample. Changing the selected pad or pasting a sound is
 * followed by InitDisplayValues and DoFxButtonColors, so the controls match the new sound.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class drumsettings extends Activity
{
	ImageView volknob;
	EditText drumname;
	CheckBox bpmbutton;
	Button copybutton;
	Button pastebutton;
	Button retrigbutton;
	TextView drumsamplename;
	TextView voltext;
	TextView mutegrouptext;
	/**
	 * Volume as a fraction, where 1.0 shows as 100%. SetVolumeAndLengthText recomputes it from
	 * Position, so after a knob drag it follows the knob angle rather than being read back from
	 * the sound.
	 */
	double volval;
	/**
	 * Y coordinate of the previous touch event on the volume knob. Each move event uses only the
	 * change since this value and then replaces it.
	 */
	float OldY;
	float lOldY;
	wavedisplay wave;
	RotateAnimation rotator;
	RotateAnimation lrotator;
	Button loadsamplebutton;
	Button okbutton;
	Button playsamplebutton, sampleleft, sampleright;
	/**
	 * Set just before the recorder screen starts. onActivityResult reads it so that a cancelled
	 * recording does not restore the backup sample, and clears it after every result.
	 */
	boolean WasRecording = false;
	
	Button fxbutton, fxreversebutton, fxreverbbutton, fxstereospreadbutton, fxdistbutton;
	Button mutegroupbutton;
	
	Button stopsamplebutton, recordsamplebutton, testbutton, test2button;
	AudioRecord samplerecorder;
	AudioTrack padtrack;
	/**
	 * Together with fxchanging, records which kind of child screen was opened. A cancelled result
	 * restores the backup sample only when all three flags are false, and onActivityResult resets
	 * all of them afterwards.
	 */
	boolean mutegroupchanging = false;
	boolean fxchanging = false;

	/**
	 * Knob angle in degrees, mapped as angle = -90 + volume * 180: volume 0 is -90, 0.5 is 0 and
	 * 1.0 is 90. OldPosition holds the angle the knob currently shows and is the start angle of
	 * the next rotation.
	 */
	int Position = 0;	
	int OldPosition = 0;
	/**
	 * True only between ACTION_DOWN and ACTION_UP on the knob, so move events outside a press are
	 * ignored.
	 */
	boolean starttracking = false;
	int lPosition = 0;	
	int lOldPosition = 0;
	boolean lstarttracking = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drumsetting);
		
		// Sets the window width to the display width so the screen spans the full width; the
		// height is left to the layout.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		display.getHeight();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width=width;
		getWindow().setAttributes(params);
		
		// Keeps the soft keyboard hidden when the screen opens, even though the layout contains
		// the name EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		drumname = (EditText) findViewById(R.id.drumname);
		drumsamplename = (TextView) findViewById(R.id.drumsamplefile);
		loadsamplebutton = (Button) findViewById(R.id.loadsamplebutton);
		okbutton = (Button) findViewById(R.id.drumokbutton);
		playsamplebutton = (Button) findViewById(R.id.drumplaybutton);
		recordsamplebutton = (Button) findViewById(R.id.drumrecordbutton);
		testbutton = (Button) findViewById(R.id.testbutton);
		test2button = (Button) findViewById(R.id.test2button);
		bpmbutton = (CheckBox) findViewById(R.id.bpmbutton);
		stopsamplebutton = (Button) findViewById(R.id.drumstopbutton);
		copybutton = (Button)findViewById(R.id.copybutton);
		pastebutton = (Button)findViewById(R.id.pastebutton);
		sampleleft = (Button)findViewById(R.id.SampleLeft);
		sampleright = (Button)findViewById(R.id.SampleRight);
		fxbutton = (Button) findViewById(R.id.fxsettingbutton);
		fxbutton.setOnClickListener(fxlistener);
		fxreversebutton = (Button) findViewById(R.id.reversebutton);
		fxreversebutton.setOnClickListener(fxreverselistener);
		fxreverbbutton = (Button) findViewById(R.id.reverbbutton);
		fxreverbbutton.setOnClickListener(fxreverblistener);
		fxstereospreadbutton = (Button) findViewById(R.id.stereospreadbutton);
		fxstereospreadbutton.setOnClickListener(fxstereospreadlistener);
		volknob = (ImageView) findViewById(R.id.volumeknob);
		voltext = (TextView) findViewById(R.id.volumetext);
		volknob.setOnTouchListener(vollistener);
		wave = (wavedisplay) findViewById(R.id.wavegraph);
		wave.setOnClickListener(waveclicklistener);
		mutegroupbutton = (Button)findViewById(R.id.mutegroupbutton);
		mutegroupbutton.setOnClickListener(mutegroupbuttonclick);
		mutegrouptext = (TextView) findViewById(R.id.mutegrouptext);	
		
		okbutton.setOnClickListener(btnOkClick);
		loadsamplebutton.setOnClickListener(btnSampleLoadClick);
		playsamplebutton.setOnClickListener(drumplaylistener);
		stopsamplebutton.setOnClickListener(stopsamplelistener);
		recordsamplebutton.setOnClickListener(recordsamplelistener);
		testbutton.setOnClickListener(btnPitchDownClick);
		test2button.setOnClickListener(btnPitchUpClick);
		bpmbutton.setOnClickListener(bpmOnClick);	
		sampleleft.setOnClickListener(sampleleftlistener);
		sampleright.setOnClickListener(samplerightlistener);
		copybutton.setOnClickListener(copyclick);
		pastebutton.setOnClickListener(pasteclick);
		retrigbutton = (Button)findViewById(R.id.retrigbutton);
		retrigbutton.setOnClickListener(retriglistener);      
		fxdistbutton = (Button)findViewById(R.id.fxdistbutton);
		fxdistbutton.setOnClickListener(fxdistortionlistener);
		// On API level 20 and above the reverb button is removed from the layout, so the reverb
		// screen cannot be opened from here on those versions. DoFxButtonColors still sets its
		// colour.
		if(Build.VERSION.SDK_INT>=20) { 								
			fxreverbbutton.setVisibility(View.GONE);
		  }
		
		// Later code dereferences selectedSound without a null check, so the first pad is chosen
		// before any display code runs.
		if(globalSounds.selectedSound==null)
			globalSounds.selectedSound = globalSounds.sound1;
		
		DoFxButtonColors();
		
		InitDisplayValues();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		volknob.requestFocus();
	}

	/**
	 * Shows each effect as active (red) when its flag is set on the selected sound and inactive
	 * (dark grey) otherwise. It is called after every change of selection or effect state so the
	 * buttons stay in step with the sound.
	 */
	private void DoFxButtonColors()
	{	
		if(globalSounds.selectedSound.hasReverse==true)
		    fxreversebutton.setTextColor(Color.RED);
		else
			fxreversebutton.setTextColor(Color.argb(255,40,40,40));
		
		if(globalSounds.selectedSound.hasDelay==true)
	        fxbutton.setTextColor(Color.RED);
	    else
	    	fxbutton.setTextColor(Color.argb(255,40,40,40));
		
		if(globalSounds.selectedSound.hasDistortion==true)
			fxdistbutton.setTextColor(Color.RED);
		else
			fxdistbutton.setTextColor(Color.argb(255,40,40,40));
			
		if(globalSounds.selectedSound.hasReverb==true)
			fxreverbbutton.setTextColor(Color.RED);
		else
			fxreverbbutton.setTextColor(Color.argb(255,40,40,40));
			
		if(globalSounds.selectedSound.hasStereoSpread==true)
			fxstereospreadbutton.setTextColor(Color.RED);
		else
			fxstereospreadbutton.setTextColor(Color.argb(255,40,40,40));
	}	
	
	/**
	 * Turns reverse off and rebuilds the sample. SetPitch regenerates the data at the current
	 * pitch, the trim points are carried over as fractions of the old full length, and
	 * ApplyEffects adds back the remaining effects. Callers run it while holding
	 * globalSounds.lockstring.
	 */
	private void ClearFx()
	{
		globalSounds.selectedSound.ClearReverse();
		
		// The full length has to be read before SetPitch, because SetPitch can change
		// samplefulllen and the ratios below need the old value.
		int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
		
		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
	    
		// Keeps the trim proportional. With an old full length of 10000, samplelen 8000 and
		// startpos 1000, a new full length of 12000 gives samplelen 9600 and startpos 1200.
		double endpointdiff = ((double)globalSounds.selectedSound.samplelen / (double)oldsamplefulllen);
	    double startposdiff = ((double)globalSounds.selectedSound.startpos / (double)oldsamplefulllen);
	
	    globalSounds.selectedSound.samplelen =(int)((double)globalSounds.selectedSound.samplefulllen * endpointdiff);
	    globalSounds.selectedSound.startpos =(int)((double)globalSounds.selectedSound.samplefulllen * startposdiff);
	    
	    // Truncation or a zero old length can leave the points outside the buffer. Clamping keeps
	    // the end within samplefulllen and the start at 0 or above.
	    if(globalSounds.selectedSound.samplelen>globalSounds.selectedSound.samplefulllen)
	    	globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
	    if(globalSounds.selectedSound.startpos<0)
	    	globalSounds.selectedSound.startpos = 0;
	    
	   	// When ApplyEffects reports failure, the sound's own errmessage is shown; the rebuilt
	   	// sample stays as it is.
	   	if(globalSounds.selectedSound.ApplyEffects(false)==false)
	    {
	    	Toast temptoast = Toast.makeText(this,globalSounds.selectedSound.errmessage,Toast.LENGTH_LONG);
	    	temptoast.show();	    	
	    }
	    
	    // Asks the JVM for a collection after the sample buffers were rebuilt. The request is only
	    // a hint.
	    System.gc();
	}
	
	/**
	 * Same rebuild as ClearFx without ClearReverse, and only when hasReverse is already set.
	 * Callers must set the flag first; with the flag false this method changes nothing.
	 */
	private void DoFx()
	{
		if(globalSounds.selectedSound.hasReverse==true)
	    {	    	
			int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
			
			globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
		    
			// Ratios use the full length from before SetPitch, exactly as in ClearFx.
			double endpointdiff = ((double)globalSounds.selectedSound.samplelen / (double)oldsamplefulllen);
		    double startposdiff = ((double)globalSounds.selectedSound.startpos / (double)oldsamplefulllen);
		
		    globalSounds.selectedSound.samplelen =(int)((double)globalSounds.selectedSound.samplefulllen * endpointdiff);
		    globalSounds.selectedSound.startpos =(int)((double)globalSounds.selectedSound.samplefulllen * startposdiff);
		    
		    // Same clamping as in ClearFx, for points pushed outside the new buffer by truncation.
		    if(globalSounds.selectedSound.samplelen>globalSounds.selectedSound.samplefulllen)
		    	globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
		    if(globalSounds.selectedSound.startpos<0)
		    	globalSounds.selectedSound.startpos = 0;
		    
		   	if(globalSounds.selectedSound.ApplyEffects(false)==false)
		    {
		    	Toast temptoast = Toast.makeText(this,globalSounds.selectedSound.errmessage,Toast.LENGTH_LONG);
		    	temptoast.show();	    	
		    }
		    
		    System.gc();
	    }
	}
	
	/**
	 * Copies the selected sound's stored values into every control. It is used at start-up, after
	 * switching pads, after paste and after every child result.
	 */
	private void InitDisplayValues()
	{
		volval = globalSounds.selectedSound.samplevolume;
		mutegrouptext.setText((new Integer(globalSounds.selectedSound.mutegroup)).toString());		
		bpmbutton.setChecked(globalSounds.selectedSound.dofitbpm);
		if(globalSounds.selectedSound.retrigger==true)
			retrigbutton.setTextColor(Color.RED);
		else
			retrigbutton.setTextColor(Color.BLACK);
		
		// Converts volume to a knob angle. Volume 1.0 gives 90 degrees and 0.25 gives -45.
		// OldPosition is reset to 0, so the knob animates from the neutral angle to the new one.
		Position =(int)(-90.0 +(volval * 180.0));
		OldPosition = 0;
		drumname.setText(globalSounds.selectedSound.drumname);
		drumsamplename.setText(globalSounds.selectedSound.samplefilename);
		
		SetKnobPositions();
		// Recomputes volval from the integer angle, which can round the volume slightly. See
		// SetVolumeAndLengthText.
		SetVolumeAndLengthText();
		
		// Redraws the waveform view for the newly shown sound.
		wave.invalidate();
	}
	
	/**
	 * Rotates the knob image from OldPosition to Position with a 2 ms linear animation. fillAfter
	 * keeps the image at the end angle once the animation finishes. OldPosition is then updated,
	 * so the next rotation starts where this one ended.
	 */
	private void SetKnobPositions()
	{
		// The drawable is decoded only to get its size. A view's own height can be 0 before
		// layout, so the pivot comes from the image instead.
		Bitmap temp = BitmapFactory.decodeResource(this.getResources(),R.drawable.adjustknob);
		// Half the image height is used as the pivot for both axes, which puts the rotation centre
		// in the middle of a square knob image.
		int volknobsize = temp.getHeight()/2;
		int xrot = volknobsize;
		rotator = new RotateAnimation(OldPosition,Position,xrot,xrot);
		rotator.setDuration(2);
		rotator.setFillAfter(true);
		rotator.setInterpolator(new LinearInterpolator());
		volknob.startAnimation(rotator);
		OldPosition = Position;	
		// The bitmap is only needed for its size, so its pixel memory is released at once.
		temp.recycle();
	}
	
	/**
	 * Inverse of the angle mapping: volume = (angle + 90) / 180. Because Position is an int, a
	 * volume of 0.333 maps to -30 degrees and comes back as 0.3333, shown as "Vol: 33.3%".
	 */
	private void SetVolumeAndLengthText()
	{
		volval = ((Position + 90.0f) / 180.0f);
		DecimalFormat onePlace = new DecimalFormat("0.0");
		Double volper = new Double(volval*100.0);
		voltext.setText("Vol: " + onePlace.format(volper) + "%");

	}	
		
	/**
	 * Opens the wave editor with startActivity rather than startActivityForResult, so no
	 * onActivityResult call follows when the editor closes.
	 */
	private View.OnClickListener waveclicklistener = new View.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, waveeditactivity.class);
    		globalSounds.IsOwnActivity = true;
			startActivity(i);
    	}
    };
    
    
    /**
     * Turns vertical drags on the knob into volume changes and applies each step to the sound
     * immediately. The image is swapped to a highlighted drawable while it is pressed.
     */
    OnTouchListener vollistener = new OnTouchListener()
	{	
		public boolean onTouch(View v, MotionEvent me)
		{
			if(me.getAction()==MotionEvent.ACTION_DOWN)
			{
				OldY = me.getY();
				starttracking = true;
				volknob.setImageResource(R.drawable.adjustknob2);
			}
			
			if(me.getAction()==MotionEvent.ACTION_MOVE && starttracking==true)
			{
				float newY = me.getY();
				// Dragging up gives a negative ydiff and raises the angle by 2 degrees per pixel.
				// A 10 px upward drag adds 20 degrees, which is about 0.111 of volume.
				float ydiff = (newY - OldY);
				
				if(Math.abs(ydiff)>0)
					Position = (int)((float)Position - (2.0f * ydiff));

				// Clamps the angle to -85..360, so volume ranges from 5/180 (about 0.028) up to
				// 450/180 = 2.5. It never quite reaches zero.
				if(Position > 360)
					Position = 360;
				if(Position < -85)
					Position = -85;
				
				OldY = newY;
				
				SetVolumeAndLengthText();				
				
				// By the time the knob is touched it has been laid out, so the pivot comes from
				// the view's own height rather than the drawable.
				int volknobsize = volknob.getHeight()/2;
				int xrot = volknobsize;
				rotator = new RotateAnimation(OldPosition,Position,xrot,xrot);
				rotator.setDuration(2);
				rotator.setFillAfter(true);
				rotator.setInterpolator(new LinearInterpolator());
				volknob.startAnimation(rotator);
				
				// Applies the volume on every move event, so playback follows the drag without
				// waiting for release.
				globalSounds.selectedSound.SetSampleVolume(volval);
									
				OldPosition = Position;
			}
			
			if(me.getAction()==MotionEvent.ACTION_UP)
			{
				starttracking = false;
				volknob.setImageResource(R.drawable.adjustknob);
			}				
			
			// Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP
			// events of the same gesture reach this listener.
			return true;
		}	
	};    
    
    /**
     * Saves the typed name and returns RESULT_OK. Every other setting was already written to
     * selectedSound as it changed, so the result intent carries no data.
     */
    private Button.OnClickListener btnOkClick = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
			Intent i = new Intent();			
			// Newlines are removed and the name is cut to 8 characters, so "SnareDrum1" is stored
			// as "SnareDru".
			String newDrumName = drumname.getText().toString().replace("\n","");			
			if(newDrumName.length()>8)
				newDrumName = newDrumName.substring(0,8);
			
			globalSounds.selectedSound.drumname = newDrumName;
			
			setResult(RESULT_OK,i);			
			finish();    		
    	}
    };
    
    /**
     * Opens the sample browser with request code 42; the chosen file name comes back in
     * onActivityResult.
     */
    private Button.OnClickListener btnSampleLoadClick = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, drumsample.class);
    		globalSounds.IsOwnActivity = true;			
			startActivityForResult(i, 42);    	    		
    	}
    };
    
    private Button.OnClickListener btnPlaySampleClick = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    	}
    };
    
    /**
     * Hands copying to the sound object; nothing on screen changes.
     */
    private OnClickListener copyclick = new OnClickListener()
    {
    	public void onClick(View view)
    	{
    		globalSounds.selectedSound.CopySound();   		
    	}
    };
    
    /**
     * PasteSound changes the selected sound, so every control and effect colour is refreshed
     * afterwards.
     */
    private OnClickListener pasteclick = new OnClickListener()
    {
    	public void onClick(View view)
    	{    		
    		globalSounds.selectedSound.PasteSound();     		
    		InitDisplayValues();
    		DoFxButtonColors();
    	}
    };
    
    /**
     * Toggles retrigger and colours the button red when on and black when off, the same colours
     * InitDisplayValues uses.
     */
    OnClickListener retriglistener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if(globalSounds.selectedSound.retrigger==true)
			{
				globalSounds.selectedSound.retrigger = false;
				retrigbutton.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.selectedSound.retrigger = true;
				retrigbutton.setTextColor(Color.RED);			
			}
		}
	};
	
	/**
	 * Toggles reverse and rebuilds the sample at once, then redraws the waveform and the effect
	 * button colours.
	 */
	OnClickListener fxreverselistener = new OnClickListener()
	{
		public void onClick(View view)
		{
			fxchanging = true;
			if(globalSounds.selectedSound.hasReverse==true)
			{				
				globalSounds.selectedSound.hasReverse = false;
				// The rebuild replaces sample buffers and trim points, so it runs while holding
				// the shared globalSounds.lockstring monitor. Any code synchronizing on the same
				// object waits until the rebuild is complete.
				synchronized(globalSounds.lockstring)
	        	{
					ClearFx();
	        	}
			}
			else
			{
				globalSounds.selectedSound.hasReverse = true;		    	
				synchronized(globalSounds.lockstring)
	        	{
					DoFx();
	        	}		
			}
			
			fxchanging = false;
			wave.invalidate();
			DoFxButtonColors();
		}		
	};
	
	/**
	 * Reverb, delay and distortion all use request code 32, and stereo spread uses 67.
	 * onActivityResult has no branch for either code, so these screens only cause a refresh when
	 * they return. fxchanging stops a cancel from restoring the backup sample.
	 */
	OnClickListener fxreverblistener = new OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, reverbsettings.class);			 
    		fxchanging = true;
    		startActivityForResult(i, 32);    		
    	}
    };
    
    OnClickListener fxstereospreadlistener = new OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, stereospreadsettings.class);			 
    		fxchanging = true;
    		startActivityForResult(i, 67);    		
    	}
    };    
    
    OnClickListener fxlistener = new OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, delaysettings.class);			 
    		fxchanging = true;
			startActivityForResult(i, 32);    		
    	}
    };
    
    /**
     * fxchanging is not set here; mutegroupchanging plays the same role, so cancelling the picker
     * keeps the current sample.
     */
    OnClickListener mutegroupbuttonclick = new OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, setMuteGroup.class);
    		mutegroupchanging = true;
    		startActivityForResult(i, 3382);
    	}
    };
    
    OnClickListener fxdistortionlistener = new OnClickListener()
    {
    	public void onClick(View view)
    	{
    		Intent i = new Intent(drumsettings.this, distortionsettings.class);			 
    		fxchanging = true;
    		startActivityForResult(i, 32);    		
    	}
    };
    
    private Button.OnClickListener stopsamplelistener = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		StopSounds();
    	}
    };
    
    /**
     * Steps the selection down one pad, wrapping from pad 1 to pad 16. If selectedSound is none of
     * the sixteen, it stays unchanged but the display is still refreshed.
     */
    private Button.OnClickListener sampleleftlistener = new Button.OnClickListener()
    {    	
    	public void onClick(View view)
    	{
    		if(globalSounds.selectedSound==globalSounds.sound1)
 	   		 	globalSounds.selectedSound = globalSounds.sound16;
 	   		else
 	   			if(globalSounds.selectedSound==globalSounds.sound16)
 	   				globalSounds.selectedSound = globalSounds.sound15;
 	   			else
 	   				if(globalSounds.selectedSound==globalSounds.sound15)
 	   					globalSounds.selectedSound = globalSounds.sound14;
 	   				else
 	   					if(globalSounds.selectedSound==globalSounds.sound14)
 	   						globalSounds.selectedSound = globalSounds.sound13;
 	   					else
 	   						if(globalSounds.selectedSound==globalSounds.sound13)
 	   							globalSounds.selectedSound = globalSounds.sound12;
 	   						else
 	   							if(globalSounds.selectedSound==globalSounds.sound12)
 	   								globalSounds.selectedSound = globalSounds.sound11;
 	   							else
 	   								if(globalSounds.selectedSound==globalSounds.sound11)
 	   									globalSounds.selectedSound = globalSounds.sound10;
 	   								else
 	   									if(globalSounds.selectedSound==globalSounds.sound10)
 	   										globalSounds.selectedSound = globalSounds.sound9;
 	   									else
 	   										if(globalSounds.selectedSound==globalSounds.sound9)
 	   											globalSounds.selectedSound = globalSounds.sound8;
 	   										else
 	   											if(globalSounds.selectedSound==globalSounds.sound8)
 	   												globalSounds.selectedSound = globalSounds.sound7;
 	   											else
 	   												if(globalSounds.selectedSound==globalSounds.sound7)
 	   													globalSounds.selectedSound = globalSounds.sound6;
 	   												else
 	   													if(globalSounds.selectedSound==globalSounds.sound6)
 	   														globalSounds.selectedSound = globalSounds.sound5;
 	   													else
 	   														if(globalSounds.selectedSound==globalSounds.sound5)
 	   															globalSounds.selectedSound = globalSounds.sound4;
 	   														else
 	   															if(globalSounds.selectedSound==globalSounds.sound4)
 	   																globalSounds.selectedSound = globalSounds.sound3;
 	   															else
 	   																if(globalSounds.selectedSound==globalSounds.sound3)
 	   																	globalSounds.selectedSound = globalSounds.sound2;
 	   																else
 	   																	if(globalSounds.selectedSound==globalSounds.sound2)
 	   																		globalSounds.selectedSound = globalSounds.sound1;    		
    		// Refreshes every control for the newly selected pad.
    		InitDisplayValues();
    		DoFxButtonColors();    		
    	}
    };
    
    /**
     * Steps the selection up one pad, wrapping from pad 16 to pad 1. A selection outside the
     * sixteen is left as it is.
     */
    private Button.OnClickListener samplerightlistener = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		if(globalSounds.selectedSound==globalSounds.sound1)
    			globalSounds.selectedSound = globalSounds.sound2;
    		else
    			if(globalSounds.selectedSound==globalSounds.sound2)
    				globalSounds.selectedSound = globalSounds.sound3;
    			else
    				if(globalSounds.selectedSound==globalSounds.sound3)
    					globalSounds.selectedSound = globalSounds.sound4;
    				else
    					if(globalSounds.selectedSound==globalSounds.sound4)
    						globalSounds.selectedSound = globalSounds.sound5;
	   					else
	   						if(globalSounds.selectedSound==globalSounds.sound5)
	   							globalSounds.selectedSound = globalSounds.sound6;
    						else
	   							if(globalSounds.selectedSound==globalSounds.sound6)
	   								globalSounds.selectedSound = globalSounds.sound7;
	    						else
	   								if(globalSounds.selectedSound==globalSounds.sound7)
	   									globalSounds.selectedSound = globalSounds.sound8;
	    							else
	   									if(globalSounds.selectedSound==globalSounds.sound8)
	   										globalSounds.selectedSound = globalSounds.sound9;
	    								else
	   										if(globalSounds.selectedSound==globalSounds.sound9)
	   											globalSounds.selectedSound = globalSounds.sound10;
	    									else
	   											if(globalSounds.selectedSound==globalSounds.sound10)
	   												globalSounds.selectedSound = globalSounds.sound11;
	    										else
	   												if(globalSounds.selectedSound==globalSounds.sound11)
	   													globalSounds.selectedSound = globalSounds.sound12;
	    											else
	   													if(globalSounds.selectedSound==globalSounds.sound12)
	   														globalSounds.selectedSound = globalSounds.sound13;
	    												else
	   														if(globalSounds.selectedSound==globalSounds.sound13)
	   															globalSounds.selectedSound = globalSounds.sound14;
	    													else
	   															if(globalSounds.selectedSound==globalSounds.sound14)
	   																globalSounds.selectedSound = globalSounds.sound15;
	    														else
	   																if(globalSounds.selectedSound==globalSounds.sound15)
	   																	globalSounds.selectedSound = globalSounds.sound16;
		   														else
		   															if(globalSounds.selectedSound==globalSounds.sound16)
		   																globalSounds.selectedSound = globalSounds.sound1;    		
       		// Refreshes every control for the newly selected pad.
       		InitDisplayValues();
       		DoFxButtonColors();    		
    	}
    };	
		
	/**
	 * Checks whether the device can record before opening the recorder.
	 */
	private Button.OnClickListener recordsamplelistener = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		// These test if we can record...
    		int testval = AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    		// These return values mean the device cannot record 22050 Hz mono 16-bit PCM, so the
    		// recorder is not opened.
    		if(testval == AudioRecord.ERROR_BAD_VALUE || testval == AudioRecord.ERROR)
    		{
    			Toast temptoast = Toast.makeText(drumsettings.this,"Sorry, but your device does not support recording in the format needed!",Toast.LENGTH_LONG);
            	temptoast.show();
            	return;
    		}
    		    		
    		Intent i = new Intent(drumsettings.this, recordactivity.class);
			globalSounds.IsOwnActivity = true;
			// Set just before launching, so that a cancelled recording does not restore the backup
			// sample.
			WasRecording = true;
			startActivityForResult(i, 3445);
    	}
    };	
        
    /**
     * Plays the trimmed region of the selected sample once, at 22050 Hz mono 16-bit, in a static
     * AudioTrack owned by this activity. Any exception from building or playing the track is
     * caught and ignored.
     */
    private Button.OnClickListener drumplaylistener = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		try
    		{
    			// Playback here happens only when globalSounds.IsPlaying is false.
    			if(globalSounds.IsPlaying==false)
    			{
	    			// Only one preview track exists at a time; the previous one is stopped and
	    			// released first.
	    			if(padtrack!=null)
	    			{
	    				padtrack.stop();
	    				padtrack.release();
	    			}
	    			
	    			// The region runs from startpos up to samplelen. With startpos 1000 and
	    			// samplelen 23050, that is 22050 samples, one second at 22050 Hz.
	    			int buffersize = (globalSounds.selectedSound.samplelen - globalSounds.selectedSound.startpos);
		    		// The buffer size is in bytes, twice the sample count because each 16-bit
		    		// sample takes two bytes. The example above needs 44100 bytes.
		    		padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
											AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize * 2, AudioTrack.MODE_STATIC);
					// In static mode the whole region is written before play() starts.
					padtrack.write(globalSounds.selectedSound.sounddata, globalSounds.selectedSound.startpos, buffersize);
					
		    	   	padtrack.play();
    			}
    		}
    		catch(Exception e) {}    		   		
    	}
    };
    
    /**
     * Stops and releases the preview track. Setting the field to null stops later calls from
     * releasing the same track again.
     */
    private void StopSounds()
    {
    	if(padtrack!=null)
		{
    		try
    		{
				padtrack.stop();
				padtrack.release();
				padtrack = null;
    		}
    		catch(Exception e) {}
		}
    }
    
    /**
     * Stops the preview track before the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
    	StopSounds();
    	super.onDestroy();
    }
    
    /**
     * Lowers the pitch by one step; only while the pitch is above 0, so these buttons keep it
     * within 0..24.
     */
    private Button.OnClickListener btnPitchDownClick = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		int CurrentPitch = globalSounds.selectedSound.pitch;
    		if(CurrentPitch>0)
    		{
    			// A manual pitch change turns BPM fitting off, both in the sound and on the
    			// checkbox.
    			globalSounds.selectedSound.dofitbpm = false;
    			bpmbutton.setChecked(false);
    			
    			// Read before SetPitch, which can change samplefulllen; the trim ratios below need
    			// the old length.
    			int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
    			
    			CurrentPitch--;    			    			
    			// The new pitch is stored only when SetPitch succeeds. On failure the old pitch
    			// stays and the sound's error message is shown.
    			if(globalSounds.selectedSound.SetPitch(CurrentPitch)==true)
    			{
    				globalSounds.selectedSound.pitch = CurrentPitch;
    				
    				// Keeps the trim proportional to the new full length, as in ClearFx. For
    				// example, halving the full length halves both startpos and samplelen.
    				double endpointdiff = ((double)globalSounds.selectedSound.samplelen / (double)oldsamplefulllen);
            	    double startposdiff = ((double)globalSounds.selectedSound.startpos / (double)oldsamplefulllen);
            	
            	    globalSounds.selectedSound.samplelen =(int)((double)globalSounds.selectedSound.samplefulllen * endpointdiff);
            	    globalSounds.selectedSound.startpos =(int)((double)globalSounds.selectedSound.samplefulllen * startposdiff);
            	    
            	    if(globalSounds.selectedSound.samplelen>globalSounds.selectedSound.samplefulllen)
            	    	globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
            	    if(globalSounds.selectedSound.startpos<0)
            	    	globalSounds.selectedSound.startpos = 0;
    				
    				// Adds the effects back onto the re-pitched sample; its boolean result is not
    				// checked here.
    				globalSounds.selectedSound.ApplyEffects(false);
    			}
    			else
    			{   				
    				Toast temptoast = Toast.makeText(drumsettings.this,globalSounds.selectedSound.errmessage,Toast.LENGTH_LONG);
                	temptoast.show();
    			}    			
        		wave.invalidate();        		
    		}    		
    	}
    };
    
    /**
     * Raises the pitch by one step up to a maximum of 24, using the same rebuild and trim
     * rescaling as pitch down.
     */
    private Button.OnClickListener btnPitchUpClick = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		int CurrentPitch = globalSounds.selectedSound.pitch;
    		// The upper limit of 24 matches the lower limit of 0 in the pitch-down listener.
    		if(CurrentPitch<24)
    		{
    			globalSounds.selectedSound.dofitbpm = false;
    			bpmbutton.setChecked(false);
    			
    			int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
    			
    			CurrentPitch++;
    			// The new pitch is stored only on success; otherwise the sound's error message is
    			// shown.
    			if(globalSounds.selectedSound.SetPitch(CurrentPitch)==true)
    			{
    				globalSounds.selectedSound.pitch = CurrentPitch;
    				
    				// Proportional trim rescale, as in the pitch-down listener.
    				double endpointdiff = ((double)globalSounds.selectedSound.samplelen / (double)oldsamplefulllen);
            	    double startposdiff = ((double)globalSounds.selectedSound.startpos / (double)oldsamplefulllen);
            	
            	    globalSounds.selectedSound.samplelen =(int)((double)globalSounds.selectedSound.samplefulllen * endpointdiff);
            	    globalSounds.selectedSound.startpos =(int)((double)globalSounds.selectedSound.samplefulllen * startposdiff);
            	    
            	    if(globalSounds.selectedSound.samplelen>globalSounds.selectedSound.samplefulllen)
            	    	globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
            	    if(globalSounds.selectedSound.startpos<0)
            	    	globalSounds.selectedSound.startpos = 0;
            	    
    				globalSounds.selectedSound.ApplyEffects(false);
    			}
    			else
    			{   				
    				Toast temptoast = Toast.makeText(drumsettings.this,globalSounds.selectedSound.errmessage,Toast.LENGTH_LONG);
                	temptoast.show();
    			}    			
        		wave.invalidate();
    		}
    	}
    };
    
    /**
     * Toggles BPM fitting and rebuilds the sample through DoFitBpm, then rescales the trim and
     * adds the effects back.
     */
    private Button.OnClickListener bpmOnClick = new Button.OnClickListener()
    {
    	public void onClick(View view)
    	{
    		// Captured before DoFitBpm, which can change the full length of the sample.
    		int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
    		
        	// The CheckBox has already switched its own checked state by the time this runs; this
        	// line switches the sound's flag to match.
        	if(globalSounds.selectedSound.dofitbpm==true)
        		globalSounds.selectedSound.dofitbpm = false;
        	else
        		globalSounds.selectedSound.dofitbpm = true;
        		
        	// On failure the box and the flag are both forced off, whichever way the toggle went,
        	// and the error message is shown.
        	if(globalSounds.selectedSound.DoFitBpm()==false)
        	{
        		bpmbutton.setChecked(false);
        		globalSounds.selectedSound.dofitbpm = false;
        		Toast temptoast = Toast.makeText(drumsettings.this,globalSounds.selectedSound.errmessage,Toast.LENGTH_LONG);						            	
            	temptoast.show();
        	}
        	else
        	{
        		// Proportional trim rescale, as after a pitch change.
        		double endpointdiff = ((double)globalSounds.selectedSound.samplelen / (double)oldsamplefulllen);
        	    double startposdiff = ((double)globalSounds.selectedSound.startpos / (double)oldsamplefulllen);
        	
        	    globalSounds.selectedSound.samplelen =(int)((double)globalSounds.selectedSound.samplefulllen * endpointdiff);
        	    globalSounds.selectedSound.startpos =(int)((double)globalSounds.selectedSound.samplefulllen * startposdiff);
        	
        	    if(globalSounds.selectedSound.samplelen>globalSounds.selectedSound.samplefulllen)
        	    	globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
        	    if(globalSounds.selectedSound.startpos<0)
        	    	globalSounds.selectedSound.startpos = 0;
        	    
        	    globalSounds.selectedSound.ApplyEffects(false);
        	}
        	
        	wave.invalidate();    		
    	}
    };

    /**
     * On a cancel, the backup sample is restored only when no recording, effect or mute-group
     * screen was opened. In practice that means a cancelled sample browser returns the sound to
     * its backup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Every non-cancel result is handled by request code.
    	if(resultCode!=RESULT_CANCELED)
    	{
    		// A finished recording is loaded from the shared recorded file name and becomes the
    		// pad's sample file.
    		if(requestCode==3445)
    		{
    			globalSounds.selectedSound.LoadWaveFile(globalSounds.recordedfilename, false);
    			globalSounds.selectedSound.samplefilename = globalSounds.recordedfilename;
    			InitDisplayValues();
    		}
    		
    		// The picker returns the group as a string. An empty or missing value leaves the group
    		// unchanged, and a non-numeric value would make the Integer constructor throw
    		// NumberFormatException.
    		if(requestCode==3382)
    		{
    			String result = data.getExtras().getString("mutegroupselected");
    			if(result!=null && result.compareTo("")!=0)
				{
					Integer newmg = new Integer(result);
					globalSounds.selectedSound.SetMuteGroup(newmg);
				}
    		}        		
        	
        	// Loads the chosen file. On success, volume and length are reset to 1.0 and the knob
        	// moves to match.
        	if (requestCode == 42)
        	{
	        	String result = data.getExtras().getString("selectedsamplefile");
	        	if(result!=null && result.compareTo("")!=0)
	        	{
	        		boolean testsound = true;	        	
		        	if(globalSounds.selectedSound.LoadWaveFile(result, false)==false)
		        	{
		        		Toast temptoast = Toast.makeText(this,globalSounds.selectedSound.errmessage,Toast.LENGTH_LONG);
		            	temptoast.show();
		            	testsound = false;
		        	}
		        	
	             	if(testsound==true)
	     			{
		        		// The BPM checkbox is set from the dofitbpm flag after loading, so it
		        		// matches whatever state LoadWaveFile left.
		        		bpmbutton.setChecked(globalSounds.selectedSound.dofitbpm);
	            		drumsamplename.setText(result);
		            	globalSounds.selectedSound.samplefilename = new String(result);
		            	globalSounds.selectedSound.SetSampleVolume(1.0);
		             	globalSounds.selectedSound.SetSampleLen(1.0);
		             	volval = globalSounds.selectedSound.samplevolume;
		             		             	
		             	OldPosition = 0;
		 	        	// Volume 1.0 maps to 90 degrees. Starting from OldPosition 0 makes the
		 	        	// knob visibly turn to the full-volume angle.
		 	        	Position =(int)(-90.0 +(volval * 180.0));
		 	        	SetKnobPositions();
		 	        	SetVolumeAndLengthText();	            	
	     			}        			
	        	}        	
        	}        	
    	}
    	else
    		if(WasRecording==false && fxchanging==false && mutegroupchanging==false)
    			globalSounds.selectedSound.RestoreBackupSample();
    	
    	// The flags are cleared after every result, whether it was a cancel or not, and every
    	// control is refreshed whichever child screen returned.
    	WasRecording = false;
    	fxchanging = false;
    	mutegroupchanging = false;
    	wave.invalidate();
    	InitDisplayValues();
    	DoFxButtonColors();
    }
}
