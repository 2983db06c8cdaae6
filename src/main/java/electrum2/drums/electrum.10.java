package electrum2.drums;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class electrum extends Activity {

	/**
	 * The destination is overwritten, not appended, and the data is copied in 1024-byte chunks. IO
	 * errors are swallowed, and callers get no result.
	 */
	private static void copyfile(String srFile, String dtFile){
		  try{
		    File f1 = new File(srFile);
		    File f2 = new File(dtFile);
		    InputStream in = new FileInputStream(f1);

		    //For Overwrite the file.
		    OutputStream out = new FileOutputStream(f2);

		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0){
		      out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		    System.out.println("File copied.");
		  }
		  catch(FileNotFoundException ex){
		  }
		  catch(IOException e){
		  }
		}
	int currentpattern=0;
	//pattern file, stuff common to both
	private void LoadPatterns(soundObj soundin, BufferedReader reader)
	{
		try 
		{
			// The header line is only used in the pitch and loop fit error messages.
			String junk=reader.readLine();//pattern header name
			String pitchval;
			// Before version 7 there is no loop fit line, so it stays 0 and fitting is switched
			// off.
			Integer loopfit = new Integer(0);
			//assume default
			Integer newint=new Integer(11);
			boolean ReadNewPitch=false;
			
			// Each readLine consumes the next field, and which fields exist depends on version, so
			// the order of these checks must match the file layout exactly; one extra or missing
			// read shifts every later field.
			if (version>=3)
			{
				String muteval=reader.readLine();
				// Only the exact text "1" mutes, and anything else unmutes.
				if (muteval.compareTo("1")==0)
				{
					soundin.mute=true;
				}
				else
				{
					soundin.mute=false;
				}
			}
			else
			{
				soundin.mute=false;
			}
			
			if (version==4)
			{
				pitchval=reader.readLine();
				//see if it is default
				newint=new Integer(pitchval);
				if (newint!=11)
				{
					ReadNewPitch=true;
				}
				
				if (newint>11)
				{
					// Version 4 files store pitch around a default of 11, and later versions use
					// 12; values above 11 are moved up one. For example, a stored 13 becomes 14, a
					// stored 11 stays 11 and is treated as the default.
					newint++;
				}
			}
			if (version>4)
			{
				pitchval=reader.readLine();
				//see if it is default
				newint=new Integer(pitchval);
				if (newint!=12)
				{
					ReadNewPitch=true;
				}
			}
			
			if (version>=7)
			{
				String loopfitstr=reader.readLine();
				loopfit=new Integer(loopfitstr);
			}
			String soundHeaderName=reader.readLine();
			String soundFilename=reader.readLine();
			
			//sample
			soundin.drumname=soundHeaderName;
			boolean usedefaultsound=true;
			// "Default" keeps the built-in sound, so usedefaultsound stays true and start, length
			// and loop fit are not applied.
			if (soundFilename.compareTo("Default")!=0)
			{
				File fin=new File(soundFilename);
				
				if (fin.exists()==true)
				{
					// These flags are set before LoadWaveFile is called.
					if (ReadNewPitch)
					{
						soundin.readnewpitch=true;
						soundin.pitchfirsttime=false;
					}
					
					if (soundin.LoadWaveFile(soundFilename,false)==true)
						soundin.samplefilename=soundFilename;
					else
					{
						soundin.drumname="Empty";
						soundin.samplefilename=soundFilename;
						
						Toast temptoast= Toast.makeText(this, String.format("Error loading \"%s\" : %s",soundFilename,soundin.errmessage ), Toast.LENGTH_LONG);
						    
						temptoast.show();
					}
					usedefaultsound=false;
				}
				else
				{
					//Display error
					Toast temptoast= Toast.makeText(this, String.format("Failed to load %s",soundFilename ), Toast.LENGTH_LONG);
					
					// A missing file falls back to "Default", so it is saved that way. A file that
					// exists but fails to load keeps its name, and the drum is renamed "Empty".
					soundin.samplefilename="Default";
					
					temptoast.show();
				}

			}
			// volume, cutoff are common
			String tempvolume=reader.readLine();
			{
				
				soundin.SetSampleVolume(new Double(tempvolume));
			}
					
			String tempcutoff=reader.readLine();
			String tempstartpos="0";
			// From version 9 on, cutoff and start are whole numbers stored directly. Earlier files
			// have only a cutoff, given as a double and passed to SetSampleLen, with start set to
			// 0.
			if (version>=9)
			{
				tempstartpos=reader.readLine();
				Integer tempstart=new Integer(tempstartpos);
				Integer tempcut=new Integer(tempcutoff);
				if (!usedefaultsound)
				{
					soundin.startpos=tempstart;
					soundin.samplelen=tempcut;
				}
			}
			else
			{
				Double tempcut=new Double(tempcutoff);
				if (!usedefaultsound)
				{
					soundin.SetSampleLen(tempcut);
					soundin.startpos=0;
				}
			}
			if (ReadNewPitch)
			{
				soundin.pitchfirsttime=false;
				if (!soundin.SetPitch(newint))
				{
					Toast.makeText(this,"Error setting pitch for " + junk +soundin.errmessage , Toast.LENGTH_LONG).show();
				}
			}
			if (!usedefaultsound)
			{
				if (loopfit==1)
				{
					soundin.dofitbpm=true;
					if (soundin.DoFitBpm()==false)
					{
						Toast.makeText(this,"Error setting Loop Fit for " + junk +"\n" + soundin.errmessage , Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					soundin.dofitbpm=false;
				}
			}
			if (version>12) //pan
			{
				String panvalue=reader.readLine();
				soundin.SetPan(new Integer(panvalue));
			}
			
			if (version>17) //mutegroup
			{
				String mutegroupstr=reader.readLine();
				soundin.SetMuteGroup(new Integer(mutegroupstr));
			}
			
			if (version>11) // effect settings
			{
				String hasdist=reader.readLine();
				String distthreshold=reader.readLine();
				String distgain=reader.readLine();
				
				String hasdelay=reader.readLine();
				String delaytime=reader.readLine();
				String delaywrap=reader.readLine();
				String delayfeedback=reader.readLine();
				
				Boolean hasreverb=false;
				String reverbroomsize=null;
				String reverbdrymix=null;
				String reverbdamp=null;
				soundin.hasReverb=false;
				if (version>=17)
				{
					String temphasreverb=reader.readLine();
					reverbroomsize=reader.readLine();
					reverbdrymix=reader.readLine();
					reverbdamp=reader.readLine();
					hasreverb=new Boolean(temphasreverb);
					
					//reverb is switched off above API 19
					int currentapiVersion = Build.VERSION.SDK_INT;
					// Reverb is forced off above API 19, but its four lines have already been
					// read, so the fields after them stay aligned.
					if (currentapiVersion>19)
						hasreverb=false;
					
					if (hasreverb)
						soundin.SetReverbParams(new Float(reverbroomsize), new Float(reverbdrymix), 
								new Float(reverbdamp));
				}
				
				String hasreverse="0";
				if (version>13)
				{
					hasreverse=reader.readLine();
				}
				
				// Boolean(String) is true only for "true" in any case, so the "0" default and any
				// other text read as false. WriteDrumkitsFile writes these flags as "true" or
				// "false".
				Boolean hasrev=new Boolean(hasreverse);
				
				if (hasrev)
					soundin.hasReverse=true;
				
				Boolean test=new Boolean(hasdist);
				if (test)
				{
					soundin.SetDistortionParams(new Float(distthreshold), new Float(distgain));
				}
				
				Boolean test2=new Boolean(hasdelay);
				if (test2)
				{
					soundin.SetDelayParams(new Integer(delaytime)
						,new Boolean(delaywrap), new Float(delayfeedback));
				}
				
				// ApplyEffects runs only when at least one effect flag is on.
				if (test || test2 || hasrev || hasreverb)
					soundin.ApplyEffects(false);
			}
			
			
			if (version>14) //retrigger
			{
				String isretrig=reader.readLine();
				soundin.retrigger=new Boolean(isretrig);
			}
			
			if (version>18) //stereo spread
			{
				String isSpread=reader.readLine();
				String spreadvalue=reader.readLine();
				soundin.hasStereoSpread=new Boolean(isSpread);
				soundin.stereodelaylength=new Integer(spreadvalue);
			}
			
			// Start and length are assigned again after pitch, loop fit and effects. For version 9
			// on, this happens even when the default sound is kept.
			if (version>=9)
			{
				Integer tempstart=new Integer(tempstartpos);
				Integer tempcut=new Integer(tempcutoff);
				
				{
					soundin.startpos=tempstart;
					soundin.samplelen=tempcut;
				}
			}
			else
			{
				Double tempcut=new Double(tempcutoff);
				if (!usedefaultsound)
				{
					soundin.SetSampleLen(tempcut);
					soundin.startpos=0;
				}
			}
			
			// Files below version 5 hold 8 patterns. Each pattern has exactly 16 slot lines.
			int NumberPatternsToRead=soundObj.NUM_PATTERNS;
			if (version<5)
			{
				NumberPatternsToRead=8;
			}
			
			for (int patcount=0;patcount<NumberPatternsToRead;patcount++)
			{
				// currentpattern and SetDrumsCurrentPattern are updated before each pattern's 16
				// slots are read. They are reset to pattern 0 once all patterns are loaded.
				this.currentpattern=patcount;
				SetDrumsCurrentPattern();
				
				for (int count=0;count<16;count++)
				{
					String currval=reader.readLine();
					Integer tempint=new Integer(currval);
					
					
					// 2 sets the slot with the second flag, any other value of 1 or more sets it
					// without, and 0 or less clears it.
					if (tempint>=1)
					{
						if (tempint==2)
						{
							soundin.SetPlaySlot(count, true,true);
						}
						else
						soundin.SetPlaySlot(count, true,false );
					}
					else
						soundin.SetPlaySlot(count, false,false );
				}
			}
			this.currentpattern=0;
			SetDrumsCurrentPattern();
			
			UpdateDrumNames();
			DisplaySoundSlots();
			
		} catch (Exception e)
		{
			// Any exception stops the load part way, leaving the fields set so far. This includes
			// a non-numeric field, or a null from readLine at end of file reaching compareTo or a
			// numeric constructor.
			Toast.makeText(this, new String("Error loading file data\r\n"+e.getMessage()), Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * Drumkit data always carries the mute, pitch, loop fit, cutoff and start lines. Cutoff and
	 * start are integers, and the default pitch is 12. The optional tail follows the same version
	 * rules as LoadPatterns.
	 */
	private void LoadDrumkitdata(soundObj soundin, BufferedReader reader)
	{
		try 
		{
			String junk=reader.readLine();//pattern header name
			String pitchval;
			Integer loopfit = new Integer(0);
			
			//assume default
			Integer newint=new Integer(12);
			boolean ReadNewPitch=false;
			
				String muteval=reader.readLine();
				if (muteval.compareTo("1")==0)
				{
					soundin.mute=true;
				}
				else
				{
					soundin.mute=false;
				}
			
				pitchval=reader.readLine();
				//see if it is default
				newint=new Integer(pitchval);
				if (newint!=12)
				{
					ReadNewPitch=true;
				}
			
				String loopfitstr=reader.readLine();
				loopfit=new Integer(loopfitstr);
			String soundHeaderName=reader.readLine();
			String soundFilename=reader.readLine();
			
			//sample
			soundin.drumname=soundHeaderName;
			boolean usedefaultsound=true;
			if (soundFilename.compareTo("Default")!=0)
			{
				File fin=new File(soundFilename);
				if (fin.exists()==true)
				{
					if (ReadNewPitch)
					{
						soundin.readnewpitch=true;
						soundin.pitchfirsttime=false;
					}
					
					if (soundin.LoadWaveFile(soundFilename,false)==true)
						soundin.samplefilename=soundFilename;
					else
					{
						soundin.drumname="Empty";
						soundin.samplefilename=soundFilename;
						
						//Display error
						Toast temptoast= Toast.makeText(this, String.format("Error loading \"%s\" : %s",soundFilename,soundin.errmessage ), Toast.LENGTH_LONG);
						    
						temptoast.show();
					}
					usedefaultsound=false;
				}
				else
				{
					//Display error
					Toast temptoast= Toast.makeText(this, String.format("Failed to load %s",soundFilename ), Toast.LENGTH_LONG);
					
					soundin.samplefilename="Default";
					
					temptoast.show();
				}
			}
			// volume, cutoff are common
			String tempvolume=reader.readLine();
			{
				
				soundin.SetSampleVolume(new Double(tempvolume));
			}
					
			String tempcutoff=reader.readLine();
			String tempstartpos=reader.readLine();
			Integer tempstart=new Integer(tempstartpos);
			Integer tempcut=new Integer(tempcutoff);
			
			if (!usedefaultsound)
			{
				soundin.startpos=tempstart;
				soundin.samplelen=tempcut;
			}
			
			if (ReadNewPitch)
			{
				soundin.pitchfirsttime=false;
				if (!soundin.SetPitch(newint))
				{
					Toast.makeText(this,"Error setting pitch for " + junk +soundin.errmessage , Toast.LENGTH_LONG).show();
				}
			}
			if (!usedefaultsound)
			{
				if (loopfit==1)
				{
					soundin.dofitbpm=true;
					if (soundin.DoFitBpm()==false)
					{
						Toast.makeText(this,"Error setting Loop Fit for " + junk +"\n" + soundin.errmessage , Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					soundin.dofitbpm=false;
				}
			}
			if (version>12) //pan
			{
				String panvalue=reader.readLine();
				soundin.SetPan(new Integer(panvalue));
			}
			
			if (version>17) //mutegroup
			{
				String mutegroupstr=reader.readLine();
				soundin.SetMuteGroup(new Integer(mutegroupstr));
			}
			
			if (version>11) // effect settings
			{
				String hasdist=reader.readLine();
				String distthreshold=reader.readLine();
				String distgain=reader.readLine();
				
				String hasdelay=reader.readLine();
				String delaytime=reader.readLine();
				String delaywrap=reader.readLine();
				String delayfeedback=reader.readLine();
				
				Boolean hasreverb=false;
				String reverbroomsize=null;
				String reverbdrymix=null;
				String reverbdamp=null;
				soundin.hasReverb=false;
				if (version>=17)
				{
					String temphasreverb=reader.readLine();
					reverbroomsize=reader.readLine();
					reverbdrymix=reader.readLine();
					reverbdamp=reader.readLine();
					hasreverb=new Boolean(temphasreverb);
					
					if (hasreverb)
						soundin.SetReverbParams(new Float(reverbroomsize), new Float(reverbdrymix), 
								new Float(reverbdamp));
				}
				
				String hasreverse="0";
				if (version>13)
				{
					hasreverse=reader.readLine();
				}
				
				Boolean hasrev=new Boolean(hasreverse);
				
				if (hasrev)
					soundin.hasReverse=true;
				
				Boolean test=new Boolean(hasdist);
				if (test)
				{
					soundin.SetDistortionParams(new Float(distthreshold), new Float(distgain));
				}
				
				Boolean test2=new Boolean(hasdelay);
				if (test2)
				{
					soundin.SetDelayParams(new Integer(delaytime)
						,new Boolean(delaywrap), new Float(delayfeedback));
				}
				
				if (test || test2 || hasrev || hasreverb)
					soundin.ApplyEffects(true);

			}
			
			
			if (version>14) //retrigger
			{
				String hasretrig=reader.readLine();
				soundin.retrigger=new Boolean(hasretrig);
			}
			
			if (version>18) //stereo spread
			{
				String isSpread=reader.readLine();
				String spreadvalue=reader.readLine();
				soundin.hasStereoSpread=new Boolean(isSpread);
				soundin.stereodelaylength=new Integer(spreadvalue);
			}

			UpdateDrumNames();
			DisplaySoundSlots();
				
		} catch (Exception e)
		{
			Toast.makeText(this, new String("Error loading file data\r\n"+e.getMessage()), Toast.LENGTH_SHORT ).show();
		}
	}
	
	/**
	 * Writes from the drum name on, in the order LoadDrumkitdata reads from soundHeaderName:
	 * filename, volume, length, start, pan, mute group, three distortion lines, four delay lines,
	 * four reverb lines, reverse, retrigger and two spread lines.
	 */
	private boolean WriteDrumkitsFile(soundObj soundin, FileOutputStream out)
	{
		boolean retval=true;
		
		//writing drumslots
		String tempstring=soundin.drumname;
		
		// Each field ends in CRLF, which BufferedReader.readLine accepts as one line end.
		tempstring+="\r\n";
		try 
		{
			out.write(tempstring.getBytes());
			
			if (soundin.samplefilename!="Default")
			{
				tempstring=soundin.samplefilename;
				tempstring+="\r\n";
				out.write(tempstring.getBytes());
			}
			else
			{
				tempstring="Default\r\n";
				out.write(tempstring.getBytes());
			}
			
			Double tempvolume=new Double(soundin.samplevolume);
			Integer templength=new Integer(soundin.samplelen);
			Integer tempstart=new Integer(soundin.startpos);
			
			Integer mutegroup=new Integer(soundin.mutegroup);
			
			Integer temppan=new Integer(soundin.GetPan());
			
			out.write(new String(tempvolume.toString()+"\r\n").getBytes());
			out.write(new String(templength.toString()+"\r\n").getBytes());
			out.write(new String(tempstart.toString()+"\r\n").getBytes());
			out.write(new String(temppan.toString()+"\r\n").getBytes());
			out.write(new String(mutegroup.toString()+"\r\n").getBytes());
			
			Float tempf=new Float(soundin.fxdistortionthreshold);
			Float tempf2=new Float(soundin.fxdistortiongain);
			Boolean hasdist=new Boolean(soundin.hasDistortion);
			out.write(new String(hasdist.toString()+"\r\n").getBytes());
			out.write(new String(tempf.toString()+"\r\n").getBytes());
			out.write(new String(tempf2.toString()+"\r\n").getBytes());
			
			Integer tempfx1=new Integer(soundin.fxdelaytime);
			Boolean tempfx2=new Boolean(soundin.fxdelaywrap);
			Float tempfx3=new Float(soundin.fxdelayfeedback);
			
			Boolean hasdelay=new Boolean(soundin.hasDelay);
			Boolean hasreverse=new Boolean(soundin.hasReverse);
			out.write(new String(hasdelay.toString()+"\r\n").getBytes());
			out.write(new String(tempfx1.toString()+"\r\n").getBytes());
			out.write(new String(tempfx2.toString()+"\r\n").getBytes());
			out.write(new String(tempfx3.toString()+"\r\n").getBytes());
			
			Boolean tempfx4=new Boolean(soundin.hasReverb);
			Float tempfx5=new Float(soundin.fxreverbroomsize);
			Float tempfx6=new Float(soundin.fxreverbdrywetmix);
			Float tempfx7=new Float(soundin.fxreverbdamp);
			out.write(new String(tempfx4.toString()+"\r\n").getBytes());
			out.write(new String(tempfx5.toString()+"\r\n").getBytes());
			out.write(new String(tempfx6.toString()+"\r\n").getBytes());
			out.write(new String(tempfx7.toString()+"\r\n").getBytes());

			out.write(new String(hasreverse.toString()+"\r\n").getBytes());
			
			Boolean hasretrig=new Boolean(soundin.retrigger);
			out.write(new String(hasretrig.toString()+"\r\n").getBytes());
			
			Boolean hasSpread=new Boolean(soundin.hasStereoSpread);
			Integer spreadamount=new Integer(soundin.stereodelaylength);
			out.write(new String(hasSpread.toString()+"\r\n").getBytes());
			
			out.write(new String(spreadamount.toString()+"\r\n").getBytes());
			
			
		} catch (IOException e) 
		{
			retval=false;
		}
		// False if any write throws, in which case lines before the failure have already been
		// written.
		return retval;
	}

	//for loading of different version patterns
	Integer version;

}
