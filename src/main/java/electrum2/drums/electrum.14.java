package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class electrum extends Activity {
    Thread mBackground;
    public static float bpm = 120.0f;
    public static  int samplefrequency=22050;
    public static int numberofslots=16;
    public static int slotspermeasure=16;

    boolean CreatingSound=false;
    public static int samplesperslot=0;
    public boolean PatternSequenceMode=false;
    int patterncounter;
    int patternmultiplier;
    int totalsamples;
    public boolean IsExporting=false;
    public boolean exportringtone=false;
    String exportFilename;
    ProgressBar exportprogress;
    Handler patternHandler;
    boolean canStop=false;
    int currentpattern=0;
    int selectedpattern=0;
    int currentslot=0;

    String globalErrorString;
    private Runnable GlobalErrorHandler=new Runnable() {
        public void run() {
            getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
            Toast temptoast = Toast.makeText(electrum.this, globalErrorString, Toast.LENGTH_LONG);
            temptoast.show();
        }
    };

    private Runnable DoneExporting=new Runnable() {
        public void run() {
            IsExporting=false;
            getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
            exportprogress.setVisibility(View.INVISIBLE);
            Toast temptoast = Toast.makeText(electrum.this, "Exporting finished!", Toast.LENGTH_SHORT);
            temptoast.show();
        }
    };

    /**
     * Writes one pad sample as a 16-bit mono WAV named after the drum into filepath. It returns
     * false and shows a toast if any step throws.
     */
    public boolean WriteSoundToDisk(soundObj soundin, String filepath) {
        try {
            boolean retval=true;
            String nomediafilepath=filepath;
            String writefilepath=filepath + "/" + soundin.drumname + ".wav";
            File outfile = new File(writefilepath);
            // mkdirs on the full .wav path also creates the parent folders. The path itself may be
            // left as an empty directory, which the delete and createNewFile below replace with a
            // plain file, so they must stay after this call.
            outfile.mkdirs();

            if(outfile.exists()) {
                outfile.delete();
                outfile.createNewFile();
            }

            // An empty .nomedia file in the folder keeps the Android media scanner from listing
            // the exported pad samples.
            File tempfile= new File(nomediafilepath + "/.nomedia");
            if(!tempfile.exists()) {
                tempfile.createNewFile();
            }

            // Mode "rws" makes every write go synchronously to storage, content and metadata
            // alike.
            RandomAccessFile of = new RandomAccessFile(outfile.getPath(), "rws");
            ByteBuffer tempbuff1 = ByteBuffer.allocate(4);
            ByteBuffer tempbuff2 = ByteBuffer.allocate(4);
            tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
            tempbuff2.order(ByteOrder.LITTLE_ENDIAN);

            // Only samples from startpos up to samplelen are written, so a trimmed start is left
            // out of the file.
            int soundsize=soundin.samplelen-soundin.startpos;

            //RIFF chunk size: data size plus the 36 header bytes that follow the size field
            int datasize=(soundsize*2)+32;

            // The data chunk size is in bytes, two per 16-bit sample. For example, 1000 samples
            // give 2000 here and a RIFF size of 2036.
            tempbuff1.putInt(soundsize*2);//each array element is short, and we NEED 8bit array
            tempbuff2.putInt(datasize+4);
            // Write order must match the WAV layout: RIFF tag, RIFF size, the fixed header, then
            // the data size directly before the samples.
            of.write(headerdata);
            of.write(tempbuff2.array());
            of.write(headerdatamono2);
            of.write(tempbuff1.array());

            // WAV samples are little-endian, so the buffer order is set before any putShort.
            ByteBuffer TempBuff = ByteBuffer.allocate(soundsize*2);//each array element is short, and we NEED 8bit array
            TempBuff.order(ByteOrder.LITTLE_ENDIAN);

            for(int counter2=soundin.startpos;counter2<soundin.samplelen;counter2++) {
                TempBuff.putShort(soundin.sounddata[counter2]);
            }
            of.write(TempBuff.array());
            of.close();

        return retval;
        }catch(Exception e){
            String temps="Error exporting pad samples:\r\n" + e.getMessage();
            Toast temptoast = Toast.makeText(this, new String(temps), Toast.LENGTH_SHORT);
            temptoast.show();
        return false;
        }
    }

    int progresscount=0;

    /**
     * Posted from the render thread so the progress bar is only touched on the UI thread. It
     * counts up towards the maximum of 8 set in CreateExportedSound.
     */
    public Runnable UpdateProgress=new Runnable(){
        public void run() {
            progresscount++;
            exportprogress.setProgress(progresscount);
        }
    };

    /**
     * Only the RIFF tag. The size that follows depends on the sound, so it is written separately.
     */
    static byte headerdata[] = {
            0x52, 0x49, 0x46, 0x46 //RIFF tag
    };

    //mono header for pad samples (everything after the RIFF size field up to the data size)
    static byte headerdatamono2[];

    //stereo header for the exported sound (everything after the RIFF size field up to the data size)
    static byte headerdata2[];

    /**
     * Renders the current pattern, or the whole song sequence in song mode, on a background
     * thread. Output goes to a stereo WAV, an OGG ringtone, or the preview file electrumsound.wav.
     */
    public void CreateExportedSound() {
        getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        exportprogress.setVisibility(View.VISIBLE);
        // Eight steps to match progressupdatetime, which is totalsamples/8 in the render loop.
        exportprogress.setMax(8);
        exportprogress.setProgress(0);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 1);

        progresscount=0;
        CreatingSound=true;
        canStop=true;
        // Keeps the pattern that was current before song mode starts changing currentpattern.
        selectedpattern=currentpattern;
        patterncounter=0;
        patternmultiplier=1;
        if(globalSounds.hasvocals) globalSounds.vocals.openTrack(globalSounds.externalstorage + "/electrum/vocals/" + globalSounds.vocalsfilename, 0L);
        if(PatternSequenceMode) {
            // In song mode the render length is one pattern per sequence entry. An empty sequence
            // falls back to a single pass of the current pattern.
            patternmultiplier=globalSounds.songsequence.size();
            if(patternmultiplier==0)
                patternmultiplier=1;
            else {
                Integer temppat=new Integer(globalSounds.songsequence.get(0));
                // Sequence entries are 1-based, while currentpattern is 0-based.
                currentpattern=temppat.intValue()-1;
            }
        }
        else {
            patternmultiplier=1;
        }

        mBackground = new Thread(new Runnable() {
            public void run() {
                try {
                    if(CreatingSound) {

                        // Samples per beat divided by slots per beat. At 120 bpm and 22050 Hz a
                        // beat is 11025 samples, so 16 slots per measure give 11025/4 = 2756 and
                        // 12 give 3675. slotspermeasure below 4 divides by zero, and that
                        // exception lands in the catch below.
                        samplesperslot=(int)((60.0f/bpm)* (float)samplefrequency)/(slotspermeasure/4);

                        // Counted in stereo frames. 16 slots of 2756 for one pattern give 44096
                        // frames. It is always a whole number of slots, so the last slot is
                        // flushed like every other.
                        totalsamples = numberofslots * samplesperslot*patternmultiplier;
                        SetDrumsCurrentPattern();

                        //create shuffle properties
                        globalSounds.shufflemax=samplesperslot/2;
                        // Shuffled slots per resolution: the odd slots at 16, every third slot
                        // from 2 at 12, slots 1, 5, 9 and 13 at 32, and none at 8. Any other value
                        // leaves each sound's previous shuffle slots in place.
                        if(slotspermeasure==16) {
                            globalSounds.sound1.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound2.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound3.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound4.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound5.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound6.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound7.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound8.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound9.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound10.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound11.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound12.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound13.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound14.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound15.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                            globalSounds.sound16.SetShuffleSlot(new int[]{1,3,5,7,9,11,13,15});
                        }
                        if(slotspermeasure==8) {
                            globalSounds.sound1.ClearShuffleSlots();
                            globalSounds.sound2.ClearShuffleSlots();
                            globalSounds.sound3.ClearShuffleSlots();
                            globalSounds.sound4.ClearShuffleSlots();
                            globalSounds.sound5.ClearShuffleSlots();
                            globalSounds.sound6.ClearShuffleSlots();
                            globalSounds.sound7.ClearShuffleSlots();
                            globalSounds.sound8.ClearShuffleSlots();
                            globalSounds.sound9.ClearShuffleSlots();
                            globalSounds.sound10.ClearShuffleSlots();
                            globalSounds.sound11.ClearShuffleSlots();
                            globalSounds.sound12.ClearShuffleSlots();
                            globalSounds.sound13.ClearShuffleSlots();
                            globalSounds.sound14.ClearShuffleSlots();
                            globalSounds.sound15.ClearShuffleSlots();
                            globalSounds.sound16.ClearShuffleSlots();
                        }
                        if(slotspermeasure==12) {
                            globalSounds.sound1.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound2.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound3.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound4.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound5.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound6.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound7.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound8.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound9.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound10.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound11.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound12.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound13.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound14.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound15.SetShuffleSlot(new int[]{2,5,8,11});
                            globalSounds.sound16.SetShuffleSlot(new int[]{2,5,8,11});
                        }
                        if(slotspermeasure==32) {
                            globalSounds.sound1.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound2.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound3.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound4.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound5.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound6.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound7.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound8.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound9.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound10.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound11.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound12.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound13.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound14.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound15.SetShuffleSlot(new int[]{1,5,9,13});
                            globalSounds.sound16.SetShuffleSlot(new int[]{1,5,9,13});
                        }


                        // Every sound gets the new slot length and is reset before mixing, so a
                        // render always starts from slot 0.
                        globalSounds.sound1.setSlotTime(samplesperslot);
                        globalSounds.sound2.setSlotTime(samplesperslot);
                        globalSounds.sound3.setSlotTime(samplesperslot);
                        globalSounds.sound4.setSlotTime(samplesperslot);
                        globalSounds.sound5.setSlotTime(samplesperslot);
                        globalSounds.sound6.setSlotTime(samplesperslot);
                        globalSounds.sound7.setSlotTime(samplesperslot);
                        globalSounds.sound8.setSlotTime(samplesperslot);
                        globalSounds.sound1.ResetSound();
                        globalSounds.sound2.ResetSound();
                        globalSounds.sound3.ResetSound();
                        globalSounds.sound4.ResetSound();
                        globalSounds.sound5.ResetSound();
                        globalSounds.sound6.ResetSound();
                        globalSounds.sound7.ResetSound();
                        globalSounds.sound8.ResetSound();
                        globalSounds.sound9.setSlotTime(samplesperslot);
                        globalSounds.sound10.setSlotTime(samplesperslot);
                        globalSounds.sound11.setSlotTime(samplesperslot);
                        globalSounds.sound12.setSlotTime(samplesperslot);
                        globalSounds.sound13.setSlotTime(samplesperslot);
                        globalSounds.sound14.setSlotTime(samplesperslot);
                        globalSounds.sound15.setSlotTime(samplesperslot);
                        globalSounds.sound16.setSlotTime(samplesperslot);
                        globalSounds.sound9.ResetSound();
                        globalSounds.sound10.ResetSound();
                        globalSounds.sound11.ResetSound();
                        globalSounds.sound12.ResetSound();
                        globalSounds.sound13.ResetSound();
                        globalSounds.sound14.ResetSound();
                        globalSounds.sound15.ResetSound();
                        globalSounds.sound16.ResetSound();

                        // Holds one slot of interleaved left and right samples. It is flushed and
                        // reused at every slot boundary.
                        short[] outdata=new short[samplesperslot*2];
                        int progressupdatetime=totalsamples/8;
                        int progressupdatecount=0;
                        int slotcounter=0;
                        int currentslot=0;
                        int totalslotscount=numberofslots;
                        int datacounter=0;

                        File outfile;
                        if(IsExporting) {
                            if(exportringtone==false) {
                                outfile=new File(exportFilename + ".wav");
                            }
                            else {
                                // The ringtone path has no File. Every use of outfile below is
                                // guarded by exportringtone==false.
                                outfile=null;
                                exportFilename=exportFilename + ".ogg";
                                oggOpen(exportFilename);
                            }

                        }
                        else {
                            outfile = new File(globalSounds.externalstorage + "/electrum", "electrumsound.wav");
                        }

                        RandomAccessFile of=null;

                        if(exportringtone==false) {
                            if(outfile.exists()) {
                                outfile.delete();
                            }
                            outfile.createNewFile();
                            of = new RandomAccessFile(outfile.getPath(), "rws");
                            ByteBuffer tempbuff1 = ByteBuffer.allocate(4);
                            ByteBuffer tempbuff2 = ByteBuffer.allocate(4);
                            tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
                            tempbuff2.order(ByteOrder.LITTLE_ENDIAN);
                            // Four bytes per frame, two channels of 16 bits. 44096 frames give
                            // 176384 data bytes and a RIFF size of 176420.
                            tempbuff1.putInt(totalsamples*4);//totalsamples*2 bytes(16bit output) * 2 (stereo support :)
                            tempbuff2.putInt((totalsamples*4)+36);//RIFF chunk size: data size plus the 36 header bytes that follow the size field
                            of.write(headerdata);

                            of.write(tempbuff2.array());
                            of.write(headerdata2);
                            of.write(tempbuff1.array());


                        }
                        for(int count=0;count<totalsamples;count++) {
                            progressupdatecount++;
                            // One progress post roughly every eighth of the render.
                            if(progressupdatecount>progressupdatetime) {
                                progressupdatecount=0;
                                patternHandler.post(UpdateProgress);
                            }
                            // CreatingSound can be cleared to stop the render early, or by the
                            // song-mode branch below once the sequence runs out.
                            if(CreatingSound==false)break;

                            // The frame is cleared before the sounds write into it, so nothing
                            // from the previous slot remains.
                            outdata[datacounter]=0;
                            outdata[datacounter+1]=0;

                            globalSounds.sound1.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound2.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound3.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound4.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound5.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound6.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound7.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound8.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound9.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound10.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound11.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound12.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound13.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound14.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound15.Tick(count,currentslot,outdata,datacounter);
                            globalSounds.sound16.Tick(count,currentslot,outdata,datacounter);
                            // Vocals are mixed after all 16 drum sounds into the same frame.
                            if(globalSounds.hasvocals) {
                                globalSounds.vocals.Tick(count,outdata,datacounter);
                            }

                            slotcounter++;
                            datacounter+=2;
                            // At the end of a slot the whole buffer goes out as little-endian
                            // bytes, then datacounter starts again at 0.
                            if(slotcounter>=samplesperslot) {
                                currentslot++;
                                slotcounter=0;
                                datacounter=0;

                                ByteBuffer TempBuff = ByteBuffer.allocate(outdata.length*2);//each array element is short, and we NEED 8bit array
                                TempBuff.order(ByteOrder.LITTLE_ENDIAN);

                                for(int counter2=0;counter2<outdata.length;counter2++) {
                                    TempBuff.putShort(outdata[counter2]);
                                }

                                if(exportringtone==false) {
                                    of.write(TempBuff.array());
                                }
                                else {
                                    oggWrite(outdata,outdata.length);
                                }

                                // A pattern ends after numberofslots slots. Outside song mode the
                                // slot simply wraps and the render ends when count reaches
                                // totalsamples.
                                if(currentslot>=totalslotscount) {
                                    if(PatternSequenceMode) {//song mode: move on to the next pattern in the sequence
                                        patterncounter++;
                                        // The last sequence entry is done, so the loop stops at
                                        // its next CreatingSound check.
                                        if(patterncounter>=globalSounds.songsequence.size()) {
                                            CreatingSound=false;
                                        }
                                        else {
                                            if(globalSounds.songsequence.size()>0) {
                                                Integer temppat=new Integer(globalSounds.songsequence.get(patterncounter));
                                                currentpattern=temppat.intValue()-1;
                                            }

                                            SetDrumsCurrentPattern();
                                            // The pattern change is also shown on the UI thread.
                                            patternHandler.post(UpdatePattern);
                                        }

                                    }
                                    currentslot=0;
                                }
                            }
                        }

                        if(exportringtone==false) {
                            of.close();
                        }
                        else {
                            oggClose();
                            //let the media scanner pick up the new ringtone
                            try {
                                Uri uri=Uri.fromFile(new File(exportFilename));
                                Intent scanFileIntent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
                                sendBroadcast(scanFileIntent);
                            }
                            catch(Exception e){

                            }


                        }
                    }
                }
                catch(Exception e) {
                    // A toast needs the UI thread, so the message is posted through
                    // patternHandler.
                    globalErrorString="Error creating sound data: \n" + e.getMessage();
                    patternHandler.post(GlobalErrorHandler);
                }

                // This runs after a normal finish and after an error alike. A preview render
                // notifies myGUIUpdateHandler with what=12345, while an export resets the export
                // UI.
                if(IsExporting==false) {
                    Message m=new Message();
                    m.what=12345;
                    myGUIUpdateHandler.sendMessage(m);
                }
                else {
                    patternHandler.post(DoneExporting);
                }
            }
        });

        mBackground.start();
    }
}
