package electrum2.drums;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class electrum extends Activity {
	static String versioncheck;
	public static float bpm = (float) 120.0;
	public static int slotspermeasure = 16;
	public static int numberofslots = 16;
	TextView bpmText, resolutionText;
	Integer version;
	DecimalFormat onePlace = new DecimalFormat("0.0");
	int currentdrumkit = 1;
	int Position = 0;
	int OldPosition = 0;
	/**
	 * Reads a pattern file whose lines are read strictly in order: version, then volume and
	 * shuffle, song sequence, bpm, resolution, kit number, pattern length, a velocity line,
	 * per-sound data, then the vocal settings. When IsTemp is true the given path is ignored and
	 * tempfile.pat is loaded. Any read or parse failure ends the load with no message, and values
	 * assigned before the failure stay in effect.
	 */
	private void LoadPatterns(String result, boolean IsTemp)
	{
		if (IsTemp==true) {result = globalSounds.externalstorage + "/electrum/tempfile.pat";}
		String toastmsg = new String("Loaded "+result);
		try {
			 
		    	StopPlaying();
		  
			    File loadFile1;
				loadFile1 = new File(result);
				// A missing or empty temp file is skipped silently, but a named file is always
				// opened, so a bad path just throws into the empty catch.
				if (IsTemp==false || (loadFile1.exists() && loadFile1.length() != 0)) // make sure the temp file actually really exists before you load it
				{
			    BufferedReader loadfile = new BufferedReader(new FileReader(loadFile1));
			   versioncheck = loadfile.readLine();
			   versioncheck = versioncheck.replace("V", "");
			   // The leading "V" is stripped, so "V20" parses as 20; any other text throws and
			   // aborts the load after playback has already stopped.
			   version = new Integer(versioncheck);
			   if (version>=2) // V1 pattern files can no longer be loaded
				{
			   if (version>=10) {
			   String volumelevel = loadfile.readLine();
			   String shuffleamount = loadfile.readLine();
			   // Both values are stored as thousandths, so "630" becomes 0.63, which matches the
			   // default for older files.
			   globalSounds.globalVolume = (float) new Integer(volumelevel)/(float)1000;
			   globalSounds.shuffleamount = (float) new Integer(shuffleamount)/(float)1000;
			   }
			   else
			   {
			    globalSounds.globalVolume = (float) 0.63;
				globalSounds.shuffleamount = (float) 0.0;   
			   }
			   // load song sequence data
			   if (version>=8)
			   {
			    globalSounds.songsequence.clear();
			    String songdata = loadfile.readLine();
			    if (songdata.length()>0)
			    {
			     boolean dontload = false;
			     // A lone "0" marks an empty song, and empty entries such as those left by a
			     // trailing comma are dropped.
			     if (songdata.length()==1 && songdata.compareTo("0")==0)
			     {
			      // This means that there is no data right now, so ignore it
			      dontload = true;
			     }
			     if (dontload==false)
			     {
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
			   bpm = new Float(bpmstr);
			   bpmText.setText(""+onePlace.format(bpm)+" bpm");
			   Integer resval = new Integer(loadfile.readLine());
			   slotspermeasure = resval;
			   resolutionText.setText("1/"+resval.toString()+" Res.");
			   String drumkitnumstr = loadfile.readLine();
			   currentdrumkit = new Integer(drumkitnumstr);
			   LoadDrumKit();
			   if (version>=6)
			   {
			    String patternlength = loadfile.readLine();
			    numberofslots = new Integer(patternlength);
			   }
			   else
			   {
			    numberofslots = 16;
			   }
			   // This line must still be read to keep the following lines aligned.
			   loadfile.readLine(); // velocity mode line, skipped
			   LoadPatterns(globalSounds.sound1, loadfile);
			   LoadPatterns(globalSounds.sound2, loadfile);
			   LoadPatterns(globalSounds.sound3, loadfile);
			   LoadPatterns(globalSounds.sound4, loadfile);
			   LoadPatterns(globalSounds.sound5, loadfile);
			   LoadPatterns(globalSounds.sound6, loadfile);
			   // Sound count depends on the version: below 11 there are 6 sounds, from 11 to 15
			   // there are 8, and from 16 on there are 16.
			   if (version>=11)
			   {
			    LoadPatterns(globalSounds.sound7, loadfile);
			    LoadPatterns(globalSounds.sound8, loadfile);
			   }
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
				 // This line is read and discarded to keep the vocal lines aligned.
				 loadfile.readLine();
				 String hasvocalval = loadfile.readLine();
				 if (hasvocalval.compareTo("1")==0)
				 {
				  globalSounds.hasvocals = true;
				 }
				 else
				 {
				  globalSounds.hasvocals = false;
				 }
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
				 Double vocalvolume = new Double(loadfile.readLine());
				 globalSounds.vocals.SetVolume(vocalvolume);
				 Integer vocalsync = new Integer(loadfile.readLine());
				 globalSounds.vocals.setLatencyAdjust(vocalsync);
				 globalSounds.vocalsfilename = loadfile.readLine();   
				}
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
	    		 // The name is the text after the last "/", or the whole path if there is none.
	    		 globalSounds.projectname = result.substring(result.lastIndexOf("/")+1, result.length()); 
	    	     SetProjectText();
	    	   }
				}
				else
				{
				 Toast.makeText(this, "Sorry, but due to bug fixes and changes, I can no longer load\nearlier versions of pattern files. My apologies", Toast.LENGTH_LONG).show();
				}
	    	   }
		    } catch(Exception e) { }
	}
	
	/**
	 * Reads a drum kit file: a version line, a kit number, then per-sound data gated by version as
	 * in LoadPatterns. With IsTemp it also reads tempfile.pat.
	 */
	private void LoadDrumkit(String result, boolean IsTemp)
	{
		   if (IsTemp==true) {result = globalSounds.externalstorage + "/electrum/tempfile.pat";}
		   String toastmsg = new String("Loaded "+result);
		   try {
		   File loadFile1 = new File(result);
		   if (IsTemp==false || (loadFile1.exists() && loadFile1.length() != 0)) // make sure the temp file actually really exists before you load it
		   {
		   BufferedReader loadfile = new BufferedReader(new FileReader(loadFile1));
		   versioncheck = loadfile.readLine();
		   versioncheck = versioncheck.replace("V", "");
		   version = new Integer(versioncheck);
		   String drumkitnumstr = loadfile.readLine();
		   Integer drumkitnum = new Integer(drumkitnumstr);
		   // The kit switch and every sound's data change under one lock, so code holding the same
		   // lock sees the kit either fully swapped or not at all.
		   synchronized (globalSounds.lockstring)
			{
		   currentdrumkit = drumkitnum; // set the global value before loading so that soundobj know what to load
		   LoadDrumKit();
		   LoadDrumkitdata(globalSounds.sound1, loadfile);
		   LoadDrumkitdata(globalSounds.sound2, loadfile);
		   LoadDrumkitdata(globalSounds.sound3, loadfile);
		   LoadDrumkitdata(globalSounds.sound4, loadfile);
		   LoadDrumkitdata(globalSounds.sound5, loadfile);
		   LoadDrumkitdata(globalSounds.sound6, loadfile);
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
		   globalSounds.selectedSound = globalSounds.sound1;
		   DisplaySelectedSound(1);
		   DisplaySoundSlots();
		   loadfile.close();
		   Toast temptoast = Toast.makeText(this, toastmsg, Toast.LENGTH_SHORT);
    	   temptoast.show();
	    	   }
		    } catch(Exception e) { }
	}
	
	/**
	 * Copies in 1024-byte chunks and overwrites dest; the loop ends when read returns -1 at end of
	 * file.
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
	        while ((length = is.read(buffer)) > 0) {
	            os.write(buffer, 0, length);
	        }
	    } finally {
	        if (is != null) is.close();
	        if (os != null) os.close();
	    }
	}

	/**
	 * Writes options.dat with CRLF line endings, in this order: V15, three 0/1 flags, the project
	 * name, a priority flag, and 16 MIDI numbers. Errors are ignored.
	 */
	private void SaveOptions(String filename)
	{
		try
		{
		File tempf = new File(globalSounds.externalstorage + "/electrum/options.dat");
		 
		FileOutputStream of = new FileOutputStream(tempf);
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
		of.write(new String(""+globalSounds.projectname+"\r\n").getBytes());
		if (globalSounds.usepriority==true ) {
			 of.write(new String("1"+"\r\n").getBytes()); }
				    	else {
				    		of.write(new String("0"+"\r\n").getBytes()); }
		// one MIDI number per sound, one per line
		for (int counter = 0; counter<16; counter++)
		{
			// midinumbers needs at least 16 entries; each is written as signed decimal, from -128
			// to 127.
			Byte tempbyte = new Byte(globalSounds.midinumbers[counter]);
			of.write(new String(""+tempbyte.toString()+"\r\n" ).getBytes());
		}
		of.close();
		}
		catch (Exception e )
		{ }
	}
}
