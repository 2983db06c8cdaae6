package electrum2.drums;

import android.app.Activity;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;

public class electrum extends Activity {
	public static float bpm = (float) 120.0;
	public static int slotspermeasure=16;
	public static int numberofslots=16;
	int currentdrumkit = 1;

	/**
	 * Writes the current pattern to disk. With IsTemp true it always goes to
	 * electrum/tempfile.pat, and recordings and vocals are not moved, the project name is not
	 * changed and no "saved" toast is shown. Otherwise result is a name under electrum/patterns
	 * that may hold subfolders and may end in ".pat".
	 */
	private void SavePatterns(String result, boolean IsTemp){
		try{
			boolean DirectoryGood = true;
			// A subfolder is only made for non-temp names holding a "/". For example "rock/beat1"
			// creates patterns/rock before the file is opened.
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
					// If the folder cannot be made, DirectoryGood stays false and nothing at all
					// is written.
					DirectoryGood = true;
				}catch(Exception ex){
					Toast.makeText(electrum.this, "Error saving pattern...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
					DirectoryGood = false;
				}
			}
			if (DirectoryGood == true) {
				//create file
				File saveFile = new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");
				if (IsTemp ==false) {
					//get rid of any ".pat" suffix
					if (result.endsWith(".pat")) {
						// Strips the suffix so it is not doubled when ".pat" is added back:
						// "beat1.pat" becomes "beat1", saved as "beat1.pat".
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
						// The slash is kept, so "rock/beat1" gives "/beat1". A name without a
						// slash is used whole.
						tempname = result.substring(temploc, result.length());
					}else{
						tempname = result;
					}
					//see if we also have vocals to save
					if ((globalSounds.hasvocals) && (IsTemp==false)) {
						String tempvocalname = tempname.replace(".pat", "");
						tempvocalname = tempvocalname + ".wav";
						String vocalsavelocation = globalSounds.externalstorage + "/electrum/vocals/" + tempvocalname;
						//does the tempfile exist
						File f1 = new File(globalSounds.externalstorage + "/electrum/vocals/tempvocals.wav");
						// Vocals are only copied when the temp vocal track exists. Otherwise
						// vocalsfilename keeps its old value and is written as is.
						if (f1.exists() == true) {
							//first stop if we're playing
							StopPlaying();
							//copy it over
							try{
								// vocalsfilename is set only after the copy succeeds. A failed
								// copy still lets the pattern save, pointing at the previous
								// vocals file.
								copyFileUsingStream(new File(globalSounds.externalstorage + "/electrum/vocals/tempvocals.wav"), new File(vocalsavelocation));
								globalSounds.vocalsfilename=tempvocalname;
							}catch(Exception vocalsaveexcep){
								//will mean pattern saves but not vocals
								Toast.makeText(electrum.this, "Error saving vocal track: " + vocalsaveexcep.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
					// Any slot whose sample path contains "temprecord" is still on a temporary
					// recording and must be moved before the pattern can refer to it.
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
					if (hasrecordings) {
						//copy the temporary recordings into a folder named after the pattern
						String tempstring;
						// Recordings go in a folder named after the pattern. The ".nomedia" file
						// tells the Android media scanner to skip it.
						new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname).mkdirs();
						File tempfile = new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname, ".nomedia");
						if (!tempfile.exists()) tempfile.createNewFile();
						// Each copied slot is repointed at its permanent copy,
						// samples/recordings/<name>/<drumname>.wav. This happens before the
						// pattern lines below are written. Once repointed, a later save of the
						// same slot does not copy it again unless the new path itself contains
						// "temprecord".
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
				// Opening the stream truncates any existing file of the same name, so saving
				// overwrites. The line order from here on is the file layout. Inserting, removing
				// or reordering a line changes the format.
				FileOutputStream of = new FileOutputStream(saveFile);
				//write the pattern file
				of.write(new String("V20\r\n").getBytes());				
				// Volume is stored as a whole number of thousandths and truncated, so 0.7505 is
				// written as "750".
				int tempint1 = (int) (globalSounds.globalVolume * 1000.0);
				Integer volint = new Integer(tempint1);
				of.write(new String(volint.toString()+"\r\n").getBytes());
				// Shuffle uses the same thousandths scaling: 0.333 is written as "333".
				int tempint2 = (int) (globalSounds.shuffleamount * 1000.0F);
				Integer shuffleint = new Integer(tempint2);									
				of.write(new String(shuffleint.toString()+"\r\n").getBytes());
				String songstring="";
				// The song sequence is comma-separated with a trailing comma: [1, 3, 2] becomes
				// "1,3,2,". An empty sequence is written as the single value "0".
				if (globalSounds.songsequence.size() > 0) {
					for (int count = 0; count < globalSounds.songsequence.size(); count++) {
						songstring = songstring + globalSounds.songsequence.get(count);
						songstring = songstring + ",";
					}							
				}else{
					songstring="0";
				}					
				of.write(new String(songstring + "\r\n").getBytes());				
				// Float text form, so the default tempo is written as "120.0".
				String strbpm = new Float(bpm).toString();
				// Slots per measure, then the drum kit number, then the slot count, each on its
				// own line.
				String strres = new Integer(slotspermeasure).toString();                                                        
				String carrfeed = new String("\r\n");
				of.write(strbpm.getBytes());
				of.write(carrfeed.getBytes());
				of.write(strres.getBytes());
				of.write(carrfeed.getBytes());
				of.write(new Integer(currentdrumkit).toString().getBytes());
				of.write(carrfeed.getBytes());
				of.write(new Integer(numberofslots).toString().getBytes());
				of.write(carrfeed.getBytes());
				// A single pattern marker line, always "pattern1", before the sound blocks.
				of.write(new String("pattern1" + "\r\n").getBytes());
				// Each of the 16 sound blocks has the same shape: the sound name line, mute as 1
				// or 0, pitch, fit-to-bpm as 1 or 0, then that sound's data from
				// WritePatternsFile. The blocks are always written in order sound1 to sound16.
				of.write(new String("sound1" + "\r\n").getBytes());
				if (globalSounds.sound1.mute) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Integer outint = new Integer(globalSounds.sound1.pitch);							
				of.write(new String(outint.toString()+"\r\n").getBytes());
				Integer loopfit1 = new Integer(0);
				if (globalSounds.sound1.dofitbpm) loopfit1=1;
				of.write(new String(loopfit1.toString() + "\r\n").getBytes());
				// Writes the remaining lines of this sound's block to the same stream, before the
				// next sound's name line.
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
				// The vocals block is always written, even without vocals. It holds the marker,
				// has-vocals as 1 or 0, mute as 1 or 0, volume, latency adjustment and the vocals
				// file name.
				of.write(new String("vocals" + "\r\n").getBytes());
				if (globalSounds.hasvocals) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				if (globalSounds.vocals.getMute()) {
					of.write(new String("1" + "\r\n").getBytes());
				}else{
					of.write(new String("0" + "\r\n").getBytes());
				}
				Double tempvolume = new Double(globalSounds.vocals.samplevolume);                                                 
				of.write(new String(tempvolume.toString()+"\r\n").getBytes());
				Integer templatency = new Integer(globalSounds.vocals.getLatencyAdjust());
				of.write(new String(templatency.toString()+"\r\n").getBytes());
				// Uses the name set by the vocal copy above when that copy succeeded.
				of.write(new String(globalSounds.vocalsfilename + "\r\n").getBytes());
				// Closing happens only after every line is written. The project name and the
				// "saved" toast below are only reached after a successful close.
				of.close();
				if (IsTemp==false) {
					// The project name is the last path segment with no ".pat": "rock/beat1.pat"
					// gives "beat1".
					globalSounds.projectname = result.substring(result.lastIndexOf("/")+1,result.length());
					//set the pattern name
					SetProjectText();
					Toast.makeText(electrum.this, R.string.savedmessage, Toast.LENGTH_SHORT).show();
				}
			}
		} catch(Exception ex){
			// Any failure in the save, temp or not, ends here with a short toast. Nothing is
			// rethrown, and a file that was partly written stays as it is.
			Toast.makeText(electrum.this, "Error saving pattern...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}



}
