/*
 * Lets the user choose a file name and folder for an export, or a name in the ringtones folder,
 * and sends the path back without extension as the "exportdataname" extra. Browsing and the list
 * click change the shared globalSounds.exportsubfolder and redraw through ShowPatchFiles. SendSave
 * checks for an existing .ogg, .wav or .mid with that base name and, if one is found, opens the
 * overWrite screen with request code 30. The fileexists flag carries state across that round trip:
 * onActivityResult calls SendSave again on a YES answer, and the name is then returned without a
 * second check.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

public class exportAudio extends Activity {
	ListView savelist;
	Button okbutton,upbutton,deletebutton;
	EditText patternname;
	String selectedfilename;
	/**
	 * Set by SendSave just before the overwrite dialog opens; while true, SendSave returns the
	 * name without checking for existing files. Cancel or a NO answer resets it.
	 */
	boolean fileexists;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savesetting);
		
		// Hides the soft keyboard when the screen opens, even though it has a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        patternname=(EditText)findViewById(R.id.savesettingtext);
        upbutton=(Button)findViewById(R.id.saveupbutton);
        savelist=(ListView)findViewById(R.id.songloadlist);
        okbutton=(Button)findViewById(R.id.saveokbutton);
        okbutton.setOnClickListener(btnOkClick);
        
        upbutton=(Button)findViewById(R.id.saveupbutton);
        upbutton.setOnClickListener(saveupClick);
        
        deletebutton=(Button)findViewById(R.id.deletebutton);
        deletebutton.setOnClickListener(deleteClick);
        
        //hide browsing and deleting when exporting ringtones
        if(globalSounds.MainScreen.exportringtone) 
        	{deletebutton.setVisibility(View.INVISIBLE);
        	upbutton.setVisibility(View.INVISIBLE);
        	}
        
        fileexists=false;
        
        ShowPatchFiles();
	}

	
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener	() 
	{
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) 
	{
		long selectedPosition = id;
		
		// ArrayAdapter ids equal positions, so the id indexes the list directly.
		selectedfilename=(String)savelist.getItemAtPosition((int)selectedPosition);
		
		//get rid of directory symbol if there
		selectedfilename=selectedfilename.replace("/", "");
		
		//see if we selected a file or directory
		File TestFile = new File(globalSounds.exportsubfolder+"/"+selectedfilename);
		boolean IsFile=true;
		if(TestFile.isDirectory()) IsFile=false;
	
		if(!IsFile) 
		{
			// Descends into the tapped folder; BrowseUp undoes this by cutting at the last slash.
			globalSounds.exportsubfolder=globalSounds.exportsubfolder+"/"+selectedfilename;
			ShowPatchFiles();
		}
		
		// Tapping a file copies its name into the field, so OK would target that file and trigger
		// the overwrite prompt.
		if(IsFile)
		{
			patternname.setText(selectedfilename);
		}	
	}
	
	};
	
	//Click listener for the delete button
    private View.OnClickListener deleteClick = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	try
    		{
    			String Test=globalSounds.exportsubfolder;

    			// An empty name resolves to the folder itself, which is a directory, so nothing is
    			// removed; directories are never deleted here.
    			String newPatternName=patternname.getText().toString();
        		
    			File TestFile = new File(Test+"/"+newPatternName);
    			if(!TestFile.isDirectory()) TestFile.delete();
        		
    			// Clears the name and redraws the list so the deleted entry disappears.
    			patternname.setText("");
        		ShowPatchFiles();	
        	}
        	catch(Exception e)
        	{
        		Toast temptoast=Toast.makeText(exportAudio.this,
    					new String("Error deleting - \r\n"+e.getMessage()), Toast.LENGTH_SHORT);
    			temptoast.show();
        	}
        }
    };
	
	private View.OnClickListener saveupClick = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	//browse up a directory if possible relative to external storage
        	BrowseUp();	
        }
    };
    
    private void ShowPatchFiles()

	{
    	try
    	{
		File dir;
		
		//Load file list from the filesystem and set list to it
		if(!globalSounds.MainScreen.exportringtone) dir=new File(globalSounds.exportsubfolder);
		else
		dir= new File(Environment.getExternalStorageDirectory()+"/ringtones");
		String[] children=dir.list();
		
		if (children != null)
    	{
			//put a / in front of directories
			for (int count=0;count<children.length;count++)
			{
				File test;
				if(!globalSounds.MainScreen.exportringtone) test=new File(globalSounds.exportsubfolder+"/"+children[count]);
				else test=new File(Environment.getExternalStorageDirectory()+"/ringtones/"+children[count]);

				if(test.isDirectory()) children[count]="/"+children[count];
			}
			
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
			(this,R.layout.file2_row,children );

	    	
	    	savelist.setAdapter(spinnerArrayAdapter);
	    	
	    	savelist.setFocusable(true);
			savelist.setFocusableInTouchMode(true);
			savelist.setItemsCanFocus(true);
			
			//Set list action listener for setting the pattern name
			if(!globalSounds.MainScreen.exportringtone) savelist.setOnItemClickListener(listClick);
	    	
    	}
		
    	}catch (Exception e) {
			Toast temptoast=Toast.makeText(this,
					new String("Error loading export folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
			temptoast.show();
		}
		
	}
    
    /**
     * Removes the tree depth first, files and subfolders before path; returns only whether path
     * itself was deleted, which is false when it did not exist.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
          File[] files = path.listFiles();
          for(int i=0; i<files.length; i++) {
             if(files[i].isDirectory()) {
               deleteDirectory(files[i]);
             }
             else {
               files[i].delete();
             }
          }
        }
        return( path.delete() );
      }
    
  //Get results from the overwrite dialog
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Cancelling the dialog clears fileexists so the next OK checks for existing files again.
    	if(resultCode==RESULT_CANCELED)
    	{
    		fileexists=false; 
    	} 
    	else
    	{
    		//get results from overwrite dialog box
    		if(requestCode==30)
    		{
    			Bundle extras=data.getExtras();
    			// A YES answer calls SendSave with fileexists still true, so the name is returned
    			// without checking again.
    			if(extras.getString("overwriteanswer").compareTo("YES")==0) 
    			{
    				SendSave();
    			}
    			
    			else
    			{
    				fileexists=false;
    			}
    		}
   	}
    }
    
    private void BrowseUp()
	  {
		//browse up a directory if possible relative to external storage
		String Test=globalSounds.exportsubfolder;
		String testend=Test;
		testend=testend.toLowerCase();
		
		// The check runs on a lowercased copy, but the cut uses the original string; at
		// externalstorage itself nothing changes.
		if(!testend.endsWith(globalSounds.externalstorage))
		{
		int SlashPos=Test.lastIndexOf("/");
		String Test2=Test.substring(0,SlashPos);
		globalSounds.exportsubfolder=Test2;
			
		ShowPatchFiles();
		}
  }
    
  //Click listener for the OK button
    private View.OnClickListener btnOkClick = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            //send the export name back as the result
    		SendSave();
        }
    };
    
    public void SendSave()
    {
    	// The target path is the current folder plus the typed name; ringtone mode swaps in the
    	// ringtones folder.
    	String outpath=globalSounds.exportsubfolder + "/" + 
          patternname.getText().toString();
    	
    	if(globalSounds.MainScreen.exportringtone)
    		outpath=Environment.getExternalStorageDirectory() + "/ringtones/" + 
            patternname.getText().toString();
	
    	String newPatternName=outpath;
    	//chop off extension
    	newPatternName=newPatternName.replace(".wav", "");
    	newPatternName=newPatternName.replace(".mid", "");
    	newPatternName=newPatternName.replace(".ogg", "");
    	
    		// Second pass after a YES in the overwrite dialog.
    		if(fileexists)
    		{
    		Intent i = new Intent();
    		i.putExtra("exportdataname", newPatternName );
    		setResult(RESULT_OK, i);
    		finish();
    		}

    		if(!fileexists)
        	{
        	    // The export may be written as any of these three kinds, so a clash with any one
        	    // of them triggers the prompt.
        	    File testexist = new File(newPatternName+".ogg");
        		File testexist2 = new File(newPatternName+".wav");
        		File testexit3=new File(newPatternName+".mid");
        	    if(!testexist.exists() && !testexist2.exists() && !testexit3.exists())
        	    {
        	    	Intent i = new Intent();
            		i.putExtra("exportdataname", newPatternName );
            		setResult(RESULT_OK, i);
            		finish();
        	    }
        	    else
        	    {
        	    	//If file already exists, check if user wants to overwrite it
        	    	fileexists=true;
        	    	// Request code 30 is the value onActivityResult matches to read the overwrite
        	    	// answer.
        	    	Intent i = new Intent(this, overWrite.class);
        	    	globalSounds.IsOwnActivity=true;	
        	    	startActivityForResult(i, 30);
        	    }	
        	}
    	
    }
}
