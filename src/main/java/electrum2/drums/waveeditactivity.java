/*
 * Hosts the waveedit view with buttons that arm start or end marker dragging, zoom in and out, and
 * preview. Preview copies the view's markers into selectedSound. When globalSounds.IsPlaying is
 * false, it plays either the trimmed range or the whole sample through a static AudioTrack,
 * releasing the previous track first. onPause stops and releases that track.
 */
package electrum2.drums;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

public class waveeditactivity extends Activity{ 
	
	waveedit waveviewer;
	
	Button startpointbutton;
	Button endpointbutton;
	Button zoomoutbutton;
	Button zoominbutton;
	Button previewbutton;
	AudioTrack temptrack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waveeditlayout);

		// Stretches the window to the full display width.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		display.getHeight();

		WindowManager.LayoutParams params = getWindow().getAttributes(); 
		params.width=width;
		
		getWindow().setAttributes(params); 

		
		waveviewer = (waveedit)findViewById(R.id.waveeditorview);
		
		startpointbutton = (Button)findViewById(R.id.startpoint);
		endpointbutton = (Button)findViewById(R.id.endpoint);
		zoomoutbutton = (Button)findViewById(R.id.zoomout);
		zoominbutton = (Button)findViewById(R.id.zoomin);
		previewbutton = (Button)findViewById(R.id.preview);
		
		startpointbutton.setOnClickListener(startpointlistener);
		endpointbutton.setOnClickListener(endpointlistener);
		zoominbutton.setOnClickListener(zoominlistener);
		zoomoutbutton.setOnClickListener(zoomoutlistener);
		previewbutton.setOnClickListener(previewlistener);
		
	}
	
	private View.OnClickListener previewlistener = new View.OnClickListener() { 
	    public void onClick(View v) {
	    	try{
	    	
	    	   //now remember the new points etc..., before a preview that may fail
	    	   globalSounds.selectedSound.startpos=waveviewer.StartPoint;
	    	   globalSounds.selectedSound.samplelen=waveviewer.EndPoint;
	    	   
	    	   if (!globalSounds.IsPlaying) { 
	    		   // A range whose end is after its start plays just that range; otherwise the
	    		   // whole buffer plays.
	    		   if (waveviewer.EndPoint>waveviewer.StartPoint){
		  	    		// The previous track is stopped and released before a new one replaces it.
		  	    		if (temptrack!=null) {
		  	    			temptrack.stop();
			   				temptrack.release();
			   			}
			    	  
		   	    		// The buffer size is in bytes, two per 16-bit mono sample: 11025 samples
		   	    		// at 22050 Hz is half a second and 22050 bytes. Static mode needs the data
		   	    		// written before play.
		   	    		temptrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		   	    				AudioFormat.ENCODING_PCM_16BIT, (waveviewer.EndPoint-waveviewer.StartPoint)*2, AudioTrack.MODE_STATIC);
		   	    		temptrack.write(globalSounds.selectedSound.sounddata, waveviewer.StartPoint, waveviewer.EndPoint-waveviewer.StartPoint);
		   	    		temptrack.flush();
		   	    		temptrack.play(); 
		   	    		
		   	    	}else{
		   	    		
		   	    		if (temptrack!=null) {
			   	    		temptrack.stop();
			   				temptrack.release();
		   	    		}
		   	    		
			   			temptrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
			  	    				AudioFormat.ENCODING_PCM_16BIT, globalSounds.selectedSound.samplefulllen*2, AudioTrack.MODE_STATIC);
		   	    		temptrack.write(globalSounds.selectedSound.sounddata, 0, globalSounds.selectedSound.samplefulllen);
		   	    		temptrack.flush();
		   	    		temptrack.play(); 
		   	    	}
	    		   
	    	   }	    	   
	    	   
	    	   
}
catch (Exception ex){
	// Exceptions are shown in a toast; other throwables are discarded.
	Toast.makeText(waveeditactivity.this, "Error during preview: " + ex.getMessage(), Toast.LENGTH_LONG).show();
}
catch (Throwable ex){
	
}
	    }
	};	
	
	
	private View.OnClickListener zoominlistener = new View.OnClickListener() { 
	    public void onClick(View v) {
	    	waveviewer.ZoomIn();	    	   
	    }
	};
	
	private View.OnClickListener zoomoutlistener = new View.OnClickListener() { 
	    public void onClick(View v) {
	    	waveviewer.ZoomOut();	    	   
	    }
	};
	
	private View.OnClickListener startpointlistener = new View.OnClickListener() { 
	    public void onClick(View v) {
	    	// Arms the start marker; the next drag in the view moves it until the finger lifts.
	    	waveviewer.EditStartPoint = true;;	    	   
	    }
	};
	
	private View.OnClickListener endpointlistener = new View.OnClickListener() { 
	    public void onClick(View v) {
	    	waveviewer.EditEndPoint = true;	    	   
	    }
	};
	
	
	@Override
	protected void onPause() {
		 // Stops any preview when the activity leaves the foreground.
		 super.onPause();
		 try{
		 if (temptrack!=null) {
			 temptrack.stop();
			 temptrack.release();
			 // A released track cannot be stopped again, so the next preview builds a new one.
			 temptrack = null;
		 }
		 }catch(Exception ex){}
	}     
}
