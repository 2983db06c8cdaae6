package electrum2.drums;

import android.app.Activity;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity that holds the selected drumkit number and writes the sixteen globalSounds entries out
 * as a .kit file.
 */
public class electrum extends Activity {

    /**
     * Written in decimal as the second line of every saved kit, straight after the version header.
     */
    int currentdrumkit=0x1;

    /**
     * Writes the current drumkit to a .kit file under the drumkits folder, or to the temp file when IsTemp is set.
     * Temporary recordings are copied to the recordings folder first.
     */
    private void SaveDrumkit(String result, boolean IsTemp){

        //Saves the .kit file
        //V number
        //SelectedDrumkit
        //then for each sound:
        //sound name
        //Mute
        //pitch
        //loopfit
        //sample file data

        boolean DirectoryGood=true;

        // Any exception from here on, including a null samplefilename on any sound, ends the save
        // with an error toast and is not rethrown.
        try{

            // A temp save skips folder creation, renaming and the recordings move, and goes
            // straight to tempfile.pat.
            if(!IsTemp){
                //Save
                if(result.contains("/")){
                    // A kit name with slashes saves into subfolders of drumkits. Everything before
                    // the last slash becomes the folder, so "rock/heavy/beat" creates
                    // drumkits/rock/heavy.
                    int temploc=result.lastIndexOf("/");
                    // A name starting with a single slash, such as "/beat", gives an empty folder
                    // part, so only drumkits itself is created.
                    String tempresult=result.substring(0,temploc);
                    try{
                        new File(globalSounds.externalstorage + "/electrum/drumkits/" + tempresult).mkdirs();
                        DirectoryGood=true;
                    }catch(Exception ex){
                        // This message says "pattern" although a drumkit is being saved; it is the
                        // only toast shown when the folder step throws.
                        Toast.makeText(electrum.this, "Error saving pattern...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        // Stops the whole save when mkdirs throws; a plain false return from
                        // mkdirs does not reach this line.
                        DirectoryGood=false;
                    }
                }
            }

            // False only after the catch above, so a temp save always gets past this check.
            if(DirectoryGood){
                // Default target for temp saves; it is replaced below for named saves.
                File saveFile=new File(globalSounds.externalstorage + "/electrum/", "tempfile.pat");
                if(!IsTemp){

                    //Save
                    if(result.endsWith(".kit")){
                        // Strips ".kit" so the extension is added exactly once below. "beat" and
                        // "beat.kit" both end up as beat.kit.
                        result = result.replace(".kit","");
                    }
                    // result can still contain slashes here, which matches the subfolders created
                    // above. An existing file of the same name is overwritten when the stream
                    // opens.
                    saveFile = new File(globalSounds.externalstorage + "/electrum/drumkits/", result + ".kit");

                }

                //make sure they don't have temp recordings...replace them if they do
                if(!IsTemp){

                    // Set when any of the sixteen sample paths contains "temprecord". Such samples
                    // are copied into the recordings folder so the kit can point at a lasting
                    // file.
                    boolean hasrecordings=false;
                    String tempname;
                    // tempname is the last path segment of the kit name, used as the recordings
                    // subfolder.
                    int temploc=result.lastIndexOf("/");
                    if(temploc!=-1){
                        // The substring starts at the slash itself, so "rock/beat" gives "/beat".
                        // The doubled slash this makes in the paths below is collapsed by
                        // java.io.File.
                        tempname=result.substring(temploc,result.length());
                    }else{
                        tempname=result;
                    }
                    //check for temp recordings
                    if(globalSounds.sound1.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound2.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound3.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound4.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound5.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound6.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound7.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound8.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound9.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound10.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound11.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound12.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound13.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound14.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound15.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    if(globalSounds.sound16.samplefilename.contains("temprecord")){
                        hasrecordings=true;
                    }
                    // Kits in different folders with the same last segment, such as "a/beat" and
                    // "b/beat", share one recordings folder.
                    if(hasrecordings){
                        //Save to the recordings folder
                        new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname).mkdirs();

                        // An empty .nomedia file, the Android convention that tells media scanners
                        // to skip this folder. It is created only if it is not already there.
                        File tempfile=new File(globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname, ".nomedia");
                        if (!tempfile.exists()){
                            tempfile.createNewFile();
                        }

                        //move the temp samples over
                        String tempstring;
                        //**********AUDIO*************
                        if(globalSounds.sound1.samplefilename.contains("temprecord")){
                            // The copy is named after the drum, e.g. recordings/beat/Kick.wav for
                            // a sound whose drumname is Kick.
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound1.drumname + ".wav";
                            // The copy must finish before the path is swapped. Otherwise the sound
                            // would point at a file that does not exist yet.
                            copyfile(globalSounds.sound1.samplefilename,tempstring);
                            // From here the global sound uses the permanent copy, and it keeps
                            // that path even if writing the kit fails later. The temprecord file
                            // is left where it was.
                            globalSounds.sound1.samplefilename=tempstring;
                        }
                        if(globalSounds.sound2.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound2.drumname + ".wav";
                            copyfile(globalSounds.sound2.samplefilename,tempstring);
                            globalSounds.sound2.samplefilename=tempstring;
                        }
                        if(globalSounds.sound3.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound3.drumname + ".wav";
                            copyfile(globalSounds.sound3.samplefilename,tempstring);
                            globalSounds.sound3.samplefilename=tempstring;
                        }
                        if(globalSounds.sound4.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound4.drumname + ".wav";
                            copyfile(globalSounds.sound4.samplefilename,tempstring);
                            globalSounds.sound4.samplefilename=tempstring;
                        }
                        if(globalSounds.sound5.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound5.drumname + ".wav";
                            copyfile(globalSounds.sound5.samplefilename,tempstring);
                            globalSounds.sound5.samplefilename=tempstring;
                        }
                        if(globalSounds.sound6.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound6.drumname + ".wav";
                            copyfile(globalSounds.sound6.samplefilename,tempstring);
                            globalSounds.sound6.samplefilename=tempstring;
                        }
                        if(globalSounds.sound7.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound7.drumname + ".wav";
                            copyfile(globalSounds.sound7.samplefilename,tempstring);
                            globalSounds.sound7.samplefilename=tempstring;
                        }
                        if(globalSounds.sound8.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound8.drumname + ".wav";
                            copyfile(globalSounds.sound8.samplefilename,tempstring);
                            globalSounds.sound8.samplefilename=tempstring;
                        }
                        if(globalSounds.sound9.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound9.drumname + ".wav";
                            copyfile(globalSounds.sound9.samplefilename,tempstring);
                            globalSounds.sound9.samplefilename=tempstring;
                        }
                        if(globalSounds.sound10.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound10.drumname + ".wav";
                            copyfile(globalSounds.sound10.samplefilename,tempstring);
                            globalSounds.sound10.samplefilename=tempstring;
                        }
                        if(globalSounds.sound11.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound11.drumname + ".wav";
                            copyfile(globalSounds.sound11.samplefilename,tempstring);
                            globalSounds.sound11.samplefilename=tempstring;
                        }
                        if(globalSounds.sound12.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound12.drumname + ".wav";
                            copyfile(globalSounds.sound12.samplefilename,tempstring);
                            globalSounds.sound12.samplefilename=tempstring;
                        }
                        if(globalSounds.sound13.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound13.drumname + ".wav";
                            copyfile(globalSounds.sound13.samplefilename,tempstring);
                            globalSounds.sound13.samplefilename=tempstring;
                        }
                        if(globalSounds.sound14.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound14.drumname + ".wav";
                            copyfile(globalSounds.sound14.samplefilename,tempstring);
                            globalSounds.sound14.samplefilename=tempstring;
                        }
                        if(globalSounds.sound15.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound15.drumname + ".wav";
                            copyfile(globalSounds.sound15.samplefilename,tempstring);
                            globalSounds.sound15.samplefilename=tempstring;
                        }
                        if(globalSounds.sound16.samplefilename.contains("temprecord")){
                            tempstring= globalSounds.externalstorage + "/electrum/samples/recordings/" + tempname + "/" + globalSounds.sound16.drumname + ".wav";
                            copyfile(globalSounds.sound16.samplefilename,tempstring);
                            globalSounds.sound16.samplefilename=tempstring;
                        }
                    }//end if temp recordings
                }//end if not IsTemp


                // Opening the stream creates the file or truncates an existing one. Every line
                // written after this point uses CRLF endings.
                FileOutputStream of = new FileOutputStream(saveFile);
                // Format version header; it must stay the first line so a reader can tell the
                // layout that follows.
                String outstring = new String("V19\r\n");
                of.write(outstring.getBytes());
                // Line terminator appended after the drumkit number.
                String carrfeed = new String("\r\n");
                // save drumkit number top line
                of.write(new Integer(currentdrumkit).toString().getBytes());

                // Ends the drumkit number line. Each sound block follows, in the fixed order
                // sound1 to sound16.
                of.write(carrfeed.getBytes());
                // save sound1
                outstring = new String("sound1\r\n");
                // Each sound block is: its "soundN" label, mute as 1 or 0, pitch, loopfit as 1 or
                // 0, then whatever WriteDrumkitsFile writes. A reader depends on this order, so
                // fields cannot be reordered or skipped for one sound only.
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound1.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                // Pitch is written as signed decimal, so a pitch of -3 becomes the line "-3".
                Integer outint = new Integer( globalSounds.sound1.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                // loopfit starts at 0 for every sound and becomes 1 only when dofitbpm is set. The
                // later blocks reset it for the same reason.
                Integer loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound1.dofitbpm){
                    // Autoboxed to an Integer of value 1.
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());

                //write FilePath
                WriteDrumkitsFile(globalSounds.sound1,of);

                // save sound2
                outstring = new String("sound2\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound2.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound2.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                // Reset so sound1's loopfit value does not carry over into this block.
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound2.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound2,of);

                // save sound3
                outstring = new String("sound3\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound3.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    // Writes the same bytes as the "0\r\n" lines in the other blocks.
                    outstring = "0\r\n";
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound3.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound3.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound3,of);

                // save sound4
                outstring = new String("sound4\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound4.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound4.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound4.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound4,of);

                // save sound5
                outstring = new String("sound5\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound5.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound5.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound5.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound5,of);

                // save sound6
                outstring = new String("sound6\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound6.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound6.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound6.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound6,of);

                // save sound7
                outstring = new String("sound7\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound7.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound7.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound7.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound7,of);

                // save sound8
                outstring = new String("sound8\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound8.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound8.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound8.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound8,of);

                // save sound9
                outstring = new String("sound9\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound9.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound9.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound9.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound9,of);

                // save sound10
                outstring = new String("sound10\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound10.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound10.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound10.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound10,of);

                // save sound11
                outstring = new String("sound11\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound11.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound11.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound11.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound11,of);

                // save sound12
                outstring = new String("sound12\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound12.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound12.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound12.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound12,of);

                // save sound13
                outstring = new String("sound13\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound13.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound13.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound13.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound13,of);

                // save sound14
                outstring = new String("sound14\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound14.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound14.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound14.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound14,of);

                // save sound15
                outstring = new String("sound15\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound15.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound15.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound15.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound15,of);

                // save sound16
                outstring = new String("sound16\r\n");
                of.write(outstring.getBytes());
                //mute
                if(globalSounds.sound16.mute){
                    outstring = new String("1\r\n");
                    of.write(outstring.getBytes());
                }else{
                    outstring = new String("0\r\n");
                    of.write(outstring.getBytes());
                }
                outint = new Integer( globalSounds.sound16.pitch);
                outstring = new String(outint.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                loopfit=new Integer(0);
                //loopfit
                if(globalSounds.sound16.dofitbpm){
                    loopfit=1;
                }
                outstring = new String(loopfit.toString() + ("\r\n"));
                of.write(outstring.getBytes());
                WriteDrumkitsFile(globalSounds.sound16,of);

                // Reached only when every write succeeded. An exception before this point goes to
                // the catch below.
                of.close();
                //notify drum kit saved
                if(!IsTemp){
                    // Only named saves show a confirmation; temp saves are silent.
                    Toast.makeText(this, R.string.saveddrumkitmessage, Toast.LENGTH_SHORT).show();
                }

            }
        }catch(Exception ex){
            // The message is appended as given. A null message shows as the text "null" because of
            // string concatenation.
            Toast.makeText(electrum.this, "Error saving drumkit...\r\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }




}
