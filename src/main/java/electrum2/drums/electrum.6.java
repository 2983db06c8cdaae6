package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class electrum extends Activity {
	/**
	 * These are static, so all instances share them and they keep their values while the class
	 * stays loaded.
	 */
	public static float bpm = 120; // bpm default
    public static int slotspermeasure = 16; // default to 16 slots
    /**
     * This is copied from slotspermeasure only when the class is set up; after that the two are
     * set on their own.
     */
    public static int numberofslots = slotspermeasure; // number of slots per pattern
    
	boolean IsPlaying = false;
	public boolean IsExporting = false;
	TextView bpmText;
	TextView resolutionText;
	public boolean exportringtone = false;
	String exportFilename;
	String exportMIDIFilename;
	
	ImageButton vocalsbutton;
	Button vocalsmutebutton;
	
	/**
	 * Used to put the bpm into file names as a whole number.
	 */
	DecimalFormat noPlace=new DecimalFormat("0");
	
	Integer version;
	static String versioncheck;
	
	ViewFlipper padflip;
	
	int currentdrumkit = 1;
	
	// to store fullsamplelen (rather than allocate again) for new fitbpm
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
	 * Handles results from the activities this screen starts, chosen by request code; no handler
	 * runs when the result is RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode!=RESULT_CANCELED) {
			// check requestcode to respond appropriately
			
			if (requestCode==30) {
				UpdateDrumNames();
			}
				
			
			
			// import midi
			if (requestCode==84) {
				try {
					// A missing extra or a failing import is shown as a toast instead of ending
					// the activity.
					Bundle extras = data.getExtras(); // load intent
					String result =  extras.getString("loadmidifile");
					
					loadMIDIFile(result); // import midi file
				} catch (Exception e) {
					Toast.makeText(this, "Error loading MIDI: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}	

			}

			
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
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("savedrumkitname"); 
				
				SaveDrumkit(result, false);
			}
			
			// save patterns
			if (requestCode==13) {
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
				// The play state is taken before StopPlaying so playback can be restarted with
				// CreateSound once the new timing is applied.
				boolean WasPlaying = IsPlaying;
				
				StopPlaying();

				try {
					Bundle extras = data.getExtras(); // load intent
					String result =  extras.getString("bpm"); 
					String result2 = extras.getString("resolution");
					String result3 = extras.getString("pattlen");
					
					result = result.replace(',', '.'); // in case people with comma as a decimal
					result = result.replace('\n', ' ').trim(); // strip any new line from the bpm
					
					// A bad or missing value throws here or in the Integer parses below, and
					// control goes to the catch with a toast.
					bpm = new Float(result);
					bpmText.setText(result + " bpm");
					resolutionText.setText("1/" + result2 + " Res.");
					
					// The resolution and the pattern length come from separate extras, so
					// numberofslots need not equal slotspermeasure.
					slotspermeasure = new Integer(result2);
					numberofslots = new Integer(result3);
					
					// force update of draw screen
					DisplaySoundSlots();
					
					// store old fullsamplelen (pre-bpm changing!)
					oldsample1fulllen = globalSounds.sound1.samplefulllen;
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
						// The old lengths must be stored before DoFitBpm. A failed fit only skips
						// this sound; the other sounds are still fitted.
						if (!globalSounds.sound1.DoFitBpm()) {
							Toast.makeText(this, "Error changing Loop fit BPM for Sound 1" + "\n" + globalSounds.sound1.errmessage, Toast.LENGTH_LONG).show();
						} else {
							// fits range to the same numerical position, not the time...
							FixSoundRangePoints(globalSounds.sound1, oldsample1fulllen);
							// Effects are re-applied only after the range points have been moved
							// to the fitted sample.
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
					
					if (WasPlaying) {
						CreateSound();
					}
					
				} catch (Exception e) {
					// Any sound fitted before the exception keeps its new state, and playback is
					// not restarted.
					Toast.makeText(this, "Error changing BPM or Resolution. Did you enter a proper number?", Toast.LENGTH_SHORT).show();
				}	
			}
			
			// load pattern
			if (requestCode==14) {
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("loadpattern"); 
				
				// All sixteen sounds are cleared first so the loaded pattern starts from empty
				// slots.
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
				
				LoadPatterns(result, false);	
				
				// switch page back to page 1
				padflip.setDisplayedChild(0);
			}
			
			// quick export
			if (requestCode==120) {
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("exportdataname"); 
				
				// An empty name does nothing.
				if (result.length() > 0) {

					boolean DirectoryGood = true;
					
					// create any subfolders given in the name
					if (result.contains("/")) {
						// The part before the last slash is the folder; "beats/rock/song1" creates
						// "beats/rock" under the export subfolder.
						int temploc = result.lastIndexOf("/");
						String tempresult = result.substring(0, temploc);
						try {
							new File(globalSounds.exportsubfolder + tempresult).mkdirs(); // Creates folder (including parent folders, recursive) if it does not exist
						} catch (Exception e) {
							Toast.makeText(this, "Error exporting data...\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
							DirectoryGood = false;
						}
					}
					
					if (DirectoryGood) {
						// try to remove BPM value from result
						exportMIDIFilename = result;
						// Strips an earlier "_<digits>_BPM" tag so the tag is not stacked;
						// "song_120_BPM" at 140 bpm becomes "song_140_BPM".
						Pattern p = Pattern.compile("_([0-9]*)?_BPM");
						Matcher m = p.matcher(exportMIDIFilename);
						// find(1) resets the matcher and searches from index 1, so a match at the
						// very start of the name is not seen; replaceAll then strips every
						// occurrence.
						if (m.find(1)) {
							exportMIDIFilename = m.replaceAll("");
						}
						
						// The "0" format has no decimals, so a bpm of 128.7 is written as
						// "_129_BPM".
						exportMIDIFilename = exportMIDIFilename + "_" + noPlace.format(bpm) + "_BPM";
						CreateExportedMIDI();
					}
				}
			}
			
			// offline export
			if (requestCode==140) {
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("exportdataname"); 
				
				if (result.length() > 0) {
					boolean DirectoryGood = true;
					
					File checktype = new File(result);

					// Only an existing regular file is refused; a path that does not exist yet is
					// still passed on.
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
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("exportdataname"); 
				
				
				if (result.length() > 0) {
					// Ringtone export skips the .nomedia file and the BPM tag and uses the name as
					// given.
					if (!exportringtone) {
						boolean DirectoryGood = true;
						
						// add nomedia file
						File testfile = new File(globalSounds.exportsubfolder, ".nomedia");
						
						// The .nomedia file is made once in the export folder; if it cannot be
						// created the export still goes on.
						if (!testfile.exists()) {
							try {
								testfile.createNewFile();
							} catch (Exception e) {
								
							}
						}

						if (DirectoryGood) {
							exportFilename = result;
							
							// try to remove BPM value from result
							Pattern p = Pattern.compile("_([0-9]*)?_BPM");
							Matcher m = p.matcher(exportFilename);
							if (m.find(1)) {
								exportFilename = m.replaceAll("");
							}
							
							exportFilename = exportFilename + "_" + noPlace.format(bpm) + "_BPM";
							// The export flag is set before playback is stopped and the export
							// starts.
							IsExporting = true;
							StopPlaying(); // stop playback before exporting
							CreateExportedSound();
						}
					} else {
						exportFilename = result;
						IsExporting = true;
						StopPlaying(); // stop playback before exporting
						CreateExportedSound();
					}
				}

			}
			
			if (requestCode==16) {
				Bundle extras = data.getExtras(); // load intent
				String result =  extras.getString("drumkit"); 
				
				boolean playing = IsPlaying;

				String[] defaultnames = {"Built-In 808", "Built-In Rock", "Built-In 909", "Built-In Orchestral", "Built-In HipHop", "Built-In Human BeatBox"};
				boolean wasdefault = false;

				// A built-in kit is found by the end of the name; its index plus one sets
				// currentdrumkit, so "Built-In 909" gives 3. The first match wins.
				for (int counter = 0; counter < defaultnames.length; counter++) {

					String testname = defaultnames[counter];

					if (result.endsWith(testname)) {

						currentdrumkit = counter + 1;

						// Only the built-in kit load is done while holding
						// globalSounds.lockstring.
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

				// The toast is shown after either load path, whatever its outcome.
				Toast toast = Toast.makeText(this, "Loaded Drumkit", Toast.LENGTH_SHORT);
				toast.show();	
			}
		}		

		// This runs for every result, cancelled ones included, after any handler above.
		globalSounds.IsOwnActivity = false;
		
	
	}
	
	
	
	
	/**
	 * Reads the options file: a "V<n>" version line, then one line per option in a fixed order,
	 * each read only if the version has it. Any exception stops the reading, keeps the options
	 * already read and shows nothing.
	 */
	private void LoadOptions(String filename)
	{
		try {
			File loadFile1 = new File(filename);
			
			if (loadFile1.exists()) {
				
				// A missing or empty file leaves the current settings unchanged.
				if (loadFile1.length() != 0) {
					
					BufferedReader loadfile = new BufferedReader(new FileReader(loadFile1));
					
					versioncheck = loadfile.readLine();
					versioncheck = versioncheck.replace("V", ""); // remove V prefix
				    // "V15" gives 15; a first line that is not a number throws and ends the load.
				    version = new Integer(versioncheck);
				    

				    // ADD ANY FILE STRUCTURE CHANGES *AFTER* THIS LINE TO ENSURE OLDER FILE VERSIONS ARE LOADED CORRECTLY
				    
				    if (version >=9) {
			    		String showlightsoption = loadfile.readLine(); // check if "0" for off
						// A value other than "0" or "1" leaves the setting as it was.
						if (showlightsoption.compareTo("0") == 0) {
							globalSounds.showslotlights = false;
						}
						
						if (showlightsoption.compareTo("1") == 0) {
							globalSounds.showslotlights = true;
						}
				    }
				    
				    if (version >=10) {
			    		String playpadoption = loadfile.readLine(); // check if "0" for off
						if (playpadoption.compareTo("0") == 0) {
							globalSounds.playpadwhenhit = false;
						}
						
						if (playpadoption.compareTo("1") == 0) {
							globalSounds.playpadwhenhit = true;
						}
				    }
				    
				    if (version >=11) {
			    		String cutpadoption = loadfile.readLine(); // check if "0" for off
						if (cutpadoption.compareTo("0") == 0) {
							globalSounds.cutpadswhenhit = false;
						}
						
						if (cutpadoption.compareTo("1") == 0) {
							globalSounds.cutpadswhenhit = true;
						}
				    }
				    
				    
				    if (version >=12) {
				    	String patchname = loadfile.readLine();
				    	globalSounds.projectname = patchname;
				    }
				    
				    if (version >=13) {
			    		String usepriorityoption = loadfile.readLine(); // check if "0" for off
						if (usepriorityoption.compareTo("0") == 0) {
							globalSounds.usepriority = false;
						}
						
						if (usepriorityoption.compareTo("1") == 0) {
							globalSounds.usepriority = true;
						}
				    }
				    
				    // Version 14 files hold exactly 8 MIDI numbers, version 15 and later hold 16,
				    // and older files hold none.
				    if (version ==14) {
				    	for (int tempcounter=0;tempcounter<8;tempcounter++) {
					    	String tempval = loadfile.readLine(); // value
							// A value outside -128 to 127, or one that is not a number, throws and
							// ends the load.
							Byte tempbyte = new Byte(tempval);
							
					    	// only first 8 for version less than 15
							globalSounds.midinumbers[tempcounter] = tempbyte;
					    }
				    }
				    
				    if (version >=15) {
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
	
	public void HighlightVocalsMuteButton() {
		vocalsmutebutton.setTextColor(Color.RED);
	}
	
	public void UnHighlightVocalsMuteButton() {
		vocalsmutebutton.setTextColor(Color.rgb(40, 40, 40));
	}
}
