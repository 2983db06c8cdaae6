package electrum2.drums;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class electrum extends Activity 
{
	public static int slotspermeasure = 16;
	public static int numberofslots = 16;

    public static float bpm = (float) 120.0;

	// decimal format to display the bpm
    DecimalFormat onePlace = new DecimalFormat("0.0");

	miditrack[] tracks;
    public void loadMIDIFile(String filetoread)
    {
	    try {

            // Playback stops and all eight pads are cleared first, so pads this file does not
            // assign stay empty, even if parsing fails.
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
						bpm = myparser.getBpm();
						bpmText.setText(onePlace.format(bpm) + " bpm");


						long maxdivisions = myparser.getMaxDivision() ;
						// Playback is already stopped, the pads cleared and the bpm shown, so
						// returning here leaves every pad empty.
						if (maxdivisions>8) {
                            try {throw new Exception("MIDI file has too high of resolution, max res allowed is 32nd notes");}
                            catch (Exception e) {e.printStackTrace(); return;}
						}

						// The max division counts slots per quarter note, times four quarters per
						// bar: 4 gives 16, 8 gives 32, 6 gives 24, 3 gives 12.
						electrum.slotspermeasure =(int) (maxdivisions*4);
                        resolutionText.setText( "1/" + new Integer(electrum.slotspermeasure).toString() + " Res."  );
                        // 24 and 12 slots per bar use a 12-slot grid, everything else uses 16.
                        if (slotspermeasure == 24 || slotspermeasure == 12) numberofslots = 12;
                        else numberofslots = 16;

						// Ticks per slot, e.g. a PPQ of 480 with a max division of 4 gives 120
						// ticks per slot.
						long divisionsperstep = myparser.getPPQ() / myparser.getMaxDivision();

						int measures = 32;

						// Slot count for 32 bars at full resolution, e.g. 16 per bar gives 512.
						int indexlimit = (int) (myparser.getMaxDivision() * 4) * measures;
						int divisionsperbar = (int)(myparser.getMaxDivision() * 4);

						byte[] printdata = new byte[indexlimit];

                        // loop through the tracks from the last one down, assigning each track with events to the next pad
                        int currentpadtoset = 0;
						// skip metadata info in track 0
                        for (int j = numtracks - 1; j > 0; --j)
                        {
                            if (tracks[j].hasEvents())
                            {
								// printdata is shared across tracks and must be reset before each
								// one.
								for (int k=0;k<indexlimit;++k) printdata[k] = '0';

								tracks[j].init();

								long temptime;
								// -1 ends the track's notes. Notes landing in the same slot merge
								// into one hit.
								while (  (temptime = tracks[j].getNextNoteTime() ) != -1 )
								{
                                    // prevent overflow, its ok if last note is overwritten when the next bar is too far over
									int location = (int) (temptime / divisionsperstep);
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

                                if (tracks[j].trackname!=null) {
                                    // Names longer than eight characters are cut to their first
                                    // seven.
                                    if (tracks[j].trackname.length() > 8)
                                        temp.drumname  = tracks[j].trackname.substring(0,7);
                                    else
                                        temp.drumname  = tracks[j].trackname;
                                }

                                UpdateDrumNames();

                                // halve 32nd and 24th resolutions when filling the slots
                                if (divisionsperbar == 32) divisionsperbar = 16;
                                if (divisionsperbar == 24) divisionsperbar = 12;

								for (int t=0;t<indexlimit;++t)
								{
                                    if (printdata[t] == '1') temp.playslot[barcounter][poscounter] = true;
                                    else temp.playslot[barcounter][poscounter] = false;

                                    ++poscounter;
                                    // Bar 32 is the last row filled, so playslot needs at least 32
                                    // rows.
                                    if (poscounter >= divisionsperbar) {poscounter = 0; if (++barcounter>31) break;}
								}
                                currentpadtoset++;
                            }
                        }
                        DisplaySoundSlots();

                        globalSounds.songsequence.clear();
                        // The song plays bars 1 to 32 in order, matching the 32 measures loaded.
                        for (int r=1;r<33;++r) {globalSounds.songsequence.add(new Integer(r).toString());}
					}
				}
			} catch (IOException e) { e.printStackTrace(); }
		} catch (FileNotFoundException e) { e.printStackTrace(); }
    }
	FileInputStream midifile;

    /**
     * Copies every asset under raw into the midifiles folder on external storage. Any exception
     * ends the copy silently, and later files are not copied.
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
                long filesize = af.getLength();

                InputStream is = am.open("raw/" + currfile,AssetManager.ACCESS_BUFFER);
                byte[] tempdata = new byte[(int) filesize];

                is.read(tempdata);
                is.close();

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
	TextView resolutionText;
	TextView bpmText;

    private native void oggOpen(String s);
	private native void oggWrite(short[] mSampledata,int length);
	private native void oggClose();

}
