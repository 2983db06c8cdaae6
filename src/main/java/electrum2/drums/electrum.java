/*
 * Main screen of a sixteen-sound step sequencer. Touch handlers pick the selected sound and toggle
 * its steps in the current pattern, while menu items and result codes from other screens load,
 * save, export and reset. Shared state lives in globalSounds and in static fields here such as
 * bpm, slotspermeasure and numberofslots. CreateSound starts a thread that hands a stereo buffer
 * to each sound's Tick, sample by sample, and writes each finished slot to a streaming AudioTrack;
 * StopPlaying clears CreatingSound and waits for that thread's canStop. CreateExportedSound runs
 * the same loop into a WAV file or the native ogg writer, and patternHandler carries every view
 * update back to the UI thread.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Message;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import java.io.File;
import java.util.ArrayList;
import java.io.InputStream;
import android.graphics.Color;
import android.net.Uri;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileNotFoundException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.util.Log;
import java.io.DataOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

/**
 * Static fields keep their values across instances of this activity, while the view references and
 * pad tracks belong to the instance that onCreate sets up and onDestroy tears down.
 */
public class electrum extends Activity {
	
	/**
	 * Name of the SharedPreferences file that holds the keys externalsdpath and background;
	 * onCreate reads both, onPause writes externalsdpath, and the background submenu writes
	 * background.
	 */
	public static final String PREFS_NAME = "ElectrumPrefsFile";
	/**
	 * A fling counts as a bank swipe only when it travels more than this many pixels horizontally
	 * and its horizontal speed is above SWIPE_THRESHOLD_VELOCITY pixels per second; onFling checks
	 * both together.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
	 /**
	  * Cleared on every step-button or sound-slot touch-down and set by the step-button long-press
	  * detector; ToggleSound reads it on release to turn the step on with an accent.
	  */
	 boolean wasLongPressed;
	 /**
	  * Arms a mute toggle inside SetSelectedSound. The double-tap handler sets it, while
	  * touch-down, the flip buttons and swipes clear it, so an ordinary selection never changes a
	  * mute.
	  */
	 boolean wasMuted;
	 boolean orientedalready = false;
	 float OldY;
	 
	 /**
	  * Length in samples of one render pass: numberofslots × samplesperslot × patternmultiplier,
	  * for example 16 × 2756 × 1 = 44096 at 120 bpm with 16 steps per measure. Playback wraps its
	  * sample counter here and export stops here.
	  */
	 int totalsamples;
	 
	 /**
	  * Version number parsed from the first line of the file being loaded. The per-sound readers
	  * consult this field rather than taking it as a parameter, so it must be set before they run.
	  */
	 Integer version;
	 /**
	  * First line of a loaded file with every V removed, so "V20" becomes "20" before it is parsed
	  * into version.
	  */
	 static String versioncheck;
	 /**
	  * Set once by the static initializer; when false the ringtone export items and the ringtones
	  * folder are skipped, so the native ogg methods are never reached.
	  */
	 static boolean oggsaveloaded;
	 
	 /**
	  * When true, CreateSound starts from globalSounds.nextpattern and from
	  * externalsequencepatternpos in the song instead of the usual start; the play button resets
	  * both to false and 0.
	  */
	 public static boolean sequenceplayedfromexternal;
	 public static int externalsequencepatternpos = 0;
	 
	 /**
	  * Four lead bytes written at offset 0 of every WAV file this class produces, followed by a
	  * little-endian size field and then headerdata2 or headerdatamono2.
	  */
	 static byte[] headerdata = {0x52,0x49,0x46,0x46};
	/**
	 * Tempo as a static. Step length is derived from it as (60 / bpm) × samplefrequency divided by
	 * slotspermeasure / 4; a running loop sees a new value only after UpdateLiveBPM or a restart,
	 * since the render thread computes samplesperslot once.
	 */
	public static float bpm = 120;
	 /**
	  * Rate used in the step-length formula; the AudioTrack objects and WAV headers in this class
	  * use 22050 Hz directly, so this must stay 22050 for timing and output to agree.
	  */
	 public static int samplefrequency = 22050;	 
	 /**
	  * Message code that CreateExportedSound sends to myGUIUpdateHandler after a non-export
	  * render; the handler acts on no other code.
	  */
	 protected static final int PLAYSOUNDIDENTIFIER = 12345;
	 protected static final int PROGRESSIDENTIFIER = 12335;
	 
	 /**
	  * Set in onCreate to soundSlotGestureDetector; soundslotTouch forwards every event it gets to
	  * it.
	  */
	 private GestureDetector gestureScanner;
	 /**
	  * Set in onCreate to drumSlotGestureDetector; drumbuttonTouch forwards every event it gets to
	  * it.
	  */
	 private GestureDetector gestureScannerDrumSlot;
	 
	 /**
	  * Mono frames per step, recomputed by CreateSound, CreateExportedSound and UpdateLiveBPM. It
	  * sizes the per-slot output buffer at two shorts per frame and is handed to every sound
	  * through setSlotTime.
	  */
	 public static int samplesperslot;
	 /**
	  * Steps per whole measure, shown as "1/16 Res.". The step-length formula divides by
	  * slotspermeasure / 4 in integer arithmetic, so values below 4 give a zero divisor, and only
	  * 8, 12, 16 and 32 choose a shuffle layout.
	  */
	 public static int slotspermeasure = 16;

     /**
      * Number of steps that play per pattern, at most 16; steps at or past it are drawn disabled
      * and ToggleSound ignores them.
      */
     public static int numberofslots = 16;
	 
	 Long timedisplay = new Long(0);
	 
	 /**
	  * Instance copy of the playing flag; the touch and key handlers test globalSounds.IsPlaying,
	  * and both are set together.
	  */
	 boolean IsPlaying = false;
	 /**
	  * Run flag for the render threads: each loop tests it once per sample, and StopPlaying clears
	  * it to end the loop.
	  */
	 boolean CreatingSound = false;
	 /**
	  * When true, rendering walks globalSounds.songsequence pattern by pattern instead of
	  * repeating currentpattern; the play entry points and export menu items set it before
	  * rendering.
	  */
	 public boolean PatternSequenceMode = false;
	 /**
	  * Index 0..15 of the step button to flash, written by the playback thread and read by
	  * UpdateSlotLights on the UI thread.
	  */
	 int currentslotlight = 1;
	 
	 /**
	  * Chooses how CreateExportedSound ends: true writes the user's export file and posts
	  * DoneExporting, false writes the preview file and sends the PLAYSOUNDIDENTIFIER message.
	  */
	 public boolean IsExporting = false;
	 /**
	  * Chosen by the two MIDI export items; true makes WriteMIDIData hand the song sequence to the
	  * MIDI writer.
	  */
	 boolean exportMIDIsequence = false;
	 /**
	  * When true an audio export goes through the native ogg writer and keeps the name without the
	  * _BPM tag; set by the ringtone and WAV export items.
	  */
	 public boolean exportringtone = false;
	 
	 /**
	  * Handshake with the playback thread: StopPlaying clears it and polls until the thread's
	  * finally block sets it again, so the AudioTrack is stopped only after the last write has
	  * returned.
	  */
	 boolean canStop = false;
	  
     /**
      * Formats bpm with one decimal for the display and the tempo screen, so 120 shows "120.0";
      * noPlace rounds to a whole number for the _BPM file-name tag.
      */
     DecimalFormat onePlace = new DecimalFormat("0.0");
     DecimalFormat noPlace = new DecimalFormat("0");
     
     /**
      * Zero-based index of the pattern being edited or played; the display shows it plus one, and
      * song-sequence entries are one-based and converted with minus one.
      */
     int currentpattern = 0;
     
     /**
      * Built-in kit number 1..6 used by LoadDrumKit; any other value loads no samples and leaves
      * the previous ones in place.
      */
     int currentdrumkit = 1;

     /**
      * currentpattern saved when a render starts; after a preview render the GUI handler copies it
      * back, undoing the pattern changes made while a sequence was rendered.
      */
     int selectedpattern = 0;
     /**
      * Step index within the pattern used by the playback thread; CreateExportedSound keeps its
      * own local counter instead.
      */
     int currentslot = 0;
     
    /**
     * Holds the most recently started render thread; each start replaces the reference.
     */
    Thread mBackground ;
    Window mainwindow;
  
   /**
    * Text shown by GlobalErrorHandler. Background code writes it and then posts the handler, so
    * the toast shows whatever was written last.
    */
   String globalErrorString;
   
   /**
    * Full path of the audio export without extension; CreateExportedSound appends ".wav", or
    * ".ogg" for ringtones.
    */
   String exportFilename;
   /**
    * Full path of the MIDI export without extension; CreateExportedMIDI appends ".mid".
    */
   String exportMIDIFilename;
   /**
    * Export bar with a maximum of 8, advanced by UpdateProgress during an export and hidden again
    * by DoneExporting.
    */
   ProgressBar exportprogress;
   FileInputStream midifile;
   /**
    * One entry per track of the imported MIDI file, filled by the parser in loadMIDIFile.
    */
   miditrack[] tracks;
   MediaPlayer testMedia;
     
     /**
      * Counter advanced by UpdateProgress, reset to 0 at the start of each export.
      */
     int progresscount = 0;  
    
     /**
      * Becomes true once the playback thread has called play() after writing its first slot, so
      * play() happens once per run.
      */
     boolean audiostarted = false;
    
     /**
      * Volume knob angle in degrees, -90 + 180 × globalVolume: full volume gives 90 and a volume
      * of 0.63 gives 23 after truncation.
      */
     int Position = 0;
    
       int OldPosition = 0;
       
       boolean starttracking = false;

       /**
        * One-based number of the selected sound slot, used to redraw its highlight; it follows the
        * last touched slot and is not changed by bank flips.
        */
       int soundid = 1;
       
       /**
        * Each sound's samplefulllen saved just before a tempo change refits loops, so
        * FixSoundRangePoints can rescale start and length from the old full length to the new one.
        */
       int oldsample1fulllen = 0;
       int oldsample2fulllen = 0;
       int oldsample3fulllen = 0;
       int oldsample4fulllen = 0;
       int oldsample5fulllen = 0;
       int oldsample6fulllen = 0;
       int oldsample7fulllen = 0;
       int oldsample8fulllen = 0;
       int oldsample9fulllen = 0;
       int oldsample10fulllen = 0;
       int oldsample11fulllen = 0;
       int oldsample12fulllen = 0;
       int oldsample13fulllen = 0;
       int oldsample14fulllen = 0;
       int oldsample15fulllen = 0;
       int oldsample16fulllen = 0;
       
       /**
        * Created on the UI thread in onCreate; the render threads post every view update through
        * it, because Android views may only be touched from that thread.
        */
       Handler patternHandler;
       
       /**
        * Filled by CalcNumberOfPatternsNeeded with the indices of the patterns that hold any step,
        * in ascending order; it is sized to NUM_PATTERNS, so it cannot overflow.
        */
       int[] patternNeeded;
       
       /**
        * Position in songsequence during a sequence render; for a three-entry song it goes 0, 1, 2
        * and then wraps to 0 while playing, or ends the render while exporting.
        */
       int patterncounter;
       /**
        * Number of patterns in one render pass: the song length in sequence mode, otherwise 1; it
        * multiplies totalsamples.
        */
       int patternmultiplier;

       /**
        * Static-mode tracks for pad previews. Sounds 1-8 use padtrack to padtrack8 and sounds 9-16
        * share them in the same order, so sound 9 and sound 1 both use padtrack; with
        * cutpadswhenhit every hit uses padtrack.
        */
       AudioTrack padtrack;
       AudioTrack padtrack2;
       AudioTrack padtrack3;
       AudioTrack padtrack4;
       AudioTrack padtrack5;
       AudioTrack padtrack6;
       AudioTrack padtrack7;
       AudioTrack padtrack8;
       /**
        * Streaming stereo output created afresh by each playback thread; it stays null until the
        * first run.
        */
       AudioTrack audioTrack;
       
       /**
        * Clipboard for Copy Pattern, one object per sound; only pattern 0 of each one holds data.
        */
       soundObj pastesound1;
       soundObj pastesound2;
       soundObj pastesound3;
       soundObj pastesound4;
       soundObj pastesound5;
       soundObj pastesound6;
       soundObj pastesound7;
       soundObj pastesound8;
       soundObj pastesound9;
       soundObj pastesound10;
       soundObj pastesound11;
       soundObj pastesound12;
       soundObj pastesound13;
       soundObj pastesound14;
       soundObj pastesound15;
       soundObj pastesound16;
       
       TextView bpmText;
       LinearLayout bpmlayout;
       TextView patternText;
       TextView projecttitle;
       TextView resolutionText;
       
       /**
        * The sixteen step buttons of the current pattern; their image shows off, on, accented or
        * disabled, and their background flashes during playback.
        */
       ImageView drumbutton1;
       ImageView drumbutton2;
       ImageView drumbutton3;
       ImageView drumbutton4;
       ImageView drumbutton5;
       ImageView drumbutton6;
       ImageView drumbutton7;
       ImageView drumbutton8;
       ImageView drumbutton9;
       ImageView drumbutton10;
       ImageView drumbutton11;
       ImageView drumbutton12;
       ImageView drumbutton13;
       ImageView drumbutton14;
       ImageView drumbutton15;
       ImageView drumbutton16;
       
       /**
        * Name labels under the sixteen sound slots, refreshed by UpdateDrumNames.
        */
       TextView drumname1;
       TextView drumname2;
       TextView drumname3;
       TextView drumname4;
       TextView drumname5;
       TextView drumname6;
       TextView drumname7;
       TextView drumname8;
       TextView drumname9;
       TextView drumname10;
       TextView drumname11;
       TextView drumname12;
       TextView drumname13;
       TextView drumname14;
       TextView drumname15;
       TextView drumname16;
       
       /**
        * The slot or step view last pressed, given the pushed image by the long-press handlers.
        */
       ImageView soundView;
       /**
        * The sixteen sound-slot views; soundslotTouch compares the touched view against these by
        * identity to learn which sound was pressed.
        */
       ImageView soundslot1;
       ImageView soundslot2;
       ImageView soundslot3;
       ImageView soundslot4;
       ImageView soundslot5;
       ImageView soundslot6;
       ImageView soundslot7;
       ImageView soundslot8;
       ImageView soundslot9;
       ImageView soundslot10;
       ImageView soundslot11;
       ImageView soundslot12;
       ImageView soundslot13;
       ImageView soundslot14;
       ImageView soundslot15;
       ImageView soundslot16;
       
       Button flipbutton;
       Button flipbutton2;
       ImageView menubutton;
       ImageView patterndownbutton;
       ImageView patternupbutton;
       ImageView playallbutton;
       ImageView playbutton;
       ImageView playlivebutton;
       ImageView powerimage;
       ImageView stopbutton;
       ImageButton vocalsbutton;
       Button vocalsmutebutton;
       ImageView volknob;
     
       /**
        * Pages between the two banks of eight sounds; padpositions counts flips, and its parity
        * picks sound 1 or sound 9 as the selection after each flip.
        */
       ViewFlipper padflip;
       int padpositions = 1;
       

       // Stops playback when the phone starts ringing
       private PhoneStateListener telephonestate = new PhoneStateListener() { 

   		@Override 

   		public void onCallStateChanged(int state, String incomingNumber) { 

   			// Only the ringing state stops playback; going off-hook or returning to idle leaves it
   			// as it is.
   			switch(state){   			 

   			case TelephonyManager.CALL_STATE_RINGING:

   				StopPlaying();
   				
   				break; 

   			} 

   		} 

   	}; 
   	
   	
   	 /**
   	  * Both flip buttons move to the next bank the same way a left swipe does, but without
   	  * stopping pad previews. From padpositions 1, one press makes it 0, which is even, so sound 9
   	  * is selected; the next makes it -1, whose Java remainder is -1, so sound 1 is selected.
   	  */
   	 View.OnClickListener flipbuttonclick = new View.OnClickListener() {

	    	public void onClick(View v) {
	    	
	        padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this,R.anim.slide_left));		
		     padflip.showNext();
		     
		     // Cleared first so the SetSelectedSound call that follows only selects and never
		     // toggles a mute.
		     wasMuted = false;
		     		  
		    	padpositions--;
		    	
		    		if (padpositions % 2 == 0)
		    			SetSelectedSound(9);
		    		else
		    			SetSelectedSound(1);
		   

	    	}
	    };
	    
	    View.OnClickListener vocalclick = new View.OnClickListener() {

	    	public void onClick(View v) {
	    	
	    		// Build.VERSION.SDK is the API level as text; it is parsed into a number and
	    		// compared with 8, the level that matches the version named in the toast.
	    		String sdkver = Build.VERSION.SDK;
	    		 Integer tempint = new Integer(sdkver);
	    		 
	    		 if (tempint >= 8)
	    		 {
	    		 
		    		 Intent i = new Intent(electrum.this, vocals.class);	 	 
		 	    	 // IsOwnActivity tells onPause that the app is only moving to one of its own
		 	    	 // screens, so patterns and options are not saved; onPause clears it again.
		 	    	 globalSounds.IsOwnActivity = true;
		 	    	 startActivity(i);
	    		 }
	    		 else
	    		 {
	    			 
	    			 // On older devices the vocal track is muted and the mute button turned red
	    			 // instead of opening the recorder.
	    			 globalSounds.vocals.setMute(true);
	    			 HighlightVocalsMuteButton();
	    			 
	    			 Toast msg = Toast.makeText(electrum.this, "Feature only allowed in Android 2.2 and higher", Toast.LENGTH_LONG);
	    				
	    			 msg.show();
	    		 }
	
	    	}
	    };
   	
	    View.OnClickListener volclicklistener = new View.OnClickListener() {

	    	public void onClick(View v) {
	    	
	    		Intent i = new Intent(electrum.this, mixer.class);	 	 
	    		globalSounds.IsOwnActivity = true;
	    		startActivity(i);
	    		
	    	}
	    };
	    
	    /**
	     * Swaps the knob image while pressed and opens the mixer when the finger lifts; it always
	     * returns true, so the view consumes every event.
	     */
	    View.OnTouchListener vollistener = new View.OnTouchListener() {
	    
	    	public boolean onTouch (View v, MotionEvent me) {
	    	
	    		if (me.getAction() == MotionEvent.ACTION_DOWN )
	    		{

	    			volknob.setImageResource(R.drawable.mixerbutton2);   			
	    	         
	    		}
	    		
	    		if (me.getAction() == MotionEvent.ACTION_UP )
	    		{
	    			volknob.setImageResource(R.drawable.mixerbutton);

	    		
	    			  Intent i = new Intent(electrum.this, mixer.class);	 	 
	    	    	  globalSounds.IsOwnActivity = true;
	    	    	  startActivity(i);
	    			
	    		}
	    		return true;
	    	}
	    };
	    
	    /**
	     * Receives every event that soundslotTouch sees; double taps toggle mutes while playing,
	     * flings change bank, and a long press opens the sound settings.
	     */
	    final GestureDetector soundSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            // GestureDetector calls this for the down, any moves and the up of the second tap. The
            // first call selects with wasMuted already false from touch-down and then arms it;
            // each later call, such as the up, goes through SetSelectedSound with wasMuted true
            // and toggles the mute of sound soundid. Nothing changes when not playing.
            public boolean onDoubleTapEvent(MotionEvent e) {   
                
            	if (globalSounds.IsPlaying)
            	{
            		SetSelectedSound(soundid);
            		wasMuted = true;
    				DisplaySelectedSound(soundid);
            	}
            		
                    return true;
            }           
            
            public void onShowPress(MotionEvent e) {}
    
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                    // A leftward drag: the start X exceeds the end X by more than 120 pixels and
                    // the horizontal speed is above 200, so the next bank is shown.
                    if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    {  
                    	 padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this,R.anim.slide_left));		
	     				     padflip.showNext();
	     				    wasMuted = false;
	    				  		  
	    				    	padpositions--;
	    				    	
	    				    	if (padpositions % 2 == 0)
	    				    		SetSelectedSound(9);
	    				    	else
	    				    		SetSelectedSound(1);
	    				    	
	    				    	// Previews are stopped because the selection has moved to the
	    				    	// other bank.
	    				    	stopAllPadTracks();
	 				
                    } else if (e2.getX() - e1.getX()  > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	     				  
	     				 
	     				     // A rightward drag shows the previous bank; padpositions rises, so
	     				     // from 1 it becomes 2, which is even, and sound 9 is selected.
	     				     padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this,R.anim.slide_right));			
	
	    				    padflip.showPrevious();
	    				    
	    				    padpositions++;
	    				    
	    				    wasMuted = false;
	    				    
	    				     if (padpositions % 2 == 0)
	    				    	 SetSelectedSound(9);
	    				     else
	    				    	 SetSelectedSound(1);
	    				     
	    				     stopAllPadTracks();
	     			
                    }
                    else return false;
                    
                    return true;
            }
            
            // Holding a slot opens the sound settings with request code 30; on return
            // onActivityResult refreshes the drum names.
            public void onLongPress(MotionEvent e) {
            	  soundView.setImageResource(R.drawable.soundslotpushed);
            	  
            	  stopAllPadTracks();
                  
                    Intent i = new Intent(electrum.this, drumsettings.class);
                    
                    globalSounds.IsOwnActivity = true;
                    startActivityForResult(i, 30);
            }
    });
	    
	    
	    /**
	     * Only the long press matters here: it sets wasLongPressed before the finger lifts, and
	     * drumbuttonTouch's release then calls ToggleSound, which turns the step on with an
	     * accent.
	     */
	    final GestureDetector drumSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                
                public void onShowPress(MotionEvent e) {}
        
                
                public void onLongPress(MotionEvent e) {
                	
                      soundView.setImageResource(R.drawable.drumbuttonpushed);
                	
                     
                       wasLongPressed = true;
                       
                      
                }
        });
	    
	    /**
	     * Shows the pattern number one-based, so currentpattern 2 displays "Pat: 3", then redraws
	     * the step buttons for the selected sound.
	     */
	    private Runnable UpdatePattern = new Runnable() {
			public void run() {
				
				Integer pattnum = new Integer(currentpattern);
				pattnum = pattnum + 1;
				
				String pattstr = new String(pattnum.toString());
				
				patternText.setText("Pat: " + pattstr);
				
				DisplaySoundSlots();
				

			}
		};
		
		/**
		 * Runs on the UI thread when posted from any code: hides the window progress indicator and
		 * shows globalErrorString as a long toast.
		 */
		private Runnable GlobalErrorHandler = new Runnable() {
			public void run() {
				
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS,	Window.PROGRESS_VISIBILITY_OFF);

				Toast temptoast = Toast.makeText(electrum.this, globalErrorString, Toast.LENGTH_LONG);

				temptoast.show();
				
			}
		};
		
		/**
		 * Posted at the end of CreateExportedSound when exporting; clears IsExporting, hides both
		 * progress indicators and reports completion, also after a render that ended in an error.
		 */
		private Runnable DoneExporting = new Runnable() {
			public void run() {
				
				IsExporting = false;
				
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS,	Window.PROGRESS_VISIBILITY_OFF);

				exportprogress.setVisibility(View.INVISIBLE);
				
				Toast temptoast = Toast.makeText(electrum.this, "Exporting finished!", Toast.LENGTH_SHORT);

				temptoast.show();
				
			}
		};
		
		
		/**
		 * Posted with a 2 second delay on first run; the help page is started with request code
		 * 12, the same code the tempo screen uses.
		 */
		private Runnable ShowHelpFirstTime = new Runnable() {
			public void run() {

				 Intent i = new Intent(electrum.this, helppage.class);
					 startActivityForResult( i, 12);

			}
		};
		
		 /**
		  * On release moves to the previous pattern, stopping at 0, then points every sound at it
		  * and redraws; the press only swaps the image.
		  */
		 View.OnTouchListener patterndownbuttonTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		 
	    		 if (me.getAction() == MotionEvent.ACTION_DOWN )
	      			  ((ImageView) v).setImageResource(R.drawable.patterndowndown);
	    		 
	    		  if (me.getAction() == MotionEvent.ACTION_UP )
	    		  {
	    			  
	    			  
	    			  ((ImageView) v).setImageResource(R.drawable.patterndownup);
	    			  
	    		      currentpattern--;
	    		      
	    		      if (currentpattern < 0)
	    		    	  currentpattern = 0;
	    		      
	    		      SetDrumsCurrentPattern();

	    		      DisplaySoundSlots();
	    		     
	    		  }		
	    		  return true;
	    	 }
		 };
	    
		 /**
		  * On release moves to the next pattern, stopping at NUM_PATTERNS - 1, then points every
		  * sound at it and redraws.
		  */
		 View.OnTouchListener patternupbuttonTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		 
	    		 
	    		  if (me.getAction() == MotionEvent.ACTION_DOWN )
	    			  ((ImageView) v).setImageResource(R.drawable.patternupdown);
	    		  if (me.getAction() == MotionEvent.ACTION_UP )
	    		  {
	    			  
	    			  ((ImageView) v).setImageResource(R.drawable.patternupup);
	    			  
	    		      currentpattern++;
	    		      
	    		      if (currentpattern > soundObj.NUM_PATTERNS - 1)
	    		    	  currentpattern = soundObj.NUM_PATTERNS - 1;
	    		      
	    		      SetDrumsCurrentPattern();

	    		      DisplaySoundSlots();
	    		      
	    		  }
	    		  return true;
	    	 }
		 };
		 
		 /**
		  * Tapping the tempo area opens the options menu through the override below, where the
		  * BPM/Res/Len item lives.
		  */
		 View.OnClickListener bpmlayoutclick = new View.OnClickListener() {

		    	public void onClick(View v) {
		    	
		        
			    	openOptionsMenu();
			    	
		        
		       	}
		    };
	    
	    /**
	     * On touch-down selects the pressed sound, records its number in soundid and, when idle
	     * with playpadwhenhit on, previews it. Every event, down or not, then redraws the
	     * highlight and is passed to the gesture detector.
	     */
	    View.OnTouchListener soundslotTouch = new View.OnTouchListener() {
	    
	    	public boolean onTouch (View v, MotionEvent me) {
	    	
	    		if (me.getAction() == MotionEvent.ACTION_DOWN )
	    		{
	    			ImageView tempview = ((ImageView) v);
	    			
	    			// Both flags are cleared on each new press so a long press or mute toggle left
	    			// over from an earlier gesture cannot carry into this one.
	    			wasLongPressed = false;
	    			wasMuted = false;
	    			
	    			// Remembered so the long-press handler can give this slot the pushed image.
	    			soundView = (ImageView) v;
	    				    		
	    			
	    		  if (tempview == soundslot1)
	    		  {
	    			 SetSelectedSound(1); 
	    			 soundid = 1;
	    			 
	    		  }	
	    		  else if (tempview == soundslot2)
	    		  {
	    			  SetSelectedSound(2); 
		    		  soundid = 2;
	    		  }
	    		  else if (tempview == soundslot3)
	    		  {
	    			  SetSelectedSound(3); 
		    		  soundid = 3;
	    		  }
	    		  else if (tempview == soundslot4)
	    		  {
	    			  SetSelectedSound(4); 
		    		  soundid = 4;
	    		  }
	    		  else if (tempview == soundslot5)
	    		  {
	    			  SetSelectedSound(5); 
		    		  soundid = 5;
	    		  }
	    		  else if (tempview == soundslot6)
	    		  {
	    			  SetSelectedSound(6); 
		    		  soundid = 6;
	    		  }
	    		  else if (tempview == soundslot7)
	    		  {
	    			  SetSelectedSound(7); 
		    		  soundid = 7;
	    		  }
	    		  else if (tempview == soundslot8)
	    		  {
	    			  SetSelectedSound(8); 
		    		  soundid = 8;
	    		  }
	    		  else if (tempview == soundslot9)
	    		  {
	    			  SetSelectedSound(9); 
		    		  soundid = 9;
	    		  }
	    		  else if (tempview == soundslot10)
	    		  {
	    			  SetSelectedSound(10); 
		    		  soundid = 10;
	    		  }
	    		  else if (tempview == soundslot11)
	    		  {
	    			  SetSelectedSound(11); 
		    		  soundid = 11;
	    		  }
	    		  else if (tempview == soundslot12)
	    		  {
	    			  SetSelectedSound(12); 
		    		  soundid = 12;
	    		  }
	    		  else if (tempview == soundslot13)
	    		  {
	    			  SetSelectedSound(13); 
		    		  soundid = 13;
	    		  }
	    		  else if (tempview == soundslot14)
	    		  {
	    			  SetSelectedSound(14); 
		    		  soundid = 14;
	    		  }
	    		  else if (tempview == soundslot15)
	    		  {
	    			  SetSelectedSound(15); 
		    		  soundid = 15;
	    		  }
	    		  else if (tempview == soundslot16)
	    		  {
	    			  SetSelectedSound(16); 
		    		  soundid = 16;
	    		  }
	    		  
	    		  // Previews are skipped during playback. Stopping the track the sound maps to
	    		  // before playing makes repeated taps restart the sample from its start.
	    		  if (globalSounds.IsPlaying == false)
	    		  {
	    			  // Errors from the preview are ignored so the selection and redraw still
	    			  // happen.
	    			  try
	    			  {
	    				  if (globalSounds.playpadwhenhit)
		    			  {
		    				  
		    					stopCurrentPadTrack();
		    					playCurrentPadTrack();

		    			  }
	    			  }
	    			  catch (Exception e)
	    			  {
	    				  
	    			  }
	    			  
	    		  	  
	    		   }
	    			    		  

	    		}	    		
	    		    		 		    		
	    		 
	    		DisplaySelectedSound(soundid);
	    		
	    		// The event reaches the detector after the selection, so its callbacks see the new
	    		// soundid and selectedSound.
	    		gestureScanner.onTouchEvent(me);
	    		
	    		return true;
	    	
	    
	    	}
	    };
	    
	    /**
	     * Press shows the touched image and records the view; release toggles step 1..16 of the
	     * selected sound through ToggleSound, whose redraw replaces the touched image.
	     */
	    View.OnTouchListener drumbuttonTouch = new View.OnTouchListener() {
	    
	    	public boolean onTouch (View v, MotionEvent me) {
	    	
	    		if (me.getAction() == MotionEvent.ACTION_DOWN )
	    		{
	    			ImageView tempview = ((ImageView) v);
	    			
	    			tempview.setImageResource(R.drawable.drumbuttontouched);

	    		    // Cleared on each press so only a long press within this same gesture can
	    		    // accent the step.
	    		    wasLongPressed = false;
	    		    
	    		    soundView = (ImageView) v;
	    		}
	    		
	    		if (me.getAction() == MotionEvent.ACTION_UP )
	    		{
	    			ImageView tempview = ((ImageView) v);
	    			

	    		  // The button is found by identity; its number is the 1-based step passed to
	    		  // ToggleSound.
	    		  if (tempview == drumbutton1)
	    		  {
	    			 ToggleSound(1);
	    			 
	    		  }	
	    		  else if (tempview == drumbutton2)
	    		  {
	    			  ToggleSound(2);
	    		  }
	    		  else if (tempview == drumbutton3)
	    		  {
	    			  ToggleSound(3);
	    		  }	
	    		  else if (tempview == drumbutton4)
	    		  {
	    			  ToggleSound(4);

	    		  }
	    		  else if (tempview == drumbutton5)
	    		  {
	    			  ToggleSound(5);
	    		  }	
	    		  else if (tempview == drumbutton6)
	    		  {
	    			  ToggleSound(6);
	    		  }
	    		  else if (tempview == drumbutton7)
	    		  {
	    			  ToggleSound(7);
	    		  }	
	    		  else if (tempview == drumbutton8)
	    		  {
	    			  ToggleSound(8);
	    		  }
	    		  else if (tempview == drumbutton9)
	    		  {
	    			  ToggleSound(9);
	    		  }	
	    		  else if (tempview == drumbutton10)
	    		  {
	    			  ToggleSound(10);
	    		  }
	    		  else if (tempview == drumbutton11)
	    		  {
	    			  ToggleSound(11);
	    		  }	
	    		  else if (tempview == drumbutton12)
	    		  {
	    			  ToggleSound(12);
	    		  }
	    		  else if (tempview == drumbutton13)
	    		  {
	    			  ToggleSound(13);
	    		  }	
	    		  else if (tempview == drumbutton14)
	    		  {
	    			  ToggleSound(14);
	    		  }
	    		  else if (tempview == drumbutton15)
	    		  {
	    			  ToggleSound(15);
	    		  }	
	    		  else if (tempview == drumbutton16)
	    		  {
	    			  ToggleSound(16);
	    		  }

	    				    		
	    		}	    		
	    		    		 		    		
	    		
	    		// Every event is forwarded so the long-press timer starts on down and is cancelled
	    		// by an early up.
	    		gestureScannerDrumSlot.onTouchEvent(me);
	    		
	    		return true;
	    	
	    
	    	}
	    };
	    
	    /**
	     * Release plays the song sequence through PlaySequence; the press only swaps the image.
	     */
	    View.OnTouchListener playAllTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		   		 
	  		  if (me.getAction() == MotionEvent.ACTION_DOWN )
	  			playallbutton.setImageResource(R.drawable.playallbuttondown);
	  		  if (me.getAction() == MotionEvent.ACTION_UP )
	  		  {
	  			playallbutton.setImageResource(R.drawable.playallbuttonup);
	  		  
	  			PlaySequence();
	  			  
	  		  }
	  		  
	  		  return true;
	  			  
	    	 }
	    };
	    
	    /**
	     * Opens the live mode screen with request code 60; on return onActivityResult clears
	     * globalSounds.livemode.
	     */
	    View.OnTouchListener playLiveTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		
	  		  if (me.getAction() == MotionEvent.ACTION_DOWN )
	  			playlivebutton.setImageResource(R.drawable.livebuttondown);
	  		  if (me.getAction() == MotionEvent.ACTION_UP )
	  		  {
	  			playlivebutton.setImageResource(R.drawable.livebuttonup);
	  		  
	  			 Intent i = new Intent(electrum.this, livemode.class);
	 	    	 globalSounds.IsOwnActivity = true;
	 	    	 startActivityForResult(i, 60);
	  			  
	  		  }
	  		  
	  		  return true;
	  			  
	    	 }
	    };
	    
	    /**
	     * Release opens the options menu through the override that adjusts the screen size on
	     * extra-large screens.
	     */
	    View.OnTouchListener menubuttontouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    	
	    		if (me.getAction() == MotionEvent.ACTION_DOWN )
	  			  menubutton.setImageResource(R.drawable.menubuttondown);
	  		  if (me.getAction() == MotionEvent.ACTION_UP )
	  		  { 
	  		   menubutton.setImageResource(R.drawable.menubuttonup);
	  		   
	  		   openOptionsMenu();
	  		   }
	  			return true;
	    	 }
	    };
	    
	    /**
	     * Release plays the current pattern on a loop: sequence, export, live and external modes
	     * are all cleared first, then any running playback is stopped before CreateSound starts a
	     * new thread.
	     */
	    View.OnTouchListener playTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    	
	    		 
	    		  	if (me.getAction() == MotionEvent.ACTION_DOWN )
	     			  playbutton.setImageResource(R.drawable.playbuttondown);
	     		  	if (me.getAction() == MotionEvent.ACTION_UP )
	     		  	{
	     		  		playbutton.setImageResource(R.drawable.playbuttonup);
	     		  	
	     		  		PatternSequenceMode = false;
	     		  		IsExporting = false;
	     		  		
	     		  		globalSounds.livemode = false;
	     		  		
	     		  		sequenceplayedfromexternal = false;
		     		  	externalsequencepatternpos = 0;
	    		   
	    		   // StopPlaying ends the previous thread and, if its stream is already playing,
	    		   // waits for it before the new thread starts.
	    		   StopPlaying();
	    		   
	    		   
	    		   CreateSound();
	  		  	}
	   		  
	   		  return true;
	         	   
	    	 }
	    };


    // "WAVEfmt " header for mono PCM, 22050 Hz, 16 bit, up to the "data" tag
    static byte[] headerdatamono2 = {87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, 34, 86, 0,
            0, 68, -84, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97};
    // "WAVEfmt " header for stereo PCM, 22050 Hz, 16 bit, up to the "data" tag
    static byte[] headerdata2 = {87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 2, 0, 34, 86, 0, 0,
            -120, 88, 1, 0, 4, 0, 16, 0, 100, 97, 116, 97};


    // Native libraries used for ogg export; export is unavailable if they fail to load
    static {
        try {
            // sndfile is loaded before oggsave; if either cannot be linked the
            // UnsatisfiedLinkError is caught and ogg export stays switched off.
            System.loadLibrary("sndfile");
            System.loadLibrary("oggsave");
            oggsaveloaded = true;
        } catch (UnsatisfiedLinkError e) {
            oggsaveloaded = false;
        }
    }








    /**
     * Release stops playback; the press image gives feedback while the finger is down.
     */
    View.OnTouchListener stopTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                stopbutton.setImageResource(R.drawable.stopbuttondown);
            }
            if (me.getAction() == MotionEvent.ACTION_UP) {
                stopbutton.setImageResource(R.drawable.stopbuttonup);
                StopPlaying();
            }
            return true;
        }
    };

    /**
     * Flips the vocal track mute and mirrors it on the button: red text means muted.
     */
    View.OnClickListener vocalsmuteclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (globalSounds.vocals.getMute() == true) {
                globalSounds.vocals.setMute(false);
                UnHighlightVocalsMuteButton();
            } else {
                globalSounds.vocals.setMute(true);
                HighlightVocalsMuteButton();
            }
        }
    };

    /**
     * Plays the selected sound once, from startpos to samplelen, through a new static AudioTrack.
     * With cutpadswhenhit every sound uses padtrack, so a new hit replaces whatever pad was
     * sounding; otherwise sound n and sound n + 8 share one of eight tracks, so up to eight pads
     * ring at once. Errors show as a toast.
     */
    @SuppressWarnings("deprecation")
    private void playCurrentPadTrack() {
        try {
            if (globalSounds.cutpadswhenhit == true) {
                // Frame count of the trimmed region; the AudioTrack size is in bytes, two per
                // 16-bit mono frame, so 5000 frames need 10000 bytes.
                int buffersize = globalSounds.selectedSound.samplelen
                        - globalSounds.selectedSound.startpos;
                padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                        AudioTrack.MODE_STATIC);

                // In static mode the data must be written before play; startpos and buffersize
                // count shorts, so they index sounddata directly.
                padtrack.write(globalSounds.selectedSound.sounddata,
                        globalSounds.selectedSound.startpos, buffersize);

                padtrack.play();
            } else {

                // Without cutting, each sound is matched by identity to its own track, so previews
                // of different sounds overlap.
                if (globalSounds.selectedSound == globalSounds.sound1) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound2) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack2.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack2.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound3) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack3.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack3.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound4) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack4.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack4.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound5) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack5.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack5.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound6) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack6.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack6.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound7) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack7.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack7.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound8) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack8.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack8.play();
                }
                // Sounds 9-16 reuse the eight tracks in order; since stopCurrentPadTrack stopped
                // padtrack for sound 9, a preview of sound 1 still ringing there is cut off.
                if (globalSounds.selectedSound == globalSounds.sound9) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound10) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack2.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack2.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound11) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack3.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack3.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound12) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack4.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack4.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound13) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack5.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack5.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound14) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack6.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack6.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound15) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack7.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack7.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound16) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack8.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack8.play();
                }

            }

        } catch (Exception e) {
            // Any failure, such as a rejected buffer size, is reported with the exception's
            // message.
            Toast temptoast = Toast.makeText(this, "Error trying to play sound: " + e.getMessage(), Toast.LENGTH_LONG);
            temptoast.show();
        }

    }


    /**
     * Releases every pad track that is not null, playing or not; called from onDestroy. An
     * exception from one release skips the rest, since they share one try.
     */
    private void releaseAllPadTracks() {
        try {
            if (padtrack != null) {
                padtrack.release();
            }
            if (padtrack2 != null) {
                padtrack2.release();
            }
            if (padtrack3 != null) {
                padtrack3.release();
            }
            if (padtrack4 != null) {
                padtrack4.release();
            }
            if (padtrack5 != null) {
                padtrack5.release();
            }
            if (padtrack6 != null) {
                padtrack6.release();
            }
            if (padtrack7 != null) {
                padtrack7.release();
            }
            if (padtrack8 != null) {
                padtrack8.release();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops and releases only the track the selected sound would play on, chosen by the same rules
     * as playCurrentPadTrack. A released track is no longer in the initialized state, so calling
     * this again on it does nothing.
     */
    private void stopCurrentPadTrack() {
        try {
            // With cutting on every sound plays through padtrack, so only that one needs stopping.
            if (globalSounds.cutpadswhenhit == true) {
                if (padtrack != null) {
                    if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        padtrack.stop();
                        padtrack.release();
                    }
                }
            } else {
                // Each test matches the selected sound by identity; sound n and sound n + 8 stop
                // the same track.
                if (globalSounds.selectedSound == globalSounds.sound1) {
                    if (padtrack != null) {
                        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack.stop();
                            padtrack.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound2) {
                    if (padtrack2 != null) {
                        if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack2.stop();
                            padtrack2.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound3) {
                    if (padtrack3 != null) {
                        if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack3.stop();
                            padtrack3.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound4) {
                    if (padtrack4 != null) {
                        if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack4.stop();
                            padtrack4.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound5) {
                    if (padtrack5 != null) {
                        if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack5.stop();
                            padtrack5.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound6) {
                    if (padtrack6 != null) {
                        if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack6.stop();
                            padtrack6.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound7) {
                    if (padtrack7 != null) {
                        if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack7.stop();
                            padtrack7.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound8) {
                    if (padtrack8 != null) {
                        if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack8.stop();
                            padtrack8.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound9) {
                    if (padtrack != null) {
                        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack.stop();
                            padtrack.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound10) {
                    if (padtrack2 != null) {
                        if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack2.stop();
                            padtrack2.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound11) {
                    if (padtrack3 != null) {
                        if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack3.stop();
                            padtrack3.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound12) {
                    if (padtrack4 != null) {
                        if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack4.stop();
                            padtrack4.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound13) {
                    if (padtrack5 != null) {
                        if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack5.stop();
                            padtrack5.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound14) {
                    if (padtrack6 != null) {
                        if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack6.stop();
                            padtrack6.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound15) {
                    if (padtrack7 != null) {
                        if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack7.stop();
                            padtrack7.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound16) {
                    if (padtrack8 != null) {
                        if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack8.stop();
                            padtrack8.release();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops and releases every initialized pad track; used on bank flips, long press, stop and
     * before the multitouch screen. The fields keep their references, and the next preview
     * replaces them with new tracks.
     */
    private void stopAllPadTracks() {
        try {
            if (padtrack != null) {
                if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack.stop();
                    padtrack.release();
                }
            }
            if (padtrack2 != null) {
                if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack2.stop();
                    padtrack2.release();
                }
            }
            if (padtrack3 != null) {
                if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack3.stop();
                    padtrack3.release();
                }
            }
            if (padtrack4 != null) {
                if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack4.stop();
                    padtrack4.release();
                }
            }
            if (padtrack5 != null) {
                if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack5.stop();
                    padtrack5.release();
                }
            }
            if (padtrack6 != null) {
                if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack6.stop();
                    padtrack6.release();
                }
            }
            if (padtrack7 != null) {
                if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack7.stop();
                    padtrack7.release();
                }
            }
            if (padtrack8 != null) {
                if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack8.stop();
                    padtrack8.release();
                }
            }

        } catch (Exception e) {
            Toast temptoast = Toast.makeText(this, "Error trying to stop sound: " + e.getMessage(), Toast.LENGTH_LONG);
            temptoast.show();
        }
    }

    /**
     * Writes the session to tempfile.pat, the same file onCreate reloads at startup.
     */
    private Runnable SaveTempPattern = new Runnable() {
        @Override
        public void run() {
            SavePatterns(globalSounds.externalstorage + "/electrum", true);
        }
    };

    /**
     * Posted by the export thread about once per eighth of the render; advances the bar one step
     * toward its maximum of 8.
     */
    public Runnable UpdateProgress = new Runnable() {
        public void run() {
            progresscount = progresscount + 1;
            exportprogress.setProgress(progresscount);
        }
    };

    /**
     * Bound to the UI thread because the activity is constructed there; the render thread sends it
     * messages instead of touching views.
     */
    Handler myGUIUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;

                // PLAYSOUNDIDENTIFIER is the only code acted on, and any other value falls through
                // to default. currentpattern takes selectedpattern before SetDrumsCurrentPattern
                // runs and before UpdatePattern is queued.
                case PLAYSOUNDIDENTIFIER:
                    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
                    currentpattern = selectedpattern;
                    SetDrumsCurrentPattern();
                    patternHandler.post(UpdatePattern);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted after each slot written when slot lights are on. It clears all backgrounds, flashes
     * the button at currentslotlight and schedules DrumLightReset 100 ms later so each flash is
     * brief; nothing flashes once playback has stopped.
     */
    Runnable UpdateSlotLights = new Runnable() {
        public void run() {
            ResetDrumButtonLights();

            if (globalSounds.IsPlaying == true) {
                // Indices outside 0..15 match no case and light nothing.
                switch (currentslotlight) {
                    case 0:
                        drumbutton1.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 1:
                        drumbutton2.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 2:
                        drumbutton3.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 3:
                        drumbutton4.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 4:
                        drumbutton5.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 5:
                        drumbutton6.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 6:
                        drumbutton7.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 7:
                        drumbutton8.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 8:
                        drumbutton9.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 9:
                        drumbutton10.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 10:
                        drumbutton11.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 11:
                        drumbutton12.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 12:
                        drumbutton13.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 13:
                        drumbutton14.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 14:
                        drumbutton15.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                    case 15:
                        drumbutton16.setBackgroundResource(R.drawable.drumbuttonbackflash);
                        break;
                }
                // The reset is delayed, not immediate, so the flash stays visible for 100 ms.
                patternHandler.postDelayed(DrumLightReset, 100);
            }
        }
    };

    /**
     * Puts every step button back on its normal background after a flash.
     */
    Runnable DrumLightReset = new Runnable() {
        public void run() {
            ResetDrumButtonLights();
        }
    };

    // Temporarily report a large screen so the options menu opens on extra-large screens
    @Override
    public void openOptionsMenu() {
        // getConfiguration returns the resources' own configuration object, so the size is lowered
        // in place for the base call and restored after it; on any exception the menu is opened
        // with the configuration as it stands.
        Configuration config = getResources().getConfiguration();
        try {
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // Saved before the change so the original size bits come back after the menu has
                // opened.
                int originalScreenLayout = config.screenLayout;
                config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                super.openOptionsMenu();
                config.screenLayout = originalScreenLayout;
            } else {
                super.openOptionsMenu();
            }
        } catch (Exception e) {
            super.openOptionsMenu();
        }
    }







	/**
	 * Sets up the whole screen: checks external storage, restores the saved storage root and
	 * background, creates the sixteen shared sounds, wires every view, builds the folder tree,
	 * then loads options and the temp pattern and starts listening for calls. Views must be found
	 * before the helpers that draw into them run.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one and FEATURE_PROGRESS
		// further down both come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// new String gives a distinct object, so synchronizing on it cannot collide with other
		// code that locks an interned "lock" literal.
		globalSounds.lockstring = new String("lock");
		// Screen density, the factor that turns density-independent sizes into pixels.
		globalSounds.DPIVAL = getResources().getDisplayMetrics().density;

		boolean hassdcard = false;
		String correctedpath = "";

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen size in pixels at startup, kept for other screens in globalSounds.
		globalSounds.screenwidth = dm.widthPixels;
		globalSounds.screenheight = dm.heightPixels;

		boolean wassdcarderror = false;

		globalSounds.vocalsfilename = "tempvocals.wav";

		// Default MIDI note per sound is its index, 0 for sound 1 up to 15 for sound 16;
		// LoadOptions replaces them from the options file.
		globalSounds.midinumbers = new byte[16];

		byte noteval = 0;
		for (int z = 0; z < globalSounds.midinumbers.length; z++) {
			globalSounds.midinumbers[z] = noteval;
			++noteval;
		}

		// The strings compared are the values of Environment's media state constants; each
		// unusable state shows its reason and finishes the activity.
		if (Environment.getExternalStorageState().equals("nofs")) {
			Toast temptoast = Toast
					.makeText(
							this,
							"Sorry, your SDCARD is not formatted properly! Please format it!",
							Toast.LENGTH_LONG);
			temptoast.show();
			finish();
		} else if (Environment.getExternalStorageState().equals("shared")) {
			Toast temptoast = Toast
					.makeText(
							this,
							"Your SDCARD appears to be in use already, please stop sharing it with a PC or other",
							Toast.LENGTH_LONG);
			temptoast.show();
			finish();
		} else if (Environment.getExternalStorageState().equals(
				"unmountable")) {
			Toast temptoast = Toast
					.makeText(
							this,
							"Your SDCARD is disconnected and cannot re-connect. Try rebooting your device.",
							Toast.LENGTH_LONG);
			temptoast.show();
			finish();
		} else {
			// Only the mounted state counts as a usable card.
			if (Environment.getExternalStorageState().equals("mounted")) {
				hassdcard = true;
			}

			// finish does not return, so the setup below still runs; wassdcarderror then keeps the
			// startup catch from adding a second toast.
			if (hassdcard == false) {
				Toast temptoast = Toast
						.makeText(
								this,
								"Sorry, but you need an sdcard installed to use Electrum!",
								Toast.LENGTH_LONG);
				temptoast.show();
				wassdcarderror = true;
				finish();
			}

			// A read-only card finishes the activity and skips the setup in the else branch.
			if (Environment.getExternalStorageState().equals("mounted_ro")) {
				Toast temptoast = Toast
						.makeText(
								this,
								"Sorry, your SDCARD not writeable for some reason, it's read only!",
								Toast.LENGTH_LONG);
				temptoast.show();
				finish();
			} else {

				File root = Environment.getExternalStorageDirectory();

				globalSounds.externalstorage = root.getPath();

				String backgroundname = "default";
				globalSounds.hasvocals = false;
				SharedPreferences settings = getSharedPreferences(
						PREFS_NAME, 0);
				// A storage root chosen earlier, saved as externalsdpath in onPause, overrides the
				// device default, and every folder below is built from it.
				correctedpath = settings.getString("externalsdpath",
						root.getPath());
				backgroundname = settings.getString("background",
						"default");
				globalSounds.externalstorage = correctedpath;

				// Sample and export folders are derived from the chosen root.
				globalSounds.subfolder = globalSounds.externalstorage
						+ "/electrum/samples";
				globalSounds.exportsubfolder = globalSounds.externalstorage
						+ "/electrum/exported";

				// Song sequence entries are one-based pattern numbers kept as strings.
				globalSounds.songsequence = new ArrayList<>();

				// Must come before setContentView, which follows, because window features cannot
				// be requested after content is added.
				requestWindowFeature(Window.FEATURE_PROGRESS);

				globalSounds.IsPlaying = false;
				setContentView(R.layout.main);
				// Keeps the display on while this screen is visible.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// The saved background name, "default" when none was stored, is applied to the
				// layout just set.
				custombackground.SetCustomBackground(this, backgroundname);

				setVolumeControlStream(AudioManager.STREAM_MUSIC);

				Configuration config = getResources().getConfiguration();
				// Isolates the size bits of screenLayout.
				int size = config.screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;

				// extra large screens may rotate with the sensor
				if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				// Created before anything calls SetDrumsCurrentPattern, which posts through it.
				patternHandler = new Handler();

				// Each sound is a fresh object; LoadDrumKit fills their samples.
				globalSounds.sound1 = new soundObj();
				globalSounds.sound2 = new soundObj();
				globalSounds.sound3 = new soundObj();
				globalSounds.sound4 = new soundObj();
				globalSounds.sound5 = new soundObj();
				globalSounds.sound6 = new soundObj();
				globalSounds.sound7 = new soundObj();
				globalSounds.sound8 = new soundObj();
				globalSounds.sound9 = new soundObj();
				globalSounds.sound10 = new soundObj();
				globalSounds.sound11 = new soundObj();
				globalSounds.sound12 = new soundObj();
				globalSounds.sound13 = new soundObj();
				globalSounds.sound14 = new soundObj();
				globalSounds.sound15 = new soundObj();
				globalSounds.sound16 = new soundObj();
				
				// The vocal track object exists from the start even when no vocals are loaded,
				// since mute and volume calls reach it regardless.
				globalSounds.vocals = new vocaltrack();

				// The array holds the same sixteen objects as sound1..sound16, so loops over it
				// and the named fields see the same state.
				globalSounds.sounds = new soundObj[16];
				globalSounds.sounds[0] = globalSounds.sound1;
				globalSounds.sounds[1] = globalSounds.sound2;
				globalSounds.sounds[2] = globalSounds.sound3;
				globalSounds.sounds[3] = globalSounds.sound4;
				globalSounds.sounds[4] = globalSounds.sound5;
				globalSounds.sounds[5] = globalSounds.sound6;
				globalSounds.sounds[6] = globalSounds.sound7;
				globalSounds.sounds[7] = globalSounds.sound8;
				globalSounds.sounds[8] = globalSounds.sound9;
				globalSounds.sounds[9] = globalSounds.sound10;
				globalSounds.sounds[10] = globalSounds.sound11;
				globalSounds.sounds[11] = globalSounds.sound12;
				globalSounds.sounds[12] = globalSounds.sound13;
				globalSounds.sounds[13] = globalSounds.sound14;
				globalSounds.sounds[14] = globalSounds.sound15;
				globalSounds.sounds[15] = globalSounds.sound16;

				// Each sound starts in its own mute group, equal to its index.
				for (int z = 0; z < 16; z++)
					globalSounds.sounds[z].mutegroup = z;

				globalSounds.IsOwnActivity = false;

				// Clipboard objects for Copy Pattern and Paste Pattern.
				pastesound1 = new soundObj();
				pastesound2 = new soundObj();
				pastesound3 = new soundObj();
				pastesound4 = new soundObj();
				pastesound5 = new soundObj();
				pastesound6 = new soundObj();
				pastesound7 = new soundObj();
				pastesound8 = new soundObj();
				pastesound9 = new soundObj();
				pastesound10 = new soundObj();
				pastesound11 = new soundObj();
				pastesound12 = new soundObj();
				pastesound13 = new soundObj();
				pastesound14 = new soundObj();
				pastesound15 = new soundObj();
				pastesound16 = new soundObj();

				// One entry per possible pattern.
				patternNeeded = new int[soundObj.NUM_PATTERNS];

				globalSounds.globalVolume = 1.0;

				// Touching the knob opens the mixer on release.
				volknob = (ImageView) findViewById(R.id.mastervolumeknob);
				volknob.setOnTouchListener(vollistener);

				OldPosition = 1;
				// Knob angle for full volume: -90 + 1.0 × 180 = 90 degrees; recomputed after the
				// saved pattern restores the volume.
				Position = (int) (-90 + globalSounds.globalVolume * 180.0);

				// Name labels are found before LoadDrumKit, because every LoadDrum call refreshes
				// all sixteen labels.
				drumname1 = (TextView) findViewById(R.id.soundslot1name);
				drumname2 = (TextView) findViewById(R.id.soundslot2name);
				drumname3 = (TextView) findViewById(R.id.soundslot3name);
				drumname4 = (TextView) findViewById(R.id.soundslot4name);
				drumname5 = (TextView) findViewById(R.id.soundslot5name);
				drumname6 = (TextView) findViewById(R.id.soundslot6name);
				drumname7 = (TextView) findViewById(R.id.soundslot7name);
				drumname8 = (TextView) findViewById(R.id.soundslot8name);
				drumname9 = (TextView) findViewById(R.id.soundslot9name);
				drumname10 = (TextView) findViewById(R.id.soundslot10name);
				drumname11 = (TextView) findViewById(R.id.soundslot11name);
				drumname12 = (TextView) findViewById(R.id.soundslot12name);
				drumname13 = (TextView) findViewById(R.id.soundslot13name);
				drumname14 = (TextView) findViewById(R.id.soundslot14name);
				drumname15 = (TextView) findViewById(R.id.soundslot15name);
				drumname16 = (TextView) findViewById(R.id.soundslot16name);

				// Both flip buttons share one listener.
				flipbutton = (Button) findViewById(R.id.flipbutton);
				flipbutton.setOnClickListener(flipbuttonclick);
				flipbutton2 = (Button) findViewById(R.id.flipbutton2);
				flipbutton2.setOnClickListener(flipbuttonclick);

				// The recorder button starts unlit; LoadPatterns lights it when the session has
				// vocals.
				vocalsbutton = (ImageButton) findViewById(R.id.vocalsbutton);
				vocalsbutton.setOnClickListener(vocalclick);
				UnHighlightVocalButton();

				vocalsmutebutton = (Button) findViewById(R.id.vocalmutebutton);
				vocalsmutebutton.setOnClickListener(vocalsmuteclick);
				UnHighlightVocalsMuteButton();

				projecttitle = (TextView) findViewById(R.id.projecttext);

				// The bank flipper must exist before any flip or swipe handler runs.
				padflip = (ViewFlipper) findViewById(R.id.padflip);

				bpmlayout = (LinearLayout) findViewById(R.id.bpmlayout);
				bpmlayout.setOnClickListener(bpmlayoutclick);

				// Loads kit 1, the default, into all sixteen sounds; the saved pattern may load
				// another kit later in this method.
				LoadDrumKit();

				// UpdatePattern is only posted here, so it runs after onCreate returns, by which
				// time patternText has been found.
				SetDrumsCurrentPattern();

				// The export bar stays hidden until an export starts.
				exportprogress = (ProgressBar) findViewById(R.id.exportprogress);
				exportprogress.setVisibility(View.INVISIBLE);

				playbutton = (ImageView) findViewById(R.id.playbutton);
				stopbutton = (ImageView) findViewById(R.id.stopbutton);

				playbutton.setOnTouchListener(playTouch);
				stopbutton.setOnTouchListener(stopTouch);

				playallbutton = (ImageView) findViewById(R.id.playallbutton);
				playallbutton.setOnTouchListener(playAllTouch);

				playbutton.setOnTouchListener(playTouch);
				stopbutton.setOnTouchListener(stopTouch);

				playlivebutton = (ImageView) findViewById(R.id.playlivebutton);
				playlivebutton.setOnTouchListener(playLiveTouch);

				menubutton = (ImageView) findViewById(R.id.menubutton);
				menubutton.setOnTouchListener(menubuttontouch);

				patternupbutton = (ImageView) findViewById(R.id.patternupbutton);
				patterndownbutton = (ImageView) findViewById(R.id.patterndownbutton);
				patternupbutton.setOnTouchListener(patternupbuttonTouch);
				patterndownbutton.setOnTouchListener(patterndownbuttonTouch);

				// Step buttons are found before DisplaySoundSlots draws into them.
				drumbutton1 = (ImageView) findViewById(R.id.drumbutton1);
				drumbutton2 = (ImageView) findViewById(R.id.drumbutton2);
				drumbutton3 = (ImageView) findViewById(R.id.drumbutton3);
				drumbutton4 = (ImageView) findViewById(R.id.drumbutton4);
				drumbutton5 = (ImageView) findViewById(R.id.drumbutton5);
				drumbutton6 = (ImageView) findViewById(R.id.drumbutton6);
				drumbutton7 = (ImageView) findViewById(R.id.drumbutton7);
				drumbutton8 = (ImageView) findViewById(R.id.drumbutton8);
				drumbutton9 = (ImageView) findViewById(R.id.drumbutton9);
				drumbutton10 = (ImageView) findViewById(R.id.drumbutton10);
				drumbutton11 = (ImageView) findViewById(R.id.drumbutton11);
				drumbutton12 = (ImageView) findViewById(R.id.drumbutton12);
				drumbutton13 = (ImageView) findViewById(R.id.drumbutton13);
				drumbutton14 = (ImageView) findViewById(R.id.drumbutton14);
				drumbutton15 = (ImageView) findViewById(R.id.drumbutton15);
				drumbutton16 = (ImageView) findViewById(R.id.drumbutton16);

				drumbutton1.setOnTouchListener(drumbuttonTouch);
				drumbutton2.setOnTouchListener(drumbuttonTouch);
				drumbutton3.setOnTouchListener(drumbuttonTouch);
				drumbutton4.setOnTouchListener(drumbuttonTouch);
				drumbutton5.setOnTouchListener(drumbuttonTouch);
				drumbutton6.setOnTouchListener(drumbuttonTouch);
				drumbutton7.setOnTouchListener(drumbuttonTouch);
				drumbutton8.setOnTouchListener(drumbuttonTouch);
				drumbutton9.setOnTouchListener(drumbuttonTouch);
				drumbutton10.setOnTouchListener(drumbuttonTouch);
				drumbutton11.setOnTouchListener(drumbuttonTouch);
				drumbutton12.setOnTouchListener(drumbuttonTouch);
				drumbutton13.setOnTouchListener(drumbuttonTouch);
				drumbutton14.setOnTouchListener(drumbuttonTouch);
				drumbutton15.setOnTouchListener(drumbuttonTouch);
				drumbutton16.setOnTouchListener(drumbuttonTouch);

				// Sound slots are found before DisplaySelectedSound draws into them.
				soundslot1 = (ImageView) findViewById(R.id.soundslot1);
				soundslot2 = (ImageView) findViewById(R.id.soundslot2);
				soundslot3 = (ImageView) findViewById(R.id.soundslot3);
				soundslot4 = (ImageView) findViewById(R.id.soundslot4);
				soundslot5 = (ImageView) findViewById(R.id.soundslot5);
				soundslot6 = (ImageView) findViewById(R.id.soundslot6);
				soundslot7 = (ImageView) findViewById(R.id.soundslot7);
				soundslot8 = (ImageView) findViewById(R.id.soundslot8);
				soundslot9 = (ImageView) findViewById(R.id.soundslot9);
				soundslot10 = (ImageView) findViewById(R.id.soundslot10);
				soundslot11 = (ImageView) findViewById(R.id.soundslot11);
				soundslot12 = (ImageView) findViewById(R.id.soundslot12);
				soundslot13 = (ImageView) findViewById(R.id.soundslot13);
				soundslot14 = (ImageView) findViewById(R.id.soundslot14);
				soundslot15 = (ImageView) findViewById(R.id.soundslot15);
				soundslot16 = (ImageView) findViewById(R.id.soundslot16);

				soundslot1.setOnTouchListener(soundslotTouch);
				soundslot2.setOnTouchListener(soundslotTouch);
				soundslot3.setOnTouchListener(soundslotTouch);
				soundslot4.setOnTouchListener(soundslotTouch);
				soundslot5.setOnTouchListener(soundslotTouch);
				soundslot6.setOnTouchListener(soundslotTouch);
				soundslot7.setOnTouchListener(soundslotTouch);
				soundslot8.setOnTouchListener(soundslotTouch);
				soundslot9.setOnTouchListener(soundslotTouch);
				soundslot10.setOnTouchListener(soundslotTouch);
				soundslot11.setOnTouchListener(soundslotTouch);
				soundslot12.setOnTouchListener(soundslotTouch);
				soundslot13.setOnTouchListener(soundslotTouch);
				soundslot14.setOnTouchListener(soundslotTouch);
				soundslot15.setOnTouchListener(soundslotTouch);
				soundslot16.setOnTouchListener(soundslotTouch);

				bpmText = (TextView) findViewById(R.id.bpmtext);
				patternText = (TextView) findViewById(R.id.patterntext);
				
				// Shows the starting tempo, 120 formatted as "120.0 bpm".
				bpmText.setText(onePlace.format(bpm) + " bpm");

				resolutionText = (TextView) findViewById(R.id.resolutiontext);

				// The selection is set before the first redraws, which read selectedSound.
				globalSounds.selectedSound = globalSounds.sound1;
				DisplaySelectedSound(1);

				// Draws the first pattern's steps for sound 1.
				DisplaySoundSlots();

				testMedia = new MediaPlayer();

				try {
					boolean firstrun = false;

					// A missing app folder marks a first run, which later schedules the help page.
					if (!new File(globalSounds.externalstorage + "/electrum")
							.exists()) {
						new File(globalSounds.externalstorage + "/electrum")
								.mkdir();
						firstrun = true;
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/patterns").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/patterns").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/vocals").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/vocals").mkdirs();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/drumkits").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/drumkits").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/exported").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/exported").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/exported/bouncedpads").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/exported/bouncedpads").mkdir();
						// A .nomedia file keeps Android's media scanner from listing the files in
						// this folder.
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/exported/bouncedpads", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/exported/midi").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/exported/midi").mkdir();

					}

					// The samples folder always gets a .nomedia file, whether it existed or was
					// just made.
					if (new File(globalSounds.externalstorage
							+ "/electrum/samples").exists()) {
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/samples", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}
					} else {
						new File(globalSounds.externalstorage
								+ "/electrum/samples").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/samples", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}

					}

					if (!new File(globalSounds.externalstorage + "/electrum/media")
							.exists()) {
						new File(globalSounds.externalstorage + "/electrum/media")
								.mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/media/audio").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/media/audio").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/temprecord").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/temprecord").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/temprecord", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/midifiles").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/midifiles").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/midifiles", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}

						// Sample MIDI files are copied only when the midifiles folder is first
						// created, so files removed later are not restored.
						CopyMIDIFiles();
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/samples/recordings").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/samples/recordings").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/samples/recordings", ".nomedia");
						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/media/audio/ringtones").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/media/audio/ringtones").mkdir();

					}
					
					
					// The top-level ringtones folder is made only when ogg export is available.
					if (oggsaveloaded){

					if (!new File(globalSounds.externalstorage + "/ringtones")
							.exists()) {
						new File(globalSounds.externalstorage + "/ringtones")
								.mkdir();
						
					}
					}
					
					// Folder for custom background images.
					if (!new File(globalSounds.externalstorage +  "/electrum/Electrum Backgrounds")
							.exists()) {
						new File(globalSounds.externalstorage +  "/electrum/Electrum Backgrounds")
								.mkdir();
						
					}


					// Help opens 2 seconds after startup, only on a first run.
					if (firstrun)
						patternHandler.postDelayed(ShowHelpFirstTime, 2000);
				} catch (Exception e) {
					// Any error while making folders finishes the activity; the toast is skipped
					// when the card error has already been shown.
					if (!wassdcarderror)
					Toast.makeText(
									this,
									"Sorry, I have encountered an error on startup: "
											+ e.getMessage(), Toast.LENGTH_LONG).show();

					finish(); 
				}

				// Touch handlers set earlier read these fields, and no touch arrives before
				// onCreate returns.
				gestureScanner = soundSlotGestureDetector;
				gestureScannerDrumSlot = drumSlotGestureDetector;

				// Registered so other screens can reach this activity; onDestroy clears it.
				globalSounds.MainScreen = electrum.this;

				// Defaults that LoadOptions may override just below.
				globalSounds.livemode = false;
				globalSounds.showslotlights = false;
				globalSounds.playpadwhenhit = true;
				globalSounds.cutpadswhenhit = false;

				// Base sizes are in density-independent units and are scaled to pixels, so a base
				// of 40 at density 1.5 becomes 60; the cast drops any fraction.
				globalSounds.mixerknobsizex = (int) (globalSounds.mixerknobsizexorg * getResources()
						.getDisplayMetrics().density);
				globalSounds.mixerknobsizey = (int) (globalSounds.mixerknobsizeyorg * getResources()
						.getDisplayMetrics().density);

				globalSounds.faderhighlightwidth = (int) (globalSounds.faderhighlightwidthorg * getResources()
						.getDisplayMetrics().density);
				globalSounds.faderhighlightheight = (int) (globalSounds.faderhighlightheightorg * getResources()
						.getDisplayMetrics().density);
				globalSounds.faderhighlightright = (int) (globalSounds.faderhighlightrightorg * getResources()
						.getDisplayMetrics().density);

				// Options first, then the temp pattern, whose stored volume drives the knob angle
				// computed next.
				LoadOptions(globalSounds.externalstorage + "/electrum/options.dat");

				LoadPatterns(globalSounds.externalstorage + "/electrum", true);
				
				// Recomputed because LoadPatterns may have restored another volume.
				OldPosition = 1;
				Position = (int) (-90 + globalSounds.globalVolume * 180.0);

				SetProjectText();
				
				// stop playback when a call comes in
				TelephonyManager telmanager = (TelephonyManager)
						getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				// The listener is removed in onDestroy with LISTEN_NONE.
				telmanager.listen(telephonestate, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}

	}


































        /**
         * Shows globalSounds.projectname in the title view.
         */
        public void SetProjectText()
        {
        	projecttitle.setText(globalSounds.projectname);

        }


        /**
         * Points all sixteen sounds at currentpattern and posts a display refresh. It is also
         * called from render threads, so the view work goes through patternHandler instead of
         * being done here.
         */
        private void SetDrumsCurrentPattern()
        {
        	globalSounds.sound1.setCurrentPattern(currentpattern);
        	globalSounds.sound2.setCurrentPattern(currentpattern);
        	globalSounds.sound3.setCurrentPattern(currentpattern);
        	globalSounds.sound4.setCurrentPattern(currentpattern);
        	globalSounds.sound5.setCurrentPattern(currentpattern);
        	globalSounds.sound6.setCurrentPattern(currentpattern);
        	globalSounds.sound7.setCurrentPattern(currentpattern);
        	globalSounds.sound8.setCurrentPattern(currentpattern);
        	globalSounds.sound9.setCurrentPattern(currentpattern);
        	globalSounds.sound10.setCurrentPattern(currentpattern);
        	globalSounds.sound11.setCurrentPattern(currentpattern);
        	globalSounds.sound12.setCurrentPattern(currentpattern);
        	globalSounds.sound13.setCurrentPattern(currentpattern);
        	globalSounds.sound14.setCurrentPattern(currentpattern);
        	globalSounds.sound15.setCurrentPattern(currentpattern);
        	globalSounds.sound16.setCurrentPattern(currentpattern);
        	// Posted rather than run, so calls from the render threads do not touch views
        	// directly.
        	patternHandler.post(UpdatePattern);
        }







    /**
     * Only forwards configuration changes to the base class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }




    /**
     * Copies each sound's drumname into its label.
     */
    private void UpdateDrumNames()
    {
    	drumname1.setText(globalSounds.sound1.drumname);
    	drumname2.setText(globalSounds.sound2.drumname);
    	drumname3.setText(globalSounds.sound3.drumname);
    	drumname4.setText(globalSounds.sound4.drumname);
    	drumname5.setText(globalSounds.sound5.drumname);
    	drumname6.setText(globalSounds.sound6.drumname);
    	drumname7.setText(globalSounds.sound7.drumname);
    	drumname8.setText(globalSounds.sound8.drumname);
    	drumname9.setText(globalSounds.sound9.drumname);
    	drumname10.setText(globalSounds.sound10.drumname);
    	drumname11.setText(globalSounds.sound11.drumname);
    	drumname12.setText(globalSounds.sound12.drumname);
    	drumname13.setText(globalSounds.sound13.drumname);
    	drumname14.setText(globalSounds.sound14.drumname);
    	drumname15.setText(globalSounds.sound15.drumname);
    	drumname16.setText(globalSounds.sound16.drumname);
    }


    /**
     * Reads a raw resource into the sound, sets its label and marks its sample as "Default", the
     * marker that the save and load code uses for built-in samples. Returns what Load returns, or
     * false on any exception.
     */
    private boolean LoadDrum(soundObj soundin, int resid, String drumname)
    {
    boolean loaded=false;

        try
        {
            final InputStream is = getResources().openRawResource(resid);
            // available() is taken as the full length of the raw resource.
            int size = is.available();

            loaded = soundin.Load(is, size, false);
            soundin.drumname = drumname;
            // "Default" is written to pattern and kit files in place of a path, so reloading picks
            // the kit sample again.
            soundin.samplefilename = "Default";

            UpdateDrumNames(); // Update the displayed drum names
        }
        catch (Exception e){ loaded = false; }

        return loaded;
	    }

    /**
     * Resets every sound's pitch flags and mute group, then loads the built-in samples for
     * currentdrumkit into all sixteen sounds; sounds 9-16 get the same samples as 1-8 under
     * different labels.
     */
    private void LoadDrumKit()
    {

        // Both pitch flags are cleared for all sixteen sounds before loading; the file loaders set
        // them again only for sounds whose saved pitch differs from the default.
        globalSounds.sound1.readnewpitch = false;
        globalSounds.sound2.readnewpitch = false;
        globalSounds.sound3.readnewpitch = false;
        globalSounds.sound4.readnewpitch = false;
        globalSounds.sound5.readnewpitch = false;
        globalSounds.sound6.readnewpitch = false;
        globalSounds.sound7.readnewpitch = false;
        globalSounds.sound8.readnewpitch = false;
        //Set PitchFirstTime
        globalSounds.sound1.pitchfirsttime = false;
        globalSounds.sound2.pitchfirsttime = false;
        globalSounds.sound3.pitchfirsttime = false;
        globalSounds.sound4.pitchfirsttime = false;
        globalSounds.sound5.pitchfirsttime = false;
        globalSounds.sound6.pitchfirsttime = false;
        globalSounds.sound7.pitchfirsttime = false;
        globalSounds.sound8.pitchfirsttime = false;

        globalSounds.sound9.readnewpitch = false;
        globalSounds.sound10.readnewpitch = false;
        globalSounds.sound11.readnewpitch = false;
        globalSounds.sound12.readnewpitch = false;
        globalSounds.sound13.readnewpitch = false;
        globalSounds.sound14.readnewpitch = false;
        globalSounds.sound15.readnewpitch = false;
        globalSounds.sound16.readnewpitch = false;
        //Set PitchFirstTime
        globalSounds.sound9.pitchfirsttime = false;
        globalSounds.sound10.pitchfirsttime = false;
        globalSounds.sound11.pitchfirsttime = false;
        globalSounds.sound12.pitchfirsttime = false;
        globalSounds.sound13.pitchfirsttime = false;
        globalSounds.sound14.pitchfirsttime = false;
        globalSounds.sound15.pitchfirsttime = false;
        globalSounds.sound16.pitchfirsttime = false;

        // Reset Mute Group
        for (int tmpSoundIndexInit = 0; tmpSoundIndexInit < 16; tmpSoundIndexInit++) {
        	// Each sound goes back to its own mute group, equal to its index.
        	globalSounds.sounds[tmpSoundIndexInit].SetMuteGroup(tmpSoundIndexInit);
        }

        // Kit 1; each kit branch fills sounds 1-8 and then repeats the same eight resources for
        // sounds 9-16.
        if (currentdrumkit == 1) // 808 drumkit
        {


        	LoadDrum(globalSounds.sound1,R.raw.kick808,new String("808 Kick"));
        	LoadDrum(globalSounds.sound2,R.raw.rimshot808,new String("808 Rim"));
        	LoadDrum(globalSounds.sound3,R.raw.ch808,new String("808 CH"));
        	LoadDrum(globalSounds.sound4,R.raw.oh808,new String("808 OH"));
        	LoadDrum(globalSounds.sound5,R.raw.snare808,new String("808 Snr"));
        	LoadDrum(globalSounds.sound6,R.raw.clap808,new String("808 Clap"));
        	LoadDrum(globalSounds.sound7,R.raw.hightom808,new String("808 Tom"));
        	LoadDrum(globalSounds.sound8,R.raw.cowbell808, new String("808 Cow"));

        	LoadDrum(globalSounds.sound9,R.raw.kick808,new String("808Kick2"));
        	LoadDrum(globalSounds.sound10,R.raw.rimshot808,new String("808Rim2"));
        	LoadDrum(globalSounds.sound11,R.raw.ch808,new String("808CH2"));
        	LoadDrum(globalSounds.sound12,R.raw.oh808,new String("808OH2"));
        	LoadDrum(globalSounds.sound13,R.raw.snare808,new String("808Snr2"));
        	LoadDrum(globalSounds.sound14,R.raw.clap808,new String("808Clap2"));
        	LoadDrum(globalSounds.sound15,R.raw.hightom808,new String("808Tom2"));
        	LoadDrum(globalSounds.sound16,R.raw.cowbell808, new String("808Cow2"));
        }


        // Kit 2.
        if (currentdrumkit == 2)
        {
        	LoadDrum(globalSounds.sound1,R.raw.rkbass,new String("Rk Kick"));
        	LoadDrum(globalSounds.sound2,R.raw.rkride,new String("Rk Ride"));
        	LoadDrum(globalSounds.sound3,R.raw.rkhat,new String("Rk Hat"));
        	LoadDrum(globalSounds.sound4,R.raw.rksnare1,new String("Rk Snare"));
        	LoadDrum(globalSounds.sound5,R.raw.rksnare2,new String("Snare 2"));
        	LoadDrum(globalSounds.sound6,R.raw.rkdrumstick,new String("Drumstick"));
        	LoadDrum(globalSounds.sound7,R.raw.rkcow,new String("Cowbell"));
        	LoadDrum(globalSounds.sound8,R.raw.rkcymbal,new String("Cymbal"));

        	LoadDrum(globalSounds.sound9,R.raw.rkbass,new String("RkKick2"));
        	LoadDrum(globalSounds.sound10,R.raw.rkride,new String("RkRide2"));
        	LoadDrum(globalSounds.sound11,R.raw.rkhat,new String("RkHat2"));
        	LoadDrum(globalSounds.sound12,R.raw.rksnare1,new String("RkSnare2"));
        	LoadDrum(globalSounds.sound13,R.raw.rksnare2,new String("Snare2"));
        	LoadDrum(globalSounds.sound14,R.raw.rkdrumstick,new String("Drumstk2"));
        	LoadDrum(globalSounds.sound15,R.raw.rkcow,new String("Cowb2"));
        	LoadDrum(globalSounds.sound16,R.raw.rkcymbal,new String("Cymb2"));
        }

        // Kit 3.
        if (currentdrumkit == 3) // 909 drumkit
        {
        	LoadDrum(globalSounds.sound1,R.raw.kick909,new String("909 Kick"));
        	LoadDrum(globalSounds.sound2,R.raw.ride909,new String("909 Ride"));
        	LoadDrum(globalSounds.sound3,R.raw.ch909,new String("909 CH"));
        	LoadDrum(globalSounds.sound4,R.raw.oh909,new String("909 OH"));
        	LoadDrum(globalSounds.sound5,R.raw.snare909,new String("Snare"));
        	LoadDrum(globalSounds.sound6,R.raw.clap909,new String("Clap"));
        	LoadDrum(globalSounds.sound7,R.raw.tom909,new String("909 Tom"));
        	LoadDrum(globalSounds.sound8,R.raw.rim909, new String("909 Rim"));

        	LoadDrum(globalSounds.sound9,R.raw.kick909,new String("909Kik2"));
        	LoadDrum(globalSounds.sound10,R.raw.ride909,new String("909Ride2"));
        	LoadDrum(globalSounds.sound11,R.raw.ch909,new String("909CH2"));
        	LoadDrum(globalSounds.sound12,R.raw.oh909,new String("909OH2"));
        	LoadDrum(globalSounds.sound13,R.raw.snare909,new String("Snare2"));
        	LoadDrum(globalSounds.sound14,R.raw.clap909,new String("Clap2"));
        	LoadDrum(globalSounds.sound15,R.raw.tom909,new String("909Tom2"));
        	LoadDrum(globalSounds.sound16,R.raw.rim909, new String("909Rim2"));

        }


        // Kit 4.
        if (currentdrumkit == 4)
        {
        	LoadDrum(globalSounds.sound1,R.raw.obass,new String("Bass"));
        	LoadDrum(globalSounds.sound2,R.raw.ocymbals,new String("Cymbal"));
        	LoadDrum(globalSounds.sound3,R.raw.ospring,new String("Spring"));
        	LoadDrum(globalSounds.sound4,R.raw.owoodblock,new String("Block"));
        	LoadDrum(globalSounds.sound5,R.raw.osnare,new String("Snare"));
        	LoadDrum(globalSounds.sound6,R.raw.otom,new String("Tom"));
        	LoadDrum(globalSounds.sound7,R.raw.ohat,new String("Hat"));
        	LoadDrum(globalSounds.sound8,R.raw.oclave, new String("Clave"));

        	LoadDrum(globalSounds.sound9,R.raw.obass,new String("Bass2"));
        	LoadDrum(globalSounds.sound10,R.raw.ocymbals,new String("Cymbal2"));
        	LoadDrum(globalSounds.sound11,R.raw.ospring,new String("Spring2"));
        	LoadDrum(globalSounds.sound12,R.raw.owoodblock,new String("Block2"));
        	LoadDrum(globalSounds.sound13,R.raw.osnare,new String("Snare2"));
        	LoadDrum(globalSounds.sound14,R.raw.otom,new String("Tom2"));
        	LoadDrum(globalSounds.sound15,R.raw.ohat,new String("Hat2"));
        	LoadDrum(globalSounds.sound16,R.raw.oclave, new String("Clave2"));

        }

        // Kit 5.
        if (currentdrumkit == 5) // Hip Hop
        {
        	LoadDrum(globalSounds.sound1,R.raw.hiphopkick,new String("Kick"));
        	LoadDrum(globalSounds.sound2,R.raw.hiphopch,new String("Shaker"));
        	LoadDrum(globalSounds.sound3,R.raw.hiphophat,new String("HiHat"));
        	LoadDrum(globalSounds.sound4,R.raw.hiphopsnare1,new String("Snare1"));
        	LoadDrum(globalSounds.sound5,R.raw.hiphopsnare2,new String("Snare2"));
        	LoadDrum(globalSounds.sound6,R.raw.hiphopclap2,new String("Clap"));
        	LoadDrum(globalSounds.sound7,R.raw.hiphopreversekick,new String("R Kick"));
        	LoadDrum(globalSounds.sound8,R.raw.hiphophorn, new String("Horn"));

        	LoadDrum(globalSounds.sound9,R.raw.hiphopkick,new String("Kick2"));
        	LoadDrum(globalSounds.sound10,R.raw.hiphopch,new String("Shaker2"));
        	LoadDrum(globalSounds.sound11,R.raw.hiphophat,new String("HiHat2"));
        	LoadDrum(globalSounds.sound12,R.raw.hiphopsnare1,new String("Snare12"));
        	LoadDrum(globalSounds.sound13,R.raw.hiphopsnare2,new String("Snare22"));
        	LoadDrum(globalSounds.sound14,R.raw.hiphopclap2,new String("Clap2"));
        	LoadDrum(globalSounds.sound15,R.raw.hiphopreversekick,new String("RKick2"));
        	LoadDrum(globalSounds.sound16,R.raw.hiphophorn, new String("Horn2"));

        }

        // Kit 6; a kit number above 6 matches no branch.
        if (currentdrumkit == 6) // BTBox
        {
        	LoadDrum(globalSounds.sound1,R.raw.btboxkick1,new String("Kick1"));
        	LoadDrum(globalSounds.sound2,R.raw.btboxkick2,new String("Kick2"));
        	LoadDrum(globalSounds.sound3,R.raw.btboxsnap,new String("Snap"));
        	LoadDrum(globalSounds.sound4,R.raw.btboxhat1,new String("Hat1"));
        	LoadDrum(globalSounds.sound5,R.raw.btboxhat2,new String("Hat2"));
        	LoadDrum(globalSounds.sound6,R.raw.btboxah,new String("Aha"));
        	LoadDrum(globalSounds.sound7,R.raw.btboxsnare,new String("Snare"));
        	LoadDrum(globalSounds.sound8,R.raw.btboxcrash, new String("Crash"));

        	LoadDrum(globalSounds.sound9,R.raw.btboxkick1,new String("Kick12"));
        	LoadDrum(globalSounds.sound10,R.raw.btboxkick2,new String("Kick22"));
        	LoadDrum(globalSounds.sound11,R.raw.btboxsnap,new String("Snap2"));
        	LoadDrum(globalSounds.sound12,R.raw.btboxhat1,new String("Hat12"));
        	LoadDrum(globalSounds.sound13,R.raw.btboxhat2,new String("Hat22"));
        	LoadDrum(globalSounds.sound14,R.raw.btboxah,new String("Aha2"));
        	LoadDrum(globalSounds.sound15,R.raw.btboxsnare,new String("Snare2"));
        	LoadDrum(globalSounds.sound16,R.raw.btboxcrash, new String("Crash2"));

        }




    } //End LoadDrumKit



    /**
     * Toggles the given slot (1-based) of the selected sound on or off;
     * a long press turns the slot on with an accent.
     */
    private void ToggleSound(int value)
    {
    	// Steps beyond numberofslots are ignored, though the redraw still runs; value is 1-based,
    	// so value 1 reads and writes step 0.
    	if (value <= numberofslots)
    	{
        	// Both the play and accent flags of the step are read for the current pattern of the
        	// selected sound.
        	boolean currentval = globalSounds.selectedSound.getPlaySlot(value-1);
        	boolean accentval = globalSounds.selectedSound.getAccentSlot(value-1);
        	// A step that is only accented counts as on, so pressing it turns it off rather than
        	// on.
        	if (currentval == false) currentval = accentval;  // if either play or accent is on, turn off
        	// The toggle: off becomes on without accent, on becomes off.
        	if (currentval == false)
        	{
                globalSounds.selectedSound.SetPlaySlot(value-1,true,false); // turn on
        	}
        	else if (currentval == true)
        	{
                globalSounds.selectedSound.SetPlaySlot(value-1,false,false); // turn off
        	}

        	// this is what causes an accent
        	if (wasLongPressed == true)
        	{
                // Runs after the toggle, so a long press always leaves the step on and accented,
                // even if the toggle had just switched it off.
                globalSounds.selectedSound.SetPlaySlot(value-1,true,true); // turn on accent
        	}


    	}
    	// Redraws all sixteen buttons from the selected sound's current pattern.
    	DisplaySoundSlots();
    }



    /**
     * Redraws every slot's mute state; the selected slot (soundid) stays highlighted.
     */
    public void ShowSoundMutes()
    {
    	DisplaySelectedSound(soundid);


    }











	/**
	 * Two passes: every slot first shows its own mute state, then the slot numbered soundid is
	 * redrawn with the selected image or its muted variant. A number outside 1..16 leaves no slot
	 * highlighted.
	 */
	public void DisplaySelectedSound(int soundid) {

		if (globalSounds.sound1.mute == false)
			soundslot1.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot1.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound2.mute == false)
			soundslot2.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot2.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound3.mute == false)
			soundslot3.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot3.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound4.mute == false)
			soundslot4.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot4.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound5.mute == false)
			soundslot5.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot5.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound6.mute == false)
			soundslot6.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot6.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound7.mute == false)
			soundslot7.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot7.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound8.mute == false)
			soundslot8.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot8.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound9.mute == false)
			soundslot9.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot9.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound10.mute == false)
			soundslot10.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot10.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound11.mute == false)
			soundslot11.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot11.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound12.mute == false)
			soundslot12.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot12.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound13.mute == false)
			soundslot13.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot13.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound14.mute == false)
			soundslot14.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot14.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound15.mute == false)
			soundslot15.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot15.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound16.mute == false)
			soundslot16.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot16.setImageResource(R.drawable.soundslotmuted);

		// The second pass overrides only the selected slot's image.
		switch (soundid) {
		case 1:
			if (globalSounds.sound1.mute == true)
				soundslot1.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot1.setImageResource(R.drawable.soundslotselected);
			break;

		case 2:
			if (globalSounds.sound2.mute == true)
				soundslot2.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot2.setImageResource(R.drawable.soundslotselected);

			break;
		case 3:
			if (globalSounds.sound3.mute == true)
				soundslot3.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot3.setImageResource(R.drawable.soundslotselected);
			break;
		case 4:
			if (globalSounds.sound4.mute == true)
				soundslot4.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot4.setImageResource(R.drawable.soundslotselected);
			break;
		case 5:
			if (globalSounds.sound5.mute == true)
				soundslot5.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot5.setImageResource(R.drawable.soundslotselected);
			break;
		case 6:
			if (globalSounds.sound6.mute == true)
				soundslot6.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot6.setImageResource(R.drawable.soundslotselected);
			break;
		case 7:
			if (globalSounds.sound7.mute == true)
				soundslot7.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot7.setImageResource(R.drawable.soundslotselected);
			break;
		case 8:
			if (globalSounds.sound8.mute == true)
				soundslot8.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot8.setImageResource(R.drawable.soundslotselected);
			break;
		case 9:
			if (globalSounds.sound9.mute == true)
				soundslot9.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot9.setImageResource(R.drawable.soundslotselected);
			break;
		case 10:
			if (globalSounds.sound10.mute == true)
				soundslot10.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot10.setImageResource(R.drawable.soundslotselected);
			break;
		case 11:
			if (globalSounds.sound11.mute == true)
				soundslot11.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot11.setImageResource(R.drawable.soundslotselected);
			break;
		case 12:
			if (globalSounds.sound12.mute == true)
				soundslot12.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot12.setImageResource(R.drawable.soundslotselected);
			break;
		case 13:
			if (globalSounds.sound13.mute == true)
				soundslot13.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot13.setImageResource(R.drawable.soundslotselected);
			break;
		case 14:
			if (globalSounds.sound14.mute == true)
				soundslot14.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot14.setImageResource(R.drawable.soundslotselected);
			break;
		case 15:
			if (globalSounds.sound15.mute == true)
				soundslot15.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot15.setImageResource(R.drawable.soundslotselected);
			break;
		case 16:
			if (globalSounds.sound16.mute == true)
				soundslot16.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot16.setImageResource(R.drawable.soundslotselected);
			break;

		}

	}


	/**
	 * Points globalSounds.selectedSound at the numbered sound, applies an armed mute toggle, then
	 * redraws highlights and steps. A number outside 1..16 keeps the previous selection, and an
	 * armed toggle then applies to that sound.
	 */
	private void SetSelectedSound(int soundid) {
		switch (soundid) {
		case 1:
			globalSounds.selectedSound = globalSounds.sound1;
			break;
		case 2:
			globalSounds.selectedSound = globalSounds.sound2;
			break;
		case 3:
			globalSounds.selectedSound = globalSounds.sound3;
			break;
		case 4:
			globalSounds.selectedSound = globalSounds.sound4;
			break;
		case 5:
			globalSounds.selectedSound = globalSounds.sound5;
			break;
		case 6:
			globalSounds.selectedSound = globalSounds.sound6;
			break;
		case 7:
			globalSounds.selectedSound = globalSounds.sound7;
			break;
		case 8:
			globalSounds.selectedSound = globalSounds.sound8;
			break;
		case 9:
			globalSounds.selectedSound = globalSounds.sound9;
			break;
		case 10:
			globalSounds.selectedSound = globalSounds.sound10;
			break;
		case 11:
			globalSounds.selectedSound = globalSounds.sound11;
			break;
		case 12:
			globalSounds.selectedSound = globalSounds.sound12;
			break;
		case 13:
			globalSounds.selectedSound = globalSounds.sound13;
			break;
		case 14:
			globalSounds.selectedSound = globalSounds.sound14;
			break;
		case 15:
			globalSounds.selectedSound = globalSounds.sound15;
			break;
		case 16:
			globalSounds.selectedSound = globalSounds.sound16;
			break;

		}

		// while wasMuted is set, selecting a sound toggles its mute flag;
		// unmuting a sound also clears wasMuted
		if (wasMuted == true) {
			// Unmuting disarms the toggle, while muting leaves wasMuted set, so the next call with
			// it still set unmutes again.
			if (globalSounds.selectedSound.mute == true) {
				globalSounds.selectedSound.mute = false;
				wasMuted = false;

			} else
				globalSounds.selectedSound.mute = true;

		}

		// soundid here is the parameter, so the highlight follows this call even though the
		// soundid field is not changed.
		DisplaySelectedSound(soundid);
		DisplaySoundSlots();
	}



	/**
	 * PatternSequenceMode is set before the empty check, so it stays true after the early return
	 * when songsequence is empty.
	 */
	private void PlaySequence() {
		PatternSequenceMode = true;

		// An empty song shows a toast and plays nothing.
		if (globalSounds.songsequence.size() == 0) {

			Toast temptoast1 = Toast.makeText(this,
					"No pattern sequence data to play!", Toast.LENGTH_SHORT);

			temptoast1.show();
			return;
		}

		// Sequence playback starts from the first song entry, with export, external and live modes
		// cleared.
		IsExporting = false;

		sequenceplayedfromexternal = false;
		externalsequencepatternpos = 0;
		globalSounds.livemode = false;

		// The old run is ended before the new thread starts.
		StopPlaying();

		CreateSound();
	}

	/**
	 * Ends playback: clears CreatingSound so the render loop exits, stops pad previews and vocals,
	 * and, if the stream is playing, waits for the thread's finally to set canStop before stopping
	 * and releasing the track. Before the first run audioTrack is null, the check throws, and the
	 * empty catch ends the method after the pad and vocal steps.
	 */
	public void StopPlaying() {
		canStop = false;
		CreatingSound = false;

		try {

			// Pad previews stop along with the loop.
			stopAllPadTracks();
			if (globalSounds.hasvocals)
				globalSounds.vocals.closeTrack();

			// Only a playing stream is waited for; a thread that has not yet called play() sees
			// CreatingSound false and ends on its own.
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

				// Polls every 20 ms on the calling thread, normally the UI thread, until the
				// render thread's finally block runs.
				while (canStop == false) {
					Thread.sleep(20);
				}
				// The track is stopped and released only after the thread's last write has
				// returned.
				audioTrack.stop();
				audioTrack.release();
				IsPlaying = false;
				globalSounds.IsPlaying = false;
				ResetDrumButtonLights();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * disabled wins over the on state; an on step shows the pushed image when accented, and an
	 * accent on an off step is not shown.
	 */
	private void SetButtonLight(boolean onoroff, boolean accented,
			ImageView drum, boolean disabled) {
		if (disabled) {
			drum.setImageResource(R.drawable.drumbuttondisabled);
		} else if (onoroff) {
			if (accented)
				drum.setImageResource(R.drawable.drumbuttonpushed);
			else
				drum.setImageResource(R.drawable.drumbuttonenabled);
		} else {
			drum.setImageResource(R.drawable.drumbuttonnormal);
		}

	}

	/**
	 * Draws all 16 step buttons for the selected sound's current pattern; buttons at index
	 * numberofslots or above are disabled, so with 12 steps buttons 13-16 are greyed.
	 */
	private void DisplaySoundSlots() {
		for (int count = 0; count <= 15; count++) {
			// Step flags are read from the selected sound only.
			boolean testval = globalSounds.selectedSound.getPlaySlot(count);
			boolean accentval = globalSounds.selectedSound
					.getAccentSlot(count);

			boolean disabled = false;
			// Index 12 with numberofslots 12 is the first disabled button.
			if (count >= numberofslots)
				disabled = true;

			switch (count) {
			case 0:
				SetButtonLight(testval, accentval, drumbutton1, disabled);
				break;
			case 1:
				SetButtonLight(testval, accentval, drumbutton2, disabled);
				break;
			case 2:
				SetButtonLight(testval, accentval, drumbutton3, disabled);
				break;
			case 3:
				SetButtonLight(testval, accentval, drumbutton4, disabled);
				break;
			case 4:
				SetButtonLight(testval, accentval, drumbutton5, disabled);
				break;
			case 5:
				SetButtonLight(testval, accentval, drumbutton6, disabled);
				break;
			case 6:
				SetButtonLight(testval, accentval, drumbutton7, disabled);
				break;
			case 7:
				SetButtonLight(testval, accentval, drumbutton8, disabled);
				break;
			case 8:
				SetButtonLight(testval, accentval, drumbutton9, disabled);
				break;
			case 9:
				SetButtonLight(testval, accentval, drumbutton10, disabled);
				break;
			case 10:
				SetButtonLight(testval, accentval, drumbutton11, disabled);
				break;
			case 11:
				SetButtonLight(testval, accentval, drumbutton12, disabled);
				break;
			case 12:
				SetButtonLight(testval, accentval, drumbutton13, disabled);
				break;
			case 13:
				SetButtonLight(testval, accentval, drumbutton14, disabled);
				break;
			case 14:
				SetButtonLight(testval, accentval, drumbutton15, disabled);
				break;
			case 15:
				SetButtonLight(testval, accentval, drumbutton16, disabled);
				break;
			}

		}
	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Stops playback, frees the pad tracks and stops call listening before the base class runs.
	 */
	@Override
	protected void onDestroy() {

		StopPlaying();

		releaseAllPadTracks(); // free all AudioTracks
		TelephonyManager telmanager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Unregisters the listener that onCreate added, so ringing no longer reaches this
		// instance.
		telmanager.listen(telephonestate, PhoneStateListener.LISTEN_NONE);
		// Broadcasts that arrive after this find no main screen and do nothing.
		if (globalSounds.MainScreen == this) globalSounds.MainScreen = null;
		super.onDestroy();
	}

	/**
	 * Saves patterns and options only when leaving for something other than this app's own
	 * screens, which set IsOwnActivity before starting. The flag is cleared so the next pause
	 * saves unless it is set again, and the storage root is stored for onCreate.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		// Both the pattern and the options go to the temp and options files under the chosen root.
		if (!globalSounds.IsOwnActivity) {
			SavePatterns(globalSounds.externalstorage + "/electrum", true);
			SaveOptions(globalSounds.externalstorage + "/electrum/options.dat");
		}

		// Cleared every time, so each own-screen launch must set it again.
		globalSounds.IsOwnActivity = false;

		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// Read back by onCreate as the storage root on the next start.
		editor.putString("externalsdpath", globalSounds.externalstorage);

		editor.commit();

	}

	/**
	 * Starts the stream and marks playing; if play() throws, both flags are set false instead.
	 */
	public void PlaySounds() {
		try {
			audioTrack.play();
			IsPlaying = true;
			globalSounds.IsPlaying = true;
		} catch (Exception ex) {
			IsPlaying = false;
			globalSounds.IsPlaying = false;
		}
	}

	/**
	 * Keeps start and end at the same fraction of the sample after its full length changes. With
	 * old full length 10000, samplelen 8000 and startpos 1000, the fractions are 0.8 and 0.1; with
	 * a new full length of 12000 they become 9600 and 1200.
	 */
	private void FixSoundRangePoints(soundObj soundin, int oldfullrange) {
		// fix location range points
		// keep same percentage values when zooming in and out

		// get % of the old full range

		double endpointdiff = soundin.samplelen / (double) oldfullrange;
		// Fractions are computed in double so they are not cut to 0 by integer division.
		double startposdiff = soundin.startpos / (double) oldfullrange;

		// apply % to new range and set lengths accordingly

		soundin.samplelen = (int) (soundin.samplefulllen * endpointdiff);
		// The casts truncate, so 1200.9 would become 1200.
		soundin.startpos = (int) (soundin.samplefulllen * startposdiff);

		// fix range if new length is longer than max loop length

		if (soundin.samplelen > soundin.samplefulllen) {
			// With oldfullrange 0 a positive value divides to infinity and casts to
			// Integer.MAX_VALUE, which this check pulls back only for samplelen; a zero value
			// gives NaN, which casts to 0.
			soundin.samplelen = soundin.samplefulllen;
		}

		// fix startpos if < 0

		if (soundin.startpos < 0) {
			// A negative start is raised to 0.
			soundin.startpos = 0;
		}

	}


    
	
	
	
	
	
	
	
	/**
	 * Dispatches on the request code each screen was started with; a cancelled result skips every
	 * branch, and IsOwnActivity is cleared at the end in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch below needs a non-cancelled result; most also read extras from data.
		if (resultCode!=RESULT_CANCELED) {
			// check requestcode to respond appropriately
			
			if (requestCode==30) {
				// Returning from the sound settings, the labels are refreshed because a sound may
				// have been renamed or reloaded.
				UpdateDrumNames();
			}
				
			
			
			// import midi
			if (requestCode==84) {
				// The MIDI file picker returns the chosen path under loadmidifile; errors show as
				// a short toast.
				try {
					Bundle extras = data.getExtras(); // load intent
					String result =  extras.getString("loadmidifile");
					
					loadMIDIFile(result); // import midi file
				} catch (Exception e) {
					Toast.makeText(this, "Error loading MIDI: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}	

			}

			
			// Shares the chosen exported file through a chooser with any app that accepts audio;
			// the path comes from the loadexported extra.
			if (requestCode==220) {
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("loadexported");
				File audio = new File(result);

				Intent share=new Intent(Intent.ACTION_SEND).setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
				startActivity(Intent.createChooser(share, "Share to"));
				
			}
			
			// save drumkit
			if (requestCode==73) {
				// Save drumkit: the name from the save screen becomes a .kit file under drumkits.
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("savedrumkitname"); 
				
				SaveDrumkit(result, false);
			}
			
			// save patterns
			if (requestCode==13) {
				// Save patch: the name from the save screen becomes a .pat file under patterns.
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("savepatternname"); 
				
				SavePatterns(result, false);
			}
			
			// player
			if (requestCode==60) {
				// set live mode to false when returning from player
				globalSounds.livemode = false;
			}
			
			// bpm
			if (requestCode==12) {
				// Code 12 is also used for the help page; this branch expects bpm, resolution and
				// pattlen extras, and when they are absent the catch shows its toast after
				// playback has already been stopped.
				boolean WasPlaying = IsPlaying;
				
				// Playback stops first; WasPlaying decides whether it restarts at the end.
				StopPlaying();

				try {
					Bundle extras = data.getExtras(); // load intent
					String result =  extras.getString("bpm"); 
					String result2 = extras.getString("resolution");
					String result3 = extras.getString("pattlen");
					
					result = result.replace(',', '.'); // in case people with comma as a decimal
					result = result.replace('\n', ' ').trim(); // strip any new line from the bpm
					
					// The cleaned text is parsed, so "95,5" arrives here as "95.5". Values are
					// assigned one by one, so if resolution or length fails to parse the new bpm
					// is already in place.
					bpm = new Float(result);
					bpmText.setText(result + " bpm");
					resolutionText.setText("1/" + result2 + " Res.");
					
					// Resolution and pattern length arrive as text and are parsed to int.
					slotspermeasure = new Integer(result2);
					numberofslots = new Integer(result3);
					
					// force update of draw screen
					DisplaySoundSlots();
					
					// store old fullsamplelen (pre-bpm changing!)
					oldsample1fulllen = globalSounds.sound1.samplefulllen;
					// The full lengths are captured before DoFitBpm can change them.
					oldsample2fulllen = globalSounds.sound2.samplefulllen;
					oldsample3fulllen = globalSounds.sound3.samplefulllen;
					oldsample4fulllen = globalSounds.sound4.samplefulllen;
					oldsample5fulllen = globalSounds.sound5.samplefulllen;
					oldsample6fulllen = globalSounds.sound6.samplefulllen;
					oldsample7fulllen = globalSounds.sound7.samplefulllen;
					oldsample8fulllen = globalSounds.sound8.samplefulllen;
					oldsample9fulllen = globalSounds.sound9.samplefulllen;
					oldsample10fulllen = globalSounds.sound10.samplefulllen;
					oldsample11fulllen = globalSounds.sound11.samplefulllen;
					oldsample12fulllen = globalSounds.sound12.samplefulllen;
					oldsample13fulllen = globalSounds.sound13.samplefulllen;
					oldsample14fulllen = globalSounds.sound14.samplefulllen;
					oldsample15fulllen = globalSounds.sound15.samplefulllen;
					oldsample16fulllen = globalSounds.sound16.samplefulllen;

					// fit any bpms to new bpm
					if (globalSounds.sound1.dofitbpm == true) {
						// For sounds with loop fit on, DoFitBpm is called; on success the range is
						// rescaled from the full length saved above and ApplyEffects(false) is
						// called, otherwise the sound's errmessage is shown.
						if (!globalSounds.sound1.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 1" + "\n" + globalSounds.sound1.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound1, oldsample1fulllen);
							globalSounds.sound1.ApplyEffects(false);
						}
					}

					if (globalSounds.sound2.dofitbpm == true) {
						if (!globalSounds.sound2.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 2"  + "\n" + globalSounds.sound2.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound2, oldsample2fulllen);
							globalSounds.sound2.ApplyEffects(false);
						}
					}

					if (globalSounds.sound3.dofitbpm == true) {
						if (!globalSounds.sound3.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 3" + "\n" + globalSounds.sound3.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound3, oldsample3fulllen);
							globalSounds.sound3.ApplyEffects(false);
						}
					}

					if (globalSounds.sound4.dofitbpm == true) {
						if (!globalSounds.sound4.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 4" + "\n" + globalSounds.sound4.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound4, oldsample4fulllen);
							globalSounds.sound4.ApplyEffects(false);
						}
					}

					if (globalSounds.sound5.dofitbpm == true) {
						if (!globalSounds.sound5.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 5" + "\n" + globalSounds.sound5.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound5, oldsample5fulllen);
							globalSounds.sound5.ApplyEffects(false);
						}
					}

					if (globalSounds.sound6.dofitbpm == true) {
						if (!globalSounds.sound6.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 6" + "\n" + globalSounds.sound6.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound6, oldsample6fulllen);
							globalSounds.sound6.ApplyEffects(false);
						}
					}

					if (globalSounds.sound7.dofitbpm == true) {
						if (!globalSounds.sound7.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 7" + "\n" + globalSounds.sound7.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound7, oldsample7fulllen);
							globalSounds.sound7.ApplyEffects(false);
						}
					}

					if (globalSounds.sound8.dofitbpm == true) {
						if (!globalSounds.sound8.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 8" + "\n" + globalSounds.sound8.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound8, oldsample8fulllen);
							globalSounds.sound8.ApplyEffects(false);
						}
					}

					if (globalSounds.sound9.dofitbpm == true) {
						if (!globalSounds.sound9.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 9" + "\n" + globalSounds.sound9.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound9, oldsample9fulllen);
							globalSounds.sound9.ApplyEffects(false);
						}
					}

					if (globalSounds.sound10.dofitbpm == true) {
						if (!globalSounds.sound10.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 10" + "\n" + globalSounds.sound10.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound10, oldsample10fulllen);
							globalSounds.sound10.ApplyEffects(false);
						}
					}

					if (globalSounds.sound11.dofitbpm == true) {
						if (!globalSounds.sound11.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 11" + "\n" + globalSounds.sound11.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound11, oldsample11fulllen);
							globalSounds.sound11.ApplyEffects(false);
						}
					}

					if (globalSounds.sound12.dofitbpm == true) {
						if (!globalSounds.sound12.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 12" + "\n" + globalSounds.sound12.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound12, oldsample12fulllen);
							globalSounds.sound12.ApplyEffects(false);
						}
					}

					if (globalSounds.sound13.dofitbpm == true) {
						if (!globalSounds.sound13.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 13" + "\n" + globalSounds.sound13.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound13, oldsample13fulllen);
							globalSounds.sound13.ApplyEffects(false);
						}
					}

					if (globalSounds.sound14.dofitbpm == true) {
						if (!globalSounds.sound14.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 14" + "\n" + globalSounds.sound14.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound14, oldsample14fulllen);
							globalSounds.sound14.ApplyEffects(false);
						}
					}

					if (globalSounds.sound15.dofitbpm == true) {
						if (!globalSounds.sound15.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 15" + "\n" + globalSounds.sound15.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound15, oldsample15fulllen);
							globalSounds.sound15.ApplyEffects(false);
						}
					}

					if (globalSounds.sound16.dofitbpm == true) {
						if (!globalSounds.sound16.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 16" + "\n" + globalSounds.sound16.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound16, oldsample16fulllen);
							globalSounds.sound16.ApplyEffects(false);
						}
					}
					
					// Playback restarts only if it was running when the tempo screen returned.
					if (WasPlaying) {
						CreateSound();
					}
					
				} catch (Exception e) {
					// Any parse or refit exception ends the branch with this toast.
					Toast.makeText(this, "Error changing BPM or Resolution. Did you enter a proper number?", Toast.LENGTH_SHORT).show();
				}	
			}
			
			// load pattern
			if (requestCode==14) {
				// Load patch: the path comes from the loadpattern extra.
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("loadpattern"); 
				
				// All patterns are cleared first so a file with fewer sounds or patterns leaves no
				// old steps behind.
				globalSounds.sound1.ClearAllSlots();
				globalSounds.sound2.ClearAllSlots();
				globalSounds.sound3.ClearAllSlots();
				globalSounds.sound4.ClearAllSlots();
				globalSounds.sound5.ClearAllSlots();
				globalSounds.sound6.ClearAllSlots();
				globalSounds.sound7.ClearAllSlots();
				globalSounds.sound8.ClearAllSlots();
				globalSounds.sound9.ClearAllSlots();
				globalSounds.sound10.ClearAllSlots();
				globalSounds.sound11.ClearAllSlots();
				globalSounds.sound12.ClearAllSlots();
				globalSounds.sound13.ClearAllSlots();
				globalSounds.sound14.ClearAllSlots();
				globalSounds.sound15.ClearAllSlots();
				globalSounds.sound16.ClearAllSlots();
				
				// LoadPatterns also stops playback and reloads the kit named in the file.
				LoadPatterns(result, false);	
				
				// switch page back to page 1
				padflip.setDisplayedChild(0);
			}
			
			// quick export
			if (requestCode==120) {
				// Quick export runs the MIDI writer; the name comes from the exportdataname extra.
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("exportdataname"); 
				
				// An empty name does nothing.
				if (result.length() > 0) {

					boolean DirectoryGood = true;
					
					// create any subfolders given in the name
					if (result.contains("/")) {
						// The part before the last slash is the folder; exportAudio returns the full
						// path, so a name typed as "beats/rock/song1" creates "beats/rock" under the
						// export subfolder.
						int temploc = result.lastIndexOf("/");
						String tempresult = result.substring(0, temploc);
						try {
							new File(tempresult).mkdirs(); // Creates folder (including parent folders, recursive) if it does not exist
						} catch (Exception e) {
							Toast.makeText(this, "Error exporting data...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
							DirectoryGood = false;
						}
					}
					
					// The directory step can only fail through a thrown exception, which has
					// already shown a toast.
					if (DirectoryGood) {
						// try to remove BPM value from result
						exportMIDIFilename = result;
						// Strips an existing tempo tag before adding the current one, so
						// "beat_120_BPM" at 95 bpm becomes "beat_95_BPM". find(1) starts searching
						// at index 1, so a tag at the very start of the name is not found and
						// stays.
						Pattern p = Pattern.compile("_([0-9]*)?_BPM");
						Matcher m = p.matcher(exportMIDIFilename);
						if (m.find(1)) {
							exportMIDIFilename = m.replaceAll("");
						}
						
						// noPlace rounds to a whole number, so 120.0 gives "120".
						exportMIDIFilename = exportMIDIFilename + "_" + noPlace.format(bpm) + "_BPM";
						// The MIDI export runs on the UI thread and reports by toast.
						CreateExportedMIDI();
					}
				}
			}
			
			// offline export
			if (requestCode==140) {
				// Export pad samples: the result must name a folder.
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("exportdataname"); 
				
				if (result.length() > 0) {
					boolean DirectoryGood = true;
					
					File checktype = new File(result);

					// Only a folder is accepted; ExportAllSounds writes one WAV per pad into it.
					if (checktype.isFile()) {
						Toast toast = Toast.makeText(this, "You must only browse to a folder. Do not select any files! \r\n", Toast.LENGTH_SHORT);
						toast.show();

					} else {

						if (DirectoryGood) {
							ExportAllSounds(result);
						}
					}
				}
			}
	
			// export
			if (requestCode==20) {
				// Audio export for both WAV and ringtone items; which one is decided by
				// exportringtone.
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("exportdataname"); 
				
				
				if (result.length() > 0) {
					if (!exportringtone) {
						boolean DirectoryGood = true;
						
						// add nomedia file
						File testfile = new File(globalSounds.exportsubfolder, ".nomedia");
						
						// A .nomedia file is made in the export folder first; a failure to create
						// it is ignored.
						if (!testfile.exists()) {
							try {
								testfile.createNewFile();
							} catch (Exception e) {
								
							}
						}

						if (DirectoryGood) {
							// The tag is stripped and re-added as for the MIDI export.
							exportFilename = result;
							
							// try to remove BPM value from result
							Pattern p = Pattern.compile("_([0-9]*)?_BPM");
							Matcher m = p.matcher(exportFilename);
							if (m.find(1)) {
								exportFilename = m.replaceAll("");
							}
							
							exportFilename = exportFilename + "_" + noPlace.format(bpm) + "_BPM";
							// IsExporting is set before StopPlaying and the render so the thread
							// ends with DoneExporting rather than the preview message.
							IsExporting = true;
							StopPlaying(); // stop playback before exporting
							CreateExportedSound();
						}
					} else {
						// Ringtone names keep no tempo tag; ".ogg" is appended during the render.
						exportFilename = result;
						IsExporting = true;
						StopPlaying(); // stop playback before exporting
						CreateExportedSound();
					}
				}

			}
			
			// Load drumkit: the picker returns either a built-in label or a file path.
			if (requestCode==16) {
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("drumkit"); 
				
				// Built-in kits are recognised by these endings; the match index plus one is the
				// kit number, so "Built-In 909", at index 2, loads kit 3.
				String[] defaultnames = {"Built-In 808", "Built-In Rock", "Built-In 909", "Built-In Orchestral", "Built-In HipHop", "Built-In Human BeatBox"};
				boolean wasdefault = false;

				for (int counter = 0; counter < defaultnames.length; counter++) {

					String testname = defaultnames[counter];

					if (result.endsWith(testname)) {

						currentdrumkit = counter + 1;

						// The built-in load holds the same lock that the file-based loader takes
						// while replacing samples.
						synchronized(globalSounds.lockstring) {
							LoadDrumKit();  // load default kit
							wasdefault = true;
						}

						break;
					}

				}

				if (!wasdefault) {
					// otherwise load from file instead
					LoadDrumkit(result, false);
				}

				// The toast shows even when the file load reported an error of its own.
				Toast toast = Toast.makeText(this, "Loaded Drumkit", Toast.LENGTH_SHORT);
				toast.show();	
			}
		}		

		globalSounds.IsOwnActivity = false;
		
	
	}
	
	
	
	
	/**
	 * Reads options.dat, each newer version adding lines after the older ones. A missing or empty
	 * file keeps the defaults set in onCreate, and a parse error stops reading and keeps whatever
	 * was set before it.
	 */
	private void LoadOptions(String filename)
	{
		try {
			File loadFile1 = new File(filename);
			
			// Only an existing, non-empty file is read.
			if (loadFile1.exists()) {
				
				if (loadFile1.length() != 0) {
					
					BufferedReader loadfile = new BufferedReader(new FileReader(loadFile1));
					
					versioncheck = loadfile.readLine();
					// Every V is removed, so "V15" parses as 15.
					versioncheck = versioncheck.replace("V", ""); // remove V prefix
				    version = new Integer(versioncheck);
				    

				    // ADD ANY FILE STRUCTURE CHANGES *AFTER* THIS LINE TO ENSURE OLDER FILE VERSIONS ARE LOADED CORRECTLY
				    
				    if (version >=9) {
			    		// Only "0" and "1" are acted on; any other text leaves the flag unchanged.
			    		String showlightsoption = loadfile.readLine(); // check if "0" for off
						if (showlightsoption.compareTo("0") == 0) {
							globalSounds.showslotlights = false;
						}
						
						if (showlightsoption.compareTo("1") == 0) {
							globalSounds.showslotlights = true;
						}
				    }
				    
				    if (version >=10) {
			    		// Version 10 added the play-pad-when-hit flag.
			    		String playpadoption = loadfile.readLine(); // check if "0" for off
						if (playpadoption.compareTo("0") == 0) {
							globalSounds.playpadwhenhit = false;
						}
						
						if (playpadoption.compareTo("1") == 0) {
							globalSounds.playpadwhenhit = true;
						}
				    }
				    
				    if (version >=11) {
			    		// Version 11 added the cut-pads flag.
			    		String cutpadoption = loadfile.readLine(); // check if "0" for off
						if (cutpadoption.compareTo("0") == 0) {
							globalSounds.cutpadswhenhit = false;
						}
						
						if (cutpadoption.compareTo("1") == 0) {
							globalSounds.cutpadswhenhit = true;
						}
				    }
				    
				    
				    if (version >=12) {
				    	// Version 12 added the project name, read as the whole line.
				    	String patchname = loadfile.readLine();
				    	globalSounds.projectname = patchname;
				    }
				    
				    if (version >=13) {
			    		// Version 13 added the audio priority flag used by the playback thread.
			    		String usepriorityoption = loadfile.readLine(); // check if "0" for off
						if (usepriorityoption.compareTo("0") == 0) {
							globalSounds.usepriority = false;
						}
						
						if (usepriorityoption.compareTo("1") == 0) {
							globalSounds.usepriority = true;
						}
				    }
				    
				    // Version 14 stored MIDI notes for the first eight sounds only; the other
				    // eight keep their defaults.
				    if (version ==14) {
				    	for (int tempcounter=0;tempcounter<8;tempcounter++) {
					    	String tempval = loadfile.readLine(); // value
							// Byte parsing accepts -128..127; any other value throws and ends the
							// load.
							Byte tempbyte = new Byte(tempval);
							
					    	// only first 8 for version less than 15
							globalSounds.midinumbers[tempcounter] = tempbyte;
					    }
				    }
				    
				    if (version >=15) {
				    	// From version 15 all sixteen notes are stored, one per line.
				    	for (int tempcounter=0;tempcounter<16;tempcounter++) {
					    	String tempval = loadfile.readLine(); // value
							Byte tempbyte = new Byte(tempval);
							
					    	// all 16 sounds are saved
							globalSounds.midinumbers[tempcounter] = tempbyte;
					    }
				    }
				    
				    // ADD NEW FILE STRUCTURE MODIFICATIONS ABOVE
				    

				    
				    loadfile.close();
				}
			}
		}
		catch (Exception e) {

		}
	}
	
	public void HighlightVocalButton() {
		vocalsbutton.setImageResource(R.drawable.microphonerecordon);	
	}
	
	public void UnHighlightVocalButton() {
		vocalsbutton.setImageResource(R.drawable.microphonerecord);
	}
	
	/**
	 * Red text marks the vocal track as muted; UnHighlightVocalsMuteButton restores dark grey 40,
	 * 40, 40.
	 */
	public void HighlightVocalsMuteButton() {
		vocalsmutebutton.setTextColor(Color.RED);
	}
	
	public void UnHighlightVocalsMuteButton() {
		vocalsmutebutton.setTextColor(Color.rgb(40, 40, 40));
	}

	/**
	 * Reads a pattern file whose lines are read strictly in order: version, then volume and
	 * shuffle, song sequence, bpm, resolution, kit number, pattern length, a velocity line,
	 * per-sound data, then the vocal settings. When IsTemp is true the given path is ignored and
	 * tempfile.pat is loaded. Any read or parse failure ends the load with an error toast, and
	 * values assigned before the failure stay in effect.
	 */
	private void LoadPatterns(String result, boolean IsTemp)
	{
		// IsTemp ignores result and uses the session file that SavePatterns writes with IsTemp
		// true.
		if (IsTemp==true) {result = globalSounds.externalstorage + "/electrum/tempfile.pat";}
		String toastmsg = new String("Loaded "+result);
		try {
			 
		    	// Playback stops first because the sounds are rebuilt while the file is read.
		    	StopPlaying();
		  
			    File loadFile1;
				loadFile1 = new File(result);
				// A missing or empty temp file is skipped silently, but a named file is always
				// opened, so a bad path throws into the catch and its error toast.
				if (IsTemp==false || (loadFile1.exists() && loadFile1.length() != 0)) // make sure the temp file actually really exists before you load it
				{
			    // Lines are read strictly in sequence, so each version test must match the order
			    // SavePatterns writes.
			    BufferedReader loadfile = new BufferedReader(new FileReader(loadFile1));
			   versioncheck = loadfile.readLine();
			   versioncheck = versioncheck.replace("V", "");
			   version = new Integer(versioncheck);
			   // Files below version 2 get the refusal toast and are not read further.
			   if (version>=2) // V1 pattern files can no longer be loaded
				{
			   // Version 10 added global volume and shuffle.
			   if (version>=10) {
			   String volumelevel = loadfile.readLine();
			   String shuffleamount = loadfile.readLine();
			   // Both are stored in thousandths: "630" gives 0.63 volume, and the same scale is
			   // used for shuffle.
			   globalSounds.globalVolume = (float) new Integer(volumelevel)/(float)1000;
			   globalSounds.shuffleamount = (float) new Integer(shuffleamount)/(float)1000;
			   }
			   else
			   {
			    // Older files get a fixed volume of 0.63 and no shuffle.
			    globalSounds.globalVolume = (float) 0.63;
				globalSounds.shuffleamount = (float) 0.0;   
			   }
			   // load song sequence data
			   if (version>=8)
			   {
			    // Version 8 added the song sequence; the old one is cleared before reading.
			    globalSounds.songsequence.clear();
			    String songdata = loadfile.readLine();
			    if (songdata.length()>0)
			    {
			     boolean dontload = false;
			     // The writer stores "0" for an empty song; split drops the trailing comma left
			     // after each entry, so "1,3," gives entries 1 and 3.
			     if (songdata.length()==1 && songdata.compareTo("0")==0)
			     {
			      // This means that there is no data right now, so ignore it
			      dontload = true;
			     }
			     if (dontload==false)
			     {
			      // Empty pieces between commas are skipped.
			      String songarray[] = songdata.split(",");
			      for (int count=0;count<songarray.length; count++)
			      {
			       if (songarray[count].length()>0)
			       {
			        globalSounds.songsequence.add(songarray[count]);
			       }
			      }
			     }
			    }
			   }
			   String bpmstr = loadfile.readLine();
			   // Tempo is stored as a float such as "120.0".
			   bpm = new Float(bpmstr);
			   bpmText.setText(""+onePlace.format(bpm)+" bpm");
			   // Resolution line, for example 16.
			   Integer resval = new Integer(loadfile.readLine());
			   slotspermeasure = resval;
			   resolutionText.setText("1/"+resval.toString()+" Res.");
			   String drumkitnumstr = loadfile.readLine();
			   // The kit is loaded before the per-sound blocks, which then replace samples that
			   // were saved from files.
			   currentdrumkit = new Integer(drumkitnumstr);
			   LoadDrumKit();
			   if (version>=6)
			   {
			    String patternlength = loadfile.readLine();
			    // Version 6 added the pattern length; older files play all 16 steps.
			    numberofslots = new Integer(patternlength);
			   }
			   else
			   {
			    numberofslots = 16;
			   }
			   loadfile.readLine(); // velocity mode line, skipped
			   // Each call reads one sound's block in the order WritePatternsFile wrote it; sounds
			   // not present in the file's version keep what they had before the load.
			   LoadPatterns(globalSounds.sound1, loadfile);
			   LoadPatterns(globalSounds.sound2, loadfile);
			   LoadPatterns(globalSounds.sound3, loadfile);
			   LoadPatterns(globalSounds.sound4, loadfile);
			   LoadPatterns(globalSounds.sound5, loadfile);
			   LoadPatterns(globalSounds.sound6, loadfile);
			   // Version 11 added sounds 7 and 8.
			   if (version>=11)
			   {
			    LoadPatterns(globalSounds.sound7, loadfile);
			    LoadPatterns(globalSounds.sound8, loadfile);
			   }
			   // Version 16 added sounds 9 to 16.
			   if (version>=16)
			   {
				    LoadPatterns(globalSounds.sound9, loadfile);
				    LoadPatterns(globalSounds.sound10, loadfile);
				    LoadPatterns(globalSounds.sound11, loadfile);
				    LoadPatterns(globalSounds.sound12, loadfile);
				    LoadPatterns(globalSounds.sound13, loadfile);
				    LoadPatterns(globalSounds.sound14, loadfile);
				    LoadPatterns(globalSounds.sound15, loadfile);
				    LoadPatterns(globalSounds.sound16, loadfile);
			   }
			   // reset vocals to off and muted; files from version 20 on may restore them below
			   globalSounds.hasvocals = false;
			   UnHighlightVocalButton();
			   globalSounds.vocals.setMute(true);
			   HighlightVocalsMuteButton();
			    globalSounds.vocalsfilename = "tempvocals.wav";
				if (version>=20)
				{
				 // Skips the "vocals" header line written by SavePatterns.
				 loadfile.readLine();
				 String hasvocalval = loadfile.readLine();
				 // Only "1" turns vocals on.
				 if (hasvocalval.compareTo("1")==0)
				 {
				  globalSounds.hasvocals = true;
				 }
				 else
				 {
				  globalSounds.hasvocals = false;
				 }
				 // Only "1" mutes the vocal track.
				 String vocalmuteval = loadfile.readLine();
				 if (vocalmuteval.compareTo("1")==0)
				 {
				  globalSounds.vocals.setMute(true);
				  HighlightVocalsMuteButton();
				 }
				 else
				 {
				  globalSounds.vocals.setMute(false);
				  UnHighlightVocalsMuteButton();
				 }
				 // Vocal volume is a double such as "1.0".
				 Double vocalvolume = new Double(loadfile.readLine());
				 globalSounds.vocals.SetVolume(vocalvolume);
				 // Latency adjustment is a whole number.
				 Integer vocalsync = new Integer(loadfile.readLine());
				 globalSounds.vocals.setLatencyAdjust(vocalsync);
				 // Vocal file name relative to the vocals folder, used when playback opens the
				 // track.
				 globalSounds.vocalsfilename = loadfile.readLine();   
				}
			   // The selection goes back to sound 1 after every load.
			   globalSounds.selectedSound = globalSounds.sound1;
			   DisplaySelectedSound(1);
			   DisplaySoundSlots();
			   loadfile.close();
			   Toast temptoast = Toast.makeText(this, toastmsg, Toast.LENGTH_SHORT);
	    	   temptoast.show();
	    	   OldPosition = 1;
	    	   if (globalSounds.hasvocals==true)
	    	   {
	    	    HighlightVocalButton();
	    	   }
	    	   else
	    	   {
	    	    UnHighlightVocalButton();
	    	   }
	    	   // volume control angle: -90 degrees at minimum, 90 degrees at maximum
	    	   Position = (int) ( 0.5 * (-180.0)  + 180 * globalSounds.globalVolume );
			   if (IsTemp==false)
	    	   {
	    		 // Only a named file sets the project title, from the text after the last slash,
	    		 // so ".../patterns/beat1.pat" shows "beat1.pat".
	    		 globalSounds.projectname = result.substring(result.lastIndexOf("/")+1, result.length()); 
	    	     SetProjectText();
	    	   }
				}
				else
				{
				 // Files from version 1 are refused with this message.
				 Toast.makeText(this, "Sorry, but due to bug fixes and changes, I can no longer load\nearlier versions of pattern files. My apologies", Toast.LENGTH_LONG).show();
				}
	    	   }
		    } catch(Exception e) {
		    	// The error reaches the user through GlobalErrorHandler, which also hides the
		    	// window progress indicator.
		    	globalErrorString="Error loading pattern file: \n" + e.getMessage();
		    	patternHandler.post(GlobalErrorHandler);
		    }
	}
	
	private void LoadDrumkit(String result, boolean IsTemp)
	{
		   // Reads a .kit file: version, kit number, then one block per sound in the order
		   // SaveDrumkit wrote. The built-in kit named in the file is loaded first, so sounds
		   // stored as "Default" end up with its samples.
		   if (IsTemp==true) {result = globalSounds.externalstorage + "/electrum/tempfile.pat";}
		   String toastmsg = new String("Loaded "+result);
		   try {
		   File loadFile1 = new File(result);
		   // A named file is always opened, so a bad path throws into the catch and its error
		   // toast.
		   if (IsTemp==false || (loadFile1.exists() && loadFile1.length() != 0)) // make sure the temp file actually really exists before you load it
		   {
		   BufferedReader loadfile = new BufferedReader(new FileReader(loadFile1));
		   versioncheck = loadfile.readLine();
		   versioncheck = versioncheck.replace("V", "");
		   version = new Integer(versioncheck);
		   // Kit number line, for example 3.
		   String drumkitnumstr = loadfile.readLine();
		   Integer drumkitnum = new Integer(drumkitnumstr);
		   // The lock is held while the kit and per-sound data replace the samples.
		   synchronized (globalSounds.lockstring)
			{
		   currentdrumkit = drumkitnum; // set the global value before loading so that soundobj know what to load
		   // Loads the built-in samples and resets pitch flags and mute groups before the file
		   // overrides them.
		   LoadDrumKit();
		   LoadDrumkitdata(globalSounds.sound1, loadfile);
		   LoadDrumkitdata(globalSounds.sound2, loadfile);
		   LoadDrumkitdata(globalSounds.sound3, loadfile);
		   LoadDrumkitdata(globalSounds.sound4, loadfile);
		   LoadDrumkitdata(globalSounds.sound5, loadfile);
		   LoadDrumkitdata(globalSounds.sound6, loadfile);
		   // Version 11 added sounds 7 and 8, version 16 sounds 9 to 16.
		   if (version>=11)
		   {
		    LoadDrumkitdata(globalSounds.sound7, loadfile);
		    LoadDrumkitdata(globalSounds.sound8, loadfile);
		   }
		   if (version>=16)
		   {
			    LoadDrumkitdata(globalSounds.sound9, loadfile);
			    LoadDrumkitdata(globalSounds.sound10, loadfile);
			    LoadDrumkitdata(globalSounds.sound11, loadfile);
			    LoadDrumkitdata(globalSounds.sound12, loadfile);
			    LoadDrumkitdata(globalSounds.sound13, loadfile);
			    LoadDrumkitdata(globalSounds.sound14, loadfile);
			    LoadDrumkitdata(globalSounds.sound15, loadfile);
			    LoadDrumkitdata(globalSounds.sound16, loadfile);
		   }
		   }
		   // The selection returns to sound 1 and the view is redrawn.
		   globalSounds.selectedSound = globalSounds.sound1;
		   DisplaySelectedSound(1);
		   DisplaySoundSlots();
		   loadfile.close();
		   Toast temptoast = Toast.makeText(this, toastmsg, Toast.LENGTH_SHORT);
    	   temptoast.show();
	    	   }
		    } catch(Exception e) {
		    	globalErrorString="Error loading drumkit file: \n" + e.getMessage();
		    	patternHandler.post(GlobalErrorHandler);
		    }
	}
	
	/**
	 * Copies a file in 1 KB chunks, replacing dest. Both streams are closed in finally, and an
	 * exception from reading or writing still reaches the caller.
	 */
	private void copyFileUsingStream(File source, File dest) throws IOException 
	{
	    InputStream is = null;
	    OutputStream os = null;
	    try {
	        is = new FileInputStream(source);
	        os = new FileOutputStream(dest);
	        byte[] buffer = new byte[1024];
	        int length;
	        // read returns -1 at end of file, which ends the loop.
	        while ((length = is.read(buffer)) > 0) {
	            os.write(buffer, 0, length);
	        }
	    } finally {
	        if (is != null) is.close();
	        if (os != null) os.close();
	    }
	}

	/**
	 * Writes externalstorage/electrum/options.dat in the V15 layout that LoadOptions reads: three
	 * 0/1 flags, project name, priority flag, then sixteen MIDI note numbers. Errors are
	 * swallowed.
	 */
	private void SaveOptions(String filename)
	{
		try
		{
		File tempf = new File(globalSounds.externalstorage + "/electrum/options.dat");
		 
		FileOutputStream of = new FileOutputStream(tempf);
		// The version line must match what LoadOptions tests, so new fields go after the existing
		// ones with a higher number.
		of.write(new String("V15"+ "\r\n" ).getBytes());
		if (globalSounds.showslotlights==true ) {
			of.write(new String("1"+ "\r\n" ).getBytes()); }
		else {
		    	of.write(new String("0"+ "\r\n" ).getBytes()); }
		if (globalSounds.playpadwhenhit==true ) {
			of.write(new String("1"+ "\r\n" ).getBytes()); }
			else {
		    	of.write(new String("0"+ "\r\n" ).getBytes()); }
		if (globalSounds.cutpadswhenhit==true ) {
			of.write(new String("1"+ "\r\n" ).getBytes()); }
			else {
		    	of.write(new String("0"+ "\r\n" ).getBytes()); }
		// The project name takes exactly one line, so a name containing a line break would shift
		// every later line when read back.
		of.write(new String(""+globalSounds.projectname+"\r\n").getBytes());
		if (globalSounds.usepriority==true ) {
			 of.write(new String("1"+"\r\n").getBytes()); }
				    	else {
				    		of.write(new String("0"+"\r\n").getBytes()); }
		// one MIDI number per sound, one per line
		for (int counter = 0; counter<16; counter++)
		{
			// Notes are written in decimal, for example 0 to 15 by default.
			Byte tempbyte = new Byte(globalSounds.midinumbers[counter]);
			of.write(new String(""+tempbyte.toString()+"\r\n" ).getBytes());
		}
		of.close();
		}
		catch (Exception e )
		{ }
	}


    /**
     * Writes the current drumkit to a .kit file under the drumkits folder, or to the temp file when IsTemp is set.
     * Temporary recordings are copied to the recordings folder first.
     */
    private void SaveDrumkit(String result, boolean IsTemp){

        //Saves the .kit file
        //V number
        //SelectedDrumkit
        //then for each sound:
        //sound name
        //Mute
        //pitch
        //loopfit
        //sample file data

        boolean DirectoryGood=true;

        // Any exception, from folders, copies or writes, ends in the toast at the bottom.
        try{

            if(!IsTemp){
                //Save
                if(result.contains("/")){
                    // For "rock/kit1" the folder drumkits/rock is created; mkdirs also creates
                    // missing parents.
                    int temploc=result.lastIndexOf("/");
                    String tempresult=result.substring(0,temploc);
                    try{
                        new File(globalSounds.externalstorage + "/electrum/drumkits/" + tempresult).mkdirs();
                        DirectoryGood=true;
                    }catch(Exception ex){
                        Toast.makeText(electrum.this, "Error saving pattern...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        DirectoryGood=false;
                    }
                }
            }

            // With IsTemp the kit goes to tempfile.pat in the app folder.
            if(DirectoryGood){
                File saveFile=new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");
                if(!IsTemp){

                    //Save
                    if(result.endsWith(".kit")){
                        // ".kit" is stripped and added back so a typed extension is not doubled:
                        // "kit1.kit" saves as kit1.kit.
                        result = result.replace(".kit","");
                    }
                    saveFile = new File(globalSounds.externalstorage + "/electrum/drumkits/", result + ".kit");

                }

                //make sure they don't have temp recordings...replace them if they do
                if(!IsTemp){

                    // Any sound whose sample path contains temprecord still points at a temporary
                    // recording; those are copied into a folder named after the kit.
                    boolean hasrecordings=false;
                    String tempname;
                    // For "rock/kit1" tempname is "/kit1", slash kept; the doubled slash in the
                    // folder path that results is treated as one by the file system.
                    int temploc=result.lastIndexOf("/");
                    if(temploc!=-1){
                        tempname=result.substring(temploc,result.length());
                    }else{
                        tempname=result;
                    }
                    //check for temp recordings
                    if(globalSounds.sound1.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound2.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound3.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound4.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound5.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound6.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound7.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound8.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound9.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound10.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound11.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound12.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound13.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound14.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound15.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound16.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    // A .nomedia file keeps the copied recordings out of media listings.
                    if(hasrecordings){
                        //Save to the recordings folder
                        new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname).mkdirs();

                        File tempfile=new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname, ".nomedia");
                        if (!tempfile.exists()){
                            tempfile.createNewFile();
                        }

                        //move the temp samples over
                        String tempstring;
                        //**********AUDIO*************
                        if(globalSounds.sound1.samplefilename.contains("temprecord")){
                            // Each copy is named after the sound's label, so two recorded sounds
                            // with the same label land on the same file and the later copy
                            // replaces the earlier. samplefilename is repointed even if copyfile
                            // failed, since copyfile reports nothing.
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound1.drumname + ".wav";
                            copyfile(globalSounds.sound1.samplefilename,tempstring);
                            globalSounds.sound1.samplefilename=tempstring;
                        }
                        if(globalSounds.sound2.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound2.drumname + ".wav";
                            copyfile(globalSounds.sound2.samplefilename,tempstring);
                            globalSounds.sound2.samplefilename=tempstring;
                        }
                        if(globalSounds.sound3.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound3.drumname + ".wav";
                            copyfile(globalSounds.sound3.samplefilename,tempstring);
                            globalSounds.sound3.samplefilename=tempstring;
                        }
                        if(globalSounds.sound4.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound4.drumname + ".wav";
                            copyfile(globalSounds.sound4.samplefilename,tempstring);
                            globalSounds.sound4.samplefilename=tempstring;
                        }
                        if(globalSounds.sound5.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound5.drumname + ".wav";
                            copyfile(globalSounds.sound5.samplefilename,tempstring);
                            globalSounds.sound5.samplefilename=tempstring;
                        }
                        if(globalSounds.sound6.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound6.drumname + ".wav";
                            copyfile(globalSounds.sound6.samplefilename,tempstring);
                            globalSounds.sound6.samplefilename=tempstring;
                        }
                        if(globalSounds.sound7.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound7.drumname + ".wav";
                            copyfile(globalSounds.sound7.samplefilename,tempstring);
                            globalSounds.sound7.samplefilename=tempstring;
                        }
                        if(globalSounds.sound8.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound8.drumname + ".wav";
                            copyfile(globalSounds.sound8.samplefilename,tempstring);
                            globalSounds.sound8.samplefilename=tempstring;
                        }
                        if(globalSounds.sound9.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound9.drumname + ".wav";
                            copyfile(globalSounds.sound9.samplefilename,tempstring);
                            globalSounds.sound9.samplefilename=tempstring;
                        }
                        if(globalSounds.sound10.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound10.drumname + ".wav";
                            copyfile(globalSounds.sound10.samplefilename,tempstring);
                            globalSounds.sound10.samplefilename=tempstring;
                        }
                        if(globalSounds.sound11.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound11.drumname + ".wav";
                            copyfile(globalSounds.sound11.samplefilename,tempstring);
                            globalSounds.sound11.samplefilename=tempstring;
                        }
                        if(globalSounds.sound12.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound12.drumname + ".wav";
                            copyfile(globalSounds.sound12.samplefilename,tempstring);
                            globalSounds.sound12.samplefilename=tempstring;
                        }
                        if(globalSounds.sound13.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound13.drumname + ".wav";
                            copyfile(globalSounds.sound13.samplefilename,tempstring);
                            globalSounds.sound13.samplefilename=tempstring;
                        }
                        if(globalSounds.sound14.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound14.drumname + ".wav";
                            copyfile(globalSounds.sound14.samplefilename,tempstring);
                            globalSounds.sound14.samplefilename=tempstring;
                        }
                        if(globalSounds.sound15.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound15.drumname + ".wav";
                            copyfile(globalSounds.sound15.samplefilename,tempstring);
                            globalSounds.sound15.samplefilename=tempstring;
                        }
                        if(globalSounds.sound16.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound16.drumname + ".wav";
                            copyfile(globalSounds.sound16.samplefilename,tempstring);
                            globalSounds.sound16.samplefilename=tempstring;
                        }
                    }//end if temp recordings
                }//end if not IsTemp


                FileOutputStream of = new FileOutputStream(saveFile);
                // Version line read back into version by LoadDrumkit; 19 includes the stereo
                // spread lines.
                String outstring = new String("V19\r\n");
                of.write(outstring.getBytes());
                String carrfeed = new String("\r\n");
                // save drumkit number top line
                of.write(new Integer(currentdrumkit).toString().getBytes());

                of.write(carrfeed.getBytes());
                // save sound1
                outstring = new String("sound1\r\n");
                // Block header such as "sound1", read and kept as soundheader for error messages.
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound1.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                // Pitch, then 1 or 0 for loop fit, then WriteDrumkitsFile adds sample and effect
                // lines; LoadDrumkitdata reads them back in this order.
                Integer outint = new Integer( globalSounds.sound1.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                Integer loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound1.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());

                //write FilePath
                WriteDrumkitsFile(globalSounds.sound1,of);

                // save sound2
                outstring = new String("sound2\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound2.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound2.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound2.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound2,of);

                // save sound3
                outstring = new String("sound3\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound3.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = "0\r\n";
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound3.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound3.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound3,of);

                // save sound4
                outstring = new String("sound4\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound4.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound4.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound4.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound4,of);

                // save sound5
                outstring = new String("sound5\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound5.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound5.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound5.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound5,of);

                // save sound6
                outstring = new String("sound6\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound6.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound6.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound6.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound6,of);

                // save sound7
                outstring = new String("sound7\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound7.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound7.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound7.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound7,of);

                // save sound8
                outstring = new String("sound8\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound8.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound8.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound8.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound8,of);

                // save sound9
                outstring = new String("sound9\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound9.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound9.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound9.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound9,of);

                // save sound10
                outstring = new String("sound10\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound10.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound10.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound10.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound10,of);

                // save sound11
                outstring = new String("sound11\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound11.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound11.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound11.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound11,of);

                // save sound12
                outstring = new String("sound12\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound12.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound12.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound12.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound12,of);

                // save sound13
                outstring = new String("sound13\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound13.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound13.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound13.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound13,of);

                // save sound14
                outstring = new String("sound14\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound14.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound14.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound14.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound14,of);

                // save sound15
                outstring = new String("sound15\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound15.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound15.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound15.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound15,of);

                // save sound16
                outstring = new String("sound16\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound16.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound16.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound16.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound16,of);

                // Closed only on success; an earlier write error skips straight to the catch.
                of.close();
                //notify drum kit saved
                if(!IsTemp){
                    // The saved message appears only for a named save.
                    Toast.makeText(this, R.string.saveddrumkitmessage, Toast.LENGTH_SHORT).show();
                }

            }
        }catch(Exception ex){
            // Covers folder, copy and write errors alike.
            Toast.makeText(electrum.this, "Error saving drumkit...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }






	/**
	 * Writes the whole session in the V20 layout read by LoadPatterns. A named save first creates
	 * any subfolder, copies the temporary vocal track and temporary recordings into permanent
	 * files, and sets the project title afterwards; IsTemp writes tempfile.pat with none of that.
	 */
	private void SavePatterns(String result, boolean IsTemp){
		try{
			boolean DirectoryGood = true;
			// For "rock/beat1" the folder patterns/rock is created before writing.
			if ((IsTemp==false) && (result.contains("/"))) {
				//not the temporary file so check for subfolder
				//and create it if necessary
				int temploc = result.lastIndexOf("/");
				String tempresult = result.substring(0, temploc);
				//well, we have a path...now create it
				try{
					File tempf = new File(globalSounds.externalstorage + "/electrum/patterns/" + tempresult);
					if (!tempf.exists()) {
						tempf.mkdirs();
					}
					DirectoryGood = true;
				}catch(Exception ex){
					Toast.makeText(electrum.this, "Error saving pattern...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
					DirectoryGood = false;
				}
			}
			if (DirectoryGood == true) {
				//create file
				File saveFile = new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");
				// A named save goes to patterns/<name>.pat.
				if (IsTemp ==false) {
					//get rid of any ".pat" suffix
					if (result.endsWith(".pat")) {
						// A typed ".pat" is stripped so it is not doubled.
						result=result.substring(0, result.length() - ".pat".length());
					}
					saveFile = new File(globalSounds.externalstorage + "/electrum/patterns/", result+".pat");
				}					
				if (IsTemp==false) {
					//several things now which we only process on non-temp files
					//1.  save audio recording samples to new location if necessary
					//2.  save vocal track audio if necessary
					//first get rid of the subfolder just leaving the file name
					int temploc = result.lastIndexOf("/");
					String tempname;
					if (temploc != -1) {
						// As in SaveDrumkit, tempname keeps the leading slash when the name has a
						// folder.
						tempname = result.substring(temploc, result.length());
					}else{
						tempname = result;
					}
					//see if we also have vocals to save
					if ((globalSounds.hasvocals) && (IsTemp==false)) {
						// "beat1" gives beat1.wav under the vocals folder; the copied name becomes
						// vocalsfilename, written near the end of the file.
						String tempvocalname = tempname.replace(".pat", "");
						tempvocalname = tempvocalname + ".wav";
						String vocalsavelocation = globalSounds.externalstorage + "/electrum/vocals/" + tempvocalname;
						//does the tempfile exist
						File f1 = new File(globalSounds.externalstorage + "/electrum/vocals/tempvocals.wav");
						// Only copied when the temporary vocal file exists; playback is stopped
						// first.
						if (f1.exists() == true) {
							//first stop if we're playing
							StopPlaying();
							//copy it over
							try{
								// On a copy failure vocalsfilename keeps its old value and the
								// pattern still saves.
								copyFileUsingStream(new File(globalSounds.externalstorage + "/electrum/vocals/tempvocals.wav"), new File(vocalsavelocation));
								globalSounds.vocalsfilename=tempvocalname;
							}catch(Exception vocalsaveexcep){
								//will mean pattern saves but not vocals
								Toast.makeText(electrum.this, "Error saving vocal track: " + vocalsaveexcep.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
					boolean hasrecordings = false;
					if (globalSounds.sound1.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound2.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound3.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound4.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound5.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound6.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound7.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound8.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound9.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound10.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound11.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound12.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound13.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound14.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound15.samplefilename.contains("temprecord")) hasrecordings=true;
					if (globalSounds.sound16.samplefilename.contains("temprecord")) hasrecordings=true;
					// Temporary recordings are copied into recordings/<name> and the sounds
					// repointed, as in SaveDrumkit.
					if (hasrecordings) {
						//copy the temporary recordings into a folder named after the pattern
						String tempstring;
						new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname).mkdirs();
						File tempfile = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname, ".nomedia");
						if (!tempfile.exists()) tempfile.createNewFile();
						if (globalSounds.sound1.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound1.drumname +".wav";
							copyfile(globalSounds.sound1.samplefilename, tempstring);
							globalSounds.sound1.samplefilename=tempstring;
						}
						if (globalSounds.sound2.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound2.drumname+".wav";
							copyfile(globalSounds.sound2.samplefilename, tempstring);
							globalSounds.sound2.samplefilename=tempstring;
						}
						if (globalSounds.sound3.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound3.drumname + ".wav";
							copyfile(globalSounds.sound3.samplefilename, tempstring);
							globalSounds.sound3.samplefilename=tempstring;
						}
						if (globalSounds.sound4.samplefilename.contains("temprecord")){
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound4.drumname+".wav";
							copyfile(globalSounds.sound4.samplefilename,tempstring);
							globalSounds.sound4.samplefilename=tempstring;
						}
						if (globalSounds.sound5.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound5.drumname+".wav";
							copyfile(globalSounds.sound5.samplefilename, tempstring);
							globalSounds.sound5.samplefilename=tempstring;
						}
						if (globalSounds.sound6.samplefilename.contains("temprecord")){
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound6.drumname+".wav";
							copyfile(globalSounds.sound6.samplefilename, tempstring);
							globalSounds.sound6.samplefilename=tempstring;
						}
						if (globalSounds.sound7.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound7.drumname+".wav";
							copyfile(globalSounds.sound7.samplefilename, tempstring);
							globalSounds.sound7.samplefilename=tempstring;
						}
						if (globalSounds.sound8.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound8.drumname+".wav";
							copyfile(globalSounds.sound8.samplefilename, tempstring);
							globalSounds.sound8.samplefilename=tempstring;
						}
						if (globalSounds.sound9.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound9.drumname+".wav";
							copyfile(globalSounds.sound9.samplefilename, tempstring);
							globalSounds.sound9.samplefilename=tempstring;
						}
						if (globalSounds.sound10.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound10.drumname+".wav";
							copyfile(globalSounds.sound10.samplefilename, tempstring);
							globalSounds.sound10.samplefilename=tempstring;
						}
						if (globalSounds.sound11.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound11.drumname+".wav";
							copyfile(globalSounds.sound11.samplefilename, tempstring);
							globalSounds.sound11.samplefilename=tempstring;
						}
						if (globalSounds.sound12.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound12.drumname+".wav";
							copyfile(globalSounds.sound12.samplefilename, tempstring);
							globalSounds.sound12.samplefilename=tempstring;
						}
						if (globalSounds.sound13.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound13.drumname+".wav";
							copyfile(globalSounds.sound13.samplefilename, tempstring);
							globalSounds.sound13.samplefilename=tempstring;
						}
						if (globalSounds.sound14.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound14.drumname+".wav";
							copyfile(globalSounds.sound14.samplefilename, tempstring);
							globalSounds.sound14.samplefilename=tempstring;
						}
						if (globalSounds.sound15.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound15.drumname+".wav";
							copyfile(globalSounds.sound15.samplefilename, tempstring);
							globalSounds.sound15.samplefilename=tempstring;
						}
						if (globalSounds.sound16.samplefilename.contains("temprecord")) {
							tempstring = globalSounds.externalstorage + "/electrum/samples/recordings/" +tempname + "/" + globalSounds.sound16.drumname+".wav";
							copyfile(globalSounds.sound16.samplefilename, tempstring);
							globalSounds.sound16.samplefilename=tempstring;
						}
					}
				}
				// The file is truncated and rewritten from the start.
				FileOutputStream of = new FileOutputStream(saveFile);
				//write the pattern file
				of.write(new String("V20\r\n").getBytes());				
				// Volume is stored in thousandths, so 0.5 is written as 500; the cast truncates
				// any fraction.
				int tempint1 = (int) (globalSounds.globalVolume * 1000.0);
				Integer volint = new Integer(tempint1);
				of.write(new String(volint.toString()+"\r\n").getBytes());
				// Shuffle uses the same thousandths scale.
				int tempint2 = (int) (globalSounds.shuffleamount * 1000.0F);
				Integer shuffleint = new Integer(tempint2);									
				of.write(new String(shuffleint.toString()+"\r\n").getBytes());
				// Entries are joined with a comma after each one, so entries 1 and 3 give "1,3,".
				String songstring="";
				if (globalSounds.songsequence.size() > 0) {
					for (int count = 0; count < globalSounds.songsequence.size(); count++) {
						songstring = songstring + globalSounds.songsequence.get(count);
						songstring = songstring + ",";
					}							
				}else{
					// An empty song is written as "0", which the loader treats as no data.
					songstring="0";
				}					
				of.write(new String(songstring + "\r\n").getBytes());				
				// Float.toString gives text such as "120.0", which new Float parses back.
				String strbpm = new Float(bpm).toString();
				String strres = new Integer(slotspermeasure).toString();                                                        
				String carrfeed = new String("\r\n");
				of.write(strbpm.getBytes());
				of.write(carrfeed.getBytes());
				of.write(strres.getBytes());
				of.write(carrfeed.getBytes());
				// Built-in kit number, loaded before the per-sound data on reading.
				of.write(new Integer(currentdrumkit).toString().getBytes());
				of.write(carrfeed.getBytes());
				// Pattern length, read by the loader for version 6 and later.
				of.write(new Integer(numberofslots).toString().getBytes());
				of.write(carrfeed.getBytes());
				// Placeholder line that LoadPatterns reads and skips as the velocity line.
				of.write(new String("pattern1" + "\r\n").getBytes());
				of.write(new String("sound1" + "\r\n").getBytes());
				if (globalSounds.sound1.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				// Pitch line read back as newint; 12 means the default from version 5 on.
				Integer outint = new Integer(globalSounds.sound1.pitch);							
				of.write(new String(outint.toString()+"\r\n").getBytes());
				Integer loopfit1 = new Integer(0);
				if (globalSounds.sound1.dofitbpm) loopfit1=1;
				of.write(new String(loopfit1.toString() + "\r\n").getBytes());
				// WritePatternsFile adds the sample, effect and step lines for this sound.
				WritePatternsFile(globalSounds.sound1, of);				
				of.write(new String("sound2" + "\r\n").getBytes());
				if (globalSounds.sound2.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint2 = new Integer(globalSounds.sound2.pitch);							
				of.write(new String(outint2.toString()+"\r\n").getBytes());
				Integer loopfit2 = new Integer(0);
				if (globalSounds.sound2.dofitbpm) loopfit2=1;
				of.write(new String(loopfit2.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound2, of);				
				of.write(new String("sound3" + "\r\n").getBytes());
				if (globalSounds.sound3.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint3 = new Integer(globalSounds.sound3.pitch);							
				of.write(new String(outint3.toString()+"\r\n").getBytes());
				Integer loopfit3 = new Integer(0);
				if (globalSounds.sound3.dofitbpm) loopfit3=1;
				of.write(new String(loopfit3.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound3, of);				
				of.write(new String("sound4" + "\r\n").getBytes());
				if (globalSounds.sound4.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint4 = new Integer(globalSounds.sound4.pitch);							
				of.write(new String(outint4.toString()+"\r\n").getBytes());
				Integer loopfit4 = new Integer(0);
				if (globalSounds.sound4.dofitbpm) loopfit4=1;
				of.write(new String(loopfit4.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound4, of);				
				of.write(new String("sound5" + "\r\n").getBytes());
				if (globalSounds.sound5.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint5 = new Integer(globalSounds.sound5.pitch);							
				of.write(new String(outint5.toString()+"\r\n").getBytes());
				Integer loopfit5 = new Integer(0);
				if (globalSounds.sound5.dofitbpm) loopfit5=1;
				of.write(new String(loopfit5.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound5, of);				
				of.write(new String("sound6" + "\r\n").getBytes());
				if (globalSounds.sound6.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint6 = new Integer(globalSounds.sound6.pitch);							
				of.write(new String(outint6.toString()+"\r\n").getBytes());
				Integer loopfit6 = new Integer(0);
				if (globalSounds.sound6.dofitbpm) loopfit6=1;
				of.write(new String(loopfit6.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound6, of);				
				of.write(new String("sound7" + "\r\n").getBytes());
				if (globalSounds.sound7.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint7 = new Integer(globalSounds.sound7.pitch);							
				of.write(new String(outint7.toString()+"\r\n").getBytes());
				Integer loopfit7 = new Integer(0);
				if (globalSounds.sound7.dofitbpm) loopfit7=1;
				of.write(new String(loopfit7.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound7, of);				
				of.write(new String("sound8" + "\r\n").getBytes());
				if (globalSounds.sound8.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint8 = new Integer(globalSounds.sound8.pitch);							
				of.write(new String(outint8.toString()+"\r\n").getBytes());
				Integer loopfit8 = new Integer(0);
				if (globalSounds.sound8.dofitbpm) loopfit8=1;
				of.write(new String(loopfit8.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound8, of);				
				of.write(new String("sound9" + "\r\n").getBytes());
				if (globalSounds.sound9.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint9 = new Integer(globalSounds.sound9.pitch);							
				of.write(new String(outint9.toString()+"\r\n").getBytes());
				Integer loopfit9 = new Integer(0);
				if (globalSounds.sound9.dofitbpm) loopfit9=1;
				of.write(new String(loopfit9.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound9, of);								
				of.write(new String("sound10" + "\r\n").getBytes());
				if (globalSounds.sound10.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint10 = new Integer(globalSounds.sound10.pitch);							
				of.write(new String(outint10.toString()+"\r\n").getBytes());
				Integer loopfit10 = new Integer(0);
				if (globalSounds.sound10.dofitbpm) loopfit10=1;
				of.write(new String(loopfit10.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound10, of);												
				of.write(new String("sound11" + "\r\n").getBytes());
				if (globalSounds.sound11.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint11 = new Integer(globalSounds.sound11.pitch);							
				of.write(new String(outint11.toString()+"\r\n").getBytes());
				Integer loopfit11 = new Integer(0);
				if (globalSounds.sound11.dofitbpm) loopfit11=1;
				of.write(new String(loopfit11.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound11, of);																				
				of.write(new String("sound12" + "\r\n").getBytes());
				if (globalSounds.sound12.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint12 = new Integer(globalSounds.sound12.pitch);							
				of.write(new String(outint12.toString()+"\r\n").getBytes());
				Integer loopfit12 = new Integer(0);
				if (globalSounds.sound12.dofitbpm) loopfit12=1;
				of.write(new String(loopfit12.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound12, of);																								
				of.write(new String("sound13" + "\r\n").getBytes());
				if (globalSounds.sound13.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint13 = new Integer(globalSounds.sound13.pitch);							
				of.write(new String(outint13.toString()+"\r\n").getBytes());
				Integer loopfit13 = new Integer(0);
				if (globalSounds.sound13.dofitbpm) loopfit13=1;
				of.write(new String(loopfit13.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound13, of);																								
				of.write(new String("sound14" + "\r\n").getBytes());
				if (globalSounds.sound14.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint14= new Integer(globalSounds.sound14.pitch);							
				of.write(new String(outint14.toString()+"\r\n").getBytes());
				Integer loopfit14 = new Integer(0);
				if (globalSounds.sound14.dofitbpm) loopfit14=1;
				of.write(new String(loopfit14.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound14, of);																												
				of.write(new String("sound15" + "\r\n").getBytes());
				if (globalSounds.sound15.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint15 = new Integer(globalSounds.sound15.pitch);							
				of.write(new String(outint15.toString()+"\r\n").getBytes());
				Integer loopfit15 = new Integer(0);
				if (globalSounds.sound15.dofitbpm) loopfit15=1;
				of.write(new String(loopfit15.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound15, of);																																
				of.write(new String("sound16" + "\r\n").getBytes());
				if (globalSounds.sound16.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}									              
				Integer outint16 = new Integer(globalSounds.sound16.pitch);							
				of.write(new String(outint16.toString()+"\r\n").getBytes());
				Integer loopfit16 = new Integer(0);
				if (globalSounds.sound16.dofitbpm) loopfit16=1;
				of.write(new String(loopfit16.toString() + "\r\n").getBytes());
				WritePatternsFile(globalSounds.sound16, of);	
				// Vocals block: header line, vocals flag, mute flag, volume, latency and file
				// name, in the order the loader reads from version 20.
				of.write(new String("vocals" + "\r\n").getBytes());
				if (globalSounds.hasvocals) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				// "1" means the vocal track is muted.
				if (globalSounds.vocals.getMute()) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				// Double.toString gives text such as "1.0".
				Double tempvolume = new Double(globalSounds.vocals.samplevolume);                                                 
				of.write(new String(tempvolume.toString()+"\r\n").getBytes());
				Integer templatency = new Integer(globalSounds.vocals.getLatencyAdjust());
				of.write(new String(templatency.toString()+"\r\n").getBytes());
				// Name relative to the vocals folder.
				of.write(new String(globalSounds.vocalsfilename + "\r\n").getBytes());
				of.close();
				if (IsTemp==false) {
					// Title is the text after the last slash, for example "beat1" from
					// "rock/beat1".
					globalSounds.projectname = result.substring(result.lastIndexOf("/")+1,result.length());
					//set the pattern name
					SetProjectText();
					Toast.makeText(electrum.this, R.string.savedmessage, Toast.LENGTH_SHORT).show();
				}
			}
		} catch(Exception ex){
			Toast.makeText(electrum.this, "Error saving pattern...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}





	/**
	 * Copies srFile over dtFile in 1 KB chunks; a missing file or IO error is swallowed, so the
	 * caller gets no sign of failure.
	 */
	private static void copyfile(String srFile, String dtFile){
		  try{
		    File f1 = new File(srFile);
		    File f2 = new File(dtFile);
		    InputStream in = new FileInputStream(f1);

		    //For Overwrite the file.
		    OutputStream out = new FileOutputStream(f2);

		    byte[] buf = new byte[1024];
		    int len;
		    // read returns -1 at end of file, which ends the loop.
		    while ((len = in.read(buf)) > 0){
		      out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		    // Prints to standard output, which Android sends to the log.
		    System.out.println("File copied.");
		  }
		  catch(FileNotFoundException ex){
		  }
		  catch(IOException e){
		  }
		}
	//pattern file, stuff common to both
	private void LoadPatterns(soundObj soundin, BufferedReader reader)
	{
		// Reads one sound's block in the order WritePatternsFile wrote it, using the version field
		// to decide which lines exist. A failed line throws into the catch, which shows a toast
		// and stops this sound; the caller then goes on with the next sound from wherever the
		// reader stopped.
		try 
		{
			// Block header such as "sound1", used only in error messages.
			String soundheader=reader.readLine();//pattern header name
			String pitchval;
			Integer loopfit = new Integer(0);
			//assume default
			Integer newint=new Integer(11);
			boolean ReadNewPitch=false;
			
			// Version 3 added the mute line; older files unmute the sound.
			if (version>=3)
			{
				String muteval=reader.readLine();
				if (muteval.compareTo("1")==0)
				{
					soundin.mute=true;
				}
				else
				{
					soundin.mute=false;
				}
			}
			else
			{
				soundin.mute=false;
			}
			
			// Version 4 files used 11 as the default pitch; values above 11 shift up by one, so a
			// saved 14 is applied as 15, and any value other than 11 is applied.
			if (version==4)
			{
				pitchval=reader.readLine();
				//see if it is default
				newint=new Integer(pitchval);
				if (newint!=11)
				{
					ReadNewPitch=true;
				}
				
				if (newint>11)
				{
					newint++;
				}
			}
			// From version 5 the default pitch is 12; any other value is applied.
			if (version>4)
			{
				pitchval=reader.readLine();
				//see if it is default
				newint=new Integer(pitchval);
				if (newint!=12)
				{
					ReadNewPitch=true;
				}
			}
			
			// Version 7 added the loop fit line; 1 turns it on.
			if (version>=7)
			{
				String loopfitstr=reader.readLine();
				loopfit=new Integer(loopfitstr);
			}
			// Label and sample path follow in that order.
			String soundHeaderName=reader.readLine();
			String soundFilename=reader.readLine();
			
			//sample
			soundin.drumname=soundHeaderName;
			boolean usedefaultsound=true;
			// "Default" keeps the kit sample loaded earlier and leaves usedefaultsound true; any
			// other text is treated as a file path.
			if (soundFilename.compareTo("Default")!=0)
			{
				File fin=new File(soundFilename);
				
				if (fin.exists()==true)
				{
					// Pitch flags are set before loading the file when a non-default pitch will be
					// applied.
					if (ReadNewPitch)
					{
						soundin.readnewpitch=true;
						soundin.pitchfirsttime=false;
					}
					
					// On success the path is kept; on failure the label becomes "Empty" and the
					// path is still kept, so a later save writes it again.
					if (soundin.LoadWaveFile(soundFilename,false)==true)
						soundin.samplefilename=soundFilename;
					else
					{
						soundin.drumname="Empty";
						soundin.samplefilename=soundFilename;
						
						Toast temptoast= Toast.makeText(this, String.format("Error loading \"%s\" : %s",soundFilename,soundin.errmessage ), Toast.LENGTH_LONG);
						    
						temptoast.show();
					}
					usedefaultsound=false;
				}
				else
				{
					//Display error
					Toast temptoast= Toast.makeText(this, String.format("Failed to load %s",soundFilename ), Toast.LENGTH_LONG);
					
					// A path that no longer exists falls back to the kit sample and is saved back
					// as "Default" next time.
					soundin.samplefilename="Default";
					
					temptoast.show();
				}

			}
			// volume, cutoff are common
			String tempvolume=reader.readLine();
			{
				
				// Volume is read for every sound, including those on the kit sample.
				soundin.SetSampleVolume(new Double(tempvolume));
			}
					
			String tempcutoff=reader.readLine();
			String tempstartpos="0";
			// From version 9, length and start are whole sample counts; before that the length
			// line is a double passed to SetSampleLen.
			if (version>=9)
			{
				tempstartpos=reader.readLine();
				Integer tempstart=new Integer(tempstartpos);
				Integer tempcut=new Integer(tempcutoff);
				// Here start and length apply only to sounds loaded from a file.
				if (!usedefaultsound)
				{
					soundin.startpos=tempstart;
					soundin.samplelen=tempcut;
				}
			}
			else
			{
				Double tempcut=new Double(tempcutoff);
				if (!usedefaultsound)
				{
					soundin.SetSampleLen(tempcut);
					soundin.startpos=0;
				}
			}
			// Pitch is applied after the sample and its range are in place.
			if (ReadNewPitch)
			{
				soundin.pitchfirsttime=false;
				if (!soundin.SetPitch(newint))
				{
					Toast.makeText(this,"Error setting pitch for " + soundheader +soundin.errmessage , Toast.LENGTH_LONG).show();
				}
			}
			// Loop fit is only considered for sounds loaded from a file.
			if (!usedefaultsound)
			{
				if (loopfit==1)
				{
					soundin.dofitbpm=true;
					if (soundin.DoFitBpm()==false)
					{
						Toast.makeText(this,"Error setting Loop Fit for " + soundheader +"\n" + soundin.errmessage , Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					soundin.dofitbpm=false;
				}
			}
			// Version 13 added pan, version 18 the mute group.
			if (version>12) //pan
			{
				String panvalue=reader.readLine();
				soundin.SetPan(new Integer(panvalue));
			}
			
			if (version>17) //mutegroup
			{
				String mutegroupstr=reader.readLine();
				soundin.SetMuteGroup(new Integer(mutegroupstr));
			}
			
			// Version 12 added effect settings: distortion, then delay, then reverb from version
			// 17, then reverse from version 14.
			if (version>11) // effect settings
			{
				String hasdist=reader.readLine();
				String distthreshold=reader.readLine();
				String distgain=reader.readLine();
				
				String hasdelay=reader.readLine();
				String delaytime=reader.readLine();
				String delaywrap=reader.readLine();
				String delayfeedback=reader.readLine();
				
				Boolean hasreverb=false;
				String reverbroomsize=null;
				String reverbdrymix=null;
				String reverbdamp=null;
				soundin.hasReverb=false;
				// hasReverb is cleared first so a sound does not keep reverb from an earlier load.
				if (version>=17)
				{
					String temphasreverb=reader.readLine();
					reverbroomsize=reader.readLine();
					reverbdrymix=reader.readLine();
					reverbdamp=reader.readLine();
					// new Boolean parses case-insensitively, so only "true" gives true; "1" gives
					// false.
					hasreverb=new Boolean(temphasreverb);
					
					//reverb is switched off above API 19
					int currentapiVersion = Build.VERSION.SDK_INT;
					if (currentapiVersion>19)
						hasreverb=false;
					
					if (hasreverb)
						soundin.SetReverbParams(new Float(reverbroomsize), new Float(reverbdrymix), 
								new Float(reverbdamp));
				}
				
				// Files before version 14 have no reverse line, and "0" parses as false.
				String hasreverse="0";
				if (version>13)
				{
					hasreverse=reader.readLine();
				}
				
				Boolean hasrev=new Boolean(hasreverse);
				
				if (hasrev)
					soundin.hasReverse=true;
				
				Boolean distortionon=new Boolean(hasdist);
				if (distortionon)
				{
					soundin.SetDistortionParams(new Float(distthreshold), new Float(distgain));
				}
				
				Boolean delayon=new Boolean(hasdelay);
				if (delayon)
				{
					soundin.SetDelayParams(new Integer(delaytime)
						,new Boolean(delaywrap), new Float(delayfeedback));
				}
				
				// Effects are applied once, after all their settings are read, and only when at
				// least one is on.
				if (distortionon || delayon || hasrev || hasreverb)
					soundin.ApplyEffects(false);
			}
			
			
			// Version 15 added retrigger, version 19 stereo spread.
			if (version>14) //retrigger
			{
				String isretrig=reader.readLine();
				soundin.retrigger=new Boolean(isretrig);
			}
			
			if (version>18) //stereo spread
			{
				String isSpread=reader.readLine();
				String spreadvalue=reader.readLine();
				soundin.hasStereoSpread=new Boolean(isSpread);
				soundin.stereodelaylength=new Integer(spreadvalue);
			}
			
			// For version 9 and later start and length are assigned again here, this time also for
			// sounds left on the kit sample.
			if (version>=9)
			{
				Integer tempstart=new Integer(tempstartpos);
				Integer tempcut=new Integer(tempcutoff);
				
				{
					soundin.startpos=tempstart;
					soundin.samplelen=tempcut;
				}
			}
			else
			{
				Double tempcut=new Double(tempcutoff);
				if (!usedefaultsound)
				{
					soundin.SetSampleLen(tempcut);
					soundin.startpos=0;
				}
			}
			
			// Files before version 5 store 8 patterns per sound.
			int NumberPatternsToRead=soundObj.NUM_PATTERNS;
			if (version<5)
			{
				NumberPatternsToRead=8;
			}
			
			for (int patcount=0;patcount<NumberPatternsToRead;patcount++)
			{
				// currentpattern is moved to each pattern in turn so SetPlaySlot writes into it;
				// it goes back to 0 afterwards, leaving the editor on pattern 0 after every load.
				this.currentpattern=patcount;
				SetDrumsCurrentPattern();
				
				// Sixteen lines per pattern, one per step, whatever numberofslots is.
				for (int count=0;count<16;count++)
				{
					String currval=reader.readLine();
					Integer tempint=new Integer(currval);
					
					
					// 1, or any larger value other than 2, turns the step on; 2 adds the accent; 0
					// or a negative value turns it off.
					if (tempint>=1)
					{
						if (tempint==2)
						{
							soundin.SetPlaySlot(count, true,true);
						}
						else
						soundin.SetPlaySlot(count, true,false );
					}
					else
						soundin.SetPlaySlot(count, false,false );
				}
			}
			// Each SetDrumsCurrentPattern also posts a display refresh.
			this.currentpattern=0;
			SetDrumsCurrentPattern();
			
			UpdateDrumNames();
			DisplaySoundSlots();
			
		} catch (Exception e)
		{
			Toast.makeText(this, new String("Error loading file data\r\n"+e.getMessage()), Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * Reads one sound's block from a .kit file. Unlike the pattern reader it always expects the
	 * mute, pitch and loop-fit lines and whole-number start and length, and there is no step data.
	 */
	private void LoadDrumkitdata(soundObj soundin, BufferedReader reader)
	{
		try 
		{
			String soundheader=reader.readLine();//pattern header name
			String pitchval;
			Integer loopfit = new Integer(0);
			
			//assume default
			Integer newint=new Integer(12);
			// Set when the stored pitch differs from the default 12.
			boolean ReadNewPitch=false;
			
				String muteval=reader.readLine();
				if (muteval.compareTo("1")==0)
				{
					soundin.mute=true;
				}
				else
				{
					soundin.mute=false;
				}
			
				pitchval=reader.readLine();
				//see if it is default
				newint=new Integer(pitchval);
				if (newint!=12)
				{
					ReadNewPitch=true;
				}
			
				String loopfitstr=reader.readLine();
				loopfit=new Integer(loopfitstr);
			String soundHeaderName=reader.readLine();
			String soundFilename=reader.readLine();
			
			//sample
			soundin.drumname=soundHeaderName;
			boolean usedefaultsound=true;
			// "Default" keeps the kit sample; other text is a file path.
			if (soundFilename.compareTo("Default")!=0)
			{
				File fin=new File(soundFilename);
				if (fin.exists()==true)
				{
					if (ReadNewPitch)
					{
						soundin.readnewpitch=true;
						soundin.pitchfirsttime=false;
					}
					
					if (soundin.LoadWaveFile(soundFilename,false)==true)
						soundin.samplefilename=soundFilename;
					else
					{
						soundin.drumname="Empty";
						soundin.samplefilename=soundFilename;
						
						//Display error
						Toast temptoast= Toast.makeText(this, String.format("Error loading \"%s\" : %s",soundFilename,soundin.errmessage ), Toast.LENGTH_LONG);
						    
						temptoast.show();
					}
					usedefaultsound=false;
				}
				else
				{
					//Display error
					Toast temptoast= Toast.makeText(this, String.format("Failed to load %s",soundFilename ), Toast.LENGTH_LONG);
					
					soundin.samplefilename="Default";
					
					temptoast.show();
				}
			}
			// volume, cutoff are common
			String tempvolume=reader.readLine();
			{
				
				soundin.SetSampleVolume(new Double(tempvolume));
			}
					
			// Length then start, as WriteDrumkitsFile writes them.
			String tempcutoff=reader.readLine();
			String tempstartpos=reader.readLine();
			Integer tempstart=new Integer(tempstartpos);
			Integer tempcut=new Integer(tempcutoff);
			
			// The range applies only to sounds loaded from a file.
			if (!usedefaultsound)
			{
				soundin.startpos=tempstart;
				soundin.samplelen=tempcut;
			}
			
			// Pitch is applied after the sample and range.
			if (ReadNewPitch)
			{
				soundin.pitchfirsttime=false;
				if (!soundin.SetPitch(newint))
				{
					Toast.makeText(this,"Error setting pitch for " + soundheader +soundin.errmessage , Toast.LENGTH_LONG).show();
				}
			}
			if (!usedefaultsound)
			{
				// Loop fit is only considered for sounds loaded from a file.
				if (loopfit==1)
				{
					soundin.dofitbpm=true;
					if (soundin.DoFitBpm()==false)
					{
						Toast.makeText(this,"Error setting Loop Fit for " + soundheader +"\n" + soundin.errmessage , Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					soundin.dofitbpm=false;
				}
			}
			if (version>12) //pan
			{
				String panvalue=reader.readLine();
				soundin.SetPan(new Integer(panvalue));
			}
			
			if (version>17) //mutegroup
			{
				String mutegroupstr=reader.readLine();
				soundin.SetMuteGroup(new Integer(mutegroupstr));
			}
			
			if (version>11) // effect settings
			{
				String hasdist=reader.readLine();
				String distthreshold=reader.readLine();
				String distgain=reader.readLine();
				
				String hasdelay=reader.readLine();
				String delaytime=reader.readLine();
				String delaywrap=reader.readLine();
				String delayfeedback=reader.readLine();
				
				Boolean hasreverb=false;
				String reverbroomsize=null;
				String reverbdrymix=null;
				String reverbdamp=null;
				// hasReverb is cleared first so reverb from an earlier kit does not linger.
				soundin.hasReverb=false;
				if (version>=17)
				{
					String temphasreverb=reader.readLine();
					reverbroomsize=reader.readLine();
					reverbdrymix=reader.readLine();
					reverbdamp=reader.readLine();
					// Only "true", in any letter case, turns reverb on.
					hasreverb=new Boolean(temphasreverb);
					//reverb is switched off above API 19, as in LoadPatterns
					if (Build.VERSION.SDK_INT>19)
						hasreverb=false;
					
					if (hasreverb)
						soundin.SetReverbParams(new Float(reverbroomsize), new Float(reverbdrymix), 
								new Float(reverbdamp));
				}
				
				String hasreverse="0";
				if (version>13)
				{
					hasreverse=reader.readLine();
				}
				
				Boolean hasrev=new Boolean(hasreverse);
				
				if (hasrev)
					soundin.hasReverse=true;
				
				Boolean distortionon=new Boolean(hasdist);
				if (distortionon)
				{
					soundin.SetDistortionParams(new Float(distthreshold), new Float(distgain));
				}
				
				Boolean delayon=new Boolean(hasdelay);
				if (delayon)
				{
					soundin.SetDelayParams(new Integer(delaytime)
						,new Boolean(delaywrap), new Float(delayfeedback));
				}
				
				// Effects are applied once, after all settings are read; this reader passes true
				// where the pattern reader passes false.
				if (distortionon || delayon || hasrev || hasreverb)
					soundin.ApplyEffects(true);

			}
			
			
			// Version 15 added retrigger, version 19 stereo spread.
			if (version>14) //retrigger
			{
				String hasretrig=reader.readLine();
				soundin.retrigger=new Boolean(hasretrig);
			}
			
			if (version>18) //stereo spread
			{
				String isSpread=reader.readLine();
				String spreadvalue=reader.readLine();
				soundin.hasStereoSpread=new Boolean(isSpread);
				soundin.stereodelaylength=new Integer(spreadvalue);
			}

			UpdateDrumNames();
			DisplaySoundSlots();
				
		} catch (Exception e)
		{
			Toast.makeText(this, new String("Error loading file data\r\n"+e.getMessage()), Toast.LENGTH_SHORT ).show();
		}
	}
	
	/**
	 * Writes label, sample path, volume, length, start, pan, mute group, three distortion lines,
	 * four delay lines, four reverb lines, reverse, retrigger and two stereo-spread lines, each
	 * ending in CR LF. Returns false on a write error.
	 */
	private boolean WriteDrumkitsFile(soundObj soundin, FileOutputStream out)
	{
		boolean retval=true;
		
		//writing drumslots
		String tempstring=soundin.drumname;
		
		tempstring+="\r\n";
		try 
		{
			out.write(tempstring.getBytes());
			
			// != compares references, but both branches write the same line when the name is
			// "Default", so the output does not depend on it.
			if (soundin.samplefilename!="Default")
			{
				tempstring=soundin.samplefilename;
				tempstring+="\r\n";
				out.write(tempstring.getBytes());
			}
			else
			{
				tempstring="Default\r\n";
				out.write(tempstring.getBytes());
			}
			
			// Length is written before start, matching the read order in LoadDrumkitdata.
			Double tempvolume=new Double(soundin.samplevolume);
			Integer templength=new Integer(soundin.samplelen);
			Integer tempstart=new Integer(soundin.startpos);
			
			Integer mutegroup=new Integer(soundin.mutegroup);
			
			Integer temppan=new Integer(soundin.GetPan());
			
			// Volume uses Double.toString, for example "1.0".
			out.write(new String(tempvolume.toString()+"\r\n").getBytes());
			out.write(new String(templength.toString()+"\r\n").getBytes());
			out.write(new String(tempstart.toString()+"\r\n").getBytes());
			out.write(new String(temppan.toString()+"\r\n").getBytes());
			out.write(new String(mutegroup.toString()+"\r\n").getBytes());
			
			// Distortion: on flag, threshold, gain.
			Float tempf=new Float(soundin.fxdistortionthreshold);
			Float tempf2=new Float(soundin.fxdistortiongain);
			Boolean hasdist=new Boolean(soundin.hasDistortion);
			out.write(new String(hasdist.toString()+"\r\n").getBytes());
			out.write(new String(tempf.toString()+"\r\n").getBytes());
			out.write(new String(tempf2.toString()+"\r\n").getBytes());
			
			Integer tempfx1=new Integer(soundin.fxdelaytime);
			Boolean tempfx2=new Boolean(soundin.fxdelaywrap);
			Float tempfx3=new Float(soundin.fxdelayfeedback);
			
			Boolean hasdelay=new Boolean(soundin.hasDelay);
			Boolean hasreverse=new Boolean(soundin.hasReverse);
			out.write(new String(hasdelay.toString()+"\r\n").getBytes());
			out.write(new String(tempfx1.toString()+"\r\n").getBytes());
			out.write(new String(tempfx2.toString()+"\r\n").getBytes());
			out.write(new String(tempfx3.toString()+"\r\n").getBytes());
			
			// Reverb: on flag, room size, dry/wet mix, damping.
			Boolean tempfx4=new Boolean(soundin.hasReverb);
			Float tempfx5=new Float(soundin.fxreverbroomsize);
			Float tempfx6=new Float(soundin.fxreverbdrywetmix);
			Float tempfx7=new Float(soundin.fxreverbdamp);
			out.write(new String(tempfx4.toString()+"\r\n").getBytes());
			out.write(new String(tempfx5.toString()+"\r\n").getBytes());
			out.write(new String(tempfx6.toString()+"\r\n").getBytes());
			out.write(new String(tempfx7.toString()+"\r\n").getBytes());

			// Reverse flag, read from version 14 on.
			out.write(new String(hasreverse.toString()+"\r\n").getBytes());
			
			Boolean hasretrig=new Boolean(soundin.retrigger);
			out.write(new String(hasretrig.toString()+"\r\n").getBytes());
			
			// Stereo spread flag and delay length, read from version 19 on.
			Boolean hasSpread=new Boolean(soundin.hasStereoSpread);
			Integer spreadamount=new Integer(soundin.stereodelaylength);
			out.write(new String(hasSpread.toString()+"\r\n").getBytes());
			
			out.write(new String(spreadamount.toString()+"\r\n").getBytes());
			
			
		} catch (IOException e) 
		{
			retval=false;
		}
		return retval;
	}



    


    

     
    


    /**
     * Same sample and effect lines as WriteDrumkitsFile, followed by the step data of every
     * pattern; returns false if any write fails.
     */
    private boolean WritePatternsFile(soundObj soundin,FileOutputStream out) {
	      
	    try {
	    	out.write(( soundin.drumname+"\r\n" ).getBytes());

	        String tempstring;
	    	// As in WriteDrumkitsFile, both branches give the same line for "Default".
	    	if (soundin.samplefilename != "Default") {
	    		tempstring = soundin.samplefilename;
	    	}
	    	else {
	    		tempstring = "Default";
	    	}
	    	
	    	out.write(( tempstring+"\r\n" ).getBytes());
	    	
	    	// Length is written before start, matching the read order in LoadPatterns.
	    	Double tempvolume = new Double(soundin.samplevolume);
	    	Integer templength = new Integer(soundin.samplelen);
	    	Integer tempstart = new Integer(soundin.startpos);
	    	Integer mutegroup = new Integer(soundin.mutegroup);
	    	Integer temppan = new Integer(soundin.GetPan());
	    	
	    	out.write(( tempvolume.toString()+"\r\n" ).getBytes());
	    	out.write(( templength.toString()+"\r\n" ).getBytes());
	    	out.write(( tempstart.toString()+"\r\n" ).getBytes());
	    	out.write(( temppan.toString()+"\r\n" ).getBytes());
	    	out.write(( mutegroup.toString()+"\r\n" ).getBytes());
	    	
	    	Float tempf = new Float(soundin.fxdistortionthreshold);
	    	Float tempf2 = new Float(soundin.fxdistortiongain);
	    	Boolean hasdist = new Boolean(soundin.hasDistortion);
	    	
	    	
	    	out.write(( hasdist.toString()+"\r\n" ).getBytes());
	    	out.write(( tempf.toString()+"\r\n" ).getBytes());
	    	out.write(( tempf2.toString()+"\r\n" ).getBytes());
	    	
	    	Integer tempfx1 = new Integer(soundin.fxdelaytime);
	    	Boolean tempfx2 = new Boolean(soundin.fxdelaywrap);
	    	Float tempfx3 = new Float(soundin.fxdelayfeedback);
	    	Boolean hasdelay = new Boolean(soundin.hasDelay);
	    	
	    	out.write(( hasdelay.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx1.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx2.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx3.toString()+"\r\n" ).getBytes());
	    	
	    	
	    	Boolean tempfx4 = new Boolean(soundin.hasReverb);
	    	Float tempfx5 = new Float(soundin.fxreverbroomsize);
	    	Float tempfx6 = new Float(soundin.fxreverbdrywetmix);
	    	Float tempfx7 = new Float(soundin.fxreverbdamp);
	    	
	    	out.write(( tempfx4.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx5.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx6.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx7.toString()+"\r\n" ).getBytes());
	    	
	    	Boolean hasreverse = new Boolean(soundin.hasReverse);
	    	
	    	out.write(( hasreverse.toString()+"\r\n" ).getBytes());
	    		
	    	Boolean hasretrig = new Boolean(soundin.retrigger);
	    	
	    	out.write(( hasretrig.toString()+"\r\n" ).getBytes());
	    	
	    	Boolean hasSpread = new Boolean(soundin.hasStereoSpread);
	    	Integer spreadamount = new Integer(soundin.stereodelaylength);
	    	
	    	out.write(( hasSpread.toString()+"\r\n" ).getBytes());
	    	out.write(( spreadamount.toString()+"\r\n" ).getBytes());	
	    }
	    catch (IOException e) {
	    	return false;
	    }
	    	
	    	// NUM_PATTERNS × 16 lines follow, pattern by pattern, always all 16 steps regardless
	    	// of numberofslots.
	    	for (int count=0;count<soundObj.NUM_PATTERNS;count++)
	    	for (int count2=0;count2<=15;count2++) {
	    		//Save each step: 0 = off, 1 = on, 2 = accented
	    		try {
	    		// An accent is only recorded on a step that is on; an accent on an off step is
	    		// saved as 0.
	    		if (soundin.playslot[count][count2] != false) {
	    			if (soundin.accentslot[count][count2] != true) {
	    				out.write(( "1"+"\r\n" ).getBytes());
	    			}
	    			else {
	    				out.write(( "2"+"\r\n" ).getBytes());
	    			}
	    		}
	    		else {
	    			out.write(( "0"+"\r\n" ).getBytes());
	    		}
	    		}
	    		
	    		catch (Exception e) {
	    			return false;
	    		}
	    		
	    	}
	          
	    	return true;

	}      	
	       
    
    
	  /**
	   * Titles added here are matched by reference in onOptionsItemSelected against the same
	   * literals, so a title must be changed in both places.
	   */
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {

	    super.onCreateOptionsMenu(menu);
	    menu.add("Help");
	    menu.add("BPM/Res/Len");
	    menu.add("Copy Pattern");
	    menu.add("Paste Pattern");
	    menu.add("Clear Pattern");
	    menu.add("Clear All Patterns");
	    menu.add("Load Drumkit");
	    menu.add("Save Drumkit");
	    menu.add("Play Multitouch Pads");
	    menu.add("Play Pads with MIDI USB");
	    menu.add("Load Patch");
	    menu.add("Save Patch");
	    menu.add("Load MIDI file");

	    SubMenu exportsubmenu = menu.addSubMenu("Export");
	    exportsubmenu.add("Export WAV (Loop)");
	    exportsubmenu.add("Export WAV (Song)");
	    // Ringtone items appear only when the native ogg libraries loaded.
	    if (oggsaveloaded == true) {
	    exportsubmenu.add("Export Ringtone (Loop)");
	    exportsubmenu.add("Export Ringtone (Song)");
	    }
	    exportsubmenu.add("Export MIDI (Loop)");
	    exportsubmenu.add("Export MIDI (Song)");
	    
	    exportsubmenu.add("Export Pad samples");
	    menu.add("Share Exported (WAV)");
	    
	    

	    	  // Choices are applied and stored under the background preference.
	    	  SubMenu bgsubmenu = menu.addSubMenu("Set Custom Background");
	    	  bgsubmenu.add("Default");
	    	  bgsubmenu.add("Red");
	    	  bgsubmenu.add("Blue");
	    	  bgsubmenu.add("Green");
	    	  bgsubmenu.add("Orange");
	     	
	     // Reset All asks for confirmation before clearing anything.
	     menu.add("Reset All");
	     menu.add("Change root sdcard path");
	     

	    return true;
	  }
	  
	  
		
	    /**
	     * Copies the current pattern's steps and accents of one sound into pattern 0 of the
	     * clipboard object.
	     */
	    private void CopySound(soundObj soundsrc,soundObj sounddest) {

		    for (int count=0;count<=15;count++) {
		    	sounddest.playslot[0][count] = soundsrc.playslot[currentpattern][count];
		    	sounddest.accentslot[0][count] = soundsrc.accentslot[currentpattern][count];
		    }
	    }
	    
	    /**
	     * Overwrites the current pattern of one sound with pattern 0 of the clipboard object.
	     */
	    private void PasteSound(soundObj soundsrc,soundObj sounddest) {

		    for (int count=0;count<=15;count++) {
		    	sounddest.playslot[currentpattern][count] = soundsrc.playslot[0][count];
		    	sounddest.accentslot[currentpattern][count] = soundsrc.accentslot[0][count];
		    }
	    }  
	    
	    /**
	     * Clears only pattern 0, the part of a clipboard object that holds data.
	     */
	    private void ClearSounds(soundObj soundin)
	    {
	    	for (int count=0;count<=15;count++) {
	    		soundin.playslot[0][count] = false;
	    		soundin.accentslot[0][count] = false;
	    	}

	    }
	    
	    
	    
	    /**
	     * Empties the clipboard and copies the current pattern of all sixteen sounds into it.
	     */
	    private void CopyPatterns() {
	    	ClearSounds(pastesound1);
	    	ClearSounds(pastesound2);
	    	ClearSounds(pastesound3);
	    	ClearSounds(pastesound4);
	    	ClearSounds(pastesound5);
	    	ClearSounds(pastesound6);
	    	ClearSounds(pastesound7);
	    	ClearSounds(pastesound8);
	    	ClearSounds(pastesound9);
	    	ClearSounds(pastesound10);
	    	ClearSounds(pastesound11);
	    	ClearSounds(pastesound12);
	    	ClearSounds(pastesound13);
	    	ClearSounds(pastesound14);
	    	ClearSounds(pastesound15);
	    	ClearSounds(pastesound16);
	    	
	    	CopySound(globalSounds.sound1,pastesound1);
	    	CopySound(globalSounds.sound2,pastesound2);
	    	CopySound(globalSounds.sound3,pastesound3);
	    	CopySound(globalSounds.sound4,pastesound4);
	    	CopySound(globalSounds.sound5,pastesound5);
	    	CopySound(globalSounds.sound6,pastesound6);
	    	CopySound(globalSounds.sound7,pastesound7);
	    	CopySound(globalSounds.sound8,pastesound8);
	    	CopySound(globalSounds.sound9,pastesound9);
	    	CopySound(globalSounds.sound10,pastesound10);
	    	CopySound(globalSounds.sound11,pastesound11);
	    	CopySound(globalSounds.sound12,pastesound12);
	    	CopySound(globalSounds.sound13,pastesound13);
	    	CopySound(globalSounds.sound14,pastesound14);
	    	CopySound(globalSounds.sound15,pastesound15);
	    	CopySound(globalSounds.sound16,pastesound16);
	    }
	    
		
	    /**
	     * Overwrites the current pattern of every sound with the clipboard, then redraws; other
	     * patterns are untouched.
	     */
	    private void PastePatterns() {
	    	PasteSound(pastesound1,globalSounds.sound1);
	    	PasteSound(pastesound2,globalSounds.sound2);
	    	PasteSound(pastesound3,globalSounds.sound3);
	    	PasteSound(pastesound4,globalSounds.sound4);
	    	PasteSound(pastesound5,globalSounds.sound5);
	    	PasteSound(pastesound6,globalSounds.sound6);
	    	PasteSound(pastesound7,globalSounds.sound7);
	    	PasteSound(pastesound8,globalSounds.sound8);
	    	PasteSound(pastesound9,globalSounds.sound9);
	    	PasteSound(pastesound10,globalSounds.sound10);
	    	PasteSound(pastesound11,globalSounds.sound11);
	    	PasteSound(pastesound12,globalSounds.sound12);
	    	PasteSound(pastesound13,globalSounds.sound13);
	    	PasteSound(pastesound14,globalSounds.sound14);
	    	PasteSound(pastesound15,globalSounds.sound15);
	    	PasteSound(pastesound16,globalSounds.sound16);
	   	    
	    	DisplaySoundSlots();

	    }
	    
	    
	    
	    
	    /**
	     * Space starts the song sequence when idle and stops playback otherwise; any key release
	     * resets both button images, and every key is still passed to the base class.
	     */
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {

	        if (event.getAction() == KeyEvent.ACTION_DOWN) {

	             // Only the space key is handled here.
	             if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
	            	 //If playing,stop. If not, start playing.
	     	    	if (globalSounds.IsPlaying != true) {
	    	    	    playallbutton.setImageResource(R.drawable.playallbuttondown);
	    	    		PlaySequence();
	    	    	}
	    	    	else {
	                    stopbutton.setImageResource(R.drawable.stopbuttondown);
	                    StopPlaying();
	                }
	             }
	        }
	        
	        // Release restores both images whichever key was pressed.
	        if (event.getAction() == KeyEvent.ACTION_UP) {
	    	    	playallbutton.setImageResource(R.drawable.playallbuttonup);
	                stopbutton.setImageResource(R.drawable.stopbuttonup);
	             }
	        
	        return super.dispatchKeyEvent(event);
	    }



	
	
	///options menu items
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      if (!item.hasSubMenu()) {
      	// Background choices are applied at once and stored under "background", which onCreate
      	// reads on the next start; the name is lowercased, so "Red" is stored as "red".
      	if (item.getTitle() == "Default" || item.getTitle() == "Red" || item.getTitle() == "Blue" || item.getTitle() == "Yellow" || item.getTitle() == "Orange" || item.getTitle() == "Green")
      	 {
      		custombackground.SetCustomBackground(this, item.getTitle().toString().toLowerCase());
      		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
      	    SharedPreferences.Editor editor = settings.edit();
      		editor.putString("background", item.getTitle().toString().toLowerCase());
      		
      		editor.commit();
      	 
      	 }
          
    // Opens the MIDI file picker with request code 84.
    if (item.getTitle() == "Load MIDI file")
    {
    	//open the load MIDI file screen
			Intent i = new Intent(this, loadmidifile.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 84);

    }
    // Opens the storage root screen without a result; its choice is read from preferences on the
    // next start.
    if (item.getTitle() == "Change root sdcard path")
    {
    	//open the sdcard path screen
			Intent i = new Intent(this, changesdpath.class);	
			globalSounds.IsOwnActivity = true;
			startActivity(i);

    }
    // The MIDI pad screen needs API level 12 or above.
    if (item.getTitle() == "Play Pads with MIDI USB") {
    	
    	String sdkver = Build.VERSION.SDK; // string
    	Integer tempint = new Integer(sdkver);
    	if (tempint >= 12) {
    		//now open that activity
    		Intent padlaunch = new Intent(electrum.this, midicontroller.class);
	    	globalSounds.IsOwnActivity = true;
	    	startActivity(padlaunch);
    		
    	}
    	else {
    		Toast msg = Toast.makeText(this, "Feature only allowed in Android 3.2 and higher!", Toast.LENGTH_SHORT);
    		msg.show();
    	}
	    	
        }
    // Opens the exported file list with request code 220; the result is shared.
    if (item.getTitle() == "Share Exported (WAV)")
      {
      	//open the load exported file screen
  			Intent i = new Intent(this, loadexported.class);	
  			globalSounds.IsOwnActivity = true;
  			startActivityForResult(i, 220);

      }
    // The tempo screen receives the current values as text and returns them with request code 12.
    if (item.getTitle() == "BPM/Res/Len") 
      {
    	//open bpm settings page
    	Intent i = new Intent(this, bpmsettings.class);	
    	i.putExtra("bpm", onePlace.format(bpm));
    	i.putExtra("resolution", (new Integer(slotspermeasure).toString()));
    	i.putExtra("pattlen", (new Integer(numberofslots).toString()));
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 12);
      	
      }
    
    //pattern export options
    if (item.getTitle() == "Export MIDI (Loop)") 
    {
  	  // A single-pattern MIDI export needs at least one step in the current pattern.
  	  globalSounds.exporteextension = ".mid";
    	if (CalcNumberOfPatternsNeededSinglePattern() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to export in this pattern!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			exportMIDIsequence = false;
			Intent i = new Intent(this, exportAudio.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 120);
    	}
    }
    // Opens a folder browser with request code 140 for the pad sample export.
    if (item.getTitle() == "Export Pad samples") 
    {
  	
			Intent i = new Intent(this, browsefolder.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 140);
    }
    // A song MIDI export needs a non-empty song sequence.
    if (item.getTitle() == "Export MIDI (Song)") 
    {
    	globalSounds.exporteextension = ".mid";
    	if (globalSounds.songsequence.size() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No song sequence to export!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			exportMIDIsequence = true;
			Intent i = new Intent(this, exportAudio.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 120);
    	}
    }
    // Loop WAV export renders only the current pattern, so sequence mode is turned off.
    if (item.getTitle() == "Export WAV (Loop)") 
    {
    	globalSounds.exporteextension = ".wav";
    	if (CalcNumberOfPatternsNeededSinglePattern() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to play in this pattern!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			Intent i = new Intent(this, exportAudio.class);	
			exportringtone = false;
			PatternSequenceMode = false;
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 20);
    	}
    }
    
    // Song WAV export needs a song and at least one pattern with steps; sequence mode is turned
    // on.
    if (item.getTitle() == "Export WAV (Song)") 
    {
    	
    	globalSounds.exporteextension = ".wav";
    	if (globalSounds.songsequence.size() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No song sequence to export!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else if (CalcNumberOfPatternsNeeded() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to export the song sequence with!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			// Request code 20 leads to CreateExportedSound with exportringtone false.
			Intent i = new Intent(this, exportAudio.class);	
			exportringtone = false;
			PatternSequenceMode = true;
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 20);
			
			
    	}
    }
    // Loop ringtone export renders the current pattern through the ogg writer.
    if (item.getTitle() == "Export Ringtone (Loop)") 
    {
    	
    	if (CalcNumberOfPatternsNeededSinglePattern() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to play in this pattern!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
    		
			Intent i = new Intent(this, exportAudio.class);	
			exportringtone = true;
			PatternSequenceMode = false;

			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 20);
    	}
    }
    
    // Song ringtone export needs a song and at least one pattern with steps.
    if (item.getTitle() == "Export Ringtone (Song)") 
    {
    	if (globalSounds.songsequence.size() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No song data to export!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else if (CalcNumberOfPatternsNeeded() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to export the song sequence with!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			//export song sequence method
			
			Intent i = new Intent(this, exportAudio.class);	
			exportringtone = true;
			PatternSequenceMode = true;
			
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 20);
			
    	}
    }
    
    // Help uses request code 12, shared with the tempo screen.
    if (item.getTitle() == "Help")
    {
    	//open help page
    	Intent i = new Intent(this, helppage.class);	
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 12);
      	
      }
    // Opens the kit picker with request code 16.
    if (item.getTitle() == "Load Drumkit")
    {
    	
			Intent i = new Intent(this, loadrumkits.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 16);
    	
    }
    // Opens the kit save screen with request code 73.
    if (item.getTitle() == "Save Drumkit") 
    {
    	Intent i = new Intent(this, savedrumkit.class);	
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 73);
    }
    // Opens the patch save screen with request code 13.
    if (item.getTitle() == "Save Patch") {
  	  Intent i = new Intent(this, savesettings.class);	
  	globalSounds.IsOwnActivity = true;
  	startActivityForResult(i, 13);
    }
    // Opens the patch load screen with request code 14.
    if (item.getTitle() == "Load Patch") {
    	Intent i = new Intent(this, loadsettings.class);	
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 14);
    }
    // Needs API level 5 or above; the pad tracks are stopped and their references dropped before
    // the multitouch screen opens, and System.gc only requests a collection.
    if (item.getTitle() == "Play Multitouch Pads") 
    {
    	String sdkver = Build.VERSION.SDK; // string
    	Integer tempint = new Integer(sdkver);
    	if (tempint >= 5) {
    		stopAllPadTracks();
    		padtrack = null;
    		padtrack2 = null;
    		padtrack3 = null;
    		padtrack4 = null;
    		padtrack5 = null;
    		padtrack6 = null;
    		padtrack7 = null;
    		padtrack8 = null;
    		System.gc();
        
    		
    		//now open that activity
	    	Intent padlaunch = new Intent(electrum.this, multipadsactivity.class);
	    	globalSounds.IsOwnActivity = true;
	    	startActivity(padlaunch);
    		
    	}
    	else {
    		Toast temptoast = Toast.makeText(this, "Feature only allowed on Android 2.0 and higher!", Toast.LENGTH_LONG);
    		temptoast.show();
    	}
	    	
        }
    
    // Copies the current pattern of every sound to the clipboard.
    if (item.getTitle() == "Copy Pattern")
    {
    	CopyPatterns();
    }
    // Pastes the clipboard over the current pattern.
    if (item.getTitle() == "Paste Pattern")
    {
  	  PastePatterns();
    }
    // Playback stops before the steps of every sound are cleared.
    if (item.getTitle() == "Clear Pattern")
    {
    	//clear all slots
    	StopPlaying();
    	globalSounds.sound1.ClearSlots();
    	globalSounds.sound2.ClearSlots();
    	globalSounds.sound3.ClearSlots();
    	globalSounds.sound4.ClearSlots();
    	globalSounds.sound5.ClearSlots();
    	globalSounds.sound6.ClearSlots();
    	globalSounds.sound7.ClearSlots();
    	globalSounds.sound8.ClearSlots();
    	globalSounds.sound9.ClearSlots();
    	globalSounds.sound10.ClearSlots();
    	globalSounds.sound11.ClearSlots();
    	globalSounds.sound12.ClearSlots();
    	globalSounds.sound13.ClearSlots();
    	globalSounds.sound14.ClearSlots();
    	globalSounds.sound15.ClearSlots();
    	globalSounds.sound16.ClearSlots();
    	DisplaySoundSlots();
    }
    
    // Clears every pattern of every sound, returns to pattern 0 and renames the project
    // "Untitled".
    if (item.getTitle() == "Clear All Patterns")
    {
    	//clear all slots in all patterns
    	StopPlaying();
    	globalSounds.sound1.ClearAllSlots();
    	globalSounds.sound2.ClearAllSlots();
    	globalSounds.sound3.ClearAllSlots();
    	globalSounds.sound4.ClearAllSlots();
    	globalSounds.sound5.ClearAllSlots();
    	globalSounds.sound6.ClearAllSlots();
    	globalSounds.sound7.ClearAllSlots();
    	globalSounds.sound8.ClearAllSlots();
    	globalSounds.sound9.ClearAllSlots();
    	globalSounds.sound10.ClearAllSlots();
    	globalSounds.sound11.ClearAllSlots();
    	globalSounds.sound12.ClearAllSlots();
    	globalSounds.sound13.ClearAllSlots();
    	globalSounds.sound14.ClearAllSlots();
    	globalSounds.sound15.ClearAllSlots();
    	globalSounds.sound16.ClearAllSlots();
    	currentpattern=0;
    	SetDrumsCurrentPattern();
        patternHandler.post(UpdatePattern); 
    	DisplaySoundSlots();
    	globalSounds.projectname = "Untitled";
		//set the project label display to the new projectname
		SetProjectText();
    }
    // Reset is done only when the dialog's yes button is pressed.
    if (item.getTitle() == "Reset All")
    {
    	//show dialog about reset
    	new AlertDialog.Builder(this).setTitle("Reset Drum Machine").setMessage("Are you sure you want to reset everything?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
		    	//reset
		    	//clear all slots in all patterns
		    	StopPlaying();
		    	// Vocals are switched off and muted, and the file name goes back to the temporary
		    	// one.
		    	globalSounds.hasvocals = false;
		    	globalSounds.vocals.setMute(true);
		    	//UnHighlight vocal track
				UnHighlightVocalButton();
		    	
				globalSounds.vocalsfilename = "tempvocals.wav";
		    	globalSounds.sound1.ClearAllSlots();
		    	globalSounds.sound2.ClearAllSlots();
		    	globalSounds.sound3.ClearAllSlots();
		    	globalSounds.sound4.ClearAllSlots();
		    	globalSounds.sound5.ClearAllSlots();
		    	globalSounds.sound6.ClearAllSlots();
		    	globalSounds.sound7.ClearAllSlots();
		    	globalSounds.sound8.ClearAllSlots();
		    	globalSounds.sound9.ClearAllSlots();
		    	globalSounds.sound10.ClearAllSlots();
		    	globalSounds.sound11.ClearAllSlots();
		    	globalSounds.sound12.ClearAllSlots();
		    	globalSounds.sound13.ClearAllSlots();
		    	globalSounds.sound14.ClearAllSlots();
		    	globalSounds.sound15.ClearAllSlots();
		    	globalSounds.sound16.ClearAllSlots();
		    	currentpattern=0;
		    	globalSounds.projectname = "Untitled";
				//set the project label display to the new projectname
				SetProjectText();
				// Kit 1 is reloaded into all sixteen sounds.
				currentdrumkit = 1;
					
				//reset drumkit samples
				LoadDrumKit();
				
				//reset volumes to normal
				//set individual track volumes
				globalSounds.sound1.SetVolume(1.0f);
				// Per-sound volumes go back to 1.0 and the global volume to 1.00.
				globalSounds.sound2.SetVolume(1.0f);
				globalSounds.sound3.SetVolume(1.0f);
				globalSounds.sound4.SetVolume(1.0f);
				globalSounds.sound5.SetVolume(1.0f);
				globalSounds.sound6.SetVolume(1.0f);
				globalSounds.sound7.SetVolume(1.0f);
				globalSounds.sound8.SetVolume(1.0f);
				globalSounds.sound9.SetVolume(1.0f); 
				globalSounds.sound10.SetVolume(1.0f);
				globalSounds.sound11.SetVolume(1.0f);
				globalSounds.sound12.SetVolume(1.0f);
				globalSounds.sound13.SetVolume(1.0f);
				globalSounds.sound14.SetVolume(1.0f);
				globalSounds.sound15.SetVolume(1.0f);
				globalSounds.sound16.SetVolume(1.0f);
				//set global volume
				globalSounds.globalVolume = 1.00;
				
				//set all drum volumes back on mute to off
				
	    		globalSounds.sound1.setTrackMute(false);
	    		// Every sound's track mute is turned off.
	    		globalSounds.sound2.setTrackMute(false);
	    		globalSounds.sound3.setTrackMute(false);
	    		globalSounds.sound4.setTrackMute(false);
	    		globalSounds.sound5.setTrackMute(false);
	    		globalSounds.sound6.setTrackMute(false);
	    		globalSounds.sound7.setTrackMute(false);
	    		globalSounds.sound8.setTrackMute(false);
	    		globalSounds.sound9.setTrackMute(false);
	    		globalSounds.sound10.setTrackMute(false);
	    		globalSounds.sound11.setTrackMute(false);
	    		globalSounds.sound12.setTrackMute(false);
	    		globalSounds.sound13.setTrackMute(false);
	    		globalSounds.sound14.setTrackMute(false);
	    		globalSounds.sound15.setTrackMute(false);
	    		globalSounds.sound16.setTrackMute(false);
				
				//reset bpm
		        String result = "120.0";
		        // Defaults go through the same parse steps as the tempo screen's result: 120 bpm,
		        // resolution 16 and 16 steps.
		        String result2 = "16";
		        String result3 = "16";
		        //update content in display and store values
		    	Float tempval = new Float(result);
		    	bpm = tempval;
		    	bpmText.setText(result + " bpm");
		    	resolutionText.setText("1/" + result2 + " Res.");
		        Integer tempval2 = new Integer(result2);
		        slotspermeasure = tempval2;
		        Integer tempval3 = new Integer(result3);
		        numberofslots = tempval3;
		        //set back to the default 16 length, slotspermeasure is resolution
				
		    	SetDrumsCurrentPattern();
		        // The pattern display is refreshed by both this post and the one inside
		        // SetDrumsCurrentPattern.
		        patternHandler.post(UpdatePattern); 
		    	DisplaySoundSlots();
				ShowSoundMutes();
				// The song sequence is emptied last.
				globalSounds.songsequence.clear();
		}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
    	
    }
    }
      // Every item counts as handled, including ones that match no title.
      return true;
  }
  /**
   * Counts the patterns in which any sound has a step and records their indices: if only patterns
   * 0 and 3 are used, patternNeeded starts 0, 3 and the result is 2.
   */
  private int CalcNumberOfPatternsNeeded() {
	  int totalpatterncount = 0; int temppatterncount = 0;
	  for (int count = 0; count < soundObj.NUM_PATTERNS; count++) {
		  //see if any sounds play on the pattern named by count
		  if (globalSounds.sound1.MustPlayInPattern(count) || globalSounds.sound2.MustPlayInPattern(count) || globalSounds.sound3.MustPlayInPattern(count) || globalSounds.sound4.MustPlayInPattern(count) || globalSounds.sound5.MustPlayInPattern(count) || globalSounds.sound6.MustPlayInPattern(count) || globalSounds.sound7.MustPlayInPattern(count) || globalSounds.sound8.MustPlayInPattern(count) || globalSounds.sound9.MustPlayInPattern(count) || globalSounds.sound10.MustPlayInPattern(count) || globalSounds.sound11.MustPlayInPattern(count) || globalSounds.sound12.MustPlayInPattern(count) || globalSounds.sound13.MustPlayInPattern(count) || globalSounds.sound14.MustPlayInPattern(count) || globalSounds.sound15.MustPlayInPattern(count) || globalSounds.sound16.MustPlayInPattern(count)) {
		    totalpatterncount++;
		    // Indices are stored in ascending order since count only rises.
		    patternNeeded[temppatterncount] = count; 
		    temppatterncount++;
		  }
	  }
	  return totalpatterncount;
  }
  /**
   * Returns 1 when any sound has a step in the current pattern, otherwise 0.
   */
  private int CalcNumberOfPatternsNeededSinglePattern() {
	  int totalpatterncount = 0; int temppatterncount = 0;
	  //just one pattern
	  int count = currentpattern;
		  //see if any sounds play on the current pattern. Only need to see if a location is true or not
		  if (globalSounds.sound1.MustPlayInPattern(count) || globalSounds.sound2.MustPlayInPattern(count) || globalSounds.sound3.MustPlayInPattern(count) || globalSounds.sound4.MustPlayInPattern(count) || globalSounds.sound5.MustPlayInPattern(count) || globalSounds.sound6.MustPlayInPattern(count) || globalSounds.sound7.MustPlayInPattern(count) || globalSounds.sound8.MustPlayInPattern(count) || globalSounds.sound9.MustPlayInPattern(count) || globalSounds.sound10.MustPlayInPattern(count) || globalSounds.sound11.MustPlayInPattern(count) || globalSounds.sound12.MustPlayInPattern(count) || globalSounds.sound13.MustPlayInPattern(count) || globalSounds.sound14.MustPlayInPattern(count) || globalSounds.sound15.MustPlayInPattern(count) || globalSounds.sound16.MustPlayInPattern(count)) {
		    //one pattern to return
		    totalpatterncount++;
		    ++temppatterncount;
		  }
	  return totalpatterncount;
  }
  /**
   * Restores each step button's own background, undoing any flash.
   */
  private void ResetDrumButtonLights() {
  	drumbutton1.setBackgroundResource(R.drawable.drumbuttonback1); drumbutton2.setBackgroundResource(R.drawable.drumbuttonback2); drumbutton3.setBackgroundResource(R.drawable.drumbuttonback3); drumbutton4.setBackgroundResource(R.drawable.drumbuttonback4); drumbutton5.setBackgroundResource(R.drawable.drumbuttonback5); drumbutton6.setBackgroundResource(R.drawable.drumbuttonback6);
  	drumbutton7.setBackgroundResource(R.drawable.drumbuttonback7); drumbutton8.setBackgroundResource(R.drawable.drumbuttonback8); drumbutton9.setBackgroundResource(R.drawable.drumbuttonback9); drumbutton10.setBackgroundResource(R.drawable.drumbuttonback10);
  	drumbutton11.setBackgroundResource(R.drawable.drumbuttonback11); drumbutton12.setBackgroundResource(R.drawable.drumbuttonback12); drumbutton13.setBackgroundResource(R.drawable.drumbuttonback13); drumbutton14.setBackgroundResource(R.drawable.drumbuttonback14);
  	drumbutton15.setBackgroundResource(R.drawable.drumbuttonback15); drumbutton16.setBackgroundResource(R.drawable.drumbuttonback16);
      
  }

	/**
	 * Recomputes step length for a new tempo while playing. At 60 bpm with 16 steps per measure,
	 * 22050 frames per beat divided by 4 gives 5512; shufflemax becomes 2756 and totalsamples 16 ×
	 * 5512 = 88192 for a single pattern.
	 */
	public void UpdateLiveBPM() {
		// slotspermeasure / 4 is integer division, so 12 gives 3 and 32 gives 8.
		samplesperslot = (int) ((60.00f / electrum.bpm) * electrum.samplefrequency) / (slotspermeasure / 4);
		globalSounds.shufflemax = (samplesperslot / 2);
		// Uses the patternmultiplier of the current run, so song playback keeps its full length.
		totalsamples = (numberofslots * samplesperslot * patternmultiplier);
		
		//just update the currentslottime (samplesperslot) for any global sounds, and it works even in realtime
		globalSounds.sound1.setSlotTime(samplesperslot);
		// Each sound gets the new step length; the running loop picks it up through the sounds.
		globalSounds.sound2.setSlotTime(samplesperslot);
		globalSounds.sound3.setSlotTime(samplesperslot);
		globalSounds.sound4.setSlotTime(samplesperslot);
		globalSounds.sound5.setSlotTime(samplesperslot);
		globalSounds.sound6.setSlotTime(samplesperslot);
		globalSounds.sound7.setSlotTime(samplesperslot);
		globalSounds.sound8.setSlotTime(samplesperslot); 
		globalSounds.sound9.setSlotTime(samplesperslot);
		globalSounds.sound10.setSlotTime(samplesperslot);
		globalSounds.sound11.setSlotTime(samplesperslot);
		globalSounds.sound12.setSlotTime(samplesperslot);
		globalSounds.sound13.setSlotTime(samplesperslot);
		globalSounds.sound14.setSlotTime(samplesperslot);
		globalSounds.sound15.setSlotTime(samplesperslot);
		globalSounds.sound16.setSlotTime(samplesperslot);

	}


	
	
	
		
	
	
	

	  		
	 //*****************************************
	 
		

			
	//This is the beat machine!
	public void CreateSound() {
		
		// Starts playback on a new thread that renders step by step into a streaming AudioTrack
		// until CreatingSound is cleared. Vocals are opened first, from the start of their file.
		if (globalSounds.hasvocals==true){
			  File vocalsFile = new File(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename);
		      // A missing vocal file switches vocals off for this and later runs instead of
		      // failing.
		      if (vocalsFile.exists())
		      	globalSounds.vocals.openTrack(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename, 0L);
		      else
		    	  globalSounds.hasvocals=false;
		}
		
		 // Set before the thread starts so a StopPlaying right after this call can still end it.
		 CreatingSound=true;
		 // Saved so the display can return to this pattern later.
		 selectedpattern=currentpattern;
		 
		 // Playback starts at the first song entry and the first step.
		 patterncounter = 0;
	     patternmultiplier=1;
	     
	     // The thread calls play() only after its first slot is written.
	     audiostarted=false;
		 
		 // Live mode plays single patterns, starting with the one the live screen chose.
		 if (globalSounds.livemode==true){
			 PatternSequenceMode = false;
			 currentpattern=globalSounds.nextpattern;
		   	 selectedpattern=globalSounds.nextpattern;
		 }
		 
		 // The first flash goes to step button 1.
		 currentslotlight=0;
		    
	     // In sequence mode a run spans the whole song; an empty song falls back to one pattern.
	     if (PatternSequenceMode == true)
	     {
	    	 patternmultiplier = globalSounds.songsequence.size();	    	 
	    	 if (patternmultiplier==0){
	    		 patternmultiplier=1;
	    	 }else{
			 // Song entries are one-based, so entry "1" plays pattern 0.
			 Integer temppat = new Integer(globalSounds.songsequence.get(0));
			 currentpattern = temppat-1;
	    	 }
	     }
	     else
	     {
	    	 patternmultiplier=1;	
	     }
	     
	     if (sequenceplayedfromexternal==true){
	    	 currentpattern=globalSounds.nextpattern;
			 selectedpattern=globalSounds.nextpattern;
	    	 // External playback resumes at the given song position instead of the start.
	    	 patterncounter=externalsequencepatternpos;
	     }
		          
		// The render thread; everything below up to start() runs on it.
		mBackground = new Thread(new Runnable() {
		public void run() {
	    
			globalSounds.IsPlaying = true;
			IsPlaying=true;
			
			// With usepriority on, the thread asks for Android's audio thread priority.
			if (globalSounds.usepriority==true){
				Log.i("priority","Setting high audio priority");
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			}
			
			// Step length at 120 bpm and 16 per measure: 0.5 s × 22050 = 11025 frames per beat,
			// divided by 4 gives 2756 frames per step after truncation; shufflemax then becomes
			// 1378.
			try{
								
				//===============================================================
				//Calculate the slot duration
			    samplesperslot=(int)((60.0f/bpm)*(float)samplefrequency) / (slotspermeasure/4);

			    //Setup shuffle arrays
			    globalSounds.shufflemax = samplesperslot /2;

			    // Shuffle layouts exist only for 8, 12, 16 and 32; any other resolution keeps the
			    // layout set by the previous run.
			    if (slotspermeasure==16){
			    	//Shuffle on every second slot at 16 slots
			    	globalSounds.sound1.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound2.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound3.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound4.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound5.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound6.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound7.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound8.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound9.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound10.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound11.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound12.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound13.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound14.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound15.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound16.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    }
			    // At 8 steps per measure every sound's shuffle steps are cleared.
			    if (slotspermeasure==8){
			    	//No shuffle at 8 slots
			    	globalSounds.sound1.ClearShuffleSlots();
			    	globalSounds.sound2.ClearShuffleSlots();
			    	globalSounds.sound3.ClearShuffleSlots();
			    	globalSounds.sound4.ClearShuffleSlots();
			    	globalSounds.sound5.ClearShuffleSlots();
			    	globalSounds.sound6.ClearShuffleSlots();
			    	globalSounds.sound7.ClearShuffleSlots();
			    	globalSounds.sound8.ClearShuffleSlots();
			    	globalSounds.sound9.ClearShuffleSlots();
			    	globalSounds.sound10.ClearShuffleSlots();
			    	globalSounds.sound11.ClearShuffleSlots();
			    	globalSounds.sound12.ClearShuffleSlots();
			    	globalSounds.sound13.ClearShuffleSlots();
			    	globalSounds.sound14.ClearShuffleSlots();
			    	globalSounds.sound15.ClearShuffleSlots();
			    	globalSounds.sound16.ClearShuffleSlots();			    	
			    	
			    }
			    
			    // At 12 steps per measure steps 2, 5, 8 and 11 are shuffled.
			    if (slotspermeasure==12){
			    	//Shuffle on the last slot of each triplet at 12 slots
			    	globalSounds.sound1.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound2.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound3.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound4.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound5.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound6.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound7.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound8.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound9.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound10.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound11.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound12.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound13.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound14.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound15.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound16.SetShuffleSlot(new int[] {2, 5, 8, 11});			    	
			    	
			    }
			    // At 32 steps per measure steps 1, 5, 9 and 13 are shuffled.
			    if (slotspermeasure==32){
			    	//Shuffle on every fourth slot at 32 slots
			    
			    	globalSounds.sound1.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound2.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound3.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound4.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound5.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound6.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound7.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound8.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound9.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound10.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound11.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound12.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound13.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound14.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound15.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound16.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	
			    }
			    
			    //===============================================================
			    //Calculate the total number of samples in all slots of the sequence
			    totalsamples=numberofslots*samplesperslot * patternmultiplier;
			        			    
				//===============================================================
			    //Setup pads for the current pattern
			   
			    SetDrumsCurrentPattern();
						    
				//===============================================================
			    //Setup the sound to stream
			    globalSounds.sound1.setSlotTime(samplesperslot);
			    // Step length is handed to all sixteen sounds before rendering starts.
			    globalSounds.sound2.setSlotTime(samplesperslot);
			    globalSounds.sound3.setSlotTime(samplesperslot);
			    globalSounds.sound4.setSlotTime(samplesperslot);
			    globalSounds.sound5.setSlotTime(samplesperslot);
			    globalSounds.sound6.setSlotTime(samplesperslot);
			    globalSounds.sound7.setSlotTime(samplesperslot);
			    globalSounds.sound8.setSlotTime(samplesperslot);
			    
			    //Force restart of the sound, in case the sound is currently active
			    globalSounds.sound1.ResetSound();
			    // Each sound is reset so a sound still active from an earlier run starts clean.
			    globalSounds.sound2.ResetSound();
			    globalSounds.sound3.ResetSound();
			    globalSounds.sound4.ResetSound();
			    globalSounds.sound5.ResetSound();
			    globalSounds.sound6.ResetSound();
			    globalSounds.sound7.ResetSound();
			    globalSounds.sound8.ResetSound();

			    // Sounds 9 to 16 get the same step length and reset.
			    globalSounds.sound9.setSlotTime(samplesperslot);
			    globalSounds.sound10.setSlotTime(samplesperslot);
			    globalSounds.sound11.setSlotTime(samplesperslot);
			    globalSounds.sound12.setSlotTime(samplesperslot);
			    globalSounds.sound13.setSlotTime(samplesperslot);
			    globalSounds.sound14.setSlotTime(samplesperslot);
			    globalSounds.sound15.setSlotTime(samplesperslot);
			    globalSounds.sound16.setSlotTime(samplesperslot);
			    
			    //Force restart of the sound, in case the sound is currently active
			    globalSounds.sound9.ResetSound();
			    globalSounds.sound10.ResetSound();
			    globalSounds.sound11.ResetSound();
			    globalSounds.sound12.ResetSound();
			    globalSounds.sound13.ResetSound();
			    globalSounds.sound14.ResetSound();
			    globalSounds.sound15.ResetSound();
			    globalSounds.sound16.ResetSound();
				
			    //Create the output array (two shorts per sample)
				short outdata[] = new short[samplesperslot*2];
				
	            // outdata holds one step of interleaved left and right shorts, samplesperslot × 2
	            // in all; datacounter walks it two at a time and slotcounter counts frames.
	            int slotcounter=0;
	            	            
	            // Playback always starts at step 0 of the pattern.
	            currentslot=0;
	            
	            // Smallest stereo 16-bit buffer the device accepts at 22050 Hz.
	            int minsize =  AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT );
	            // Starts at one step in bytes (frames × 2 channels × 2 bytes) and doubles until it
	            // is above three minimum buffers: 2756 frames start at 11024, and with a minimum
	            // of 4096 it doubles once to 22048.
	            int allocatesize = (samplesperslot*4);
	            
	            while(allocatesize<=minsize*3){
	            	allocatesize=allocatesize *2;
	            }
	            
	            //Number of slots the hardware buffer lags behind, used for the slot lights
	            int slotminusval=(minsize/samplesperslot);

	            try{
				// A streaming track, so each write queues data while playback runs.
				audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO,  AudioFormat.ENCODING_PCM_16BIT, allocatesize, AudioTrack.MODE_STREAM);
	            // A track that fails to initialize ends the thread with an error toast.
	            if (audioTrack.getState()!=AudioTrack.STATE_INITIALIZED){
				globalErrorString="Error Initializing Audio Stream: State not initialized \n";
				patternHandler.post(GlobalErrorHandler);
				return;
	            }
	            
	            }catch (Exception e){
					globalErrorString="Error Initializing Audio Stream: \n" + e.getMessage();
					patternHandler.post(GlobalErrorHandler);
					return;
				}
	            
	            // datacounter indexes outdata; count is the sample position within the whole pass.
	            int datacounter=0;
	            int count=0;	
	            
	            // Tells other code that playback is at the start of a pattern.
	            globalSounds.patternlooped=true;
	            
	            // Runs until CreatingSound is cleared; playback never ends on its own.
	            while (CreatingSound == true){
	            	if (CreatingSound==false){
	            		break;
	            	}
	            	//Clear the sound data
		            outdata[datacounter+0]=0;
		        	outdata[datacounter+1]=0;
	            		            	
	            	// Every sound receives the same sample index, step and buffer position; the
	            	// frame was zeroed just before, so it starts silent each time.
	            	globalSounds.sound1.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound2.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound3.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound4.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound5.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound6.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound7.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound8.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound9.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound10.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound11.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound12.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound13.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound14.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound15.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound16.Tick(count, currentslot, outdata,datacounter);
		        		        
		        	// Vocals are rendered into the same frame when present.
		        	if (globalSounds.hasvocals==true){
		        		globalSounds.vocals.Tick(count, outdata,datacounter);
		        	}
		        			        	
		            slotcounter++;
		            datacounter+=2;
		            count++;		    
		            
		            // The sample position wraps at the end of the pass, so a song or pattern
		            // repeats.
		            if(count>=totalsamples){
		            	count=0; 		            	
		            }
		            		            
		            // One step is complete: it is written and the step counter advances.
		            if(slotcounter>=samplesperslot){
		            	
		            	// The write length is in shorts, two per frame.
		            	audioTrack.write(outdata, 0, samplesperslot*2);
		            	
		            	currentslot++;
		            			            	
		            	// The stream starts only after the first step is queued, so play() never
		            	// starts on an empty buffer.
		            	if (currentslot>0 && audiostarted==false ){
		            		audioTrack.play();
		            		audiostarted=true;
		            	}
		            	// Both counters restart for the next step.
		            	slotcounter=0;
		            	datacounter=0;
		                            		            	
		            	if (globalSounds.showslotlights==true){
		            	// The lit step trails the written step by slotminusval, the number of
		            	// steps in the minimum buffer, so it follows what is being heard; it is
		            	// held at 0 early in the run.
		            	currentslotlight=currentslot-slotminusval;
		            	if (currentslotlight <0){
		            		currentslotlight=0;
		            	}
		            			            	
		            	patternHandler.post(UpdateSlotLights);
		            	}
		            	
		            	// End of the pattern at numberofslots steps, which may be fewer than 16.
		            	if (currentslot>= numberofslots){ //until end of measure
		            		
		            		//if we are in pattern sequence mode
		            		if (PatternSequenceMode == true)
		            		{
		            			patterncounter++;
		            			
		            			// The song length is re-read each time, so entries added or
		            			// removed during playback are followed; if it shrank, the counter
		            			// wraps to 0.
		            			patternmultiplier = globalSounds.songsequence.size();//sequence length
		            			
		            			if (patterncounter >= patternmultiplier) //if we exceed the length of the sequence
		            			{
		            				patterncounter = 0;
		            			}
		            			
		            			// An emptied song keeps the current pattern.
		            			if (globalSounds.songsequence.size()>0){		            			
			            			Integer temppat = new Integer(globalSounds.songsequence.get(patterncounter));
			            			currentpattern = temppat-1;
		            			}
		            			
		            			globalSounds.patternlooped=true;
		            			globalSounds.playingpattern=currentpattern;
		            			
		            			SetDrumsCurrentPattern();
		            			
		            			 // The pattern number display is refreshed on the UI thread.
		            			 patternHandler.post(UpdatePattern);
		            			
		            		}else{
		            			// In live mode the next pattern chosen by the live screen takes
		            			// over at the end of each pattern.
		            			if (globalSounds.livemode==true){
		            				currentpattern=globalSounds.nextpattern;
		            				globalSounds.patternlooped=true;
				            		globalSounds.playingpattern=currentpattern;
				            		SetDrumsCurrentPattern();		
		            			}
		            		}
		            		
		            		// The next pattern starts at step 0.
		            		currentslot=0;		            		
		            	}
		                		            	
		            }
	       		}
	        }
			catch(Exception e){
			// Any error during rendering ends the thread with a toast.
			globalErrorString="Error Playing Audio Stream: \n" + e.getMessage();
			patternHandler.post(GlobalErrorHandler);
			return;
			}
			finally {
				 // Set on every exit path so StopPlaying can stop waiting.
				 canStop=true;
			}
		}
		});
		// The UI thread returns at once while the render thread runs.
		mBackground.start();
	}
	
	/**
	 * Swaps the two bytes of a 16-bit value: 0x1234 becomes 0x3412. Masking with 0xff drops sign
	 * extension, so -256 (0xFF00) becomes 255.
	 */
	static short swap (short value)
	{
	    int b1 = value & 0xff;
	    int b2 = (value >> 8) & 0xff;

	    return (short) (b1 << 8 | b2 << 0);
	}
	
	
	/**
	 * Calls exportMIDI.Init with 16, the tempo and the resolution, hands it the song sequence when
	 * exportMIDIsequence is set, and returns the result of writing pattern patternnum to os.
	 */
	public boolean WriteMIDIData(DataOutputStream os, int patternnum) {
		
			exportMIDI.Init(16,bpm, slotspermeasure);

		 if (exportMIDIsequence == true){
				exportMIDI.SetSequenceMode(globalSounds.songsequence);
		  }
		
		  return exportMIDI.Doit(os,patternnum);
		
	}
	
	//===========================================
	//Export the current pattern or sequence as a MIDI file
	public void CreateExportedMIDI(){
		
	// Writes exportMIDIFilename + ".mid", replacing any existing file; success shows a toast, and
	// failure goes through GlobalErrorHandler with the writer's errmessage.
	try {
		File outfile = new File(exportMIDIFilename + ".mid");
		
		//do we need to add the nomedia file?
		File nomediafile = new File(globalSounds.exportsubfolder+"/.nomedia");
				// The .nomedia file goes in the export folder, not the file's own folder.
				if (!nomediafile.exists()){
					nomediafile.createNewFile();
				}
		
			//if file exists delete it
	        if(outfile.exists()){
	        // An existing file is deleted and recreated empty.
	        outfile.delete();
	        }
	          
			 outfile.createNewFile();
		
		 		 FileOutputStream fs = null;
		         fs = new FileOutputStream(outfile);
		         DataOutputStream os = null;
		         os = new DataOutputStream (fs);
		         boolean retval = false;		         		          

		         // The current pattern is passed even in song mode, where the writer was given the
		         // sequence.
		         retval = WriteMIDIData(os,currentpattern);
		             
		         if (retval==false){
			   			globalErrorString="Error exporting MIDI file\r\n" + exportMIDI.errmessage;
			   			patternHandler.post(GlobalErrorHandler);		        	
		         }
		         
		         // Closing the file stream is enough, since DataOutputStream adds no buffering of
		         // its own.
		         fs.close();
		         
		         if (retval==true){
		         Toast temptoast = Toast.makeText(this, new String("MIDI file exported OK!"), Toast.LENGTH_SHORT);
		  		 temptoast.show();	
		         }
	        
		} catch (Exception e) {
	   	globalErrorString="Error exporting MIDI data: \n" + e.getMessage();
		patternHandler.post(GlobalErrorHandler);
		}            
	}

		/**
		 * Writes each pad's trimmed sample to path/<label>.wav and copies the vocal take as
		 * vocals.wav. Only the first pad's result is kept in allok; later pads run regardless and
		 * show their own toast on failure.
		 */
		public void ExportAllSounds(String path){
			boolean allok;
			
			allok=WriteSoundToDisk(globalSounds.sound1, path);
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound2, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound3, path);	
			}			
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound4, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound5, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound6, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound7, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound8, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound9, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound10, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound11, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound12, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound13, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound14, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound15, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound16, path);	
			}
			
			// Vocals are copied only when the session has vocals and the file exists; copy errors
			// are ignored.
			if (globalSounds.hasvocals==true){
				  File vocalsFile = new File(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename);
			      if (vocalsFile.exists()){
			    	  try {
						copyFileUsingStream(new File(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename),new File(path+"/vocals.wav"));
					} catch (Exception e) {
						//copy failures of the vocals are ignored
					}
			      }
			}
			
			// The success toast depends only on the first pad.
			if (allok==true){
	    		 Toast temptoast = Toast.makeText(this, new String("Pad samples exported OK!"), Toast.LENGTH_SHORT);
	     		 temptoast.show();	
			}
		}

		 





    /**
     * Writes the region startpos..samplelen of a sound as a mono 16-bit WAV named after its label;
     * returns false and shows a toast on any error.
     */
    public boolean WriteSoundToDisk(soundObj soundin, String filepath) {
        try {
            String nomediafilepath=filepath;
            // Two pads with the same label write the same file, the later one replacing the
            // earlier.
            String writefilepath=filepath + "/" + soundin.drumname + ".wav";
            File outfile = new File(writefilepath);
            // mkdirs on the file's own path also creates its parent folders; the empty directory
            // it makes at the .wav path is then deleted and replaced by an empty file.
            outfile.mkdirs();

            if(outfile.exists()) {
                outfile.delete();
                outfile.createNewFile();
            }

            // A .nomedia file is added to the chosen folder.
            File tempfile= new File(nomediafilepath + "/.nomedia");
            if(!tempfile.exists()) {
                tempfile.createNewFile();
            }

            // Opened in rws mode, so each write reaches the storage before returning.
            RandomAccessFile of = new RandomAccessFile(outfile.getPath(), "rws");
            ByteBuffer tempbuff1 = ByteBuffer.allocate(4);
            ByteBuffer tempbuff2 = ByteBuffer.allocate(4);
            tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
            tempbuff2.order(ByteOrder.LITTLE_ENDIAN);

            // Worked sizes: 1000 frames give 2000 data bytes, datasize 2032, and 2036 in the size
            // field after the lead bytes; 2000 follows the format header.
            int soundsize=soundin.samplelen-soundin.startpos;

            //RIFF chunk size: data size plus the 36 header bytes that follow the size field
            int datasize=(soundsize*2)+32;

            tempbuff1.putInt(soundsize*2);//each array element is short, and we NEED 8bit array
            tempbuff2.putInt(datasize+4);
            // Order: lead bytes, overall size, mono format header, data size, then the samples.
            of.write(headerdata);
            of.write(tempbuff2.array());
            of.write(headerdatamono2);
            of.write(tempbuff1.array());

            ByteBuffer TempBuff = ByteBuffer.allocate(soundsize*2);//each array element is short, and we NEED 8bit array
            TempBuff.order(ByteOrder.LITTLE_ENDIAN);

            // Samples are converted to little-endian bytes one short at a time.
            for(int counter2=soundin.startpos;counter2<soundin.samplelen;counter2++) {
                TempBuff.putShort(soundin.sounddata[counter2]);
            }
            of.write(TempBuff.array());
            of.close();

        return true;
        }catch(Exception e){
            String temps="Error exporting pad samples:\r\n" + e.getMessage();
            Toast temptoast = Toast.makeText(this, new String(temps), Toast.LENGTH_SHORT);
            temptoast.show();
        return false;
        }
    }






    /**
     * Renders the current pattern once, or the song once in sequence mode, into a stereo WAV or,
     * for ringtones, the native ogg writer, on a background thread. It shows an 8-step progress
     * bar and ends by posting DoneExporting or sending PLAYSOUNDIDENTIFIER.
     */
    public void CreateExportedSound() {
        getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        exportprogress.setVisibility(View.VISIBLE);
        // Eight steps, one for each eighth of the render.
        exportprogress.setMax(8);
        exportprogress.setProgress(0);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 1);

        progresscount=0;
        // CreatingSound is the thread's run flag, as in playback.
        CreatingSound=true;
        canStop=true;
        // Saved so the preview message handler can restore the pattern.
        selectedpattern=currentpattern;
        patterncounter=0;
        patternmultiplier=1;
        // Vocals are opened from the start of their file.
        if(globalSounds.hasvocals) globalSounds.vocals.openTrack(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename, 0L);
        // In sequence mode the render covers the whole song, starting at its first entry.
        if(PatternSequenceMode) {
            patternmultiplier=globalSounds.songsequence.size();
            if(patternmultiplier==0)
                patternmultiplier=1;
            else {
                Integer temppat=new Integer(globalSounds.songsequence.get(0));
                currentpattern=temppat.intValue()-1;
            }
        }
        else {
            patternmultiplier=1;
        }

        mBackground = new Thread(new Runnable() {
            public void run() {
                try {
                    if(CreatingSound) {

                        // Same step-length formula as playback: 2756 frames per step at 120 bpm
                        // and 16 per measure.
                        samplesperslot=(int)((60.0f/bpm)* (float)samplefrequency)/(slotspermeasure/4);

                        // The render length is fixed here: one pattern, or every pattern of the
                        // song.
                        totalsamples = numberofslots * samplesperslot*patternmultiplier;
                        SetDrumsCurrentPattern();

                        //create shuffle properties
                        globalSounds.shufflemax=samplesperslot/2;
                        // The same shuffle layouts as playback are applied before rendering.
                        if(slotspermeasure==16) {
                            globalSounds.sound1.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound2.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound3.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound4.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound5.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound6.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound7.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound8.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound9.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound10.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound11.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound12.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound13.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound14.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound15.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound16.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                        }
                        if(slotspermeasure==8) {
                            globalSounds.sound1.ClearShuffleSlots();
                            globalSounds.sound2.ClearShuffleSlots();
                            globalSounds.sound3.ClearShuffleSlots();
                            globalSounds.sound4.ClearShuffleSlots();
                            globalSounds.sound5.ClearShuffleSlots();
                            globalSounds.sound6.ClearShuffleSlots();
                            globalSounds.sound7.ClearShuffleSlots();
                            globalSounds.sound8.ClearShuffleSlots();
                            globalSounds.sound9.ClearShuffleSlots();
                            globalSounds.sound10.ClearShuffleSlots();
                            globalSounds.sound11.ClearShuffleSlots();
                            globalSounds.sound12.ClearShuffleSlots();
                            globalSounds.sound13.ClearShuffleSlots();
                            globalSounds.sound14.ClearShuffleSlots();
                            globalSounds.sound15.ClearShuffleSlots();
                            globalSounds.sound16.ClearShuffleSlots();
                        }
                        if(slotspermeasure==12) {
                            globalSounds.sound1.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound2.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound3.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound4.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound5.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound6.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound7.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound8.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound9.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound10.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound11.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound12.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound13.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound14.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound15.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound16.SetShuffleSlot(new int[]{2,5,8,11});
                        }
                        if(slotspermeasure==32) {
                            globalSounds.sound1.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound2.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound3.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound4.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound5.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound6.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound7.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound8.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound9.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound10.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound11.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound12.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound13.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound14.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound15.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound16.SetShuffleSlot(new int[]{1,5,9,13});
                        }


                        // Step length and reset for every sound, as in playback.
                        globalSounds.sound1.setSlotTime(samplesperslot);
                        globalSounds.sound2.setSlotTime(samplesperslot);
                        globalSounds.sound3.setSlotTime(samplesperslot);
                        globalSounds.sound4.setSlotTime(samplesperslot);
                        globalSounds.sound5.setSlotTime(samplesperslot);
                        globalSounds.sound6.setSlotTime(samplesperslot);
                        globalSounds.sound7.setSlotTime(samplesperslot);
                        globalSounds.sound8.setSlotTime(samplesperslot);
                        globalSounds.sound1.ResetSound();
                        globalSounds.sound2.ResetSound();
                        globalSounds.sound3.ResetSound();
                        globalSounds.sound4.ResetSound();
                        globalSounds.sound5.ResetSound();
                        globalSounds.sound6.ResetSound();
                        globalSounds.sound7.ResetSound();
                        globalSounds.sound8.ResetSound();
                        globalSounds.sound9.setSlotTime(samplesperslot);
                        globalSounds.sound10.setSlotTime(samplesperslot);
                        globalSounds.sound11.setSlotTime(samplesperslot);
                        globalSounds.sound12.setSlotTime(samplesperslot);
                        globalSounds.sound13.setSlotTime(samplesperslot);
                        globalSounds.sound14.setSlotTime(samplesperslot);
                        globalSounds.sound15.setSlotTime(samplesperslot);
                        globalSounds.sound16.setSlotTime(samplesperslot);
                        globalSounds.sound9.ResetSound();
                        globalSounds.sound10.ResetSound();
                        globalSounds.sound11.ResetSound();
                        globalSounds.sound12.ResetSound();
                        globalSounds.sound13.ResetSound();
                        globalSounds.sound14.ResetSound();
                        globalSounds.sound15.ResetSound();
                        globalSounds.sound16.ResetSound();

                        // One step of interleaved stereo shorts.
                        short[] outdata=new short[samplesperslot*2];
                        // With 44096 samples the bar is advanced every 5513 samples, seven times
                        // in all; DoneExporting hides it.
                        int progressupdatetime=totalsamples/8;
                        int progressupdatecount=0;
                        int slotcounter=0;
                        // A local step counter; the field of the same name used by playback is
                        // left alone.
                        int currentslot=0;
                        int totalslotscount=numberofslots;
                        int datacounter=0;

                        File outfile;
                        // Export writes to the user's name, a preview to electrumsound.wav in the
                        // app folder.
                        if(IsExporting) {
                            if(exportringtone==false) {
                                outfile=new File(exportFilename + ".wav");
                            }
                            else {
                                outfile=null;
                                // The ogg path has no File object; the name gets ".ogg" and the
                                // native writer opens it.
                                exportFilename=exportFilename + ".ogg";
                                oggOpen(exportFilename);
                            }

                        }
                        else {
                            outfile = new File(globalSounds.externalstorage + "/electrum", "electrumsound.wav");
                        }

                        RandomAccessFile of=null;

                        if(exportringtone==false) {
                            if(outfile.exists()) {
                                outfile.delete();
                            }
                            outfile.createNewFile();
                            // totalsamples 44096 gives 176384 data bytes, four per stereo frame,
                            // and 176420 in the size field.
                            of = new RandomAccessFile(outfile.getPath(), "rws");
                            ByteBuffer tempbuff1 = ByteBuffer.allocate(4);
                            ByteBuffer tempbuff2 = ByteBuffer.allocate(4);
                            tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
                            tempbuff2.order(ByteOrder.LITTLE_ENDIAN);
                            tempbuff1.putInt(totalsamples*4);//totalsamples*2 bytes(16bit output) * 2 (stereo support :)
                            tempbuff2.putInt((totalsamples*4)+36);//RIFF chunk size: data size plus the 36 header bytes that follow the size field
                            of.write(headerdata);

                            of.write(tempbuff2.array());
                            of.write(headerdata2);
                            of.write(tempbuff1.array());


                        }
                        // Runs exactly totalsamples frames; clearing CreatingSound from elsewhere
                        // ends it early, and the header written before the loop still states the
                        // full size.
                        for(int count=0;count<totalsamples;count++) {
                            progressupdatecount++;
                            if(progressupdatecount>progressupdatetime) {
                                progressupdatecount=0;
                                patternHandler.post(UpdateProgress);
                            }
                            // The run flag is checked once per sample.
                            if(CreatingSound==false)break;

                            outdata[datacounter]=0;
                            outdata[datacounter+1]=0;

                            // Every sound and the vocals render into the same zeroed frame, as in
                            // playback.
                            globalSounds.sound1.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound2.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound3.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound4.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound5.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound6.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound7.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound8.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound9.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound10.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound11.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound12.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound13.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound14.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound15.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound16.Tick(count,currentslot,outdata,datacounter);
                            if(globalSounds.hasvocals) {
                                globalSounds.vocals.Tick(count,outdata,datacounter);
                            }

                            slotcounter++;
                            datacounter+=2;
                            // A full step is ready to be written out.
                            if(slotcounter>=samplesperslot) {
                                currentslot++;
                                slotcounter=0;
                                datacounter=0;

                                // Each short becomes two little-endian bytes, four bytes per
                                // stereo frame.
                                ByteBuffer TempBuff = ByteBuffer.allocate(outdata.length*2);//each array element is short, and we NEED 8bit array
                                TempBuff.order(ByteOrder.LITTLE_ENDIAN);

                                for(int counter2=0;counter2<outdata.length;counter2++) {
                                    TempBuff.putShort(outdata[counter2]);
                                }

                                if(exportringtone==false) {
                                    of.write(TempBuff.array());
                                }
                                else {
                                    // The ogg writer takes the shorts themselves, interleaved left
                                    // and right.
                                    oggWrite(outdata,outdata.length);
                                }

                                // End of a pattern; in sequence mode the render moves to the next
                                // song entry.
                                if(currentslot>=totalslotscount) {
                                    if(PatternSequenceMode) {//song mode: move on to the next pattern in the sequence
                                        patterncounter++;
                                        if(patterncounter>=globalSounds.songsequence.size()) {
                                            // After the last song entry the run flag is cleared,
                                            // ending the loop.
                                            CreatingSound=false;
                                        }
                                        else {
                                            if(globalSounds.songsequence.size()>0) {
                                                // Song entries are one-based.
                                                Integer temppat=new Integer(globalSounds.songsequence.get(patterncounter));
                                                currentpattern=temppat.intValue()-1;
                                            }

                                            SetDrumsCurrentPattern();
                                            patternHandler.post(UpdatePattern);
                                        }

                                    }
                                    // The next pattern starts at step 0.
                                    currentslot=0;
                                }
                            }
                        }

                        // The WAV file or the ogg stream is closed after the last step.
                        if(exportringtone==false) {
                            of.close();
                        }
                        else {
                            oggClose();
                            //let the media scanner pick up the new ringtone
                            try {
                                // The broadcast asks the media scanner to index the new .ogg file;
                                // a failure is ignored.
                                Uri uri=Uri.fromFile(new File(exportFilename));
                                Intent scanFileIntent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
                                sendBroadcast(scanFileIntent);
                            }
                            catch(Exception e){

                            }


                        }
                    }
                }
                catch(Exception e) {
                    // Any error is reported through GlobalErrorHandler; the completion step still
                    // runs.
                    globalErrorString="Error creating sound data: \n" + e.getMessage();
                    patternHandler.post(GlobalErrorHandler);
                }

                // This runs after a normal finish and after an error alike. A preview render
                // notifies myGUIUpdateHandler with PLAYSOUNDIDENTIFIER, while an export resets the
                // export UI.
                if(IsExporting==false) {
                    // The preview message makes the UI thread restore the pattern saved before the
                    // render.
                    Message m=new Message();
                    m.what=PLAYSOUNDIDENTIFIER;
                    myGUIUpdateHandler.sendMessage(m);
                }
                else {
                    patternHandler.post(DoneExporting);
                }
            }
        });

        mBackground.start();
    }




    /**
     * Imports a MIDI file into sounds 1-8: takes tempo and resolution from the file, turns each
     * track with events, from the last down to track 1, into step data across 32 patterns, and
     * fills the song with patterns 1 to 32. Sounds 9-16 are left as they were.
     */
    public void loadMIDIFile(String filetoread)
    {
	    try {

            // Playback stops and sounds 1-8 lose all their steps before the file is read.
            StopPlaying();

            globalSounds.sound1.ClearAllSlots();
            globalSounds.sound2.ClearAllSlots();
            globalSounds.sound3.ClearAllSlots();
            globalSounds.sound4.ClearAllSlots();
            globalSounds.sound5.ClearAllSlots();
            globalSounds.sound6.ClearAllSlots();
            globalSounds.sound7.ClearAllSlots();
            globalSounds.sound8.ClearAllSlots();

	    	midifile = new FileInputStream(filetoread);

		    // The buffer is sized to the whole file, which is read in one call.
		    byte[] filedata = new byte[(int) new File(filetoread).length()];

	    	try {
				midifile.read(filedata);
				midifile.close();
				
				midiparser myparser = new midiparser(filedata);

                myparser.setOption(midiparser.MidiOptions.DO_NOT_TRACK_OFF_NOTES);
				if (myparser.parseHeader())
				{
					int numtracks = myparser.getNumTracks();
					tracks = new miditrack[numtracks];
					for (int j=0;j<numtracks;++j)  tracks[j] = new miditrack();
					
					if (myparser.parseTracks(tracks))
					{
						// The tempo is taken from the file and shown at once.
						bpm = myparser.getBpm();
						bpmText.setText(onePlace.format(bpm) + " bpm");


						long maxdivisions = myparser.getMaxDivision() ;
						// More than 8 divisions per beat is refused; the exception only prints a
						// stack trace before returning, after the tempo has already changed.
						if (maxdivisions>8) {
                            try {throw new Exception("MIDI file has too high of resolution, max res allowed is 32nd notes");}
                            catch (Exception e) {e.printStackTrace(); return;}
						}

						// Steps per measure are four times the divisions per beat: 4 gives 16, 3
						// gives 12 and 8 gives 32.
						electrum.slotspermeasure =(int) (maxdivisions*4);
                        resolutionText.setText( "1/" + new Integer(electrum.slotspermeasure).toString() + " Res."  );
                        // 12 or 24 steps per measure use 12 steps per pattern, anything else 16.
                        if (slotspermeasure == 24 || slotspermeasure == 12) numberofslots = 12;
                        else numberofslots = 16;

						// MIDI ticks per step: with 480 ticks per quarter and 4 divisions it is
						// 120, so a note at tick 960 lands on step 8.
						long divisionsperstep = myparser.getPPQ() / myparser.getMaxDivision();

						int measures = 32;

						// Total steps across 32 bars: 4 divisions × 4 beats × 32 = 512.
						int indexlimit = myparser.getMaxDivision() * 4 * measures;
						int divisionsperbar = myparser.getMaxDivision() * 4;

						byte[] printdata = new byte[indexlimit];

                        // loop through the tracks from the last one down, assigning each track with events to the next pad
                        int currentpadtoset = 0;
						// skip metadata info in track 0
                        for (int j = numtracks - 1; j > 0; --j)
                        {
                            if (currentpadtoset > 7) break; // pads 1-8 are set, a ninth track would land on pad 1 again
                            // Tracks without events are skipped and use no sound.
                            if (tracks[j].hasEvents())
                            {
								// Every step starts as '0' for each track.
								for (int k=0;k<indexlimit;++k) printdata[k] = '0';

								tracks[j].init();

								long temptime;
								while (  (temptime = tracks[j].getNextNoteTime() ) != -1 )
								{
                                    // prevent overflow, its ok if last note is overwritten when the next bar is too far over
									int location = (int) (temptime / divisionsperstep);
                                    // Notes past the last step are dropped.
                                    if (location < indexlimit) printdata[location] = '1';
								}
                                byte[][] tempArray2 = new byte[measures][divisionsperbar];

                                int poscounter=0;
                                int barcounter=0;

                                soundObj temp = globalSounds.sound1;
                                switch (currentpadtoset)
                                {
                                    case 0: temp = globalSounds.sound1; break;
                                    case 1: temp = globalSounds.sound2; break;
                                    case 2: temp = globalSounds.sound3; break;
                                    case 3: temp = globalSounds.sound4; break;
                                    case 4: temp = globalSounds.sound5; break;
                                    case 5: temp = globalSounds.sound6; break;
                                    case 6: temp = globalSounds.sound7; break;
                                    case 7: temp = globalSounds.sound8; break;
                                }

                                // A name longer than eight characters is cut to its first seven;
                                // one of exactly eight is kept.
                                if (tracks[j].trackname!=null) {
                                    if (tracks[j].trackname.length() > 8)
                                        temp.drumname  = tracks[j].trackname.substring(0,7);
                                    else
                                        temp.drumname  = tracks[j].trackname;
                                }

                                UpdateDrumNames();

                                // halve 32nd and 24th resolutions when filling the slots
                                if (divisionsperbar == 32) divisionsperbar = 16;
                                if (divisionsperbar == 24) divisionsperbar = 12;

								// Steps are dealt into bars divisionsperbar at a time, so step 16
								// with 16 per bar becomes bar 1, slot 0, and the loop stops after
								// bar 31. With 32 per bar halved to 16, the 1024 steps would need
								// 64 bars, so only the first 512 are placed.
								for (int t=0;t<indexlimit;++t)
								{
                                    if (printdata[t] == '1') temp.playslot[barcounter][poscounter] = true;
                                    else temp.playslot[barcounter][poscounter] = false;

                                    ++poscounter;
                                    if (poscounter >= divisionsperbar) {poscounter = 0; if (++barcounter>31) break;}
								}
                                // The next track with events goes to the next sound.
                                currentpadtoset++;
                            }
                        }
                        DisplaySoundSlots();

                        globalSounds.songsequence.clear();
                        // The song plays patterns 1 to 32 in order.
                        for (int r=1;r<33;++r) {globalSounds.songsequence.add(new Integer(r).toString());}
					}
				}
			} catch (IOException e) { e.printStackTrace(); }
		} catch (FileNotFoundException e) { e.printStackTrace(); }
    }

    /**
     * Copies every asset under raw into the midifiles folder, overwriting files of the same name;
     * any error ends the loop silently, leaving the files copied so far.
     */
    private void CopyMIDIFiles()
    {

	    try {
		    AssetManager am = this.getAssets();
		    String[] filelist = am.list("raw");

		    for (int count=0;count < filelist.length;++count)
            {
                String currfile = filelist[count];

    	    	AssetFileDescriptor af = am.openFd("raw/" + currfile);
                // The asset's length sizes the buffer for its single read.
                long filesize = af.getLength();

                InputStream is = am.open("raw/" + currfile,AssetManager.ACCESS_BUFFER);
                byte[] tempdata = new byte[(int) filesize];

                is.read(tempdata);
                is.close();

                // Files keep their asset names.
                File outfile = new File(globalSounds.externalstorage + "/electrum/midifiles", currfile);
                outfile.createNewFile();

                FileOutputStream fo = new FileOutputStream(outfile);
                fo.write(tempdata);
                fo.close();
		    }
	    } catch (Exception e)
        {
	    }
    }

    /**
     * Implemented in the native oggsave library loaded by the static block; CreateExportedSound
     * calls oggOpen once, oggWrite for each step with the interleaved stereo shorts, and oggClose
     * at the end.
     */
    private native void oggOpen(String s);
	private native void oggWrite(short[] mSampledata,int length);
	private native void oggClose();

}
