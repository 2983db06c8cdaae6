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

/*
 * Drum machine screen: fields and the touch, click and gesture listeners.
 */
public class electrum extends Activity {
	
	public static final String PREFS_NAME = "ElectrumPrefsFile";
	/**
	 * The distance is in pixels and the velocity in pixels per second, as the fling callback
	 * reports them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
	 boolean wasLongPressed;
	 boolean wasMuted;
	 boolean orientedalready = false;
	 float OldY;
	 
	 int totalsamples;
	 
	 Integer version;
	 static String versioncheck;
	 static boolean oggsaveloaded;
	 
	 public static boolean sequenceplayedfromexternal;
	 public static int externalsequencepatternpos = 0;
	 
	 static byte[] headerdata = {0x52,0x49,0x46,0x46};
	 static byte[] headerdatamono2;
	 static byte[] headerdata2;
	public static float bpm = 120;
	 /**
	  * Sample rate in Hz.
	  */
	 public static int samplefrequency = 22050;	 
	 protected static final int PLAYSOUNDIDENTIFIER = 12345;
	 protected static final int PROGRESSIDENTIFIER = 12335;
	 
	 private GestureDetector gestureScanner;
	 private GestureDetector gestureScannerDrumSlot;
	 
	 public static int samplesperslot;
	 public static int slotspermeasure = 16;

     public static int numberofslots = 16;
	 
	 Long timedisplay = new Long(0);
	 
	 boolean IsPlaying = false;
	 boolean CreatingSound = false;
	 public boolean PatternSequenceMode = false;
	 int currentslotlight = 1;
	 
	 public boolean IsExporting = false;
	 boolean exportMIDIsequence = false;
	 public boolean exportringtone = false;
	 
	 boolean canStop = false;
	  
     /**
      * onePlace always shows one decimal place, so 120 becomes "120.0". noPlace rounds to a whole
      * number, so 119.6 becomes "120".
      */
     DecimalFormat onePlace = new DecimalFormat("0.0");
     DecimalFormat noPlace = new DecimalFormat("0");
     
     int currentpattern = 0;
     
     int currentdrumkit = 1;

     int selectedpattern = 0;
     int currentslot = 0;
     
    Thread mBackground ;
    Window mainwindow;
  
   String globalErrorString;
   
   String exportFilename;
   String exportMIDIFilename;
   ProgressBar exportprogress;
   FileInputStream midifile;
   miditrack[] tracks;
   MediaPlayer testMedia;
     
     int progresscount = 0;  
    
     boolean audiostarted = false;
    
     int Position = 0;
    
       int OldPosition = 0;
       
       boolean starttracking = false;

       int soundid = 1;
       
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
       
       Handler patternHandler;
       
       int[] patternNeeded;
       
       int patterncounter;
       int patternmultiplier;

       AudioTrack padtrack;
       AudioTrack padtrack2;
       AudioTrack padtrack3;
       AudioTrack padtrack4;
       AudioTrack padtrack5;
       AudioTrack padtrack6;
       AudioTrack padtrack7;
       AudioTrack padtrack8;
       AudioTrack audioTrack;
       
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
       
       ImageView soundView;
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
     
       ViewFlipper padflip;
       /**
        * padpositions starts at 1, so the starting page counts as odd and sound 1 is selected
        * first.
        */
       int padpositions = 1;
       

       // Stops playback when the phone starts ringing
       private PhoneStateListener telephonestate = new PhoneStateListener() { 

   		@Override 

   		public void onCallStateChanged(int state, String incomingNumber) { 

   			// Only the ringing state is handled. Other call states leave playback alone.
   			switch(state){   			 

   			case TelephonyManager.CALL_STATE_RINGING:

   				StopPlaying();
   				
   				break; 

   			} 

   		} 

   	}; 
   	
   	
   	 /**
   	  * Clicking flip moves to the next pad page and selects that page's first sound, using the
   	  * parity of padpositions. It starts at 1, so the first click gives 0, which is even, and
   	  * selects sound 9. The next click gives -1, and since -1 % 2 is -1 in Java the else branch
   	  * selects sound 1. Unlike a fling, this path does not call stopAllPadTracks.
   	  */
   	 View.OnClickListener flipbuttonclick = new View.OnClickListener() {

	    	public void onClick(View v) {
	    	
	        padflip.setAnimation(AnimationUtils.loadAnimation(electrum.this,R.anim.slide_left));		
		     padflip.showNext();
		     
		     wasMuted = false;
		     		  
		    	padpositions--;
		    	
		    		// Parity is the only rule here: an even count selects sound 9 and an odd
		    		// count, including a negative one, selects sound 1.
		    		if (padpositions % 2 == 0)
		    			SetSelectedSound(9);
		    		else
		    			SetSelectedSound(1);
		   

	    	}
	    };
	    
	    View.OnClickListener vocalclick = new View.OnClickListener() {

	    	public void onClick(View v) {
	    	
	    		// Build.VERSION.SDK is a string. new Integer throws NumberFormatException if it is
	    		// not numeric. API level 8 is Android 2.2, which matches the toast text.
	    		String sdkver = Build.VERSION.SDK;
	    		 Integer tempint = new Integer(sdkver);
	    		 
	    		 if (tempint >= 8)
	    		 {
	    		 
		    		 Intent i = new Intent(electrum.this, vocals.class);	 	 
		 	    	 // IsOwnActivity is set to true before every launch of one of this app's
		 	    	 // screens in this class.
		 	    	 globalSounds.IsOwnActivity = true;
		 	    	 startActivity(i);
	    		 }
	    		 else
	    		 {
	    			 
	    			 // On older releases the vocals are muted and the mute button is highlighted
	    			 // instead of opening the vocals screen.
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
	     * Returning true from ACTION_DOWN is what makes Android deliver the later ACTION_UP to
	     * this listener. Without it the mixer would never open from here.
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
	    
	    final GestureDetector soundSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            // This only acts during playback. GestureDetector reports the down, move and up of the
            // second tap here, so the selection and redraw can run several times for one double
            // tap.
            public boolean onDoubleTapEvent(MotionEvent e) {   
                
            	if (globalSounds.IsPlaying)
            	{
            		SetSelectedSound(soundid);
            		// This is set after SetSelectedSound, so the selection does not clear it. Each
            		// DOWN on a sound slot resets it.
            		wasMuted = true;
    				DisplaySelectedSound(soundid);
            	}
            		
                    return true;
            }           
            
            public void onShowPress(MotionEvent e) {}
    
            // A fling flips pages only when it covers more than SWIPE_MIN_DISTANCE pixels
            // horizontally at more than SWIPE_THRESHOLD_VELOCITY pixels per second. A 150 px left
            // drag at 300 px/s counts as a swipe; a 100 px drag does not.
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                    // A leftward swipe shows the next page and lowers padpositions. A rightward
                    // swipe shows the previous page and raises it. The same parity rule then picks
                    // sound 9 or sound 1.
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
	    				    	
	    				    	// Sounds still ringing from the page being left are stopped.
	    				    	stopAllPadTracks();
	 				
                    } else if (e2.getX() - e1.getX()  > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	     				  
	     				 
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
            
            // The pad image shows as pushed and pad playback stops before the drum settings screen
            // opens. Its result arrives with request code 30.
            public void onLongPress(MotionEvent e) {
            	  soundView.setImageResource(R.drawable.soundslotpushed);
            	  
            	  stopAllPadTracks();
                  
                    Intent i = new Intent(electrum.this, drumsettings.class);
                    
                    globalSounds.IsOwnActivity = true;
                    startActivityForResult(i, 30);
            }
    });
	    
	    
	    final GestureDetector drumSlotGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                
                public void onShowPress(MotionEvent e) {}
        
                
                // A long press only marks the view and sets wasLongPressed. drumbuttonTouch clears
                // the flag on the next DOWN, so it describes the current press only.
                public void onLongPress(MotionEvent e) {
                	
                      soundView.setImageResource(R.drawable.drumbuttonpushed);
                	
                     
                       wasLongPressed = true;
                       
                      
                }
        });
	    
	    /**
	     * currentpattern is zero-based, and the label is one-based: pattern 0 shows as "Pat: 1".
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
		 * globalErrorString must be set before this runs, because the toast shows whatever it
		 * holds at that moment.
		 */
		private Runnable GlobalErrorHandler = new Runnable() {
			public void run() {
				
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS,	Window.PROGRESS_VISIBILITY_OFF);

				Toast temptoast = Toast.makeText(electrum.this, globalErrorString, Toast.LENGTH_LONG);

				temptoast.show();
				
			}
		};
		
		/**
		 * IsExporting is cleared here, which ends the export state, and the progress indicators
		 * are hidden.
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
		
		
		private Runnable ShowHelpFirstTime = new Runnable() {
			public void run() {

				 Intent i = new Intent(electrum.this, helppage.class);
					 // The help screen returns with request code 12.
					 startActivityForResult( i, 12);

			}
		};
		
		 View.OnTouchListener patterndownbuttonTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		 
	    		 if (me.getAction() == MotionEvent.ACTION_DOWN )
	      			  ((ImageView) v).setImageResource(R.drawable.patterndowndown);
	    		 
	    		  if (me.getAction() == MotionEvent.ACTION_UP )
	    		  {
	    			  
	    			  
	    			  ((ImageView) v).setImageResource(R.drawable.patterndownup);
	    			  
	    		      // The pattern index is kept at 0 or above. The pattern is applied before the
	    		      // slots are redrawn, so the display shows the new pattern.
	    		      currentpattern--;
	    		      
	    		      if (currentpattern < 0)
	    		    	  currentpattern = 0;
	    		      
	    		      SetDrumsCurrentPattern();

	    		      DisplaySoundSlots();
	    		     
	    		  }		
	    		  return true;
	    	 }
		 };
	    
		 View.OnTouchListener patternupbuttonTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		 
	    		 
	    		  if (me.getAction() == MotionEvent.ACTION_DOWN )
	    			  ((ImageView) v).setImageResource(R.drawable.patternupdown);
	    		  if (me.getAction() == MotionEvent.ACTION_UP )
	    		  {
	    			  
	    			  ((ImageView) v).setImageResource(R.drawable.patternupup);
	    			  
	    		      // The index is capped at soundObj.NUM_PATTERNS - 1, the highest valid
	    		      // zero-based pattern.
	    		      currentpattern++;
	    		      
	    		      if (currentpattern > soundObj.NUM_PATTERNS - 1)
	    		    	  currentpattern = soundObj.NUM_PATTERNS - 1;
	    		      
	    		      SetDrumsCurrentPattern();

	    		      DisplaySoundSlots();
	    		      
	    		  }
	    		  return true;
	    	 }
		 };
		 
		 View.OnClickListener bpmlayoutclick = new View.OnClickListener() {

		    	public void onClick(View v) {
		    	
		        
			    	openOptionsMenu();
			    	
		        
		       	}
		    };
	    
	    /**
	     * On DOWN, the touched view is remembered in soundView so a later long press can change
	     * its image. The matching sound number is stored in soundid.
	     */
	    View.OnTouchListener soundslotTouch = new View.OnTouchListener() {
	    
	    	public boolean onTouch (View v, MotionEvent me) {
	    	
	    		if (me.getAction() == MotionEvent.ACTION_DOWN )
	    		{
	    			ImageView tempview = ((ImageView) v);
	    			
	    			wasLongPressed = false;
	    			wasMuted = false;
	    			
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
	    		  
	    		  // Tapping a pad plays a preview only while nothing is playing and the
	    		  // playpadwhenhit setting is on. The current pad track is stopped first so the
	    		  // preview restarts.
	    		  if (globalSounds.IsPlaying == false)
	    		  {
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
	    		    		 		    		
	    		 
	    		// This runs for every touch event, not only DOWN. It redraws whichever sound
	    		// soundid last held.
	    		DisplaySelectedSound(soundid);
	    		
	    		// Every event is passed on, so the gesture detector sees the full down, move and
	    		// up sequence it needs.
	    		gestureScanner.onTouchEvent(me);
	    		
	    		return true;
	    	
	    
	    	}
	    };
	    
	    /**
	     * The pattern step is toggled on UP, not DOWN. The button shows its touched image while
	     * the finger is down.
	     */
	    View.OnTouchListener drumbuttonTouch = new View.OnTouchListener() {
	    
	    	public boolean onTouch (View v, MotionEvent me) {
	    	
	    		if (me.getAction() == MotionEvent.ACTION_DOWN )
	    		{
	    			ImageView tempview = ((ImageView) v);
	    			
	    			tempview.setImageResource(R.drawable.drumbuttontouched);

	    		    wasLongPressed = false;
	    		    
	    		    soundView = (ImageView) v;
	    		}
	    		
	    		if (me.getAction() == MotionEvent.ACTION_UP )
	    		{
	    			ImageView tempview = ((ImageView) v);
	    			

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
	    		    		 		    		
	    		
	    		// Every event is forwarded so the drum-slot detector can recognise a long press.
	    		gestureScannerDrumSlot.onTouchEvent(me);
	    		
	    		return true;
	    	
	    
	    	}
	    };
	    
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
	    
	    View.OnTouchListener playLiveTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    		
	  		  if (me.getAction() == MotionEvent.ACTION_DOWN )
	  			playlivebutton.setImageResource(R.drawable.livebuttondown);
	  		  if (me.getAction() == MotionEvent.ACTION_UP )
	  		  {
	  			playlivebutton.setImageResource(R.drawable.livebuttonup);
	  		  
	  			 Intent i = new Intent(electrum.this, livemode.class);
	 	    	 globalSounds.IsOwnActivity = true;
	 	    	 // Live mode returns with request code 60.
	 	    	 startActivityForResult(i, 60);
	  			  
	  		  }
	  		  
	  		  return true;
	  			  
	    	 }
	    };
	    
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
	    
	    View.OnTouchListener playTouch = new View.OnTouchListener() {
	    	 public boolean onTouch (View v, MotionEvent me) {
	    	
	    		 
	    		  	if (me.getAction() == MotionEvent.ACTION_DOWN )
	     			  playbutton.setImageResource(R.drawable.playbuttondown);
	     		  	if (me.getAction() == MotionEvent.ACTION_UP )
	     		  	{
	     		  		playbutton.setImageResource(R.drawable.playbuttonup);
	     		  	
	     		  		// Pattern-sequence, export, live and external-sequence state are all reset
	     		  		// before playback restarts. Without this, a single play would inherit the
	     		  		// previous mode.
	     		  		PatternSequenceMode = false;
	     		  		IsExporting = false;
	     		  		
	     		  		globalSounds.livemode = false;
	     		  		
	     		  		sequenceplayedfromexternal = false;
		     		  	externalsequencepatternpos = 0;
	    		   
	    		   // Any current playback is stopped before CreateSound starts the pattern again.
	    		   StopPlaying();
	    		   
	    		   
	    		   CreateSound();
	  		  	}
	   		  
	   		  return true;
	         	   
	    	 }
	    };
}
