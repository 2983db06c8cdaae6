/*
 * Holds one drum track: a mono 16-bit sample in sounddata, 32 patterns of 16 play/accent step
 * slots, and the pitch, effect, pan and mute settings that shape it. Loading through LoadWaveFile,
 * LoadWav or Load fills sounddata and resets the lengths, pan, pitch and every effect flag.
 * DoPitch rebuilds sounddata from storedupsample, a copy taken before the first pitch or effect
 * change, and ApplyEffects then runs the enabled effects over that result through native routines.
 * Tick is called with the current step slot and mixes one sample of this track into an interleaved
 * stereo buffer at a time. CopySound and PasteSound move settings between tracks through the
 * static copypaste holder, while BackupCurrentSample and RestoreBackupSample keep a snapshot for
 * each track.
 */
package electrum2.drums;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class soundObj {

	/**
	 * Number of patterns; it sizes the first dimension of playslot and accentslot when each
	 * instance is built, so changing it later does not resize existing tracks.
	 */
	public static int NUM_PATTERNS = 32;
	
	/**
	 * Loads the four native libraries that back the native methods below; if any is missing, class
	 * initialization fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("filter");
		System.loadLibrary("nativewavloader");
		System.loadLibrary("fxmod");
		System.loadLibrary("reverb");
	}
	
	public double samplevolume = 1.0;
	public String drumname;
	public boolean retrigger = true;
	public boolean readnewpitch = false;
	public int samplecount = 0;
	public int currentpattern = 0;
	/**
	 * Indexed [pattern][slot], with slots 0 to 15; Tick and the slot setters only touch the row
	 * for currentpattern.
	 */
	public boolean[][] playslot;
	public boolean[][] accentslot;
	/**
	 * One flag per step slot, shared by all patterns; a set flag delays the start of that slot's
	 * hit in Tick.
	 */
	public boolean[] shuffle;
	/**
	 * Right-channel delay in frames for stereo spread; it is capped at 882 because stereobuffer
	 * has 883 entries and writehead may reach this value.
	 */
	public int stereodelaylength = 882;
	public int samplelocation = 0;
	public long shuffledelay;
	public int startpos = 0;
	public int samplefulllen = 0;
	public int samplelen = 0;
	public int samplelencount;
	public short[] sounddata;
	public int currsample = 0;
	/**
	 * Index into pitchvalues; 12 selects the value 100, which leaves the length unchanged, and is
	 * the value restored on every load.
	 */
	public int pitch = 12;
	public boolean fxdelaywrap = false;
	public String samplefilename;
	public float fxdistortiongain = 1.0f;
	public float fxdistortionthreshold = 12000.0f;
	public float fxdelayfeedback = 0.5f;
	public float fxreverbdrywetmix;
	public float fxreverbroomsize;
	public float fxreverbdamp;
	public boolean hasStereoSpread;
	/**
	 * Fraction of samplefulllen that SetSampleLen keeps as the playback end.
	 */
	public double samplelencut = 1.0;
	public boolean dofitbpm = false;
	public boolean pitchfirsttime = false;
	public String errmessage;
	public int samplesperslot = 0;

	public boolean mute;
	public boolean mutebecauseofmutegroup;
	public boolean mutenexttime;
	public int mutegroup;
	
	int panvalue;
	
	/**
	 * Per-channel gains applied in Tick; SetPan derives them, and each load resets them to 1.
	 */
	float StereoPanL;
	float StereoPanRbackup;
	float StereoPanR;
	float StereoPanLbackup;
	
	
	/**
	 * Java already fills new boolean arrays with false, so after construction no slot plays or is
	 * accented and no slot is shuffled.
	 */
	public soundObj()
	{
		playslot = new boolean[NUM_PATTERNS][16];
		pitch = 12;
		for (int count = 0; count < NUM_PATTERNS; count++)
			for (int count2 = 0; count2 <= 15; count2++)
			{
				playslot[count][count2] = false;
			}
		
		accentslot = new boolean[NUM_PATTERNS][16];
		for (int count = 0; count < NUM_PATTERNS; count++)
			for (int count2 = 0; count2 <= 15; count2++)
			{
				accentslot[count][count2] = false;
			}
		
		shuffle = new boolean[16];
		
	}
	
	public void SetMuteGroup(int mutegroupin)
	{
		mutegroup = mutegroupin;
	}
	
	/**
	 * Copies this track's settings into the static copypaste fields, so exactly one copied sound
	 * exists for all tracks and each copy replaces the previous one. The sample data is not
	 * copied; only its file name is.
	 */
	public void CopySound()
	{
		copypaste.samplefulllenbackup = samplefulllen;
		copypaste.sampleendposbackup = samplelen;
		copypaste.samplebpmbackup = samplebpm;
		copypaste.startposbackup = startpos;
		copypaste.dofitbpmbackup = dofitbpm;
		copypaste.hasDelayBackup = hasDelay;
		copypaste.hasDistortionBackup = hasDistortion;
		copypaste.pitchbackup = pitch;
		copypaste.StereoPanLbackup = StereoPanL;
		copypaste.StereoPanRbackup = StereoPanR;
		copypaste.hasReverseBackup = hasReverse;
		copypaste.hasReverbBackup = hasReverb;
		copypaste.samplevolumebackup = samplevolume;
		copypaste.doStereoSpreadBackup  = hasStereoSpread;
		
		copypaste.fxdelaytimebackup = fxdelaytime;
		copypaste.fxdelaywrapbackup = fxdelaywrap;
		copypaste.fxdelayfeedbackbackup = fxdelayfeedback;
		copypaste.stereodelaylengthbackup = stereodelaylength;
		copypaste.fxdistortionthresholdbackup = fxdistortionthreshold;
		copypaste.fxdistortiongainbackup = fxdistortiongain;
		copypaste.fxreverbdrywetmixbackup = fxreverbdrywetmix;
		copypaste.fxreverbroomsizebackup = fxreverbroomsize;
		copypaste.fxreverbdampbackup = fxreverbdamp;
		copypaste.retriggerbackup = retrigger;
		copypaste.backupfilename = samplefilename;
	}
	
	public void PasteSound()
	{
		samplefilename = copypaste.backupfilename; 
		// Reloading resets pitch, lengths and effect flags, so every saved value has to be
		// assigned after this call, not before.
		LoadWaveFile(samplefilename, false);			
		
		samplebpm = copypaste.samplebpmbackup;
		samplevolume = copypaste.samplevolumebackup;
		samplelen = copypaste.sampleendposbackup;
		samplefulllen = copypaste.samplefulllenbackup;
		startpos = copypaste.startposbackup;
		currsample = copypaste.startposbackup;
		dofitbpm = copypaste.dofitbpmbackup;
		hasStereoSpread = copypaste.doStereoSpreadBackup;
		hasDistortion = copypaste.hasDistortionBackup;
		hasDelay = copypaste.hasDelayBackup;
		hasReverse = copypaste.hasReverseBackup;
		StereoPanL = copypaste.StereoPanLbackup;
		StereoPanR  = copypaste.StereoPanRbackup;
		stereodelaylength = copypaste.stereodelaylengthbackup;
		
		fxdelaytime = copypaste.fxdelaytimebackup;
		fxdelaywrap = copypaste.fxdelaywrapbackup;
		fxdelayfeedback = copypaste.fxdelayfeedbackbackup;
		retrigger = copypaste.retriggerbackup;
		fxdistortionthreshold = copypaste.fxdistortionthresholdbackup;
		fxdistortiongain = copypaste.fxdistortiongainbackup;
		fxreverbroomsize = copypaste.fxreverbroomsizebackup;
		fxreverbdamp = copypaste.fxreverbdampbackup;
		fxreverbdrywetmix = copypaste.fxreverbdrywetmixbackup;
		hasReverb = copypaste.hasReverbBackup;
		pitch = copypaste.pitchbackup;
		
		// Pitch is rebuilt before the effects because DoPitch replaces sounddata from
		// storedupsample, which would throw away any effect output made earlier.
		if (dofitbpm || pitch != 12 || hasDelay || hasDistortion || hasReverse || hasReverb ) { DoPitch(); ApplyEffects(false);}
	}
	
	/**
	 * Snapshot for this instance only, separate from the shared clipboard; the effect parameters
	 * such as delay time are not saved, so a restore reapplies effects with whatever those fields
	 * hold at that moment.
	 */
	public void BackupCurrentSample()
	{
		samplefulllenbackup = samplefulllen;
		sampleendposbackup = samplelen;
		samplebpmbackup = samplebpm;
		startposbackup = startpos;
		dofitbpmbackup = dofitbpm;
		hasDelayBackup = hasDelay;
		hasDistortionBackup = hasDistortion;
		pitchbackup = pitch;
		StereoPanLbackup = StereoPanL;
		StereoPanRbackup = StereoPanR;
		hasReverseBackup = hasReverse;
		hasstereospreadbackup = hasStereoSpread;
		hasReverbBackup = hasReverb;
		stereodelaylengthbackup = stereodelaylength;
		retriggerbackup = retrigger;
		backupfilename = samplefilename; 
	}
	
	public void RestoreBackupSample()
	{
		LoadWaveFile(backupfilename, false);
		samplebpm = samplebpmbackup;
		samplelen = sampleendposbackup;
		samplefulllen = samplefulllenbackup;
		startpos = startposbackup;
		currsample = startposbackup;
		dofitbpm = dofitbpmbackup;
		hasDistortion = hasDistortionBackup;
		hasDelay = hasDelayBackup;
		hasReverse = hasReverseBackup;
		hasStereoSpread = hasstereospreadbackup;
		StereoPanL = StereoPanLbackup;
		StereoPanR = StereoPanRbackup;
		stereodelaylength = stereodelaylengthbackup;
		retrigger = retriggerbackup;
		hasReverb = hasReverbBackup;
		pitch = pitchbackup;
		
		// Same order as in PasteSound: pitch first, then effects over the pitched data.
		if (dofitbpm || pitch != 12 || hasDelay || hasDistortion || hasReverse || hasReverb) { DoPitch(); ApplyEffects(false);}
	}
	
	boolean hasstereospreadbackup;
	
	/**
	 * Scale factors for DoPitch, indexed by pitch from 0 to 24; 0 gives 50, 12 gives 100 and 24
	 * gives 200, the same 50 to 200 range that BPM fitting accepts.
	 */
	static float[] pitchvalues = new float[] {50f,
										52.9731f,
										56.123f,
										59.4603f,
										62.996f,
										66.7419f,
										70.7106f,
										74.9153f,
										79.37f,
										84.0896f,
										89.0898f,
										94.3874f,
										100f,
										105.9463f,
										112.2462f,
										118.9207f,
										125.9921f,
										133.4839f,
										141.4213f,
										149.8307f,
										158.7401f,
										168.1792f,
										178.1797f,
										188.7748f,
										200};
	
	/**
	 * Static holder, so a sound copied from one track can be pasted into any other instance.
	 */
	public static class copypaste
	{
		public static int startposbackup;
		public static int fxdelaytimebackup;
		public static boolean fxdelaywrapbackup;
		public static float fxdelayfeedbackbackup;
		public static String backupfilename;
		public static float fxdistortionthresholdbackup;
		public static float fxdistortiongainbackup;
		public static float fxreverbroomsizebackup;
		public static float fxreverbdrywetmixbackup;
		public static float fxreverbdampbackup;
		public static boolean retriggerbackup;
		public static boolean dofitbpmbackup;
		public static boolean hasDelayBackup;
		public static boolean hasDistortionBackup;
		public static boolean hasReverseBackup;
		public static boolean hasReverbBackup;
		public static boolean doStereoSpreadBackup;
		public static int pitchbackup;
		public static int sampleendposbackup;
		public static int samplefulllenbackup;
		public static int stereodelaylengthbackup;
		public static float samplebpmbackup;
		public static double samplevolumebackup;
		public static float StereoPanLbackup;
		public static float StereoPanRbackup;
	}
	
	public boolean DoFitBpm()
	{
		return DoPitch();
	}
	
	/**
	 * Builds the resampled sounddata from storedupsample, so repeated pitch changes never
	 * compound. With dofitbpm the factor comes from the global tempo over the sample's tempo;
	 * otherwise it comes from pitchvalues. The method returns false and sets errmessage on a
	 * missing BPM, an out-of-range factor or any failure. samplelen and startpos are left as they
	 * were.
	 */
	private boolean DoPitch()
	{
		float downsample;
		try
		{
		if (dofitbpm == true)
		{
			if (samplebpm == 0)
			{
				errmessage = new String("Error matching BPM.\nThe sample does not contain it's BPM in the sample's filename");
				return false;
			}
	
	  		// Example: a global tempo of 120 and a sample tempo of 100 give 120; a global tempo of
	  		// 240 and a sample tempo of 100 give 240, which is rejected below.
	  		downsample = (electrum.bpm / samplebpm) * 100f;
	  		
	  		if (downsample > 200)
	  		{
	  			errmessage = new String("Error matching BPM.\nSample would need to shrink more than 2x. Not allowed!");
				return false;
	  		}
	  		if (downsample < 50)
	  		{
	  			errmessage = new String("Error matching BPM.\nSample would need to stretch more than 2x. Not allowed!");
				return false;
	  		}
		}
		else
		{
	  		downsample = pitchvalues[pitch];
		}
			
			// The first change takes the copy, and later calls reuse it; a load sets it back to
			// null so the new sample becomes the source.
			if (storedupsample == null)
			{
				storedupsample = sounddata.clone();
			}
			
			// Twice the source length plus one is allocated for the native filter's output,
			// whatever the factor.
			int newbuffersize = ((storedupsample.length * 2) + 1);
			
			sounddata = new short[newbuffersize];
			System.gc();
			
			staticfilter(storedupsample, sounddata, storedupsample.length, downsample);
			
  			samplelencount = sounddata.length;
  			// Example: a source of 1000 samples gives a buffer of 2001; with factor 200 this is
  			// (2001 / 2) * 0.5 = 500 samples, and with factor 50 it is 2000.
  			samplefulllen = (int) ((samplelencount / 2) * (100f / downsample));
			pitchfirsttime = true;
			
		}
		catch (Exception ex)
		{
			errmessage = new String("Error changing pitch: " + samplelenstr + "\n\n" + ex.getMessage());
			return false;
		} catch (Throwable ex) {
			// Throwable also catches errors such as OutOfMemoryError from the large buffer
			// allocation.
			errmessage = new String("Error changing pitch: " + samplelenstr + "\n\nMost likely we are out of memory!");
			return false;
		} 
		return true;
	}
	
	/**
	 * These setters only store parameters and set the flag; the sound changes when ApplyEffects or
	 * the matching Do method runs.
	 */
	public void SetDelayParams(int time, boolean wrapornot, float feedback)
	{
		fxdelaytime = time;
		fxdelaywrap = wrapornot;
		fxdelayfeedback = feedback;
		hasDelay = true;
	}
	
	public void SetDistortionParams(float distcutoff, float distgain)
	{
		fxdistortionthreshold = distcutoff;
		fxdistortiongain = distgain;
		hasDistortion = true;
	}
	
	public void SetReverbParams(float room, float mix, float damp)
	{
		fxreverbroomsize = room;
		fxreverbdrywetmix = mix;
		fxreverbdamp = damp;
		hasReverb = true;
	}
	
	/**
	 * Resetting the heads keeps them exactly stereodelaylength apart, which sets the right
	 * channel's delay in Tick.
	 */
	public void SetStereoSpreadParams(int delayinframes)
	{
		stereodelaylength = delayinframes;
		if (stereodelaylength > 882) stereodelaylength = 882;
		readhead = 0;
		writehead = stereodelaylength;
		hasStereoSpread = true;
	}
	
	/**
	 * Runs the enabled effects in a fixed order (reverse, distortion, delay, reverb), each one
	 * replacing sounddata with the native result of the previous one. Any Throwable, including an
	 * out-of-memory error, makes it return false with errmessage set.
	 */
	public boolean ApplyEffects(boolean loadingfromfile)
	{
		try
		{
			if (hasReverse)
			{
				DoReverse(loadingfromfile);
			}
			if (hasDistortion)
			{
				DoDistortion(loadingfromfile, fxdistortionthreshold, fxdistortiongain);
			}
			if (hasDelay)
			{
				DoDelay(loadingfromfile, fxdelaytime, fxdelaywrap, fxdelayfeedback);
			}
			if (hasReverb)
			{
				DoReverb(loadingfromfile, fxreverbroomsize, fxreverbdrywetmix, fxreverbdamp);
			}
		}
		catch (Throwable ex)
		{
			errmessage = new String("Error applying FX: not enough memory!");
			return false;
		}
		
		return true;
	}
	
	public void ClearDelay()
	{
		hasDelay = false;
	}
	
	public void ClearDistortion()
	{
		hasDistortion = false;
	}
	
	public void ClearReverse()
	{
		hasReverse = false;
	}
	
	public void ClearReverb()
	{
		hasReverb = false;
	}
	
	public void ClearStereoSpread()
	{
		hasStereoSpread = false;
	}
	
	/**
	 * Reverses the first samplefulllen samples in native code; the length is unchanged, so
	 * startpos and samplelen keep their values.
	 */
	public void DoReverse(boolean LoadingFromFile)
	{
		hasReverse = true;
		
		if (storedupsample == null)
		{
			storedupsample = sounddata.clone();
		}
		
		sounddata = FxDoReverse(sounddata, samplefulllen);
	
	}
	
	/**
	 * Reverb can change the buffer length, so the start and end points are kept as fractions of
	 * the old length and then rescaled. Example: a samplelen of 500 out of 1000 becomes 750 when
	 * the buffer grows to 1500.
	 */
	public void DoReverb(boolean LoadingFromFile, float roomsize, float drywetmix, float damp)
	{
		hasReverb = true;
		
		if (storedupsample == null)
		{
			storedupsample = sounddata.clone();
		}

		int oldsamplefulllen = samplefulllen;
		
		double endpointdiff = ((double)samplelen / (double)oldsamplefulllen);
		double startposdiff = ((double)startpos / (double)oldsamplefulllen);
		
		sounddata = FxDoReverb(sounddata, samplefulllen, roomsize, drywetmix, damp);
		
		// When loading from a file, the saved lengths are presumably assigned by the caller, so
		// they are not rescaled here.
		if (!LoadingFromFile)
		{
			samplelencount = sounddata.length;
			samplefulllen = sounddata.length;
			samplelen = (int)((float)samplefulllen * endpointdiff);
			startpos = (int)((float)samplefulllen * startposdiff);
			
			if (samplelen > samplefulllen) samplelen = samplefulllen;
			if (startpos < 0) startpos = 0;
		}

	}
	
	public void DoDelay(boolean LoadingFromFile, int delaytime, boolean wrapornot, float feedbackamount)
	{
		hasDelay = true;
		fxdelaytime = delaytime;
		fxdelayfeedback = feedbackamount;
		fxdelaywrap = wrapornot;
		
		if (storedupsample == null)
		{
			storedupsample = sounddata.clone();
		}
		
		int oldsamplefulllen = samplefulllen;
		
		double endpointdiff = ((double)samplelen / (double)oldsamplefulllen);
		double startposdiff = ((double)startpos / (double)oldsamplefulllen);
		
		// Uses a fixed rate of 22050 and a maximum of 150 as passed to the native delay; the start
		// and end points are rescaled as in DoReverb.
		sounddata = FxDoDelay(22050, fxdelaytime, 150, fxdelaywrap, fxdelayfeedback, sounddata, samplefulllen);
				
		if (!LoadingFromFile)
		{
			samplelencount = sounddata.length;
			samplefulllen = sounddata.length;
			samplelen = (int)((float)samplefulllen * endpointdiff);
			startpos = (int)((float)samplefulllen * startposdiff);
			
			if (samplelen > samplefulllen) samplelen = samplefulllen;
			if (startpos < 0) startpos = 0;
		}
	}
	
	public void DoDistortion(boolean loadingfromfile, float distortionthreshold, float distortiongain)
	{
		hasDistortion = true;
		fxdistortionthreshold = distortionthreshold;
		fxdistortiongain = distortiongain;
		
		if (storedupsample == null)
		{
			storedupsample = sounddata.clone();
		}
		
		// Distortion keeps the buffer length, so no lengths are rescaled.
		sounddata = DoFoldbackDistortion(sounddata, samplefulllen, fxdistortionthreshold, fxdistortiongain);
		
	}
	
	
	/**
	 * Stores the pitch index before rebuilding; an index outside 0 to 24 makes pitchvalues throw,
	 * which DoPitch reports as a pitch error.
	 */
	public boolean SetPitch(int PitchValue)
	{
		pitch = PitchValue;
		
		return DoPitch();
	
	}

	/**
	 * Example: with samplefulllen 1000 and 0.25, playback ends at sample 250.
	 */
	public void SetSampleLen (double samplelenin)
	{
		samplelencut = samplelenin;
		
		samplelen = (int) ((double)samplefulllen * samplelencut);	
	}
	
	public float GetVolume()
	{
		return (float)samplevolume;
	}
	
	public void SetVolume(float samplevolin)
	{
		samplevolume = samplevolin;
	}

	/**
	 * Maps a pan value to gains, with 50 as the centre. Example: 75 gives L = 1 - 25/50 = 0.5 and
	 * R = 1.5, capped to 1; 0 gives L = 1 and R = 0.
	 */
	public void SetPan (int inpanvalue)
	{
		panvalue = inpanvalue;
		
		StereoPanL = 1.0f - (float)(panvalue - 50) / 50;
		if (StereoPanL > 1.0f) StereoPanL = 1.0f;
		
		StereoPanR = 1.0f - (float)(50 - panvalue) / 50;
		if (StereoPanR > 1.0f) StereoPanR = 1.0f;
	}
	
	public int GetPan()
	{
		return panvalue;
	}
	
	
	public void SetSampleVolume(double samplevolin)
	{
		samplevolume = samplevolin;
	}

	public void setSlotTime(int Samplesperslot)
	{
		samplesperslot = Samplesperslot;
	}
 
	public void ClearSlots()
	{
		for (int count = 0; count <= 15; count++) {
		    playslot[currentpattern][count] = false;
		    accentslot[currentpattern][count] = false;
		}
	}
	
	public boolean getTrackMute()
	{
		return mute;	
	}
	
	public void setTrackMute(boolean mutein)
	{
		mute = mutein;
	}
	
	public void ClearAllSlots()
	{
		for (int count2 = 0; count2 < NUM_PATTERNS; count2++)
			for (int count = 0; count <= 15; count++) {
				playslot[count2][count] = false;
				accentslot[count2][count] = false;
				
			}
	}
	
	/**
	 * True as soon as any of the pattern's 16 slots is set to play or accent; patternnum is not
	 * range-checked.
	 */
	public boolean MustPlayInPattern(int patternnum)
	{
		boolean mustplay = false;
		
		for (int count = 0; count <= 15; count++) {
				boolean testval = playslot[patternnum][count];
				boolean testval2 = accentslot[patternnum][count];
				if (testval == true || testval2 == true)
				{
					mustplay = true;
					break;
				}
			}
		
		return mustplay;
	}
	
	public void setCurrentPattern(int pattern)
	{
		currentpattern = pattern;
	}
	
	public void SetPlaySlot(int slot, boolean playornot, boolean accent)
	{
		playslot[currentpattern][slot] = playornot;
		accentslot[currentpattern][slot] = accent;
	}
	
	public void ClearShuffleSlots()
	{
		for (int counter = 0; counter < shuffle.length; counter++) 
		{
			shuffle[counter] = false;       	 
		}
	}
	
	/**
	 * Marks each of the 16 slots as shuffled if its index appears in slots; for example {2, 6}
	 * sets slots 2 and 6 and clears the rest. With an empty array the inner loop never runs, so
	 * the flags are left unchanged.
	 */
	public void SetShuffleSlot(int slots[])
	{
		
		for (int counter = 0; counter < shuffle.length; counter++) 
		{
			for (int counter2 = 0; counter2 < slots.length; counter2++) 
			{
				if (slots[counter2] == counter) 
				{
					shuffle[counter] = true;
					break;
				}
				else
				{
					shuffle[counter] = false;
				}        	 
			}   	 
		}
	}
	
	public void setSampleLocation(int location)
	{
		samplelocation = location;
	}
	
	public boolean getPlaySlot(int slot)
	{
		return playslot[currentpattern][slot];
	}
	
	public boolean getAccentSlot(int slot)
	{
		return accentslot[currentpattern][slot];
	}

	public boolean PlaySample = false;
	int OldSlotValue = -1;
	double volmult = 1.0;
	double soundmult = 1.0;
	boolean SampleDone = false;
	boolean accentset = false;
	
	/**
	 * Stops playback and rewinds to startpos; SampleDone being true keeps the retrigger path from
	 * restarting until a new slot is reached.
	 */
	public void ResetSound()
	{
		PlaySample = false;
		SampleDone = true;
		accentset = false;
		
		currsample = startpos;
		// The next play starts on slot 0 again, so slot 0 must count as a new slot.
		OldSlotValue = -1;
		
		mutebecauseofmutegroup = false;
	}
	
	/**
	 * Short fade at the end of the sample: quickfade falls by 1/220 for each played sample over
	 * the last 220, reaching 0 at samplelen.
	 */
	float quickfade = 1.0f;
	int quickfadesamples = 220;
	float quickfademult = 1.0f / quickfadesamples;
	boolean dofadeout = false;
	
	
	boolean PlaySlot = false;
	
	/**
	 * Called with the current time, step slot and an interleaved stereo buffer, with the left
	 * sample at currdata and the right one at currdata+1. The first part decides whether a hit
	 * starts and at what accent volume; the second part mixes one sample into the buffer and
	 * advances currsample.
	 */
	public void Tick(long TimeIn, int CurrentSlot, short[] bufferin, int currdata)
	{
		// Slots above 15 start nothing but still let an active sample keep playing.
		if (CurrentSlot <= 15) {
	    	if (playslot[currentpattern][CurrentSlot] == true) {
	    		if (retrigger == true)
	    		{
	    			// A hit starts only on the first call for a slot; later calls in the same slot
	    			// just keep playing, because OldSlotValue is updated at the end.
	    			if (CurrentSlot != OldSlotValue)
	    			{
	    				// Lets the mute-group logic react to this track starting; it may set
	    				// mutebecauseofmutegroup on other tracks.
	    				globalSounds.checkMuteGroups(this);
	    				
	    				currsample = startpos;
	    				
	    				SampleDone = false;
	    				dofadeout = false;
	    				quickfade = 1.0f;
	    				
	    				if (playslot[currentpattern][CurrentSlot] == true)
	    				{
	    					accentset = false;
	    				}
	    				
	    				// The shuffled start time is the global shuffle amount times its maximum,
	    				// added to the current time; playback waits until TimeIn passes it.
	    				if (shuffle[CurrentSlot] == true)
	    				{
	    					
	    					// slot is shuffled: wait, then play
	    					shuffledelay = (long) (globalSounds.shuffleamount * globalSounds.shufflemax) + TimeIn;
	    				}
	    				else
	    				{
	    					shuffledelay = 0;
	    				}
	    			}
	    			
					if (SampleDone == false)
					{
						PlaySample = true;
						
						//set the volume
						//if it's a new accent, set accent volume
						if (accentset == false)
						{
							// Accent volume is chosen once per hit: 0.89 for accented slots and
							// 0.4 otherwise.
							accentset = true;
							
							if (accentslot[currentpattern][CurrentSlot] == false) 
							{
								volmult = 0.4;
							}
							else
							{
								volmult = 0.89;
							}
						}
					}    				
	    			
	    			
	    		}
	    		else
	    		{
	    			// Without retrigger the sample is never rewound here, so a new slot continues
	    			// from the current position instead of restarting.
	    			PlaySample = true;
					
	    			//But still only do accent if we're beginning the sample
					if (accentset == false)
					{
						accentset = true;
						
						if (accentslot[currentpattern][CurrentSlot] == false) 
						{
							volmult = 0.4;
						}
						else
						{
							volmult = 0.89;
						}
					}
	    		}
	    	}
	    	
	    	// Updated for every slot up to 15, even silent ones, so a later slot with a hit is
	    	// always seen as new.
	    	OldSlotValue = CurrentSlot;
	    }

	    soundmult = volmult * samplevolume;
	    
    	// A zero delay means play at once; otherwise nothing is mixed and currsample does not move
    	// until TimeIn passes shuffledelay.
    	if (PlaySample == true && (TimeIn > shuffledelay || shuffledelay == 0))
    	{
    		if (currsample < samplelen)
    		{
    			//Let's check if we're about fade out
    			if ((samplelen - currsample) <= quickfadesamples)
    			{
    				// Example: with samplelen 1000, the fade starts when currsample reaches 780
    				// and stays on until the sample ends.
    				dofadeout = true;
    			}
    			
    			if (dofadeout)
    			{
    				quickfade-=quickfademult;
    				if (quickfade < 0f) quickfade = 0f;
    			}
    			
    			try
    			{
	    			// A muted track still advances currsample, so unmuting resumes in the middle
	    			// of the sample.
	    			if (mute == false)
	    			{
		    			int drummix = sounddata[currsample];
		    			
		    			int drummix2 = drummix;
		    			
		    			if (hasStereoSpread == true)
		    			{
		    				// Ring buffer of stereodelaylength + 1 entries: the value written now
		    				// is read back stereodelaylength samples later, so only the right
		    				// channel is delayed.
		    				stereobuffer[writehead] = drummix2;
		    				
		    				drummix2 = stereobuffer[readhead];
		    				
				    		writehead++;
		    				readhead++;
				    		
				    		if (writehead > stereodelaylength)
				    		{
				    			writehead = 0;
				    		}
			    			if (readhead > stereodelaylength)
				    		{
			    				readhead= 0;
				    		}
		    			}
		    			
		    			// Adds to what is already in the buffer, so several tracks can be mixed
		    			// into the same frame.
		    			int outmix = bufferin[currdata];
		    			int outmix2 = bufferin[currdata+1];
		    			
		    			//combine current sound and new sound
		    			outmix += (int) (drummix * quickfade * soundmult * globalSounds.globalVolume * StereoPanL);
		    			outmix2 += (int) (drummix2 * quickfade * soundmult * globalSounds.globalVolume * StereoPanR);
		    			
		    			// Clamps to ±32760 before narrowing to short, so loud sums saturate
		    			// instead of wrapping.
		    			if (outmix > 32760) outmix=32760;
		    			if (outmix < -32760) outmix=-32760;
		    			if (outmix2 > 32760) outmix2=32760;
		    			if (outmix2 < -32760) outmix2=-32760;
		    			
		    			bufferin[currdata] = (short) outmix;
		    			bufferin[currdata+1] = (short) outmix2;
	    			}
    			}
    			catch (Exception ex)
    			{
    			}
    			
    		}
    		else
    		{
    			// Past samplelen the hit ends: flags are reset so the next slot with a hit can
    			// retrigger.
    			PlaySample = false;
    			SampleDone = true;
    			accentset = false;
    			
    			currsample = startpos;
    			quickfade = 1.0f;
    			dofadeout = false;
    		}
    		
    		// Cleared after the first played sample so later calls in the same hit are not held
    		// back.
    		shuffledelay = 0;
    		
    		currsample++;
    	}				
	}
	/**
	 * Swaps the two bytes of a 16-bit value; for example 0x1234 becomes 0x3412, and the mask keeps
	 * the sign from spilling into the low byte.
	 */
	static short swap(short x)
	{
		return ((short) (x << 8 | (x >> 8) & 0xff));
	}
	
	String samplelenstr;
	float samplebpm = 0.0f;
	
	/**
	 * Unprocessed copy used as the source for pitch changes; null means no change has been made
	 * since the last load.
	 */
	short[] storedupsample;
	short[] sounddatabackup;
	
	int oldsamplefulllen;
	
	int samplelencountbackup = 0;
	float samplebpmbackup = 0.0f;
	int startposbackup = 0;
	int sampleendposbackup = 0;
	int samplefulllenbackup = 0;
	
	boolean dofitbpmbackup = false;
	boolean hasDelayBackup;
	boolean hasDistortionBackup;
	boolean hasReverseBackup;
	boolean hasReverbBackup;
	boolean retriggerbackup = true;
	boolean haspitchbackup = false;
	
	int pitchbackup;
	int stereodelaylengthbackup = 0;
	
	/**
	 * Reads raw 16-bit little-endian PCM from a stream, taking the first 44 bytes as the header.
	 * Example: a size of 1044 leaves 1000 data bytes and 500 samples. With preview true,
	 * storedupsample is kept, so pitch changes still use the earlier source.
	 */
	public boolean Load(InputStream fs, int size, boolean preview)
	{
		try
		{			
	    	samplelencount = size;
	    	samplelencount -= 44;
	    	int datalen = samplelencount;
	    	samplelencount = samplelencount / 2;
			sounddata = new short[samplelencount];

			
			samplelen = samplelencount;
			samplefulllen = samplelen;
			startpos = 0;
			currsample = 0;
    		StereoPanL = 1.0f;
    		StereoPanR = 1.0f;
    		retrigger = true;
    		panvalue = 50;
		// reset returns to the stream's mark, and the 44-byte skip assumes that mark is the start
		// of the data.
		fs.reset();
	    	fs.skip(44);
	    	
			ByteBuffer tempbuff1 = ByteBuffer.allocate(datalen); 

				byte tempdata[] = new byte[datalen];
				fs.read(tempdata);
				
				tempbuff1.put(tempdata);
				
				tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
			
				int counter1 = 0;
				
				while(counter1 < samplelencount-1) 
				{
					short inputval = tempbuff1.getShort(counter1*2);
					
					sounddata[counter1] = inputval;
					counter1++;
				}	
			
		
			fs.close();
			
    		pitchfirsttime = false;
  		
    		
    		hasDelay = false;
    		hasDistortion = false;
    		hasReverse = false;
    		hasReverb = false;
    		hasStereoSpread = false;
    		
    		// readnewpitch keeps the current pitch through one load and is then cleared.
    		if (readnewpitch) readnewpitch = false;
    		else pitch = 12;
    		dofitbpm = false;
    	
    		
    		if (!preview) storedupsample = null;
		}
		catch (Exception ex)
		{
			errmessage = new String("Error reading sound data: \n" + ex.getMessage());
			return false;
		}	
		
		return true;
	}

	String backupfilename = "";
	
	/**
	 * Loads the file through LoadWav, then tries four filename patterns in turn to find the
	 * sample's tempo, searching from index 1. If dofitbpm is set, it refits as soon as a tempo is
	 * found. If nothing matches, the tempo is 0 and fitting is turned off.
	 */
	public boolean LoadWaveFile(String filename, boolean preview)
	{		

		try
		{
			File tempfile = new File(filename);
			
			long tempfilelen = tempfile.length();
			
			FileInputStream tempfs = new FileInputStream(tempfile);
			
			boolean wasloaded = LoadWav(tempfs, tempfilelen, filename, preview);
			tempfs.close();
			
			if (wasloaded == false)
				return false;
			else 
			{
				Pattern p;
				Matcher m;
				// Matches digits between underscores, as in kick_120_.wav giving 120.
				p = Pattern.compile("_([0-9]*)?_");
				m = p.matcher(filename);
				
				if (m.find(1)){
					Float bpmint = new Float(m.group(1));
					samplebpm = bpmint;
					if (dofitbpm) DoFitBpm();
				}
				else
				{
					// Decimal tempo between underscores, as in loop_98.5_x.wav giving 98.5, which
					// the first pattern cannot match.
					m = Pattern.compile("_([0-9]{2,3}\\.[0-9]*?)_").matcher(filename);
					if (m.find(1)){
						Float bpmint = new Float(m.group(1));
						samplebpm = bpmint;
						if (dofitbpm) DoFitBpm();
					}
					else
					{		
						// Two or three digits before bpm or BPM, as in loop120bpm.wav.
						m = Pattern.compile("([0-9]{2,3})(bpm|BPM)").matcher(filename);
						if (m.find(1)){
							Float bpmint = new Float(m.group(1));
							samplebpm = bpmint;
							if (dofitbpm) DoFitBpm();
						}
						else
						{	
							// Last fallback: two or three leading digits of a number followed by a
							// letter, so beat1234x gives 123.
							m = Pattern.compile("([0-9]{2,3})[0-9]*?[a-zA-Z]").matcher(filename);
							if (m.find(1)){
								Float bpmint = new Float(m.group(1));
								samplebpm = bpmint;
								if (dofitbpm) DoFitBpm();
							}
							else
							{							
								samplebpm = 0;
								dofitbpm = false;
							}	  				
						}
					}
				}
				
			}
		}
		catch (Exception ex)
		{
			errmessage = new String("Error loading file: " + ex.getMessage());
			return false;
		}	
		
	   	return true;
	}
	
	public native void staticfilter (short filtersamples[], short dest[], int length, float pitchadj);
	
	public native void filter (short filtersamples[], short dest[], int length);
	
	/**
	 * Returns the natively loaded samples, or null with errmessage set if the loader throws.
	 */
	public short[] PreviewWav(String filenamein)
	{
		try
		{
			return NativeWavLoad(filenamein);
		}
		catch (Exception ex)
		{
			errmessage = new String("Error previewing file: " + ex.getMessage());
		}
		
		return null;
	}
	
	public int GetPreviewWavSize()
	{
		return getWavSize();
	}
	
	public native short[] NativeWavLoad(String fileinput);
	public native int getWavSize();
		
	public native short[] FxDoReverse(short soundbuffer[], int buff_len);
	public native short[] FxDoReverb(short soundbuffer[], int buff_len, float roomsize, float drywetmix, float dampening);
	public native short[] FxDoDelay(int samplerate, int delay, int maxdelay, boolean wrap, float feedback, short[] filtersamples, int length);
	
	public native short[] DoFoldbackDistortion(short soundbuffer[], int buff_len, float fthreshold, float fgain );
	
	public native String getWavLoaderErrorMessage();
	public native String getReverbErrorMessage();
	
	boolean hasDelay = false;
	boolean hasDistortion = false;
	boolean hasReverse = false;
	boolean hasReverb = false;

	public int fxdelaytime = 30;
	/**
	 * 883 entries, enough for the largest delay of 882 plus the slot that writehead can reach.
	 */
	int[] stereobuffer = new int[883];
	int readhead = 0;
	int writehead = 882;
	
	/**
	 * Parses the header from originalfilename with a RandomAccessFile. Files whose sample-rate low
	 * byte is 68, and 24-bit files, go to the native loader. The rest are decoded here as 8- or 16-bit data, with
	 * stereo mixed to mono.
	 */
	public boolean LoadWav(FileInputStream fs, long FileLen, String originalfilename, boolean preview)
	{
    	try
    	{
    		boolean isStereo = false;
    		
    		// The header is read from the file by name rather than from the stream.
    		// RandomAccessFile reads multi-byte values big-endian, which is why the chunk ids are
    		// compared as big-endian ints and the data size is reordered below.
    		RandomAccessFile file = new RandomAccessFile(originalfilename, "r"); 
    		
    		int TestRiff = (int) file.readByte();
    		file.skipBytes(7);
    		int TestWav = (int) file.readByte();
    		
    		if (TestRiff == 82 && TestWav == 87)
    		{

    			// Scans one byte at a time from offset 12 for the fmt chunk; if none is found,
    			// readInt reaches the end of the file and the resulting EOFException is reported
    			// as a read error.
    			int scanpos = 12;
    			
    			while (true)
    			{
    				file.seek(scanpos);
    				int testval = file.readInt();
    				
    				//if we've found "fmt "
    				if (testval == 1718449184)
    				{
    					
    					//now read along a little to see the channel count, sample rate and bit depth
    					file.skipBytes(5);
    					
    					short stereoormono = file.readShort();
    					if (stereoormono == 2) isStereo = true;
    					else isStereo = false;
    					
    					file.skipBytes(1);
    					
        				// Only a single byte of the sample rate field is read, and it is compared
        				// in full against 68.
        				int samplerate = file.readByte();
		    				file.skipBytes(9);
		    				int bitdepth = file.readByte();
	    				
	    				//a sample rate whose low byte is 68 (44100 Hz) is left to the native loader
	    				// and so is 24-bit data
	    				if (samplerate != 68 && bitdepth != 24)
	    				{
		    				boolean Is16Bit;
		    				
		    				if (bitdepth == 16) 
		    					Is16Bit = true;
		    				else 
		    					Is16Bit = false;
		    				
		    				//now continue searching for the data block
    						while (true)
    		    			{
		    		    		// The search for the data chunk restarts at the fmt chunk's offset
		    		    		// and again moves one byte at a time.
		    		    		file.seek(scanpos);
		    		    		int datatest = file.readInt();
		    		    		
		    		    		if (datatest == 1684108385) //data
		    		    		{
		    		    			ByteBuffer sizebuff = ByteBuffer.allocate(8);
		    		    			byte[] sizeval = new byte[4];
		    		    			
									file.read(sizeval);
									
									sizebuff.put(sizeval);
									
									sizebuff.order(ByteOrder.LITTLE_ENDIAN);
									
									// The size of the data chunk in bytes, read little-endian.
									int RealSize = sizebuff.getInt(0);
									
									// For stereo, samplelencount becomes half the byte count, and
									// datalen doubles it back to the bytes to read. Example: 4000
									// bytes of stereo 16-bit data give 2000, then 1000 frames
									// after the halving below.
									if (isStereo == false)
									{
										samplelencount = RealSize;
										Integer sampleintdata = new Integer(samplelencount);
								    	samplelenstr = new String(sampleintdata.toString());		    		    			
									}
									else
									{
										samplelencount = RealSize / 2;
										Integer sampleintdata = new Integer(samplelencount);
								    	samplelenstr = new String(sampleintdata.toString());		    		    			
									}
								    	
									int datalen;
									
									if (isStereo == false)
										datalen = samplelencount;
									else
										datalen = samplelencount * 2;
									
	    	
					    	
					    	// 16-bit data holds two bytes per value, so the count is halved again
					    	// to get the number of samples.
					    	if (Is16Bit)
					    	{
						    	samplelencount = samplelencount / 2;
								sounddata = new short[samplelencount];
								samplelen = samplelencount;
								
								samplefulllen = samplelen;
					    		StereoPanL = 1.0f;
					    		StereoPanR = 1.0f;
					    		panvalue = 50;
								startpos = 0;
								currsample = 0;
								retrigger = true;
					    		
								ByteBuffer tempbuff1 = ByteBuffer.allocate(datalen); 
					    		
								{
									byte tempdata[] = new byte[datalen];
									file.read(tempdata);
									
									tempbuff1.put(tempdata);
									
									tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
									
									if (isStereo == false)
									{
										int counter1 = 0;
										
										while(counter1 < samplelencount-1) 
										{
											short inputval = tempbuff1.getShort(counter1*2);
											
											sounddata[counter1] = inputval;
											counter1++;
										}
									}
									else
									{
										int counter1 = 0;
										//mix left and right down to mono
										int readpos = 0;
										
										while(counter1 < samplelencount-1) 
										{
											short lval = tempbuff1.getShort(readpos);
											short rval = tempbuff1.getShort(readpos + 2);
	
											// Averages left and right in int arithmetic, so the
											// sum cannot overflow before the halving.
											long total = (lval + rval) / 2;
											
											readpos+=4;
											
											sounddata[counter1] = (short)total;
											counter1++;
										}	
									}
								}
					    	}
					    	else
					    	{
								// Every other bit depth that reaches here is read as one byte per
								// sample.
								sounddata = new short[samplelencount];
								samplelen = samplelencount;
								samplefulllen = samplelen;
					    		StereoPanL = 1.0f;
					    		StereoPanR = 1.0f;
					    		panvalue = 50;
								startpos = 0;
								currsample = 0;
								retrigger = true;
								
					    		
								ByteBuffer tempbuff1 = ByteBuffer.allocate(datalen); 
					    		
				    			{
									byte tempdata[] = new byte[datalen];
									file.read(tempdata);
									
									tempbuff1.put(tempdata);
									int counter1 = 0;
									
									while(counter1 < samplelencount-1) 
									{
										int adjval =  tempbuff1.get(counter1);
										int temp = (short) (adjval & 0x00FF);
										temp -= 128;
										// Maps an unsigned byte to a signed sample: temp = byte -
										// 128 and the result is temp / 128 * 32760. Example: 192
										// gives 16380, 128 gives 0 and 0 gives -32760.
										double mult = (1.0 - ((128.0 - temp) / 128.0)) * 32760.0;
										sounddata[counter1] = (short) mult;
										counter1++;
									}	    			
				    			}
					    	}
		    	
					    	file.close();
							
							pitchfirsttime = false;
					    					    	
					    	hasDelay = false;
				    		hasDistortion = false;
				    		hasReverse = false;
				    		hasReverb = false;
				    		hasStereoSpread = false;
								    	    	
							if (readnewpitch) readnewpitch = false;
				    		else pitch = 12;
				    		
				    		break;
		    		    	}
		    		    	else
		    		    	{
		    		    		scanpos++;
		    		    	}
    		    		}
	    				}
	    				else
	    				{	    				
					    	file.close();
					    	
					    	// Keeps the current data so a failed native load can put it back.
					    	short[] olddata = sounddata;
					    	sounddata = NativeWavLoad(originalfilename);
					    	
					    	if (sounddata == null)
					    	{
					    		errmessage = getWavLoaderErrorMessage() + "\n" + "Backup sample has been restored";
					    		// A built-in ("Default") sound cannot be reloaded: its data and this message stay
					    		String loadererror = errmessage;
					    		sounddata = olddata;
					    		RestoreBackupSample();
					    		errmessage = loadererror;
					    		return false;
					    	}
					    	
					    	// The native size is halved to get the sample count, as with the byte
					    	// counts above.
					    	samplelencount = getWavSize();
							samplelencount = samplelencount / 2;
							samplelen = samplelencount;
							samplefulllen = samplelen;
							startpos = 0;
							currsample = 0;
				    		StereoPanL = 1.0f;
				    		StereoPanR = 1.0f;
				    		panvalue = 50;
							
							pitchfirsttime = false;
					    	
							retrigger = true;
							
					    	hasDelay = false;
				    		hasDistortion = false;
				    		hasReverse = false;
				    		hasReverb = false;
				    		hasStereoSpread = false;
				    		
							if (readnewpitch) readnewpitch = false;
				    		else pitch = 12;
	    				}
	    				
						// Either path clears the pitch source, so the next pitch change clones the
						// newly loaded data.
						storedupsample = null;
			    		
		    			break;
    				}
    				else
    				{
    					scanpos++;
    				}
    			}
    		}
    		else
    		{
    			errmessage = "File is not a WAVE file";
    			return false;
    		}
	    		
	    } catch (IOException e) {
	    	// samplelenstr may still hold the previous load's value, or null, when the error
	    	// happens before the data chunk is read.
	    	errmessage = new String("Error reading sound data: " + samplelenstr + "\n\n" + e.getMessage());
	    	
	    	return false;
	    } catch (Throwable t) {
	    	errmessage = new String("Not enough memory left to load sample!\n\n" + t.getMessage());
	    	
	    	return false;
	    }
		
		return true;
	}
}
