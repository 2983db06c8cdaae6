package electrum2.drums;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.ImageView;
import java.io.FileOutputStream;
import java.io.IOException;

public class electrum extends Activity
{
    
    ImageView playallbutton;
    ImageView stopbutton;    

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

    

    static boolean oggsaveloaded;
     
    
    /**
     * Index into the first dimension of playslot and accentslot, so it must stay below
     * soundObj.NUM_PATTERNS.
     */
    int currentpattern=0;


    /**
     * Writes one sound as CRLF-terminated text lines in a fixed order: name, sample file, volume,
     * length, start, pan, mute group, then the distortion, delay, reverb, reverse, retrigger and
     * stereo-spread fields. After that come NUM_PATTERNS * 16 step lines. Any reader must follow
     * this exact order. Returns false on the first write failure, which leaves a partly written
     * sound in the stream.
     */
    private boolean WritePatternsFile(soundObj soundin,FileOutputStream out) {
	      
	    boolean retval=true;
	    
	    String tempstring1 = soundin.drumname;
	          
	    try {
	    	out.write(( tempstring1+"\r\n" ).getBytes());

	        String tempstring;
	    	if (soundin.samplefilename != "Default") {
	    		tempstring = soundin.samplefilename;
	    	}
	    	else {
	    		tempstring = "Default";
	    	}
	    	
	    	out.write(( tempstring+"\r\n" ).getBytes());
	    	
	    	Double tempvolume = new Double(soundin.samplevolume);
	    	Integer templength = new Integer(soundin.samplelen);
	    	Integer tempstart = new Integer(soundin.startpos);
	    	Integer mutegroup = new Integer(soundin.mutegroup);
	    	Integer temppan = new Integer(soundin.GetPan());
	    	
	    	// Numbers and flags use their toString form, for example 0.5 and true or false, one
	    	// value per line.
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
	    	
	    	Boolean tempfx8 = new Boolean(soundin.hasReverse);
	    	
	    	out.write(( tempfx8.toString()+"\r\n" ).getBytes());
	    		
	    	Boolean tempfx9 = new Boolean(soundin.retrigger);
	    	
	    	out.write(( tempfx9.toString()+"\r\n" ).getBytes());
	    	
	    	Boolean tempfx10 = new Boolean(soundin.hasStereoSpread);
	    	Integer tempfx11 = new Integer(soundin.stereodelaylength);
	    	
	    	out.write(( tempfx10.toString()+"\r\n" ).getBytes());
	    	out.write(( tempfx11.toString()+"\r\n" ).getBytes());	
	    }
	    catch (IOException e) {
	    	return false;
	    }
	    	
	    	// Steps are written pattern by pattern, 16 steps each, so with 4 patterns this loop
	    	// writes 64 lines.
	    	for (int count=0;count<soundObj.NUM_PATTERNS;count++)
	    	for (int count2=0;count2<=15;count2++) {
	    		//Save each step: 0 = off, 1 = on, 2 = accented
	    		try {
	    		// An accent only counts on a step that plays. A step that is accented but not
	    		// playing is saved as 0, so the accent is lost on reload.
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
	          
	    	return retval;

	}      	
	       
    
    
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
	    // The ringtone entries appear only if oggsaveloaded is already true when the menu is
	    // built.
	    if (oggsaveloaded == true) {
	    exportsubmenu.add("Export Ringtone (Loop)");
	    exportsubmenu.add("Export Ringtone (Song)");
	    }
	    exportsubmenu.add("Export MIDI (Loop)");
	    exportsubmenu.add("Export MIDI (Song)");
	    
	    exportsubmenu.add("Export Pad samples");
	    menu.add("Share Exported (WAV)");
	    
	    

	    	  SubMenu bgsubmenu = menu.addSubMenu("Set Custom Background");
	    	  bgsubmenu.add("Default");
	    	  bgsubmenu.add("Red");
	    	  bgsubmenu.add("Blue");
	    	  bgsubmenu.add("Green");
	    	  bgsubmenu.add("Orange");
	     	
	     menu.add("Reset All");
	     menu.add("Change root sdcard path");
	     

	    return true;
	  }
	  
	  
		
	    /**
	     * Puts the current pattern's 16 steps of the source into pattern 0 of the destination. The
	     * pastesound objects use only pattern 0 as the clipboard.
	     */
	    private void CopySound(soundObj soundsrc,soundObj sounddest) {

		    for (int count=0;count<=15;count++) {
		    	sounddest.playslot[0][count] = soundsrc.playslot[currentpattern][count];
		    	sounddest.accentslot[0][count] = soundsrc.accentslot[currentpattern][count];
		    }
	    }
	    
	    /**
	     * Reverse of CopySound: overwrites the current pattern of the destination with the
	     * clipboard held in pattern 0.
	     */
	    private void CopySound2(soundObj soundsrc,soundObj sounddest) {

		    for (int count=0;count<=15;count++) {
		    	sounddest.playslot[currentpattern][count] = soundsrc.playslot[0][count];
		    	sounddest.accentslot[currentpattern][count] = soundsrc.accentslot[0][count];
		    }
	    }  
	    
	    /**
	     * Clears only pattern 0, the clipboard slot.
	     */
	    private void ClearSounds(soundObj soundin)
	    {
	    	for (int count=0;count<=15;count++) {
	    		soundin.playslot[0][count] = false;
	    		soundin.accentslot[0][count] = false;
	    	}

	    }
	    
	    
	    
	    /**
	     * Each pastesoundN pairs with globalSounds.soundN. Any pastesound field left null throws a
	     * NullPointerException here.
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
	     * Pasting replaces all 16 steps of the current pattern for every sound, with no merge.
	     */
	    private void PastePatterns() {
	    	CopySound2(pastesound1,globalSounds.sound1);
	    	CopySound2(pastesound2,globalSounds.sound2);
	    	CopySound2(pastesound3,globalSounds.sound3);
	    	CopySound2(pastesound4,globalSounds.sound4);
	    	CopySound2(pastesound5,globalSounds.sound5);
	    	CopySound2(pastesound6,globalSounds.sound6);
	    	CopySound2(pastesound7,globalSounds.sound7);
	    	CopySound2(pastesound8,globalSounds.sound8);
	    	CopySound2(pastesound9,globalSounds.sound9);
	    	CopySound2(pastesound10,globalSounds.sound10);
	    	CopySound2(pastesound11,globalSounds.sound11);
	    	CopySound2(pastesound12,globalSounds.sound12);
	    	CopySound2(pastesound13,globalSounds.sound13);
	    	CopySound2(pastesound14,globalSounds.sound14);
	    	CopySound2(pastesound15,globalSounds.sound15);
	    	CopySound2(pastesound16,globalSounds.sound16);
	   	    
	    	// Redraws the step grid so the pasted pattern shows.
	    	DisplaySoundSlots();

	    }
	    
	    
	    
	    
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {

	        // Space toggles between playing and stopping, and the pressed image of the matching
	        // button is shown.
	        if (event.getAction() == KeyEvent.ACTION_DOWN) {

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
	        
	        // Any key release puts both buttons back to their up images, not only a space release.
	        if (event.getAction() == KeyEvent.ACTION_UP) {
	    	    	playallbutton.setImageResource(R.drawable.playallbuttonup);
	                stopbutton.setImageResource(R.drawable.stopbuttonup);
	             }
	        
	        // The event still goes through normal dispatch, so space also reaches the focused
	        // view.
	        return super.dispatchKeyEvent(event);
	    }
	}
