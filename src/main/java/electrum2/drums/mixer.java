/*
 * Runs the mixer screen for sixteen drum sounds plus a master level, reading and writing the
 * shared state held statically in globalSounds. onCreate binds the views, loads each fader with
 * its sound's stored volume and colours the mute buttons from each sound's mute flag. After that,
 * each fader touch writes that fader's volume into its sound and makes that sound the one the pan
 * slider edits. Moving the pan slider writes into that selected sound, and mute buttons toggle
 * mutes and refresh the main screen. The pages sit in a ViewFlipper, which the flip button or a
 * horizontal fling across faders 1 to 16 switches.
 */
package electrum2.drums;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class mixer extends Activity {
    /**
     * Holds the mixer's pages; the flip button and flings over faders 1 to 16 change which page is
     * shown.
     */
    ViewFlipper viewflip;
    Button flipbutton;
    
    /**
     * Least horizontal travel, in pixels, between the down and up points of a fling for it to
     * count as a page swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Least horizontal speed, in pixels per second as GestureDetector reports velocityX, for a
	 * fling to count as a page swipe.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Set in onCreate to soundSlotGestureDetector; field initializers run before onCreate, so it
	 * is non-null once the fader listeners can fire.
	 */
	private GestureDetector gestureScanner;
	/**
	 * Pixel width and height of the default display, captured once in onCreate.
	 */
	int ScreenWidth;
	int ScreenHeight;
	
	/**
	 * Faders 1 to 16 pair with globalSounds.sound1 to sound16 by number; control17 drives
	 * globalSounds.globalVolume as the master level.
	 */
	fadercontrol control1;
	fadercontrol control2;
	fadercontrol control3;
	fadercontrol control4;
	fadercontrol control5;
	fadercontrol control6;
	fadercontrol control7;
	fadercontrol control8;
	fadercontrol control9;
	fadercontrol control10;
	fadercontrol control11;
	fadercontrol control12;
	fadercontrol control13;
	fadercontrol control14;
	fadercontrol control15;
	fadercontrol control16;
	fadercontrol control17;
	
	TextView fadertext1;
	TextView fadertext2;
	TextView fadertext3;
	TextView fadertext4;
	TextView fadertext5;
	TextView fadertext6;
	TextView fadertext7;
	TextView fadertext8;
	TextView fadertext9;
	TextView fadertext10;
	TextView fadertext11;
	TextView fadertext12;
	TextView fadertext13;
	TextView fadertext14;
	TextView fadertext15;
	TextView fadertext16;
	
	/**
	 * Mute buttons pair by number with sound1 to sound16; red text means that sound is muted and
	 * black means it is not.
	 */
	Button mutebutton1;
	Button mutebutton2;
	Button mutebutton3;
	Button mutebutton4;
	Button mutebutton5;
	Button mutebutton6;
	Button mutebutton7;
	Button mutebutton8;
	Button mutebutton9;
	Button mutebutton10;
	Button mutebutton11;
	Button mutebutton12;
	Button mutebutton13;
	Button mutebutton14;
	Button mutebutton15;
	Button mutebutton16;
	
	/**
	 * Pan slider with range 0 to 100, showing and editing the pan of currentsound; panname shows
	 * that sound's drumname.
	 */
	SeekBar panslider;
	TextView panname;
	
	Button resetbutton;
	
	/**
	 * Sound whose pan the slider edits; starts as globalSounds.selectedSound and switches on a
	 * touch-down on faders 1 to 16.
	 */
	soundObj currentsound;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, or each findViewById below returns null and the
        // following calls throw.
        setContentView(R.layout.fader);
        viewflip = (ViewFlipper) findViewById(R.id.viewflip);
        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        flipbutton = (Button) findViewById(R.id.flipbutton);
        flipbutton.setOnClickListener(flipbuttonclick);
        gestureScanner = soundSlotGestureDetector;
        
        final DisplayMetrics dm=new DisplayMetrics();
        
        // Fills dm with the default display's metrics so the pixel size can be copied into the
        // fields.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.ScreenWidth=dm.widthPixels;
        this.ScreenHeight=dm.heightPixels;
        
        fadertext1=(TextView) findViewById(R.id.mixertext1);
        fadertext2=(TextView) findViewById(R.id.mixertext2);
        fadertext3=(TextView) findViewById(R.id.mixertext3);
        fadertext4=(TextView) findViewById(R.id.mixertext4);
        fadertext5=(TextView) findViewById(R.id.mixertext5);
        fadertext6=(TextView) findViewById(R.id.mixertext6);
        fadertext7=(TextView) findViewById(R.id.mixertext7);
        fadertext8=(TextView) findViewById(R.id.mixertext8);
        fadertext9=(TextView) findViewById(R.id.mixertext9);
        fadertext10=(TextView) findViewById(R.id.mixertext10);
        fadertext11=(TextView) findViewById(R.id.mixertext11);
        fadertext12=(TextView) findViewById(R.id.mixertext12);
        fadertext13=(TextView) findViewById(R.id.mixertext13);
        fadertext14=(TextView) findViewById(R.id.mixertext14);
        fadertext15=(TextView) findViewById(R.id.mixertext15);
        fadertext16=(TextView) findViewById(R.id.mixertext16);
        
        resetbutton=(Button) findViewById(R.id.resetmixer);
        resetbutton.setOnClickListener(resetclick);
        
        mutebutton1=(Button) findViewById(R.id.mutebutton1);
        mutebutton2=(Button) findViewById(R.id.mutebutton2);
        mutebutton3=(Button) findViewById(R.id.mutebutton3);
        mutebutton4=(Button) findViewById(R.id.mutebutton4);
        mutebutton5=(Button) findViewById(R.id.mutebutton5);
        mutebutton6=(Button) findViewById(R.id.mutebutton6);
        mutebutton7=(Button) findViewById(R.id.mutebutton7);
        mutebutton8=(Button) findViewById(R.id.mutebutton8);
        mutebutton9=(Button) findViewById(R.id.mutebutton9);
        mutebutton10=(Button) findViewById(R.id.mutebutton10);
        mutebutton11=(Button) findViewById(R.id.mutebutton11);
        mutebutton12=(Button) findViewById(R.id.mutebutton12);
        mutebutton13=(Button) findViewById(R.id.mutebutton13);
        mutebutton14=(Button) findViewById(R.id.mutebutton14);
        mutebutton15=(Button) findViewById(R.id.mutebutton15);
        mutebutton16=(Button) findViewById(R.id.mutebutton16);
        
        mutebutton1.setOnClickListener(mute1Click);
        mutebutton2.setOnClickListener(mute2Click);
        mutebutton3.setOnClickListener(mute3Click);
        mutebutton4.setOnClickListener(mute4Click);
        mutebutton5.setOnClickListener(mute5Click);
        mutebutton6.setOnClickListener(mute6Click);
        mutebutton7.setOnClickListener(mute7Click);
        mutebutton8.setOnClickListener(mute8Click);
        mutebutton9.setOnClickListener(mute9Click);
        mutebutton10.setOnClickListener(mute10Click);
        mutebutton11.setOnClickListener(mute11Click);
        mutebutton12.setOnClickListener(mute12Click);
        mutebutton13.setOnClickListener(mute13Click);
        mutebutton14.setOnClickListener(mute14Click);
        mutebutton15.setOnClickListener(mute15Click);
        mutebutton16.setOnClickListener(mute16Click);
        
        // Each fader starts from its sound's stored volume, so reopening the mixer shows the mix
        // as it was left.
        control1 = (fadercontrol) findViewById(R.id.fader1);
        control1.SetVolume(globalSounds.sound1.GetVolume());
        // Touches go to this listener, which passes them on to the fader itself before reading
        // back its volume.
        control1.setOnTouchListener(control1touch);
        control1.setText(globalSounds.sound1.drumname);
        
        control2 = (fadercontrol) findViewById(R.id.fader2);
        control2.SetVolume(globalSounds.sound2.GetVolume());
        control2.setOnTouchListener(control2touch);
        control2.setText(globalSounds.sound2.drumname);
        
        control3 = (fadercontrol) findViewById(R.id.fader3);
        control3.SetVolume(globalSounds.sound3.GetVolume());
        control3.setOnTouchListener(control3touch);
        control3.setText(globalSounds.sound3.drumname);
        
        control4 = (fadercontrol) findViewById(R.id.fader4);
        control4.SetVolume(globalSounds.sound4.GetVolume());
        control4.setOnTouchListener(control4touch);
        control4.setText(globalSounds.sound4.drumname);
        
        control5 = (fadercontrol) findViewById(R.id.fader5);
        control5.SetVolume(globalSounds.sound5.GetVolume());
        control5.setOnTouchListener(control5touch);
        control5.setText(globalSounds.sound5.drumname);
        
        control6 = (fadercontrol) findViewById(R.id.fader6);
        control6.SetVolume(globalSounds.sound6.GetVolume());
        control6.setOnTouchListener(control6touch);
        control6.setText(globalSounds.sound6.drumname);
        
        control7 = (fadercontrol) findViewById(R.id.fader7);
        control7.SetVolume(globalSounds.sound7.GetVolume());
        control7.setOnTouchListener(control7touch);
        control7.setText(globalSounds.sound7.drumname);
        
        control8 = (fadercontrol) findViewById(R.id.fader8);
        control8.SetVolume(globalSounds.sound8.GetVolume());
        control8.setOnTouchListener(control8touch);
        control8.setText(globalSounds.sound8.drumname);
        
        control9 = (fadercontrol) findViewById(R.id.fader9);
        control9.SetVolume(globalSounds.sound9.GetVolume());
        control9.setOnTouchListener(control9touch);
        control9.setText(globalSounds.sound9.drumname);
        
        control10 = (fadercontrol) findViewById(R.id.fader10);
        control10.SetVolume(globalSounds.sound10.GetVolume());
        control10.setOnTouchListener(control10touch);
        control10.setText(globalSounds.sound10.drumname);
        
        control11 = (fadercontrol) findViewById(R.id.fader11);
        control11.SetVolume(globalSounds.sound11.GetVolume());
        control11.setOnTouchListener(control11touch);
        control11.setText(globalSounds.sound11.drumname);
        
        control12 = (fadercontrol) findViewById(R.id.fader12);
        control12.SetVolume(globalSounds.sound12.GetVolume());
        control12.setOnTouchListener(control12touch);
        control12.setText(globalSounds.sound12.drumname);
        
        control13 = (fadercontrol) findViewById(R.id.fader13);
        control13.SetVolume(globalSounds.sound13.GetVolume());
        control13.setOnTouchListener(control13touch);
        control13.setText(globalSounds.sound13.drumname);
        
        control14 = (fadercontrol) findViewById(R.id.fader14);
        control14.SetVolume(globalSounds.sound14.GetVolume());
        control14.setOnTouchListener(control14touch);
        control14.setText(globalSounds.sound14.drumname);
        
        control15 = (fadercontrol) findViewById(R.id.fader15);
        control15.SetVolume(globalSounds.sound15.GetVolume());
        control15.setOnTouchListener(control15touch);
        control15.setText(globalSounds.sound15.drumname);
        
        control16 = (fadercontrol) findViewById(R.id.fader16);
        control16.SetVolume(globalSounds.sound16.GetVolume());
        control16.setOnTouchListener(control16touch);
        control16.setText(globalSounds.sound16.drumname);
        
        control17 = (fadercontrol) findViewById(R.id.fader17);
        // The master fader starts from globalVolume, not from any one sound.
        control17.SetVolume((float) globalSounds.globalVolume);
        control17.setOnTouchListener(control17touch);
        control17.setText("Master");
        
        panslider=(SeekBar) this.findViewById(R.id.panslider);
        panname=(TextView) this.findViewById(R.id.panname);
        
        // Fixes the pan range at 0 to 100, matching the values AdjustPan writes with setProgress.
        panslider.setMax(100);
        currentsound=globalSounds.selectedSound;
        // Runs before panchange is attached, so placing the slider at the stored pan does not
        // write that pan back into the sound.
        AdjustPan();
        
        panslider.setOnSeekBarChangeListener(panchange);
        // Colours the mute buttons last, once all sixteen have been looked up.
        DoMuteButtons();
    }
	/**
	 * Advances one page on each click; ViewFlipper wraps from the last page back to the first.
	 */
	View.OnClickListener flipbuttonclick=new View.OnClickListener()
    {
         public void onClick(View v)
     	 {
    		 viewflip.setAnimation(AnimationUtils.loadAnimation(mixer.this, R.anim.slide_left));
    		 viewflip.showNext();
     	 }
    }; 
    /**
     * Recognises horizontal flings that began on faders 1 to 16. A leftward fling shows the next
     * page and a rightward fling shows the previous one.
     */
    final GestureDetector soundSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
    	   @Override
    	   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    	      // Example: down at x=400, up at x=250, velocityX=-500 gives 150 > 120 and 500 > 200,
    	      // so the next page slides in from the left. A 100-pixel move fails both branches.
    	      if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    	         viewflip.setAnimation(AnimationUtils.loadAnimation(mixer.this, R.anim.slide_left));
    	         viewflip.showNext();
    	      } else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    	         // Mirror case for a rightward fling, with a right-sliding animation and the
    	         // previous page.
    	         viewflip.setAnimation(AnimationUtils.loadAnimation(mixer.this, R.anim.slide_right));
    	         viewflip.showPrevious();
    	      }
    	      // Reports the fling as handled whether or not it met the thresholds.
    	      return true;
    	   }
    	});
    /**
     * Only onProgressChanged acts; starting and stopping a drag do nothing.
     */
    SeekBar.OnSeekBarChangeListener panchange=new SeekBar.OnSeekBarChangeListener()
    {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and also for setProgress calls from AdjustPan. In the second
			// case it writes back the value just read from the newly selected sound.
			currentsound.SetPan(panslider.getProgress());
			
		}
    	
    };
    /**
     * Toggles sound1's mute and recolours its button to match, red for muted and black for
     * audible, the same mapping DoMuteButtons uses.
     */
    View.OnClickListener mute1Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			// The stored flag decides the branch, not the button colour, so the two cannot drift
			// apart even if one was set elsewhere.
			if(globalSounds.sound1.getTrackMute())
			{
				globalSounds.sound1.setTrackMute(false);
				mutebutton1.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound1.setTrackMute(true);
				mutebutton1.setTextColor(Color.RED);
			}
			// Requires globalSounds.MainScreen to be set; it refreshes the main screen's mute
			// display so both screens agree.
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound2 and mutebutton2.
     */
    View.OnClickListener mute2Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound2.getTrackMute())
			{
				globalSounds.sound2.setTrackMute(false);
				mutebutton2.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound2.setTrackMute(true);
				mutebutton2.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound3 and mutebutton3.
     */
    View.OnClickListener mute3Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound3.getTrackMute())
			{
				globalSounds.sound3.setTrackMute(false);
				mutebutton3.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound3.setTrackMute(true);
				mutebutton3.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound4 and mutebutton4.
     */
    View.OnClickListener mute4Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound4.getTrackMute())
			{
				globalSounds.sound4.setTrackMute(false);
				mutebutton4.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound4.setTrackMute(true);
				mutebutton4.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound5 and mutebutton5.
     */
    View.OnClickListener mute5Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound5.getTrackMute())
			{
				globalSounds.sound5.setTrackMute(false);
				mutebutton5.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound5.setTrackMute(true);
				mutebutton5.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound6 and mutebutton6.
     */
    View.OnClickListener mute6Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound6.getTrackMute())
			{
				globalSounds.sound6.setTrackMute(false);
				mutebutton6.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound6.setTrackMute(true);
				mutebutton6.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound7 and mutebutton7.
     */
    View.OnClickListener mute7Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound7.getTrackMute())
			{
				globalSounds.sound7.setTrackMute(false);
				mutebutton7.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound7.setTrackMute(true);
				mutebutton7.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound8 and mutebutton8.
     */
    View.OnClickListener mute8Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound8.getTrackMute())
			{
				globalSounds.sound8.setTrackMute(false);
				mutebutton8.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound8.setTrackMute(true);
				mutebutton8.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound9 and mutebutton9.
     */
    View.OnClickListener mute9Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound9.getTrackMute())
			{
				globalSounds.sound9.setTrackMute(false);
				mutebutton9.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound9.setTrackMute(true);
				mutebutton9.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound10 and mutebutton10.
     */
    View.OnClickListener mute10Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound10.getTrackMute())
			{
				globalSounds.sound10.setTrackMute(false);
				mutebutton10.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound10.setTrackMute(true);
				mutebutton10.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound11 and mutebutton11.
     */
    View.OnClickListener mute11Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound11.getTrackMute())
			{
				globalSounds.sound11.setTrackMute(false);
				mutebutton11.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound11.setTrackMute(true);
				mutebutton11.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound12 and mutebutton12.
     */
    View.OnClickListener mute12Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound12.getTrackMute())
			{
				globalSounds.sound12.setTrackMute(false);
				mutebutton12.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound12.setTrackMute(true);
				mutebutton12.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound13 and mutebutton13.
     */
    View.OnClickListener mute13Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound13.getTrackMute())
			{
				globalSounds.sound13.setTrackMute(false);
				mutebutton13.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound13.setTrackMute(true);
				mutebutton13.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound14 and mutebutton14.
     */
    View.OnClickListener mute14Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound14.getTrackMute())
			{
				globalSounds.sound14.setTrackMute(false);
				mutebutton14.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound14.setTrackMute(true);
				mutebutton14.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound15 and mutebutton15.
     */
    View.OnClickListener mute15Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound15.getTrackMute())
			{
				globalSounds.sound15.setTrackMute(false);
				mutebutton15.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound15.setTrackMute(true);
				mutebutton15.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Same toggle and main-screen refresh as mute1Click, acting on sound16 and mutebutton16.
     */
    View.OnClickListener mute16Click=new View.OnClickListener()
    {
		public void onClick(View v) {
			if(globalSounds.sound16.getTrackMute())
			{
				globalSounds.sound16.setTrackMute(false);
				mutebutton16.setTextColor(Color.BLACK);
			}
			else
			{
				globalSounds.sound16.setTrackMute(true);
				mutebutton16.setTextColor(Color.RED);
			}
			globalSounds.MainScreen.ShowSoundMutes();
			
		}
    	
    };
    /**
     * Sets every sound's volume and the master volume to 1.0 and then moves all seventeen faders
     * to match. Mute flags, pan values and the pan slider are left as they are.
     */
    View.OnClickListener resetclick=new View.OnClickListener()
    {
		public void onClick(View v) {
			 globalSounds.sound1.SetVolume((float) 1.0);
		     globalSounds.sound2.SetVolume((float) 1.0);
		     globalSounds.sound3.SetVolume((float) 1.0);
		     globalSounds.sound4.SetVolume((float) 1.0);
		     globalSounds.sound5.SetVolume((float) 1.0);
		     globalSounds.sound6.SetVolume((float) 1.0);
		     globalSounds.sound7.SetVolume((float) 1.0);
		     globalSounds.sound8.SetVolume((float) 1.0);
		     globalSounds.sound9.SetVolume((float) 1.0);
		     globalSounds.sound10.SetVolume((float) 1.0);
		     globalSounds.sound11.SetVolume((float) 1.0);
		     globalSounds.sound12.SetVolume((float) 1.0);
		     globalSounds.sound13.SetVolume((float) 1.0);
		     globalSounds.sound14.SetVolume((float) 1.0);
		     globalSounds.sound15.SetVolume((float) 1.0);
		     globalSounds.sound16.SetVolume((float) 1.0);
		     // The master level is reset in globalSounds directly, since control17 has no sound of
		     // its own.
		     globalSounds.globalVolume= 1.0;
		     // The faders are set after the stored values so the screen matches the state it
		     // shows; skipping this would leave the faders at old levels until the next touch on
		     // them.
		     control1.SetVolume((float) 1.0);
		     control2.SetVolume((float) 1.0);
		     control3.SetVolume((float) 1.0);
		     control4.SetVolume((float) 1.0);
		     control5.SetVolume((float) 1.0);
		     control6.SetVolume((float) 1.0);
		     control7.SetVolume((float) 1.0);
		     control8.SetVolume((float) 1.0);
		     control9.SetVolume((float) 1.0);
		     control10.SetVolume((float) 1.0);
		     control11.SetVolume((float) 1.0);
		     control12.SetVolume((float) 1.0);
		     control13.SetVolume((float) 1.0);
		     control14.SetVolume((float) 1.0);
		     control15.SetVolume((float) 1.0);
		     control16.SetVolume((float) 1.0);
		     control17.SetVolume((float) 1.0);
			
		}
    	
    };
    /**
     * Handles every touch on fader 1. It keeps sound1's volume equal to the fader's and, on the
     * first finger down, selects sound1 for the pan slider.
     */
    View.OnTouchListener control1touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			// Lets the fader run its own touch handling first, so any volume change that event
			// causes is in place before GetVolume reads it.
			v.onTouchEvent(m);
			// Also feeds the event to the fling detector, so a horizontal swipe that starts on
			// this fader can change page.
			gestureScanner.onTouchEvent(m);
			// Copies the volume on every event, including down and up, not only while the finger
			// moves.
			globalSounds.sound1.SetVolume(control1.GetVolume());
			// Only the touch-down selects the sound, so the pan slider switches once per touch and
			// not on each move.
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound1;
				AdjustPan();
			}
			// Consumes the event so no other listener sees it.
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 2: updates sound2's volume, passes the event to the
     * fling detector and selects sound2 on touch-down.
     */
    View.OnTouchListener control2touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound2.SetVolume(control2.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound2;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 3: updates sound3's volume, passes the event to the
     * fling detector and selects sound3 on touch-down.
     */
    View.OnTouchListener control3touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound3.SetVolume(control3.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound3;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 4: updates sound4's volume, passes the event to the
     * fling detector and selects sound4 on touch-down.
     */
    View.OnTouchListener control4touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound4.SetVolume(control4.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound4;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 5: updates sound5's volume, passes the event to the
     * fling detector and selects sound5 on touch-down.
     */
    View.OnTouchListener control5touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound5.SetVolume(control5.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound5;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 6: updates sound6's volume, passes the event to the
     * fling detector and selects sound6 on touch-down.
     */
    View.OnTouchListener control6touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound6.SetVolume(control6.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound6;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 7: updates sound7's volume, passes the event to the
     * fling detector and selects sound7 on touch-down.
     */
    View.OnTouchListener control7touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound7.SetVolume(control7.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound7;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 8: updates sound8's volume, passes the event to the
     * fling detector and selects sound8 on touch-down.
     */
    View.OnTouchListener control8touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound8.SetVolume(control8.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound8;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 9: updates sound9's volume, passes the event to the
     * fling detector and selects sound9 on touch-down.
     */
    View.OnTouchListener control9touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound9.SetVolume(control9.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound9;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 10: updates sound10's volume, passes the event to
     * the fling detector and selects sound10 on touch-down.
     */
    View.OnTouchListener control10touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound10.SetVolume(control10.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound10;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 11: updates sound11's volume, passes the event to
     * the fling detector and selects sound11 on touch-down.
     */
    View.OnTouchListener control11touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound11.SetVolume(control11.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound11;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 12: updates sound12's volume, passes the event to
     * the fling detector and selects sound12 on touch-down.
     */
    View.OnTouchListener control12touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound12.SetVolume(control12.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound12;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 13: updates sound13's volume, passes the event to
     * the fling detector and selects sound13 on touch-down.
     */
    View.OnTouchListener control13touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound13.SetVolume(control13.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound13;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 14: updates sound14's volume, passes the event to
     * the fling detector and selects sound14 on touch-down.
     */
    View.OnTouchListener control14touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound14.SetVolume(control14.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound14;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 15: updates sound15's volume, passes the event to
     * the fling detector and selects sound15 on touch-down.
     */
    View.OnTouchListener control15touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound15.SetVolume(control15.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound15;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * Same handling as control1touch for fader 16: updates sound16's volume, passes the event to
     * the fling detector and selects sound16 on touch-down.
     */
    View.OnTouchListener control16touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			gestureScanner.onTouchEvent(m);
			globalSounds.sound16.SetVolume(control16.GetVolume());
			if(m.getAction()==MotionEvent.ACTION_DOWN)
			{
				currentsound=globalSounds.sound16;
				AdjustPan();
			}
			return true;
		}
    	
    };
    /**
     * The master fader differs from the others. Its events never reach the fling detector, so
     * swipes on it never change page, and touching it leaves currentsound and the pan slider
     * unchanged.
     */
    View.OnTouchListener control17touch=new View.OnTouchListener()
    {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			// Read after the fader has handled the event, so globalVolume follows the fader's
			// current level.
			globalSounds.globalVolume=control17.GetVolume();
			return true;
		}
    	
    };
    /**
     * Sets each of the sixteen mute buttons from its sound's stored flag, red when muted and black
     * otherwise. It is called from onCreate so the buttons show mutes that were set before this
     * screen opened.
     */
    private void DoMuteButtons(){
    	if(globalSounds.sound1.getTrackMute())
		mutebutton1.setTextColor(Color.RED);
		else
		mutebutton1.setTextColor(Color.BLACK);
	
		if(globalSounds.sound2.getTrackMute())
		mutebutton2.setTextColor(Color.RED);
		else
		mutebutton2.setTextColor(Color.BLACK);
		
		if(globalSounds.sound3.getTrackMute())
		mutebutton3.setTextColor(Color.RED);
		else
		mutebutton3.setTextColor(Color.BLACK);
		
		if(globalSounds.sound4.getTrackMute())
		mutebutton4.setTextColor(Color.RED);
		else
		mutebutton4.setTextColor(Color.BLACK);
		
		if(globalSounds.sound5.getTrackMute())
		mutebutton5.setTextColor(Color.RED);
		else
		mutebutton5.setTextColor(Color.BLACK);
		
		if(globalSounds.sound6.getTrackMute())
		mutebutton6.setTextColor(Color.RED);
		else
		mutebutton6.setTextColor(Color.BLACK);
		
		if(globalSounds.sound7.getTrackMute())
		mutebutton7.setTextColor(Color.RED);
		else
		mutebutton7.setTextColor(Color.BLACK);
		
		if(globalSounds.sound8.getTrackMute())
		mutebutton8.setTextColor(Color.RED);
		else
		mutebutton8.setTextColor(Color.BLACK);
		
		if(globalSounds.sound9.getTrackMute())
		mutebutton9.setTextColor(Color.RED);
		else
		mutebutton9.setTextColor(Color.BLACK);
		
		if(globalSounds.sound10.getTrackMute())
		mutebutton10.setTextColor(Color.RED);
		else
		mutebutton10.setTextColor(Color.BLACK);
		
		if(globalSounds.sound11.getTrackMute())
		mutebutton11.setTextColor(Color.RED);
		else
		mutebutton11.setTextColor(Color.BLACK);
		
		if(globalSounds.sound12.getTrackMute())
		mutebutton12.setTextColor(Color.RED);
		else
		mutebutton12.setTextColor(Color.BLACK);
		
		if(globalSounds.sound13.getTrackMute())
		mutebutton13.setTextColor(Color.RED);
		else
		mutebutton13.setTextColor(Color.BLACK);
		
		if(globalSounds.sound14.getTrackMute())
		mutebutton14.setTextColor(Color.RED);
		else
		mutebutton14.setTextColor(Color.BLACK);
		
		if(globalSounds.sound15.getTrackMute())
		mutebutton15.setTextColor(Color.RED);
		else
		mutebutton15.setTextColor(Color.BLACK);
		
		if(globalSounds.sound16.getTrackMute())
		mutebutton16.setTextColor(Color.RED);
		else
		mutebutton16.setTextColor(Color.BLACK);
    }
    /**
     * Shows the current sound's pan and name. Values outside 0..100 are clamped by the slider.
     */
    private void AdjustPan(){
    	// When the value differs from the slider's current position, this fires panchange, which
    	// writes the slider's value into currentsound, the sound just read.
    	panslider.setProgress(currentsound.GetPan());
    	panname.setText(currentsound.drumname);
    }
}
