package electrum2.drums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;

public class electrum extends Activity {

  /**
   * Static fields are shared with every class that reads electrum.samplesperslot, bpm and the
   * like. UpdateLiveBPM recomputes this one.
   */
  public static int samplesperslot;
	public static float bpm = 120; //default bpm of the drum machine
	/**
	 * Sample rate in Hz that the slot length is based on.
	 */
	public static int samplefrequency = 22050; //global variable
	/**
	 * Slots per 4/4 measure. Divided by 4, it gives slots per beat, so it must be at least 4.
	 */
	public static int slotspermeasure = 16; //16th notes is default
	/**
	 * Pattern length in slots. It is independent of the resolution above.
	 */
	public static int numberofslots = 16;
	public boolean PatternSequenceMode = false; //export pattern mode toggle
	boolean exportMIDIsequence = false;
	public boolean exportringtone = false;
	ImageView drumbutton1; ImageView drumbutton2; ImageView drumbutton3; ImageView drumbutton4;
	ImageView drumbutton5; ImageView drumbutton6; ImageView drumbutton7; ImageView drumbutton8;
	ImageView drumbutton9; ImageView drumbutton10; ImageView drumbutton11; ImageView drumbutton12;
	ImageView drumbutton13; ImageView drumbutton14; ImageView drumbutton15; ImageView drumbutton16;

	
	/**
	 * These tracks are set to null before the multitouch pad screen starts.
	 */
	AudioTrack padtrack;
	AudioTrack padtrack2;
	AudioTrack padtrack3;
	AudioTrack padtrack4;
	AudioTrack padtrack5;
	AudioTrack padtrack6;
	AudioTrack padtrack7;
	AudioTrack padtrack8;
	
	Handler patternHandler;  
	//indexes of the patterns that contain data
	int[] patternNeeded;
	/**
	 * Multiplies the pattern length when totalsamples is computed.
	 */
	int patternmultiplier;
	int totalsamples;
	DecimalFormat onePlace = new DecimalFormat("0.0");
	int currentpattern = 0;
	int currentdrumkit = 1;
	TextView bpmText;
	TextView resolutionText;
	///options menu items
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      if (!item.hasSubMenu()) {
      	// Only these six titles are background choices. The lower-cased title is both the name
      	// given to custombackground and the value saved.
      	if (item.getTitle() == "Default" || item.getTitle() == "Red" || item.getTitle() == "Blue" || item.getTitle() == "Yellow" || item.getTitle() == "Orange" || item.getTitle() == "Green")
      	 {
      		custombackground.SetCustomBackground(this, item.getTitle().toString().toLowerCase());
      		// Mode 0 is the private preferences mode. The value persists under "background" in
      		// ElectrumPrefsFile.
      		SharedPreferences settings = getSharedPreferences("ElectrumPrefsFile", 0);
      	    SharedPreferences.Editor editor = settings.edit();
      		editor.putString("background", item.getTitle().toString().toLowerCase());
      		
      		editor.commit();
      	 
      	 }
          
      	item.getTitle();

    if (item.getTitle() == "Load MIDI file")
    {
    	//open the load MIDI file screen
			Intent i = new Intent(this, loadmidifile.class);	
			// IsOwnActivity is set to true right before every screen this menu opens. A new menu
			// entry should do the same.
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 84);

    }
    if (item.getTitle() == "Change root sdcard path")
    {
    	//open the sdcard path screen
			Intent i = new Intent(this, changesdpath.class);	
			globalSounds.IsOwnActivity = true;
			startActivity(i);

    }
    if (item.getTitle() == "Play Pads with MIDI USB") {
    	
    	// Build.VERSION.SDK is a string and has to be parsed before comparing. A non-numeric value
    	// would throw NumberFormatException.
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
    if (item.getTitle() == "Share Exported (WAV)")
      {
      	//open the load exported file screen
  			Intent i = new Intent(this, loadexported.class);	
  			globalSounds.IsOwnActivity = true;
  			startActivityForResult(i, 220);

      }
    if (item.getTitle() == "BPM/Res/Len") 
      {
    	//open bpm settings page
    	Intent i = new Intent(this, bpmsettings.class);	
    	// The settings screen receives strings. bpm is sent with one decimal, so 120 becomes
    	// "120.0".
    	i.putExtra("bpm", onePlace.format(bpm));
    	i.putExtra("resolution", (new Integer(slotspermeasure).toString()));
    	i.putExtra("pattlen", (new Integer(numberofslots).toString()));
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 12);
      	
      }
    
    //pattern export options
    if (item.getTitle() == "Export MIDI (Loop)") 
    {
  	  globalSounds.exporteextension = ".mid";
    	// Loop exports check only the visible pattern. An empty current pattern blocks the export
    	// even if other patterns hold data.
    	if (CalcNumberOfPatternsNeededSinglePattern() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to export in this pattern!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			// Both MIDI exports use request code 120, and only this flag tells them apart: false
			// is the loop and true is the song.
			exportMIDIsequence = false;
			Intent i = new Intent(this, exportAudio.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 120);
    	}
    }
    if (item.getTitle() == "Export Pad samples") 
    {
  	
			Intent i = new Intent(this, browsefolder.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 140);
    }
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
    if (item.getTitle() == "Export WAV (Loop)") 
    {
    	globalSounds.exporteextension = ".wav";
    	if (CalcNumberOfPatternsNeededSinglePattern() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to play in this pattern!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			Intent i = new Intent(this, exportAudio.class);	
			// Request code 20 is shared by the four WAV and ringtone exports. exportringtone picks
			// ringtone over WAV, and PatternSequenceMode picks song over loop, so both must be set
			// before each launch.
			exportringtone = false;
			PatternSequenceMode = false;
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 20);
    	}
    }
    
    if (item.getTitle() == "Export WAV (Song)") 
    {
    	
    	globalSounds.exporteextension = ".wav";
    	// A song WAV needs a non-empty sequence and at least one pattern with data. The second
    	// check also refills patternNeeded before the export screen opens.
    	if (globalSounds.songsequence.size() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No song sequence to export!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else if (CalcNumberOfPatternsNeeded() == 0) {
			Toast temptoast1 = Toast.makeText(this, "No pattern data to export the song sequence with!", Toast.LENGTH_SHORT);
			temptoast1.show();
    		
    	}
    	else {
			Intent i = new Intent(this, exportAudio.class);	
			exportringtone = false;
			PatternSequenceMode = true;
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 20);
			
			
    	}
    }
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
    
    if (item.getTitle() == "Export Ringtone (Song)") 
    {
    	// Same two checks as the song WAV export. Here the first failing check decides the
    	// message.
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
    
    if (item.getTitle() == "Help")
    {
    	//open help page
    	Intent i = new Intent(this, helppage.class);	
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 12);
      	
      }
    if (item.getTitle() == "Load Drumkit")
    {
    	
			Intent i = new Intent(this, loadrumkits.class);	
			globalSounds.IsOwnActivity = true;
			startActivityForResult(i, 16);
    	
    }
    if (item.getTitle() == "Save Drumkit") 
    {
    	Intent i = new Intent(this, savedrumkit.class);	
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 73);
    }
    if (item.getTitle() == "Save Patch") {
  	  Intent i = new Intent(this, savesettings.class);	
  	globalSounds.IsOwnActivity = true;
  	startActivityForResult(i, 13);
    }
    if (item.getTitle() == "Load Patch") {
    	Intent i = new Intent(this, loadsettings.class);	
    	globalSounds.IsOwnActivity = true;
    	startActivityForResult(i, 14);
    }
    if (item.getTitle() == "Play Multitouch Pads") 
    {
    	String sdkver = Build.VERSION.SDK; // string
    	Integer tempint = new Integer(sdkver);
    	if (tempint >= 5) {
    		// The pad AudioTracks are stopped and dropped before the multitouch screen opens, so
    		// this activity holds no audio output while it runs. System.gc is only a request to
    		// the runtime.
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
    
    if (item.getTitle() == "Copy Pattern")
    {
    	CopyPatterns();
    }
    if (item.getTitle() == "Paste Pattern")
    {
  	  PastePatterns();
    }
    if (item.getTitle() == "Clear Pattern")
    {
    	//clear all slots
    	StopPlaying();
    	// Each ClearSlots call affects one sound in the current pattern only. ClearAllSlots below
    	// clears every pattern.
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
    	// After all patterns are wiped, the view returns to the first pattern before the display
    	// is refreshed.
    	currentpattern=0;
    	SetDrumsCurrentPattern();
        // The UpdatePattern runnable runs later on the handler's thread, not before
        // DisplaySoundSlots.
        patternHandler.post(UpdatePattern); 
    	DisplaySoundSlots();
    	globalSounds.projectname = "Untitled";
		//set the project label display to the new projectname
		SetProjectText();
    }
    if (item.getTitle() == "Reset All")
    {
    	//show dialog about reset
    	new AlertDialog.Builder(this).setTitle("Reset Drum Machine").setMessage("Are you sure you want to reset everything?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			// This runs when Yes is tapped, after onOptionsItemSelected has already returned.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
		    	//reset
		    	//clear all slots in all patterns
		    	StopPlaying();
		    	// The vocal track is marked absent and muted before the slots are cleared. The
		    	// file name then goes back to the scratch file.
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
				// The kit number must be back at 1 before LoadDrumKit, so that the default samples
				// get loaded.
				currentdrumkit = 1;
					
				//reset drumkit samples
				LoadDrumKit();
				
				//reset volumes to normal
				//set individual track volumes
				globalSounds.sound1.SetVolume(1.0f);
				// 1.0f is the neutral per-track volume that every sound starts from.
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
		        String result2 = "16";
		        String result3 = "16";
		        //update content in display and store values
		    	Float tempval = new Float(result);
		    	// These default strings go through the same parse and display steps as values
		    	// returned from the BPM screen. That gives 120.0 bpm, 1/16 resolution and a
		    	// 16-slot pattern.
		    	bpm = tempval;
		    	bpmText.setText(result + " bpm");
		    	resolutionText.setText("1/" + result2 + " Res.");
		        Integer tempval2 = new Integer(result2);
		        slotspermeasure = tempval2;
		        Integer tempval3 = new Integer(result3);
		        numberofslots = tempval3;
		        //set back to the default 16 length, slotspermeasure is resolution
				
		    	SetDrumsCurrentPattern();
		        patternHandler.post(UpdatePattern); 
		    	DisplaySoundSlots();
				ShowSoundMutes();
				// The song sequence is emptied last, so the song export checks see it as empty
				// afterwards.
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
      // The event is always consumed, including for items that open a submenu or match no title.
      return true;
  }
  /**
   * Writes the indexes of every pattern that has data into patternNeeded, in ascending order, and
   * returns how many there are. patternNeeded must already exist and hold at least NUM_PATTERNS
   * entries. Entries past the returned count keep old values. Both counters always move together.
   */
  private int CalcNumberOfPatternsNeeded() {
	  int totalpatterncount = 0; int temppatterncount = 0;
	  for (int count = 0; count < soundObj.NUM_PATTERNS; count++) {
		  //see if any sounds play on the pattern named by count
		  if (globalSounds.sound1.MustPlayInPattern(count) || globalSounds.sound2.MustPlayInPattern(count) || globalSounds.sound3.MustPlayInPattern(count) || globalSounds.sound4.MustPlayInPattern(count) || globalSounds.sound5.MustPlayInPattern(count) || globalSounds.sound6.MustPlayInPattern(count) || globalSounds.sound7.MustPlayInPattern(count) || globalSounds.sound8.MustPlayInPattern(count) || globalSounds.sound9.MustPlayInPattern(count) || globalSounds.sound10.MustPlayInPattern(count) || globalSounds.sound11.MustPlayInPattern(count) || globalSounds.sound12.MustPlayInPattern(count) || globalSounds.sound13.MustPlayInPattern(count) || globalSounds.sound14.MustPlayInPattern(count) || globalSounds.sound15.MustPlayInPattern(count) || globalSounds.sound16.MustPlayInPattern(count)) {
		    totalpatterncount++;
		    patternNeeded[temppatterncount] = count; 
		    temppatterncount++;
		  }
	  }
	  return totalpatterncount;
  }
  /**
   * Looks only at currentpattern, so it returns 0 or 1. Unlike the full version, it never writes
   * to patternNeeded.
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
   * Puts each pad's own background back, numbered 1 to 16, which clears any highlight.
   */
  private void ResetDrumButtonLights() {
  	drumbutton1.setBackgroundResource(R.drawable.drumbuttonback1); drumbutton2.setBackgroundResource(R.drawable.drumbuttonback2); drumbutton3.setBackgroundResource(R.drawable.drumbuttonback3); drumbutton4.setBackgroundResource(R.drawable.drumbuttonback4); drumbutton5.setBackgroundResource(R.drawable.drumbuttonback5); drumbutton6.setBackgroundResource(R.drawable.drumbuttonback6);
  	drumbutton7.setBackgroundResource(R.drawable.drumbuttonback7); drumbutton8.setBackgroundResource(R.drawable.drumbuttonback8); drumbutton9.setBackgroundResource(R.drawable.drumbuttonback9); drumbutton10.setBackgroundResource(R.drawable.drumbuttonback10);
  	drumbutton11.setBackgroundResource(R.drawable.drumbuttonback11); drumbutton12.setBackgroundResource(R.drawable.drumbuttonback12); drumbutton13.setBackgroundResource(R.drawable.drumbuttonback13); drumbutton14.setBackgroundResource(R.drawable.drumbuttonback14);
  	drumbutton15.setBackgroundResource(R.drawable.drumbuttonback15); drumbutton16.setBackgroundResource(R.drawable.drumbuttonback16);
      
  }

	public void UpdateLiveBPM() {
		// Ticks per slot at the current tempo. Samples per beat are truncated to int before the
		// integer divide by slotspermeasure/4. Example: 120 bpm at 22050 Hz is 0.5 s * 22050 =
		// 11025 samples per beat, and 11025 / (16/4) = 2756. A slotspermeasure below 4 makes the
		// divisor 0 and throws ArithmeticException. Values that are not multiples of 4 are
		// truncated, so 6 acts like 4.
		samplesperslot = (int) ((60.00f / electrum.bpm) * electrum.samplefrequency) / (slotspermeasure / 4);
		// The shuffle offset is capped at half a slot, 1378 samples in the example above.
		globalSounds.shufflemax = (samplesperslot / 2);
		// Length of the whole render in samples. With 16 slots and a patternmultiplier of 1, that
		// is 16 * 2756 = 44096.
		totalsamples = (numberofslots * samplesperslot * patternmultiplier);
		
		//just update the currentslottime (samplesperslot) for any global sounds, and it works even in realtime
		globalSounds.sound1.setSlotTime(samplesperslot);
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

}
