/*
 * Holds app-wide state in static fields that other classes read and write directly. These include
 * sixteen named soundObj fields plus the sounds array, playback flags, UI sizes, folder names and
 * the pattern sequence. For example, exportMIDI reads sound1 to sound16, and exportdata reads
 * exporteextension and externalstorage.
 */
package electrum2.drums;

import java.util.ArrayList;

public class globalSounds {
	/*intent actions*/
	static public String BPM_SET_EXTERNAL="com.androidinstrument.drum.SETBPMEXTERNAL";
	static public String START_PLAYBACK="com.androidinstrument.drum.STARTPLAYBACK";
	static public String STOP_PLAYBACK="com.androidinstrument.drum.STOPPLAYBACK";
	static public String BPM_ADJUST="com.androidinstrument.drum.BPMADJUSTED";
	
	static public boolean IsPlaying=false;
	public static String recordedfilename="";
	static public boolean IsOwnActivity=false;
	public static String projectname="Untitled";
	static public electrum MainScreen=null;
	static public soundObj sound1;
	static public soundObj sound2;
	static public soundObj sound3;
	static public soundObj sound4;
	static public soundObj sound5;
	static public soundObj sound6;
	static public soundObj sound7;
	static public soundObj sound8;
	static public soundObj sound9;
	static public soundObj sound10;
	static public soundObj sound11;
	static public soundObj sound12;
	static public soundObj sound13;
	static public soundObj sound14;
	static public soundObj sound15;
	static public soundObj sound16;
	static public String sdcarddirectory;
	static public soundObj selectedSound=null;
	static public double globalVolume;
	static public float DPIVAL;
	static public boolean playpadwhenhit;
	static public byte[] midinumbers;
	static public boolean cutpadswhenhit;
	static public boolean showslotlights;
	static public vocaltrack vocals;
	static public String vocalsfilename="tempvocals.wav";
	static public boolean hasvocals;
	static public soundObj[] sounds;
	static public int screenwidth;
	static public int screenheight;
	static public boolean allowrotation=false;
	static public String lockstring="lock";
	static public boolean outputstereo=true;
	static public boolean usepriority=true;
	static public float shufflemax=0f;
	static public float shuffleamount=0f;
	static public int mixerknobsizeyorg=80;
	static public int mixerknobsizexorg=45;
	/**
	 * fadercontrol reads these knob sizes and the faderhighlight values below for both drawing and
	 * touch hit-testing.
	 */
	static public int mixerknobsizey=80;
	static public int mixerknobsizex=45;
	static public int faderhighlightwidthorg=18;
	static public int faderhighlightrightorg=10;
	static public int faderhighlightheightorg=11;
	static public int faderhighlightwidth=18;
	static public int faderhighlightright=10;
	static public int faderhighlightheight=11;
	static public String songsavesubfolder="patterns";
	static public String kitsavesubfolder="drumkits";
	static public String exportsubfolder="exported";
	/**
	 * Selects which export folder exportdata checks for an existing file; only ".wav" and ".mid"
	 * are checked.
	 */
	static public String exporteextension=".wav";
	static public String externalstorage;
	static public String subfolder="samples";
	static public String kitsfolder="drumkits";
	static public String midisubfolder="midifiles";
	static public ArrayList<String> songsequence;
	static public boolean livemode=false;
	static public int nextpattern=1;
	static public int playingpattern=1;
	static public boolean patternlooped=false;
	
	// stops other playing sounds that share the given sound's mute group
	public static boolean checkMuteGroups(soundObj soundObjIn){
		// Scans indexes 0 to 15 of sounds, so the array needs at least sixteen non-null entries. A
		// mutegroup of -1 matches nothing, and the caller's own object is skipped by identity.
		// Only sounds with PlaySample set are reset. retval is never changed, so the result is
		// always false.
		boolean retval=false;
		int mutegroupin=soundObjIn.mutegroup;
		for (int i=0;i<16;i++){
			if (globalSounds.sounds[i]!=soundObjIn){
				int mutecheck=globalSounds.sounds[i].mutegroup;
				if ((mutecheck==mutegroupin) && (mutecheck!=-1)){
					if (globalSounds.sounds[i].PlaySample){
						globalSounds.sounds[i].ResetSound();	
					}
				}
			}
		}
		return retval;
	}
}
