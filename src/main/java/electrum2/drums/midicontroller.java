package electrum2.drums;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

// Plays the pad sounds from a USB MIDI controller (audio class, MIDI streaming subclass, bulk IN endpoint)
public class midicontroller extends Activity {
    //setup values
    TextView numberofpads;
	TextView msgtext;
	UsbManager manager;
	UsbInterface tempinterface;
	UsbEndpoint endone;
	UsbDeviceConnection connection;
	UsbDevice device;
	PendingIntent mPermissionIntent;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Receive buffer for one bulk transfer. USB MIDI packs events as 4 byte packets: byte 0
	 * cable/code index, byte 1 status, byte 2 note, byte 3 velocity.
	 */
	private byte[] bytes = new byte[128];
	/**
	 * With a timeout of 0 the bulk read waits with no time limit, so the comm thread only rechecks
	 * exit after data arrives or the connection is closed.
	 */
	private static int TIMEOUT = 0;
	/**
	 * Passed to claimInterface so a kernel driver already bound to the interface is detached.
	 */
	private boolean forceClaim = true;
	boolean exit = false;
	int nummidipads;
	int maxpacketsize; //for playback
	TextView midimessage; //status messages/info
	Button setbutton; //set values for the pads
	Button panicbutton; //stop all sounds
	boolean settingpadmidinotes = false; //if true we want to get the next midi key value in a series of taps to reference
	int padtosetmidi; //pad we are setting midi number for
	String valuegotten; //debug
	Handler handler;
	
	// on click listener for panic button (stop all sounds)
	  View.OnClickListener panicclick = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  stopAllPadTracks();
	      }
	    };
	    
	// on click listener for set button (set which midi numbers will trigger specific sounds
	    // the midi values are stored as notes arrive in the comm thread
	    View.OnClickListener setclick = new View.OnClickListener() {
	      public void onClick(View v) {
	    	settingpadmidinotes = true; 
	    	padtosetmidi = 0;
	    	// Number of pads to learn, read once when Set is pressed. An empty entry or one outside
	    	// 1 to 16 is refused and learning stays off.
	    	try {
	    		nummidipads = new Integer(numberofpads.getText().toString());
	    	} catch (NumberFormatException e) {
	    		nummidipads = 0;
	    	}
	    	if (nummidipads < 1 || nummidipads > 16) {
	    		settingpadmidinotes = false;
	    		Toast.makeText(midicontroller.this, "Please enter a number of pads from 1 to 16", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	//clear the values since we are setting them
	    	for (int counter = 0; counter < 16; counter++)
	    		globalSounds.midinumbers[counter] = 0;
	    	midimessage.setText("Press keys or pads on your controller, in order from pad 1-N, to set the\nMIDI notes to use for each sound");
	      }
	    };
	    	    
		// get the current detected note value for set mode. Invoked from comm thread, run on base thread
	    Runnable getvalue = new Runnable() {
	 		public void run() {
	 			Integer tempint = new Integer(padtosetmidi);
	 			// Runs later on the UI thread, so it shows padtosetmidi as it is then, not as it
	 			// was when posted. With 4 pads it shows 1, 2, 3 after the first three keys and
	 			// clears after the fourth.
	 			if (tempint < nummidipads) {
	 				midimessage.setText(tempint.toString());
	 			}
	 			else
	 				midimessage.setText("");
			} 		
	    };
		
 	// communications thread  	
    Runnable commthread = new Runnable() {		
		// Runs on its own thread because the bulk read blocks; it must never run on the UI thread.
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
 		public void run() {    	
	    // exit is checked only between transfers.
	    while(!exit) {
	    	//will block till it succeeds or times out; a failed read (closed connection) leaves the last packet in bytes
	    	if (connection.bulkTransfer(endone, bytes, maxpacketsize, TIMEOUT) < 0) continue;
	    	//Note on is 0x90 to 0x9F (any channel)
	    	if ((bytes[1] & 0xF0) == 0x90) { //midi note
                // MIDI velocity is 0 to 127, so 127 gives 1.0 and 100 gives about 0.787.
                float volval = (float)bytes[3] / 127.0f; //velocity scaled to 0-1 for volume
	    		Byte tempbyte = new Byte(bytes[2]);
	    		valuegotten = tempbyte.toString(); //for debugging
                // Velocity 0 is a note-off in MIDI, so releases never use up a learning slot.
                if (settingpadmidinotes && volval > 0)
                {
                	// The note is stored before playPadTrack below, so the key just learned
                	// already sounds its new pad.
                	globalSounds.midinumbers[padtosetmidi] = bytes[2];
                	padtosetmidi += 1;
                	// Views can only be changed on the UI thread, so the display update goes
                	// through the handler.
                	handler.post(getvalue);
                	// Learning ends after exactly nummidipads notes; after that, notes only play
                	// sounds.
                	if (padtosetmidi >= nummidipads) settingpadmidinotes = false; //reached last one, so is set
                }
                // Runs in learning mode too, so each tapped key is heard as it is assigned.
                if (volval > 0) //ignore zero velocity (release)
	    		    playPadTrack(bytes[2],volval);
	    	}
	    }
		}
    };

	/**
	 * Receives the reply to requestPermission in onCreate; opens the device and starts reading
	 * only after the user grants access.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// A missing grant extra defaults to false and counts as a denial.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if(device != null){
							connection = manager.openDevice(device);
							// tempinterface and endone are the fields set by the scan in onCreate,
							// so they must still refer to the granted device when this reply
							// arrives.
							if (connection.claimInterface(tempinterface, forceClaim)) {
				    			Toast msg = Toast.makeText(midicontroller.this, "USB MIDI Connected", Toast.LENGTH_SHORT);
				    			msg.show();
						   //thread to watch events, only on a claimed interface
							Thread watchthread = new Thread(commthread);
							// Each grant starts another reader thread; all of them share the
							// connection field and the exit flag.
							watchthread.start();
				           }
						}
					} 
					else {
						Log.d("USBERR", "permission denied for device " + device);
					}
				}
			}
		}
	};
	
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midicontroller);
        //form control stuff
        numberofpads = (TextView)findViewById(R.id.numpadstomap);
		msgtext = (TextView) findViewById(R.id.mutegrouptext);
		midimessage = (TextView)findViewById(R.id.midimessage);
		handler = new Handler();
		// The pad tracks play on STREAM_MUSIC, so the hardware volume keys change their loudness.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		padtosetmidi = 0;
        settingpadmidinotes = false;
        panicbutton = (Button)findViewById(R.id.panicbutton);
        panicbutton.setOnClickListener(panicclick);
        setbutton = (Button)findViewById(R.id.setmidibutton);
        setbutton.setOnClickListener(setclick);
        
        
	    bytes = new byte[128];
	    manager = (UsbManager)getSystemService(Context.USB_SERVICE);
	    // The permission reply comes back as a broadcast with this action, which mUsbReceiver
	    // filters on.
	    mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
	    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	    // Registered before any requestPermission call below, so a reply cannot arrive with no
	    // receiver.
	    registerReceiver(mUsbReceiver, filter);
	    HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
	    Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
	    //request permission for the first compatible device (if none just show a message)
	    boolean devicefound = false;
	    // The scan stops at the first MIDI device, so tempinterface and endone stay its own.
	    while(!devicefound && deviceIterator.hasNext()){
	    	//check if MIDI type
	        device = deviceIterator.next();
	        for(int counter = 0; counter < device.getInterfaceCount();counter++) {
	        	//check interface type
	        	tempinterface = device.getInterface(counter);
	        	//Class 1, subclass 3 = MIDI streaming
		    	if (tempinterface.getInterfaceClass() == 1 && tempinterface.getInterfaceSubclass() == 3) {
		    		//get endpoints for the interface
		    		int endpoints = tempinterface.getEndpointCount();
		    		for (int counter2 = 0; counter2 < endpoints;counter2++) {
		    			endone = tempinterface.getEndpoint(counter2);
						// Device-to-host MIDI data comes on a bulk IN endpoint; its max packet
						// size becomes the read length for every transfer.
						if (endone.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endone.getDirection() == UsbConstants.USB_DIR_IN) {
							maxpacketsize = endone.getMaxPacketSize();
							manager.requestPermission(device, mPermissionIntent);
							
							devicefound = true; // at least 1 good MIDI device
							// Leaves the endpoint loop; devicefound ends the device loop.
							break;
						}
		    		}
		    		// Leaves the interface loop, so only the first MIDI streaming interface of a
		    		// device is checked.
		    		break; //we found (what should be) the MIDI streaming interface (just one)
		    	} 
	        }
	    }
	    if (!devicefound) {
	    	Toast msg = Toast.makeText(this, "No Compatible USB MIDI devices found (Audio, MIDI streaming type)", Toast.LENGTH_LONG);
			msg.show();
	    }
    }

	private void releaseAllPadTracks() {
		try {
			if (padtrack != null) padtrack.release();
			if (padtrack2 != null) padtrack.release();
			if (padtrack3 != null) padtrack.release();
			if (padtrack4 != null) padtrack.release();
			if (padtrack5 != null) padtrack.release();
			if (padtrack6 != null) padtrack.release();
			if (padtrack7 != null) padtrack.release();
			if (padtrack8 != null) padtrack.release();
			if (padtrack9 != null) padtrack.release();
			if (padtrack10 != null) padtrack.release();
			if (padtrack11 != null) padtrack.release();
			if (padtrack12 != null) padtrack.release();
			if (padtrack13 != null) padtrack.release();
			if (padtrack14 != null) padtrack.release();
			if (padtrack15 != null) padtrack.release();
			if (padtrack16 != null) padtrack.release();
		} catch	(Exception e) {			
		} //not good practice, but easier to use for optimized release
	}

	/**
	 * Stops and releases every pad track that is still initialized. A released track is no longer
	 * STATE_INITIALIZED, so a second call skips it. An exception on one track skips all later
	 * ones.
	 */
	private void stopAllPadTracks() {
		try {
			if (padtrack != null) {
	        	if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack.stop();
	        		padtrack.release();
	        	}
			}
			if (padtrack2 != null) {
	        	if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack2.stop();
	        		padtrack2.release();
	        	}
			}
			if (padtrack3 != null) {
	        	if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack3.stop();
	        		padtrack3.release();
	        	}
			}
			if (padtrack4 != null) {
	        	if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack4.stop();
	        		padtrack4.release();
	        	}
			}
			if (padtrack5 != null) {
	        	if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack5.stop();
	        		padtrack5.release();
	        	}
			}
			if (padtrack6 != null) {
	        	if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack6.stop();
	        		padtrack6.release();
	        	}
			}
			if (padtrack7 != null) {
	        	if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack7.stop();
	        		padtrack7.release();
	        	}
			}
			if (padtrack8 != null) {
	        	if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack8.stop();
	        		padtrack8.release();
	        	}
			}
			if (padtrack9 != null) {
	        	if (padtrack9.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack9.stop();
	        		padtrack9.release();
	        	}
			}
			if (padtrack10 != null) {
	        	if (padtrack10.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack10.stop();
	        		padtrack10.release();
	        	}
			}
			if (padtrack11 != null) {
	        	if (padtrack11.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack11.stop();
	        		padtrack11.release();
	        	}
			}
			if (padtrack12 != null) {
	        	if (padtrack12.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack12.stop();
	        		padtrack12.release();
	        	}
			}
			if (padtrack13 != null) {
	        	if (padtrack13.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack13.stop();
	        		padtrack13.release();
	        	}
			}
			if (padtrack14 != null) {
	        	if (padtrack14.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack14.stop();
	        		padtrack14.release();
	        	}
			}
			if (padtrack15 != null) {
	        	if (padtrack15.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack15.stop();
	        		padtrack15.release();
	        	}
			}
			if (padtrack16 != null) {
	        	if (padtrack16.getState() == AudioTrack.STATE_INITIALIZED) {	        		
	        		padtrack16.stop();
	        		padtrack16.release();
	        	}
			}
		} catch	(Exception e) {			
		} //not good practice, but easier to use for optimized release
	}
	
	/**
	 * One track per pad, so a new hit cuts off only that pad's previous sound while other pads
	 * keep playing.
	 */
	AudioTrack padtrack, padtrack2, padtrack3, padtrack4, padtrack5, padtrack6, padtrack7, padtrack8;
	AudioTrack padtrack9, padtrack10, padtrack11, padtrack12, padtrack13, padtrack14, padtrack15, padtrack16;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//stop all sounds
		stopAllPadTracks();
		padtrack = null;
		padtrack2 = null;
		padtrack3 = null;
		padtrack4 = null;
		padtrack5 = null;
		padtrack6 = null;
		padtrack7 = null;
		padtrack8 = null;
		padtrack9 = null;
		padtrack10 = null;
		padtrack11 = null; 
		padtrack12 = null;
		padtrack13 = null;
		padtrack14 = null;
		padtrack15 = null;
		padtrack16 = null;
	    
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mUsbReceiver);
	    // Closing the connection makes a waiting bulk read return, letting the comm thread reach
	    // the exit check.
	    if (connection != null)
			connection.close();
	    exit = true;	    
        System.gc();
	}
	
	// save a little typing and repetitive code, just change pad# and the midi number for each pad
    // stops the existing track of a pad that would be played, and releases it,
    // then plays the sound on a new audiotrack for that pad
	private void playPadTrack(int padnum, float volume) {
    	try {
    	// Pad 1's block; pads 2 to 16 repeat it with their own track, midinumbers slot and sound.
    	if (padnum == globalSounds.midinumbers[0]) {
    	  	if (padtrack != null) {
		        	// A track that never initialized or was already released is skipped here, so
		        	// it is neither stopped nor released twice.
		        	if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack.stop();
		        		padtrack.release();
		        	}
    	  	}
            // Number of 16-bit samples from startpos to the end. For example samplelen 22050 and
            // startpos 0 give 22050 samples, one second at 22.05 kHz.
            int buffersize = globalSounds.sound1.samplelen - globalSounds.sound1.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack.write(globalSounds.sound1.sounddata, globalSounds.sound1.startpos, buffersize);
		        // Same gain on both sides; volume is the velocity scaled to 0 to 1.
		        padtrack.setStereoVolume(volume,volume);
		        padtrack.play();
    		}

    	if (padnum == globalSounds.midinumbers[1]) {
    	  	if (padtrack2 != null) {
		        	if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack2.stop();
		        		padtrack2.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound2.samplelen - globalSounds.sound2.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack2.write(globalSounds.sound2.sounddata, globalSounds.sound2.startpos, buffersize);
		        padtrack2.setStereoVolume(volume,volume);
		        padtrack2.play();
    		}

    	if (padnum == globalSounds.midinumbers[2]) {
    	  	if (padtrack3 != null) {
		        	if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack3.stop();
		        		padtrack3.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound3.samplelen - globalSounds.sound3.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack3.write(globalSounds.sound3.sounddata, globalSounds.sound3.startpos, buffersize);
		        padtrack3.setStereoVolume(volume,volume);
		        padtrack3.play();
    		}

    	if (padnum == globalSounds.midinumbers[3]) {
    	  	if (padtrack4 != null) {
		        	if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack4.stop();
		        		padtrack4.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound4.samplelen - globalSounds.sound4.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack4.write(globalSounds.sound4.sounddata, globalSounds.sound4.startpos, buffersize);
		        padtrack4.setStereoVolume(volume,volume);
		        padtrack4.play();
    		}

    	if (padnum == globalSounds.midinumbers[4]) {
    	  	if (padtrack5 != null) {
		        	if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack5.stop();
		        		padtrack5.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound5.samplelen - globalSounds.sound5.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack5.write(globalSounds.sound5.sounddata, globalSounds.sound5.startpos, buffersize);
		        padtrack5.setStereoVolume(volume,volume);
		        padtrack5.play();
    		}

    	if (padnum == globalSounds.midinumbers[5]) {
    	  	if (padtrack6 != null) {
		        	if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack6.stop();
		        		padtrack6.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound6.samplelen - globalSounds.sound6.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack6.write(globalSounds.sound6.sounddata, globalSounds.sound6.startpos, buffersize);
		        padtrack6.setStereoVolume(volume,volume);
		        padtrack6.play();
    		}

    	if (padnum == globalSounds.midinumbers[6]) {
    	  	if (padtrack7 != null) {
		        	if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack7.stop();
		        		padtrack7.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound7.samplelen - globalSounds.sound7.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack7.write(globalSounds.sound7.sounddata, globalSounds.sound7.startpos, buffersize);
		        padtrack7.setStereoVolume(volume,volume);
		        padtrack7.play();
    		}

    	if (padnum == globalSounds.midinumbers[7]) {
    	  	if (padtrack8 != null) {
		        	if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack8.stop();
		        		padtrack8.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound8.samplelen - globalSounds.sound8.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack8.write(globalSounds.sound8.sounddata, globalSounds.sound8.startpos, buffersize);
		        padtrack8.setStereoVolume(volume,volume);
		        padtrack8.play();
    		}

    	if (padnum == globalSounds.midinumbers[8]) {
    	  	if (padtrack9 != null) {
		        	if (padtrack9.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack9.stop();
		        		padtrack9.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound9.samplelen - globalSounds.sound9.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack9 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack9.write(globalSounds.sound9.sounddata, globalSounds.sound9.startpos, buffersize);
		        padtrack9.setStereoVolume(volume,volume);
		        padtrack9.play();
    		}

    	if (padnum == globalSounds.midinumbers[9]) {
    	  	if (padtrack10 != null) {
		        	if (padtrack10.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack10.stop();
		        		padtrack10.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound10.samplelen - globalSounds.sound10.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack10 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack10.write(globalSounds.sound10.sounddata, globalSounds.sound10.startpos, buffersize);
		        padtrack10.setStereoVolume(volume,volume);
		        padtrack10.play();
    		}

    	if (padnum == globalSounds.midinumbers[10]) {
    	  	if (padtrack11 != null) {
		        	if (padtrack11.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack11.stop();
		        		padtrack11.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound11.samplelen - globalSounds.sound11.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack11 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack11.write(globalSounds.sound11.sounddata, globalSounds.sound11.startpos, buffersize);
		        padtrack11.setStereoVolume(volume,volume);
		        padtrack11.play();
    		}

    	if (padnum == globalSounds.midinumbers[11]) {
    	  	if (padtrack12 != null) {
		        	if (padtrack12.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack12.stop();
		        		padtrack12.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound12.samplelen - globalSounds.sound12.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack12 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack12.write(globalSounds.sound12.sounddata, globalSounds.sound12.startpos, buffersize);
		        padtrack12.setStereoVolume(volume,volume);
		        padtrack12.play();
    		}

    	if (padnum == globalSounds.midinumbers[12]) {
    	  	if (padtrack13 != null) {
		        	if (padtrack13.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack13.stop();
		        		padtrack13.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound13.samplelen - globalSounds.sound13.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack13 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack13.write(globalSounds.sound13.sounddata, globalSounds.sound13.startpos, buffersize);
		        padtrack13.setStereoVolume(volume,volume);
		        padtrack13.play();
    		}

    	if (padnum == globalSounds.midinumbers[13]) {
    	  	if (padtrack14 != null) {
		        	if (padtrack14.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack14.stop();
		        		padtrack14.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound14.samplelen - globalSounds.sound14.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack14 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack14.write(globalSounds.sound14.sounddata, globalSounds.sound14.startpos, buffersize);
		        padtrack14.setStereoVolume(volume,volume);
		        padtrack14.play();
    		}

    	if (padnum == globalSounds.midinumbers[14]) {
    	  	if (padtrack15 != null) {
		        	if (padtrack15.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack15.stop();
		        		padtrack15.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound15.samplelen - globalSounds.sound15.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack15 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack15.write(globalSounds.sound15.sounddata, globalSounds.sound15.startpos, buffersize);
		        padtrack15.setStereoVolume(volume,volume);
		        padtrack15.play();
    		}

    	if (padnum == globalSounds.midinumbers[15]) {
    	  	if (padtrack16 != null) {
		        	if (padtrack16.getState() == AudioTrack.STATE_INITIALIZED) {	        		
		        		padtrack16.stop();
		        		padtrack16.release();
		        	}
    	  	}
            int buffersize = globalSounds.sound16.samplelen - globalSounds.sound16.startpos;
            //create a new audiotrack, mono 16 bit at 22.05khz
            //mono only
     		  padtrack16 = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize*2, AudioTrack.MODE_STATIC);
		        //write the sample starting from startpos, for its length
		        padtrack16.write(globalSounds.sound16.sounddata, globalSounds.sound16.startpos, buffersize);
		        padtrack16.setStereoVolume(volume,volume);
		        padtrack16.play();
    		}

    	} //try
    	catch (Exception e) {
    	//	midi number too high for a pad, ignore
    	}
	}
	
}
