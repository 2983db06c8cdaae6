package electrum2.drums;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.TextView;
import java.io.InputStream;

// This file shows part of the electrum class: the pattern, drum-name and drum-kit
// handling, plus the slot toggling and mute display. Members used here but declared
// elsewhere in the class:
//   private Runnable UpdatePattern;
//   public void DisplaySelectedSound(int soundid);
//   private void DisplaySoundSlots();
public class electrum extends Activity
{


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
        TextView projecttitle;

        Handler patternHandler;

        /**
         * ToggleSound uses this as the highest accepted slot number.
         */
        public static int numberofslots = 16;
        boolean wasLongPressed;




        /**
         * Index handed to setCurrentPattern on every sound. It starts at the first pattern.
         */
        int currentpattern=0;
        /**
         * Starts at 1, so the first LoadDrumKit call takes the 808 branch.
         */
        int currentdrumkit =1;





        /**
         * projecttitle must already be assigned.
         */
        public void SetProjectText()
        {
        	projecttitle.setText(globalSounds.projectname);

        }


        /**
         * Every sound is moved to the same pattern before the redraw is queued. The UpdatePattern
         * runnable runs later on the handler's thread, so it sees all sixteen sounds already
         * switched.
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
        	// patternHandler must be created before this is called.
        	patternHandler.post(UpdatePattern);
        }







    /**
     * Only defers to the base class. No views are rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }




    /**
     * All sixteen drumname views are required. An unassigned one stops the update partway.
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
     * Returns what soundin.Load reports. Any exception, including a missing resource id, gives
     * false instead of propagating. The name and file label are set whenever Load returns, even
     * when it returns false.
     */
    private boolean LoadDrum(soundObj soundin, int soundid, String drumname)
    {
    boolean loaded=false;

        try
        {
            final InputStream is = getResources().openRawResource(soundid);
            // The byte count passed to Load comes from available() on the freshly opened raw
            // resource.
            int size = is.available();

            loaded = soundin.Load(is, size, false);
            soundin.drumname = drumname;
            soundin.samplefilename = "Default";

            // This refreshes all sixteen labels on every single drum load, so a full kit redraws
            // them sixteen times. The drumname TextViews must already be assigned before any drum
            // is loaded.
            UpdateDrumNames(); // Update the displayed drum names
        }
        catch (Exception e){ loaded = false; }

        return loaded;
	    }

    /**
     * currentdrumkit selects one of six kits, numbered 1 to 6. Any other value loads no samples,
     * but still clears the pitch flags and resets the mute groups. Slots 9 to 16 reuse the same
     * raw samples as slots 1 to 8, under their own display names.
     */
    private void LoadDrumKit()
    {

        // The pitch flags are cleared on all sixteen sounds before any sample is loaded.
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
        	// Each sound gets its own index, 0 to 15, as its mute group. After a kit load, no two
        	// sounds share a group.
        	globalSounds.sounds[tmpSoundIndexInit].SetMuteGroup(tmpSoundIndexInit);
        }

        if (currentdrumkit == 1) // 808 drumkit
        {


        	// Return values are ignored. A failed load leaves that sound with whatever Load left
        	// behind, and the rest of the kit still loads.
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
    	// Slot numbers are 1-based. Values above numberofslots change nothing, but the slots are
    	// still redrawn below. There is no lower bound check here, so callers must pass 1 or more.
    	if (value <= numberofslots)
    	{
        	boolean currentval = globalSounds.selectedSound.getPlaySlot(value-1);
        	boolean accentval = globalSounds.selectedSound.getAccentSlot(value-1);
        	// A slot counts as on if either its play flag or its accent flag is set. So a slot
        	// holding only an accent is turned off by a tap, not turned on.
        	if (currentval == false) currentval = accentval;  // if either play or accent is on, turn off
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
                // This runs after the on/off toggle, so a long press always leaves the slot on and
                // accented. Example: a slot that was on is first turned off, then turned back on
                // with the accent.
                globalSounds.selectedSound.SetPlaySlot(value-1,true,true); // turn on accent
        	}


    	}
    	DisplaySoundSlots();
    }



    /**
     * Sound ids here are 1-based, 1 through 16, one call per sound.
     */
    public void ShowSoundMutes()
    {
    	DisplaySelectedSound(1);
    	DisplaySelectedSound(2);
    	DisplaySelectedSound(3);
    	DisplaySelectedSound(4);
    	DisplaySelectedSound(5);
    	DisplaySelectedSound(6);
    	DisplaySelectedSound(7);
    	DisplaySelectedSound(8);
    	DisplaySelectedSound(9);
    	DisplaySelectedSound(10);
    	DisplaySelectedSound(11);
    	DisplaySelectedSound(12);
    	DisplaySelectedSound(13);
    	DisplaySelectedSound(14);
    	DisplaySelectedSound(15);
    	DisplaySelectedSound(16);


    }





}
