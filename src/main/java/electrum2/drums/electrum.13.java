package electrum2.drums;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class electrum extends Activity
{
	/**
	 * These statics are shared by all instances; samplesperslot is written by the playback thread
	 * each time playback starts.
	 */
	public static float bpm=120;
	public static int samplesperslot;
	public static int samplefrequency=22050;
	
	public static int slotspermeasure=16;
	public static int numberofslots=16;
	
	public static boolean sequenceplayedfromexternal;
	public static int externalsequencepatternpos=0;
	
	AudioTrack audioTrack;
	Thread mBackground;
	boolean IsPlaying = false;
	boolean CreatingSound=false;
		
	boolean canStop=false;
	
	public boolean PatternSequenceMode = false;
	int currentslotlight=1;
	String exportMIDIFilename;
	
	boolean exportMIDIsequence = false;
	

	/**
	 * Reads globalErrorString when it runs, so if two errors are posted close together both toasts
	 * show the later message.
	 */
	private Runnable GlobalErrorHandler = new Runnable(){
	    public void run() 
	    {
	    	getWindow().setFeatureInt(Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_OFF);
	    	Toast temptoast = Toast.makeText(electrum.this, globalErrorString, Toast.LENGTH_LONG);
  		  	temptoast.show();	
	    }
	  };
	  		
	 //*****************************************
	 //Global errors
	 String globalErrorString;
	 Handler patternHandler;
	 //*****************************************
	 
	//****************************
	//Drums
	int currentslot=0;
	//****************************
	int totalsamples;
	boolean audiostarted=false;
		
	int currentpattern=0;
	int selectedpattern=0;

	int patterncounter;
	int patternmultiplier; //for the number of patters in a sequence 	
			
	//This is the beat machine!
	public void CreateSound() {
		
		// A missing vocals file clears hasvocals, so the mixer and the export skip the vocals
		// track.
		if (globalSounds.hasvocals==true){
			  File vocalsFile = new File(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename);
		      if (vocalsFile.exists())
		      	globalSounds.vocals.openTrack(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename, 0L);
		      else
		    	  globalSounds.hasvocals=false;
		}
		
		 CreatingSound=true;
		 selectedpattern=currentpattern;
		 
		 patterncounter = 0;
	     patternmultiplier=1;
	     
	     audiostarted=false;
		 
		 // Live mode forces sequence mode off and starts from the queued pattern.
		 if (globalSounds.livemode==true){
			 PatternSequenceMode = false;
			 currentpattern=globalSounds.nextpattern;
		   	 selectedpattern=globalSounds.nextpattern;
		 }
		 
		 currentslotlight=0;
		    
	     // An empty sequence still counts as one pattern, so totalsamples is never zero.
	     if (PatternSequenceMode == true)
	     {
	    	 patternmultiplier = globalSounds.songsequence.size();	    	 
	    	 if (patternmultiplier==0){
	    		 patternmultiplier=1;
	    	 }else{
			 Integer temppat = new Integer(globalSounds.songsequence.get(0));
			 currentpattern = temppat-1;
	    	 }
	     }
	     else
	     {
	    	 patternmultiplier=1;	
	     }
	     
	     // Applied after the sequence setup so an external start pattern and position override it.
	     if (sequenceplayedfromexternal==true){
	    	 currentpattern=globalSounds.nextpattern;
			 selectedpattern=globalSounds.nextpattern;
	    	 patterncounter=externalsequencepatternpos;
	     }
		          
		mBackground = new Thread(new Runnable() {
		public void run() {
	    
			globalSounds.IsPlaying = true;
			IsPlaying=true;
			
			// setThreadPriority changes the calling thread, so it has to run here on the
			// background thread.
			if (globalSounds.usepriority==true){
				Log.i("priority","Setting high audio priority");
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			}
			
			// Any exception in here, including division by zero when slotspermeasure is below 4
			// (slotspermeasure/4 is integer division), ends playback with an error toast. Each
			// slot is one quarter-beat divided by slotspermeasure/4. At 120 bpm, 22050 Hz and 16
			// slots: 60/120*22050 = 11025 samples per beat, /4 = 2756 samples per slot, and
			// shufflemax is 1378. At 12 slots it is 11025/3 = 3675, at 32 slots 11025/8 = 1378.
			try{
								
				//===============================================================
				//Calculate the slot duration
			    samplesperslot=(int)((60.0f/bpm)*(float)samplefrequency) / (slotspermeasure/4);

			    //Setup shuffle arrays
			    globalSounds.shufflemax = samplesperslot /2;

			    if (slotspermeasure==16){
			    	//Shuffle on every second slot at 16 slots
			    	globalSounds.sound1.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound2.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound3.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound4.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound5.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound6.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound7.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound8.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound9.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound10.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound11.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound12.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound13.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound14.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound15.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    	globalSounds.sound16.SetShuffleSlot(new int[] {1,3,5,7,9,11,13,15});
			    }
			    if (slotspermeasure==8){
			    	//No shuffle at 8 slots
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
			    
			    if (slotspermeasure==12){
			    	//Shuffle on the last slot of each triplet at 12 slots
			    	globalSounds.sound1.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound2.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound3.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound4.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound5.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound6.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound7.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound8.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound9.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound10.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound11.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound12.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound13.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound14.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound15.SetShuffleSlot(new int[] {2, 5, 8, 11});
			    	globalSounds.sound16.SetShuffleSlot(new int[] {2, 5, 8, 11});			    	
			    	
			    }
			    if (slotspermeasure==32){
			    	//Shuffle on every fourth slot at 32 slots
			    
			    	globalSounds.sound1.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound2.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound3.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound4.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound5.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound6.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound7.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound8.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound9.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound10.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound11.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound12.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound13.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound14.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound15.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	globalSounds.sound16.SetShuffleSlot(new int[] {1, 5, 9, 13});
			    	
			    }
			    
			    //===============================================================
			    //Calculate the total number of samples in all slots of the sequence
			    totalsamples=numberofslots*samplesperslot * patternmultiplier;
			        			    
				//===============================================================
			    //Setup pads for the current pattern
			   
			    SetDrumsCurrentPattern();
						    
				//===============================================================
			    //Setup the sound to stream
			    globalSounds.sound1.setSlotTime(samplesperslot);
			    globalSounds.sound2.setSlotTime(samplesperslot);
			    globalSounds.sound3.setSlotTime(samplesperslot);
			    globalSounds.sound4.setSlotTime(samplesperslot);
			    globalSounds.sound5.setSlotTime(samplesperslot);
			    globalSounds.sound6.setSlotTime(samplesperslot);
			    globalSounds.sound7.setSlotTime(samplesperslot);
			    globalSounds.sound8.setSlotTime(samplesperslot);
			    
			    //Force restart of the sound, in case the sound is currently active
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
			    
			    //Force restart of the sound, in case the sound is currently active
			    globalSounds.sound9.ResetSound();
			    globalSounds.sound10.ResetSound();
			    globalSounds.sound11.ResetSound();
			    globalSounds.sound12.ResetSound();
			    globalSounds.sound13.ResetSound();
			    globalSounds.sound14.ResetSound();
			    globalSounds.sound15.ResetSound();
			    globalSounds.sound16.ResetSound();
				
			    //Create the output array (two shorts per sample)
				short outdata[] = new short[samplesperslot*2];
				
	            int slotcounter=0;
	            	            
	            currentslot=0;
	            
	            // The rate here and in the AudioTrack constructor is fixed at 22050, so
	            // samplefrequency must stay at 22050 for the slot length to match real time.
	            int minsize =  AudioTrack.getMinBufferSize(22050, 3, AudioFormat.ENCODING_PCM_16BIT );
	            // Bytes for one slot: samplesperslot pairs of 16-bit shorts, 4 bytes each. The
	            // loop doubles it until it exceeds three times the minimum buffer. With 2756
	            // samples that is 11024 bytes; a minimum of 4096 gives 22048.
	            int allocatesize = (samplesperslot*4);
	            
	            while(allocatesize<=minsize*3){
	            	allocatesize=allocatesize *2;
	            }
	            
	            //Number of slots the hardware buffer lags behind, used for the slot lights
	            int slotminusval=(minsize/samplesperslot);

	            try{
				audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 22050, 3,  AudioFormat.ENCODING_PCM_16BIT, allocatesize, AudioTrack.MODE_STREAM);
	            // This return and the one in the catch below still run the outer finally, so
	            // canStop becomes true even when the stream never started.
	            if (audioTrack.getState()!=AudioTrack.STATE_INITIALIZED){
				globalErrorString="Error Initializing Audio Stream: State not initialized \n";
				patternHandler.post(GlobalErrorHandler);
				return;
	            }
	            
	            }catch (Exception e){
					globalErrorString="Error Initializing Audio Stream: \n" + e.getMessage();
					patternHandler.post(GlobalErrorHandler);
					return;
				}
	            
	            int datacounter=0;
	            int count=0;	
	            
	            globalSounds.patternlooped=true;
	            
	            while (CreatingSound == true){
	            	if (CreatingSound==false){
	            		break;
	            	}
	            	//Clear the sound data
		            outdata[datacounter+0]=0;
		        	outdata[datacounter+1]=0;
	            		            	
	            	globalSounds.sound1.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound2.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound3.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound4.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound5.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound6.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound7.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound8.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound9.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound10.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound11.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound12.Tick(count, currentslot, outdata,datacounter);

		        	globalSounds.sound13.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound14.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound15.Tick(count, currentslot, outdata,datacounter);
		        	globalSounds.sound16.Tick(count, currentslot, outdata,datacounter);
		        		        
		        	if (globalSounds.hasvocals==true){
		        		globalSounds.vocals.Tick(count, outdata,datacounter);
		        	}
		        			        	
		            slotcounter++;
		            // Two shorts per sample, so datacounter reaches samplesperslot*2 exactly when
		            // slotcounter reaches samplesperslot, the length written below.
		            datacounter+=2;
		            count++;		    
		            
		            // count is the position in the whole sequence, not the slot. totalsamples =
		            // numberofslots*samplesperslot*patternmultiplier, e.g. 16*2756*1 = 44096,
		            // after which it wraps to 0.
		            if(count>=totalsamples){
		            	count=0; 		            	
		            }
		            		            
		            if(slotcounter>=samplesperslot){
		            	
		            	audioTrack.write(outdata, 0, samplesperslot*2);
		            	
		            	currentslot++;
		            			            	
		            	// Playback starts only after the first slot has been written, so the track
		            	// has data queued before play().
		            	if (currentslot>0 && audiostarted==false ){
		            		audioTrack.play();
		            		audiostarted=true;
		            	}
		            	slotcounter=0;
		            	datacounter=0;
		                            		            	
		            	if (globalSounds.showslotlights==true){
		            	// The displayed slot is pulled back by the number of whole slots that fit
		            	// in the minimum buffer, and clamped to 0, so the lights show the first
		            	// slot until the buffered audio catches up.
		            	currentslotlight=currentslot-slotminusval;
		            	if (currentslotlight <0){
		            		currentslotlight=0;
		            	}
		            			            	
		            	patternHandler.post(UpdateSlotLights);
		            	}
		            	
		            	if (currentslot>= numberofslots){ //until end of measure
		            		
		            		//if we are in pattern sequence mode
		            		if (PatternSequenceMode == true)
		            		{
		            			patterncounter++;
		            			
		            			// The sequence length is read again at every measure, so edits to
		            			// songsequence during playback take effect at the next pattern.
		            			// Sequence entries are 1-based pattern numbers, hence the -1. An
		            			// empty sequence leaves currentpattern unchanged.
		            			patternmultiplier = globalSounds.songsequence.size();//sequence length
		            			
		            			if (patterncounter >= patternmultiplier) //if we exceed the length of the sequence
		            			{
		            				patterncounter = 0;
		            			}
		            			
		            			if (globalSounds.songsequence.size()>0){		            			
			            			Integer temppat = new Integer(globalSounds.songsequence.get(patterncounter));
			            			currentpattern = temppat-1;
		            			}
		            			
		            			globalSounds.patternlooped=true;
		            			globalSounds.playingpattern=currentpattern;
		            			
		            			SetDrumsCurrentPattern();
		            			
		            			 patternHandler.post(UpdatePattern);
		            			
		            		}else{
		            			if (globalSounds.livemode==true){
		            				currentpattern=globalSounds.nextpattern;
		            				globalSounds.patternlooped=true;
				            		globalSounds.playingpattern=currentpattern;
				            		SetDrumsCurrentPattern();		
		            			}
		            		}
		            		
		            		// Reset only after the next pattern is chosen, so the new pattern
		            		// always starts at slot 0.
		            		currentslot=0;		            		
		            	}
		                		            	
		            }
	       		}
	        }
			catch(Exception e){
			globalErrorString="Error Playing Audio Stream: \n" + e.getMessage();
			patternHandler.post(GlobalErrorHandler);
			return;
			}
			finally {
				 canStop=true;
			}
		}
		});
		mBackground.start();
	}
	
	/**
	 * Swaps the two bytes of a 16-bit value, e.g. 0x1234 becomes 0x3412.
	 */
	static short swap (short value)
	{
	    int b1 = value & 0xff;
	    int b2 = (value >> 8) & 0xff;

	    return (short) (b1 << 8 | b2 << 0);
	}
	
	
	/**
	 * The sequence is passed to the exporter only when exportMIDIsequence is set; otherwise only
	 * patternnum is written. Returns the exporter's success flag.
	 */
	public boolean WriteMIDIData(DataOutputStream os, int patternnum) {
		
			exportMIDI.Init(16,bpm, slotspermeasure);

		 if (exportMIDIsequence == true){
				exportMIDI.SetSequenceMode(globalSounds.songsequence);
		  }
		
		  return exportMIDI.Doit(os,patternnum);
		
	}
	
	//===========================================
	//Export the current pattern or sequence as a MIDI file
	public void CreateExportedMIDI(){
		
	try {
		File outfile = new File(exportMIDIFilename + ".mid");
		
		//do we need to add the nomedia file?
		File nomediafile = new File(globalSounds.exportsubfolder+"/.nomedia");
				if (!nomediafile.exists()){
					nomediafile.createNewFile();
				}
		
			//if file exists delete it
	        if(outfile.exists()){
	        outfile.delete();
	        }
	          
			 outfile.createNewFile();
		
		 		 FileOutputStream fs = null;
		         fs = new FileOutputStream(outfile);
		         DataOutputStream os = null;
		         os = new DataOutputStream (fs);
		         boolean retval = false;		         		          

		         retval = WriteMIDIData(os,currentpattern);
		             
		         if (retval==false){
			   			globalErrorString="Error exporting MIDI file\r\n" + exportMIDI.errmessage;
			   			patternHandler.post(GlobalErrorHandler);		        	
		         }
		         
		         fs.close();
		         
		         Toast temptoast = Toast.makeText(this, new String("MIDI file exported OK!"), Toast.LENGTH_SHORT);
		  		 temptoast.show();	
	        
		} catch (Exception e) {
	   	globalErrorString="Error exporting MIDI data: \n" + e.getMessage();
		patternHandler.post(GlobalErrorHandler);
		}            
	}

		/**
		 * allok is taken only from the first pad's result; it decides whether the other pads are
		 * written and whether the success toast is shown. The vocals are copied as vocals.wav
		 * whatever allok is.
		 */
		public void ExportAllSounds(String path){
			boolean allok;
			
			allok=WriteSoundToDisk(globalSounds.sound1, path);
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound2, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound3, path);	
			}			
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound4, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound5, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound6, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound7, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound8, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound9, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound10, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound11, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound12, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound13, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound14, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound15, path);	
			}
			if (allok==true){
				WriteSoundToDisk(globalSounds.sound16, path);	
			}
			
			if (globalSounds.hasvocals==true){
				  File vocalsFile = new File(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename);
			      if (vocalsFile.exists()){
			    	  try {
						copyFileUsingStream(new File(globalSounds.externalstorage+"/electrum/vocals/" + globalSounds.vocalsfilename),new File(path+"/vocals.wav"));
					} catch (Exception e) {
						//copy failures of the vocals are ignored
					}
			      }
			}
			
			if (allok==true){
	    		 Toast temptoast = Toast.makeText(this, new String("Pad samples exported OK!"), Toast.LENGTH_SHORT);
	     		 temptoast.show();	
			}
		}

		 
}
