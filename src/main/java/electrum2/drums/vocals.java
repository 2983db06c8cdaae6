/*
 * Records microphone audio into a WAV file while the drum sound plays, and offers volume, mute,
 * latency-offset and delete controls for the recorded vocal track. A record click opens an
 * AudioRecord and writes a 44-byte header with a zero data size to tempvocals.wav. It then calls
 * the main screen's StopPlaying and CreateSound and starts a background thread. That thread reads
 * blocks of shorts, keeps every other one, appends them, and rewrites both size fields after each
 * block. StopRecording ends the loop by clearing isRecording, waits on canstop until the thread
 * leaves it, and only then closes the file; track settings live in globalSounds.vocals.
 */
package electrum2.drums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

public class vocals extends Activity {

	AudioRecord recorder;
	/**
	 * Together with headerdata2 this builds the header around two 4-byte little-endian size
	 * fields: these 4 bytes, the size at offset 4, the 32 bytes of headerdata2, then the data size
	 * at offset 40, making 44 bytes in all.
	 */
	static byte[] headerdata = {0x52,0x49,0x46,0x46};
	static byte[] headerdata2 = {0x57,0x41,0x56,0x45,
								 0x66,0x6D,0x74,0x20,
								 0x10,0,0,0,
								 1,0,
								 1,0,
								 0x22,0x56,0,0,
								 0x44,(byte) 0xAC,0,0,
								 2,0,
								 16,0,
								 0x64,0x61,0x74,0x61};
	/**
	 * Cleared by StopRecording, or by the record thread on a read or write failure; the record
	 * loop exits at its next check.
	 */
	boolean isRecording=false;
	Thread recordThread;
	int minsize;
	/**
	 * Holds the kept samples of one read; readsize bytes is enough because at most readsize/2 of
	 * the readsize shorts read are kept, at 2 bytes each.
	 */
	ByteBuffer TempBuff;
	short[] audiodata;
	RandomAccessFile outputFile;
	ByteBuffer tempbuff1;
	ByteBuffer tempbuff2;
	int RECORD_TIME=6;
	// true while no record thread is inside its read/write loop
	boolean canstop=true;
	Button vocalrecordbutton;
	Button stopbutton;
	Button playbutton;
	Button deletebutton;
	String rootpath;
	/**
	 * Counts data bytes, not samples, written in the current take; reset to 0 when a take starts.
	 */
	int totalsamples=0;
	
	// to cut sample rate in half: keep one sample, then skip the next
    boolean downsampleflip=false;
    SeekBar latencyadjust;
    TextView latencydisplay;
    /**
     * Number of shorts asked for in each read; the same number sizes TempBuff in bytes.
     */
    int readsize=11024;
    
    DecimalFormat twoPlace = new DecimalFormat("0.00");
	
	fadercontrol control1;
	
	 /**
	  * Lets the fader handle the event first so its level is current, then copies that level to
	  * the vocal track.
	  */
	 View.OnTouchListener control1touch = new View.OnTouchListener(){
			
			
			public boolean onTouch(View v,  MotionEvent event){
				v.onTouchEvent(event);
				globalSounds.vocals.SetVolume(control1.GetVolume());
				return true;
			}
		};
		
		
		
		SeekBar.OnSeekBarChangeListener latencychanged = new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				if (fromUser)
				{
					int newvalue=latencyadjust.getProgress();
					// Progress is a latency in samples shown as seconds, e.g. 22050 gives
					// 22050/44100 = "0.50".
					latencydisplay.setText(twoPlace.format((newvalue/44100.0f)));
					globalSounds.vocals.setLatencyAdjust(newvalue);
				}
				
			}
		};
	
    
    CheckBox mutecheck;
	
    CompoundButton.OnCheckedChangeListener mutechanged = new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				globalSounds.vocals.setMute(isChecked);
				if (isChecked)
				{
					globalSounds.MainScreen.HighlightVocalsMuteButton();
				}
				else
				{
					globalSounds.MainScreen.UnHighlightVocalsMuteButton();
				}
				
			}
		};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocals);
		
		vocalrecordbutton = (Button) findViewById(R.id.vocalrecordbutton);
		vocalrecordbutton.setOnClickListener(recordclick);
		
		stopbutton = (Button) findViewById(R.id.vocalstopbutton);
		stopbutton.setOnClickListener(vocalstop);
		
		playbutton = (Button) findViewById(R.id.vocalplaybutton);
		playbutton.setOnClickListener(playclick);
		
		mutecheck = (CheckBox) findViewById(R.id.vocalmutecheck);
		// Set before the listener is attached below, so loading the saved state does not run
		// mutechanged and touch the main screen.
		mutecheck.setChecked(globalSounds.vocals.getMute());
		
		deletebutton = (Button) findViewById(R.id.vocaldeletebutton);
		deletebutton.setOnClickListener(deleteclick);
		if (globalSounds.hasvocals == true)
		{
			deletebutton.setTextColor(Color.RED);
		}
		mutecheck.setOnCheckedChangeListener(mutechanged);
		
		latencyadjust = (SeekBar) findViewById(R.id.latencybar);
		// Latency range is 0 to 44100 samples; vocaltrack skips twice this many bytes when it
		// opens the file.
		latencyadjust.setMax(44100);
		latencyadjust.setProgress(globalSounds.vocals.getLatencyAdjust());
		latencyadjust.setOnSeekBarChangeListener(latencychanged);
		latencydisplay = (TextView) findViewById(R.id.latencydisplay);
		latencydisplay.setText(twoPlace.format((globalSounds.vocals.getLatencyAdjust()/44100.0f)));
		
		control1 = (fadercontrol) findViewById(R.id.vocalvolume);
		control1.SetVolume(globalSounds.vocals.GetVolume());
		control1.setOnTouchListener(control1touch);
		control1.setText("volume");
		
		handler = new Handler();
		minsize=AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		Log.i("minsize ",new Integer(minsize).toString());
		audiodata= new short[readsize];
		TempBuff = ByteBuffer.allocate(readsize);
		TempBuff.order(ByteOrder.LITTLE_ENDIAN);
		
		tempbuff1=ByteBuffer.allocate(4);
		tempbuff2=ByteBuffer.allocate(4);
		tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
		tempbuff2.order(ByteOrder.LITTLE_ENDIAN);
		
		try
		{
			rootpath=Environment.getExternalStorageDirectory().getPath();
			// Makes sure the vocals folder exists, because recordclick opens its temp file there.
			if (new File(rootpath + "/electrum/vocals").exists()==true)
			{
				
			}
			else
			{
				new File(rootpath+"/electrum/vocals").mkdirs();
				
			}
		}
		catch (Exception e)
		{
			Toast errmsg = Toast.makeText(this, "Startup Error: " + e.getMessage(), Toast.LENGTH_LONG);
			errmsg.show();
		}
		
		
	}
	
	Handler handler;
	String gErrMessage;
	
	
	/**
	 * Posted through handler so the Toast is shown on the UI thread rather than the record thread.
	 */
	Runnable recorderrorrunner = new Runnable(){
		public void run()
		{
			Toast msg = Toast.makeText(vocals.this, "Error in record thread " + gErrMessage, Toast.LENGTH_LONG);
			msg.show();
		}
	};
	
	Runnable recordrunnable = new Runnable(){
		public void run()
		{
			// Lets StopRecording know the loop is running, so it does not close outputFile under
			// an active write.
			canstop=false;
			int retval;
			int counter2;
			while (isRecording==true)
			{
				retval=recorder.read(audiodata, 0, readsize);
				// After a failed read the loop still runs once more with no samples, rewriting the
				// same sizes, and then exits.
				if (retval < 0)
				{
					gErrMessage="ERROR_BAD_VALUE";
					handler.post(recorderrorrunner);
					isRecording=false;
				}
				TempBuff.clear();

				// Only the shorts this read returned are kept.
				for (counter2=0; counter2 < retval; counter2++)
				{
					// The flip survives across reads, so skipping stays in step between blocks;
					// with an even readsize, each full read starts on a kept sample.
					if (downsampleflip==false)
					{
						TempBuff.putShort(audiodata[counter2]);
						downsampleflip=true;
					}
					else
					{
						downsampleflip=false;
					}
				}

					  
				try
				{
					// totalsamples counts data bytes: a full read keeps readsize/2 shorts, which is
					// readsize bytes. After two full reads the data size is 22048 and the RIFF size
					// is 22084.
					totalsamples=totalsamples+TempBuff.position();
					tempbuff1.clear();
					tempbuff2.clear();
				
					tempbuff1.putInt(totalsamples);
					tempbuff2.putInt(totalsamples+36);
					// update the RIFF and data chunk sizes, then append the samples
					outputFile.seek(4);
					outputFile.write(tempbuff2.array());
					outputFile.seek(40);
					outputFile.write(tempbuff1.array());
					// Seeking back to the end is needed because the two size writes moved the file
					// pointer into the header.
					outputFile.seek(outputFile.length());
					outputFile.write(TempBuff.array(), 0, TempBuff.position());
				}
				catch (IOException ioe)
				{
					// canstop is still set after the loop ends, so StopRecording's wait finishes.
					isRecording=false;
				}
				catch (Exception ex)
				{
					isRecording=false;
					canstop=true;
				}
				
				
			}
			canstop=true;
			Log.i("thread","exiting thread run");
		}
	};
    
	/**
	 * Asks for confirmation, then stops any take and marks the project as having no vocals.
	 */
	View.OnClickListener deleteclick = new View.OnClickListener(){

		public void onClick(View v) 
		{
			new AlertDialog.Builder(vocals.this)
	        .setTitle("Delete vocal/instrument track")
	        .setMessage("Are you sure you to delete?")
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	if (isRecording)
	            	{
	            		StopRecording();
	            	}
	            	deletebutton.setTextColor(Color.BLACK);
	            	try
	            	{
	            		
	            		// Only a saved, named file is removed; the temp file is left on disk and
	            		// simply becomes the current name again.
	            		if (globalSounds.vocalsfilename.compareTo("tempvocals.wav")!=0)
	            		{
		            		if (new File(globalSounds.externalstorage + "/electrum/vocals/" +   globalSounds.vocalsfilename).exists())
		            		{
		            			new File(globalSounds.externalstorage + "/electrum/vocals/" +   globalSounds.vocalsfilename).delete();
		            		}
	            		}
	            	}
	            	catch (Exception e)
	            	{
	            	}
	            	// Muted so that a later playback does not mix a track that no longer counts as
	            	// present.
	            	globalSounds.vocals.setMute(true); 
	            	globalSounds.MainScreen.HighlightVocalsMuteButton();
	            	globalSounds.hasvocals=false;
	            	globalSounds.MainScreen.UnHighlightVocalButton();
	            	globalSounds.vocalsfilename="tempvocals.wav";
	            }
	        })
	        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                // do nothing
	            }
	        })
	        .show();
			
		}
	};
	
	/**
	 * Stops both the take and the main screen's playback.
	 */
	View.OnClickListener vocalstop = new View.OnClickListener(){
		
		public void onClick(View v) {
			StopRecording();
			isRecording=false;
		}
	};

	View.OnClickListener playclick = new View.OnClickListener(){
		
		public void onClick(View v) {
			
			// Ignored while recording or while something already plays; it restarts sound from the
			// main screen with the vocals unmuted.
			if ((isRecording==false) && (globalSounds.IsPlaying == false))
			{
				globalSounds.livemode=false;
				globalSounds.MainScreen.PatternSequenceMode = false;
				globalSounds.MainScreen.IsExporting = false;
				globalSounds.MainScreen.StopPlaying();
				globalSounds.MainScreen.CreateSound();
				playbutton.setTextColor(Color.RED);
				// make sure it's unmuted
					globalSounds.vocals.setMute(false);
					globalSounds.MainScreen.UnHighlightVocalsMuteButton();
					mutecheck.setChecked(false);
					mutecheck.setEnabled(true);
				
			}
		}
	};

	
	
	View.OnClickListener recordclick = new View.OnClickListener(){
		
		public void onClick(View v) 
		{
			// A second record click during a take does nothing.
			if (isRecording==true)
			{
				
			}
			else
			{
				try
				{
					// The last take's recorder is let go before a new one takes the microphone.
					if (recorder!=null)
					{
						recorder.release();
					}
					// Asks for 44100 bytes of internal buffer at 44100 Hz, 16-bit, mono.
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
							44100,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,44100);
					if (recorder!=null)
					{
						try
						{
							// this will be a temp file
							vocalrecordbutton.setTextColor(Color.RED);
							// The vocal track stays muted and its checkbox is locked for the take;
							// StopRecording and playclick enable it again.
							globalSounds.vocals.setMute(true);
							mutecheck.setChecked(true);
							mutecheck.setEnabled(false);
							
							
							
							
							deletebutton.setTextColor(Color.RED);
							
							// Closes the file the track may hold open before that same temp file
							// is deleted and recreated.
							globalSounds.vocals.closeTrack();
							
							if (new File(rootpath + "/electrum/vocals/tempvocals.wav").exists())
							{
								new File(rootpath + "/electrum/vocals/tempvocals.wav").delete();
							}
							// In "rws" mode each write is pushed to storage along with file
							// metadata, so the header sizes on disk follow each block.
							outputFile=new RandomAccessFile(rootpath+"/electrum/vocals/tempvocals.wav","rws");
							
							totalsamples=0;
							tempbuff1.clear();
							tempbuff2.clear();
							// An empty take: data size 0 and RIFF size 36, the header's 44 bytes
							// minus the first 8.
							tempbuff1.putInt(0);
							tempbuff2.putInt(36);
							
							globalSounds.hasvocals=true;
							globalSounds.MainScreen.HighlightVocalButton();
								
							try
							{
								outputFile.write(headerdata);
								outputFile.write(tempbuff2.array());
								outputFile.write(headerdata2);
								outputFile.write(tempbuff1.array());
							}
							catch (IOException i)
							{
								Toast msg = Toast.makeText(vocals.this, "Error writing vocals file: "  + i.getMessage(), Toast.LENGTH_LONG);
								msg.show();
								i.printStackTrace();
							}
							
							// Set before the thread starts so its while loop does not exit at
							// once.
							isRecording=true;
							recordThread = new Thread(recordrunnable);
							globalSounds.livemode=false;
							globalSounds.vocalsfilename="tempvocals.wav";
							globalSounds.MainScreen.PatternSequenceMode = false;
							globalSounds.MainScreen.IsExporting = false;
							globalSounds.MainScreen.StopPlaying();
							globalSounds.MainScreen.CreateSound();
							
							recorder.startRecording();
							int waitcount=0;
							boolean waserror=false;
							// Polls on the UI thread; after 21 sleeps of 50 ms, about 1.05 s, the
							// start counts as failed.
							while (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
							{
								Thread.sleep(50);
								waitcount=waitcount+1;
								if (waitcount > 20)
								{
									waserror=true;
									break;
								}
							}
							if (!waserror)
							{
								recordThread.start();
							}
							else
							{
								// Closes the file just written, which holds only a header, and
								// restores the buttons.
								StopRecording();
								Toast msg = Toast.makeText(vocals.this, "Error: Could not start recording", Toast.LENGTH_LONG);
								msg.show();
							}
							
						}
						catch (FileNotFoundException e)
						{
							Toast msg = Toast.makeText(vocals.this, "Error writing file: " + e.getMessage(), Toast.LENGTH_LONG);
							msg.show();
							e.printStackTrace();
							globalSounds.hasvocals=false;
							vocalrecordbutton.setTextColor(Color.BLACK);
							deletebutton.setTextColor(Color.BLACK);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
					else
					{
						Toast msg = Toast.makeText(vocals.this, "Error: Could not open a recorder", Toast.LENGTH_LONG);
						msg.show();
					}
					
					
				}
				catch (Exception ex)
				{
					Toast msg = Toast.makeText(vocals.this, "Error: Vocal record error: " + ex.getMessage(), Toast.LENGTH_LONG);
					msg.show();
				}
			}
			
		}
	};
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops any take and waits for the thread before the recorder is released.
		StopRecording();
		
		if (null != recorder){
			recorder.release();
			recorder = null;
		}
	}
	private void StopRecording()
	{
		// Order matters: isRecording is cleared first, then the recorder is stopped, then the code
		// waits for canstop, and only then is the file closed.
		globalSounds.MainScreen.StopPlaying();
		isRecording=false;
		playbutton.setTextColor(Color.BLACK);
		vocalrecordbutton.setTextColor(Color.BLACK);
		
		mutecheck.setEnabled(true);
		if (recorder!=null)
		{
			// stop() is only called on a recorder that was initialized.
			if (recorder.getState()!= AudioRecord.STATE_UNINITIALIZED)
			{
				recorder.stop();
			}
		}
		// Waits for the record thread to write its last block before the file is closed.
		while (canstop==false)
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) 
			{
			}
		}
		// Cleared so a second call, such as the one from onDestroy, skips the close.
		if (outputFile != null)
		{
			try 
			{
				outputFile.close();
			}
			catch (IOException e) 
			{
				
			}
			outputFile = null;
		}
	}

}
