/*
 * Lets the user pick a drum sample file from the samples or exported folder on external storage,
 * preview it, and return its full path. The spinner and the list clicks both rewrite the shared
 * globalSounds.subfolder and then redraw the list through ShowSampleFiles, so the current folder
 * lives in that global rather than in the activity. Tapping a file checks its WAV header in
 * PlaySample. It then either loads the file into globalSounds.selectedSound or previews it. OK
 * returns the path as the "selectedsamplefile" extra, and StopPlaying runs before each new choice
 * and on pause and destroy.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;

public class drumsample extends Activity {
	ListView filelist;
	TextView selectedname;
	Spinner samplespinner;
	/**
	 * Created for each non-24-bit preview in PlaySample; while it is null, StopPlaying's first try
	 * block throws and moves on to the second.
	 */
	MediaPlayer sampleMedia=null;
	/**
	 * True only from onCreate until the first spinner callback, so the selection that setAdapter
	 * fires on its own does not switch folders.
	 */
	boolean SetbyCode=false;
	Button okbutton,browseupbutton;
	String selectedfilename;
	AudioTrack padtrack;
	/**
	 * Spinner index: 0 means the samples folder, anything else the exported folder.
	 */
	int selectedPosition;
	int ScreenWidth,ScreenHeight;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drumsamplesetting);
        SetbyCode=true;
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels; 
		ScreenHeight=dm.heightPixels;
        
        filelist=(ListView)findViewById(R.id.samplelist);
        selectedname=(TextView)findViewById(R.id.samplefileselectedtext);

        samplespinner=(Spinner)findViewById(R.id.samplespinner);
        
        // The order of these two entries must match onItemSelected, which maps position 0 to
        // samples and every other position to exported.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String> 
		(this,R.layout.file3_row,new String[] {"samples","exported"} );
       	samplespinner.setAdapter(spinnerArrayAdapter);
       	//Set spinner listener for switching between the samples and exported folders
       	samplespinner.setOnItemSelectedListener(selectListener);
       	
       	okbutton=(Button)findViewById(R.id.sampleokbutton);
       	okbutton.setOnClickListener(btnOkClick);
       	
       	browseupbutton=(Button)findViewById(R.id.browseupbutton);
       	browseupbutton.setOnClickListener(browseupClick);
       	
       	//back up the current sample before selecting a new one
       	globalSounds.selectedSound.BackupCurrentSample();
       
       //Load file list from the filesystem with extension filter and set list to it
		ShowSampleFiles();
	}
	
	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() 
    {
       public void onItemSelected(AdapterView<?> parent, View v,
                                   int position, long id) 
       {
    	   selectedPosition=samplespinner.getSelectedItemPosition();
    	   // The first callback after setAdapter arrives with SetbyCode still true; it leaves
    	   // subfolder as the previous visit left it and only shows that path. Later user choices
    	   // reset subfolder to one of the two root folders.
    	   if(!SetbyCode)
    	   {
    	   	if(selectedPosition==0) globalSounds.subfolder=globalSounds.externalstorage+"/electrum/samples";
    	   	else globalSounds.subfolder=globalSounds.externalstorage+"/electrum/exported";
    	   
    	   ShowSampleFiles();
    	   }
    	   if(SetbyCode) selectedname.setText(globalSounds.subfolder+"/");
    	   SetbyCode=false;
    	  
       }
 
       public void onNothingSelected(AdapterView<?> parent) 
       {
          
       }
    }; 
    
    
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener	() 
    {
    	public void onItemClick(AdapterView<?> adapterView, View view, int position,
    			long id) 
    	{
    		// ArrayAdapter item ids equal their positions, so the id can index the list directly.
    		long selectedPosition = id;

    		// Any running preview is stopped first, whether a file or a folder was tapped.
    		StopPlaying();
    		
    		selectedfilename=(String)filelist.getItemAtPosition((int)selectedPosition);
    		
    		//get rid of directory symbol if there
    		selectedfilename=selectedfilename.replace("/", "");
    		
    		//see if we selected a file or directory
    		File TestFile = new File(globalSounds.subfolder+"/"+selectedfilename);
    		boolean IsFile=true;
    		if(TestFile.isDirectory()) IsFile=false;

    		if(!IsFile) 
    		{
    			// Descends one level; the browse-up button undoes this by cutting at the last
    			// slash.
    			globalSounds.subfolder=globalSounds.subfolder+"/"+selectedfilename;
    			selectedname.setText(globalSounds.subfolder);
    			ShowSampleFiles();
    		}

    		if(IsFile)
    		{
    			selectedname.setText(selectedfilename);
    			PlaySample();
    		}
    		
    	}

	};
	
	private void ShowSampleFiles()
	   
	{
		//Load file list from the filesystem with extension filter and set list to it
		
		Filter myfilter=new Filter();
	
		try {
			File dir=new File(globalSounds.subfolder);
			// Only names accepted by Filter reach the list.
			String[] children=dir.list(myfilter);
			
			// dir.list returns null for a missing or unreadable folder; the list then keeps its
			// old contents and no toast is shown.
			if(children!=null)
	    	{
				//put a / in front of directories
				for (int count=0;count<children.length;count++)
				{
					File test=new File(globalSounds.subfolder+"/"+children[count]);
					// The slash prefix marks folders for the user, and the click handler strips it
					// back off.
					if(test.isDirectory()) children[count]="/"+children[count];
				}
				
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String> 
				(this,R.layout.file2_row,children );
		    	
		    	filelist.setAdapter(spinnerArrayAdapter); 
		    	filelist.setFocusable(true);
				filelist.setFocusableInTouchMode(true);
				filelist.setItemsCanFocus(true);
				//Set list action listener for setting the sample name
		    	filelist.setOnItemClickListener(listClick);
	    	}
			
		} catch (Exception e) {
			Toast temptoast=Toast.makeText(this,
					new String("Error loading sample folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
			temptoast.show();
		}
		
	}
	
	private void StopPlaying()
    {
    	// If sampleMedia is null or was already released by onComplete, stop throws and this block
    	// is abandoned, so the second block still gets padtrack stopped.
    	try
		{
			sampleMedia.stop();
			sampleMedia.release();
			if(padtrack!=null)
			{
			padtrack.stop();
			padtrack.release();
			}

		} catch (Exception e) { }
		
		// When the first block already released padtrack, stopping it again throws here and is
		// ignored.
		try
		{
			if(padtrack!=null)
			{
			padtrack.stop();
			padtrack.release();
			}
		
		
      	} catch (Exception e) { }

    }
	
	//Click listener for the OK button
	 private View.OnClickListener btnOkClick = new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	Intent i = new Intent();
				// The result is set and the activity finished only when the stored name resolves
				// to an existing regular file; otherwise a toast explains why and the screen stays
				// open.
				if(selectedfilename!=null)
	        	{
					if(selectedfilename.compareTo("")!=0)
					{
					// The stored name becomes the full path, e.g.
					// externalstorage+"/electrum/samples" with "kick.wav" gives
					// externalstorage+"/electrum/samples/kick.wav".
					selectedfilename=globalSounds.subfolder+"/"+selectedfilename;
					
					//see if we selected a file or directory
					File testfile=new File(selectedfilename);
					if(testfile.isFile())
					{
					i.putExtra("selectedsamplefile",selectedfilename);
					setResult(RESULT_OK, i);
					finish();
					}
					else
					{
					Toast temptoast=Toast.makeText(drumsample.this,
							new String("You didn't select a sample file, only a directory!"), Toast.LENGTH_SHORT);
					temptoast.show();	
					}
					}
					else
					{
					Toast temptoast=Toast.makeText(drumsample.this,
							new String("You must click on or touch a sample to select it first"), Toast.LENGTH_SHORT);
					temptoast.show();	
					}
	        		
	        	}
				else
				{
					Toast temptoast=Toast.makeText(drumsample.this,
							new String("You must click on or touch a sample to select it first"), Toast.LENGTH_SHORT);
					temptoast.show();
				}
	        	
	        	
	          		
	        }
	    };

	    @Override
		public void onPause()
	    {
	    	super.onPause();
	    	
	    	//Stops any playing samples on pause of activity
	    	 StopPlaying();
	    }
	    
	    @Override
		public void onDestroy()
	    {
	    	super.onDestroy();
	    	
	    	//Stops any playing samples on destroy of activity
	    	 StopPlaying();
	    } 
    
	    private MediaPlayer.OnCompletionListener onComplete=new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
    			// Frees the player when playback ends; sampleMedia still points to it, so a later
    			// StopPlaying call throws on it and the exception is caught.
    			mp.release();

			} };
	    
	    private void PlaySample()
		{
			// Reads only enough of the header to reject unsupported files, closing the file on
			// each early return and showing the reason in selectedname.
			try {
				
				File tempfile=new File(globalSounds.subfolder+"/"+selectedfilename);
				long FileSize=tempfile.length();
				RandomAccessFile tempfs=new RandomAccessFile(tempfile,"r");
				
				//check for RIFF and WAVE
				int TestRiff=tempfs.readByte();
				tempfs.skipBytes(7);
				int TestWav=tempfs.readByte();
				
				if(TestRiff!=82 || TestWav!=87)
					{
					selectedname.setText("Invalid file: Not a WAV file");
					tempfs.close();
					return;
					}
				
				//find "fmt " subchunk
				int scanpos=12;
				while(true)
					{
					tempfs.seek(scanpos);
					int testval=tempfs.readInt();
					if(testval==1718449184) break;

					scanpos++;
					}
				
				// Skips the 4-byte chunk size and the 2-byte format and 2-byte channel fields to
				// land on the little-endian sample rate; only its lowest byte is compared.
				tempfs.skipBytes(8);
				int TestRate=(tempfs.readByte());
				
				if(TestRate!=34 && TestRate!=68)
					{
					selectedname.setText("Invalid file: not 22050 or 44100 sample rate");
					tempfs.close();
					return;
					}
				
				// Skips the remaining 3 rate bytes, the 4-byte byte rate and the 2-byte block
				// align to reach the bits-per-sample field.
				tempfs.skipBytes(9);
				int TestSample=(tempfs.readByte());
				
				if(TestSample!=16 && TestSample!=8 && TestSample!=24) 
					{
					selectedname.setText("Invalid file: not 8,16, or 24 bit");
					tempfs.close();
					return;
					}

				tempfs.close();
				
				//Valid file, now just load and store to selected sample in memory
				
				if(globalSounds.IsPlaying)
				{
				globalSounds.selectedSound.LoadWaveFile(globalSounds.subfolder+"/"+selectedfilename,true);
				
				}
				else //otherwise play it using mediaplayer or preview
				{
					// 8- and 16-bit files play through MediaPlayer; 24-bit ones take the
					// AudioTrack path below.
					if(TestSample!=24)
					{
					sampleMedia=new MediaPlayer();
					sampleMedia.setDataSource(globalSounds.subfolder+"/"+selectedfilename);
					sampleMedia.prepare();
					sampleMedia.setOnCompletionListener(onComplete);
					 
					sampleMedia.start();
					}
					//24-bit samples are previewed through an audiotrack
					else
					{
						// A previous 24-bit preview track is released before a new one is built.
						if(padtrack!=null)
						{
						if(padtrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING) padtrack.stop();
						padtrack.release();
						}
						
						short[] tempdata=globalSounds.selectedSound.PreviewWav(globalSounds.subfolder+"/"+selectedfilename);
						
						int buffersize=globalSounds.selectedSound.getWavSize();
						
						//Write the whole preview in the beginning as a static track
						padtrack=new AudioTrack(AudioManager.STREAM_MUSIC,22050,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,
								buffersize*2,AudioTrack.MODE_STATIC);
						
							// Static mode needs the data written before play; the track is mono
							// 16-bit at 22050 Hz whatever the file's own rate.
							padtrack.write(tempdata,0,buffersize/2);
					
						
						padtrack.play();
					}
					
				}
				
			} catch (Exception e) {
				// Any failure, including a header without the fmt tag, ends silently apart from
				// releasing the player.
				if(sampleMedia!=null)
				{
				sampleMedia.release();
				}
			}
			
		}
	    
	    private View.OnClickListener browseupClick = new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	//browse up a directory if possible relative to external storage
	        	String Test=globalSounds.subfolder;
				// The check runs on a lowercased copy, but the cut is taken from the original
				// string. E.g. externalstorage+"/electrum/samples" becomes
				// externalstorage+"/electrum"; at externalstorage itself nothing changes.
				String testend=Test;
				testend=testend.toLowerCase();
				
				if(!testend.endsWith(globalSounds.externalstorage))
				{
				int SlashPos=Test.lastIndexOf("/");
				String Test2=Test.substring(0,SlashPos);
				globalSounds.subfolder=Test2;
					
				selectedname.setText(globalSounds.subfolder);
					
				ShowSampleFiles();
				}
	        		
	        }
	    };
}
