/*
 * Records RECORD_TIME seconds of 16-bit mono microphone audio at 44100 Hz into a short array,
 * plays it back on request, and saves it as a WAV file whose path goes into
 * globalSounds.recordedfilename. The start button runs recordThread on a background thread. That
 * thread fills soundbuffer and sends status text and countdown updates through statushandler,
 * because views may only be changed on the UI thread. isRecording blocks a second take and
 * playback while a take is running. Save writes the header from the two static arrays and two
 * computed lengths, then the samples, and ends the activity.
 */
package electrum2.drums;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class recordactivity extends Activity {

	/**
	 * Chunk id that starts the file; save writes the RIFF size straight after it.
	 */
	static byte[] headerdata = {'R','I','F','F'};
	// Rest of the WAV header: PCM, mono, 44100 Hz, 16 bit, followed by the "data" chunk id
	static byte[] headerdata2 = { 'W','A','V','E',
		      'f','m','t',' ',  (byte) 0x10, 0x00, 0x00, 0x00,  
			  (byte) 0x01, 0x00,  (byte)0x01 , 0x00,            
			  (byte) 0x44,  (byte) 0xAC,  (byte) 0x00,  (byte) 0x00, 
			  (byte) 0x88,  (byte) 0x58,  (byte) 0x01,  (byte) 0x00, 
			  (byte) 0x02,  (byte) 0x00, 0x10, (byte)  0x00,          
			  'd',  'a',  't',  'a' };  
	/**
	 * Take length in seconds; it sizes the sample buffer, playback and both header lengths, so 10
	 * gives 10 × 44100 = 441000 samples.
	 */
	public static int RECORD_TIME = 10;
	
	Button startrecordbutton;
	boolean isRecording;
	Button cancelbutton;
	Button okbutton;
	Button playbackbutton;
	TextView recordstatus;
	Handler statushandler;
	AudioRecord soundrecorder;
	AudioTrack soundplayer;
	short[] soundbuffer;
	int readsize;
	TextView countdown;
	String statustext;
	int countdownval;
	boolean waserror;
	
	public recordactivity() {
		isRecording =false;
		soundbuffer = null;
		// Number of samples asked for in each AudioRecord.read call.
		readsize = 11024;
		countdownval = RECORD_TIME;
		waserror = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorddata);
		startrecordbutton = (Button) findViewById(R.id.recordstartbutton);
		cancelbutton = (Button) findViewById(R.id.recordcancelbutton);
		okbutton = (Button) findViewById(R.id.recordsavebutton);
		playbackbutton = (Button) findViewById(R.id.recordplaybackbutton);
		countdown = (TextView) findViewById(R.id.countdown);
		
		startrecordbutton.setOnClickListener(startrecordlistener);
		cancelbutton.setOnClickListener(cancelrecordlistener);
		okbutton.setOnClickListener(saverecordlistener);
		playbackbutton.setOnClickListener(playbacklistener);
		recordstatus = (TextView) findViewById(R.id.recordingtext);
		statushandler = new Handler();
		waserror = false;
		countdown.setText((new Integer(RECORD_TIME)).toString());
		
	}
	View.OnClickListener playbacklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!isRecording) {
				if (soundbuffer!=null) {
					try {
						// A previous track is stopped and released first, so repeated playback
						// does not leave the old native track alive.
						if (soundplayer!=null) {
							soundplayer.stop();
							soundplayer.release();
						}
						// buffersize counts samples, while the AudioTrack size argument is in
						// bytes, hence the doubling: 441000 samples need 882000 bytes.
						int buffersize = (44100 * RECORD_TIME);
						soundplayer = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, (buffersize*2)+2,  AudioTrack.MODE_STATIC);
						// In MODE_STATIC the whole clip has to be written before play() is called.
						soundplayer.write(soundbuffer, 0, buffersize);
						soundplayer.play();
					} catch(Exception e) {
						Toast temptoast = Toast.makeText(recordactivity.this, "Error during playback.." + e.getMessage(), Toast.LENGTH_LONG);
						temptoast.show();
					}
				} else {
					Toast temptoast = Toast.makeText(recordactivity.this, "No recorded sound to play yet!", Toast.LENGTH_SHORT);
					temptoast.show();
				}
			}
		}
	};
	
	Runnable showstatus = new Runnable() {
		public void run() {
			recordstatus.setText(statustext);
		}
	};
	/**
	 * Posted to the handler, but it hands the sleeping loop to a new thread so the UI thread is
	 * never blocked.
	 */
	Runnable startcountdown = new Runnable() {
		public void run() {
			Thread tempthread = new Thread(docountdown);
			tempthread.start();
		}
	};
	Runnable updatecountdown = new Runnable() {
		public void run() {
			Integer tempint = new Integer(countdownval);
			String countdownstring = tempint.toString();
			countdown.setText(countdownstring);
		}
	};
	/**
	 * Decrements once a second and posts the new value. Starting from 10, the display shows 9 down
	 * to 0, and the loop stops when 0 fails the check.
	 */
	Runnable docountdown = new Runnable() {
		public void run() {
			try {
				do {
					Thread.sleep(1000);
					countdownval--;
					statushandler.post(updatecountdown);
				} while(countdownval >=1);
			} catch (Exception e) {
				
			}
		}
	};
	Runnable recordThread = new Runnable() {
		public void run() {
			try {
				int readbytes;
				boolean waserror = false;
				soundbuffer = new short[(44100 * RECORD_TIME)];
				soundrecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, 44100);
				soundrecorder.startRecording();
				statustext = "Recording...";
				statushandler.post(showstatus);
				countdownval = RECORD_TIME;
				statushandler.post(startcountdown);
				int waitcount = 0;
				// Polls every 50 ms until the recorder reports it is recording, and gives up with
				// an error after 21 tries, about one second.
				while(soundrecorder.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING) {
					Thread.sleep(50);
					waitcount++;
					if (waitcount > 20) {
						waserror = true;
						break;
					}
				}
				if (!waserror) {
					int currentchunk = 0;
					short[] tempdata = new short[readsize];
					while(currentchunk < (44100 * RECORD_TIME)) {
						// read returns a sample count, 0 or a negative error code. Zero or any
						// error code ends the take early.
						readbytes = soundrecorder.read(tempdata,0,readsize);
						if (readbytes <= 0)
							break;
						else {
							for (int k=0;k<readbytes;k++) {
								// Samples are stored only below index 44100 × RECORD_TIME − 1, but
								// currentchunk still advances by the full read count, so the loop
								// ends once that many samples have arrived.
								if ((currentchunk + k) < (44100 * RECORD_TIME)-1)
									soundbuffer[currentchunk+ k] = tempdata[k];
							}
							currentchunk +=readbytes;
						}
					}
					soundrecorder.stop();
					soundrecorder.release();
					statustext = "Recording completed. Read " + (new Integer(currentchunk)).toString() + " bytes of data";
					statushandler.post(showstatus);
				} else {
					soundrecorder.release();
					statustext = "Error starting recording";
					statushandler.post(showstatus);
				}
			} catch(Exception e) {
				statustext = "Error - " + e.getMessage();
				statushandler.post(showstatus);
			}
			// Reached on every path, including exceptions, so start and playback work again after
			// any take.
			isRecording =false;
		}
	};
	
	View.OnClickListener startrecordlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (!isRecording) {
				// Set before the thread starts, so a second tap during the take is ignored.
				isRecording = true;
				waserror = false;
				Thread tempthread = new Thread(recordThread);
				tempthread.start();
			}
		}
	};
	
	View.OnClickListener saverecordlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The name comes from the selected drum, so a new take for the same drum replaces the
			// previous file. The global path is set even when nothing was recorded.
			String tempfilename = globalSounds.externalstorage + "/electrum/temprecord/" + globalSounds.selectedSound.drumname + ".wav";
			globalSounds.recordedfilename = tempfilename;
			boolean waserror = false;
			if (soundbuffer!=null) {
				try {
					File outfile = new File(tempfilename);
					if (outfile.exists()) 
						outfile.delete();
					outfile.createNewFile();
					// Mode "rws" makes each write update the file content and metadata on the
					// device synchronously.
					RandomAccessFile of = new RandomAccessFile(outfile.getPath(),"rws");
					ByteBuffer TempBuff1,TempBuff2;
					TempBuff1 = java.nio.ByteBuffer.allocate(4);
					TempBuff2 = java.nio.ByteBuffer.allocate(4);
					TempBuff1.order(ByteOrder.LITTLE_ENDIAN);
					TempBuff2.order(ByteOrder.LITTLE_ENDIAN);
					// Data chunk size is 441000 × 2 = 882000 bytes. The RIFF size adds the 36
					// header bytes that follow it, giving 882036.
					TempBuff1.putInt((RECORD_TIME * 44100)*2);
					TempBuff2.putInt(((RECORD_TIME * 44100)*2)+36);
					// Write order gives the 44-byte header: "RIFF", RIFF size, the 32 bytes of
					// headerdata2, then the data size, followed by the samples.
					of.write(headerdata);
					of.write(TempBuff2.array());
					of.write(headerdata2);
					of.write(TempBuff1.array());
					// Samples go out little-endian, the byte order the header lengths also use.
					ByteBuffer TempBuff = ByteBuffer.allocate((RECORD_TIME * 44100) * 2);
					TempBuff.order(ByteOrder.LITTLE_ENDIAN);
					for (int counter2=0;counter2<soundbuffer.length;counter2++) {
						TempBuff.putShort(soundbuffer[counter2]);
					}
					of.write(TempBuff.array());
					of.close();
				} catch(Exception e) {
					waserror = true;
					Toast temptoast = Toast.makeText(recordactivity.this, "Error saving recorded sound -  " + e.getMessage(),Toast.LENGTH_LONG);
					temptoast.show();
				}
				if (!waserror) {
					setResult(Activity.RESULT_OK,null);
				} else {
					setResult(Activity.RESULT_CANCELED,null);
				}
			} 
			// With no recording, finish runs without setResult, so the caller gets Android's
			// default RESULT_CANCELED.
			finish();
		}
	};
	
	View.OnClickListener cancelrecordlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing the shared path tells the rest of the app no new recording exists.
			globalSounds.recordedfilename = "";
			setResult(Activity.RESULT_CANCELED,null);
			finish();
		}
	};
}
