/*
 * Lets the user browse MIDI folders and pick one file, then returns that file's full path under
 * the result key "loadmidifile". The current folder is kept in globalSounds.midisubfolder, not in
 * this activity. onCreate resets it, ShowPatternFiles lists it, and the list tap and up button
 * rewrite it. The tap handler either goes down into a subfolder or records a file name. OK joins
 * the shared folder and the picked name. Because ShowPatternFiles clears the pick on every relist,
 * the name OK uses belongs to the folder currently shown.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class loadmidifile extends Activity {
	String	subfolder	= "midifiles";

	Button okbutton;
	Button browseupbutton;
	Spinner resolutionspin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadsetting);

		filelist = (ListView) findViewById(R.id.selectfilelist);
		selectedname = (TextView) findViewById(R.id.fileselectedtext);

		okbutton = (Button) findViewById(R.id.bpmokbuttonload);
		okbutton.setOnClickListener(btnOkClick);
		
		browseupbutton = (Button) findViewById(R.id.browseuppatternbutton);
		browseupbutton.setOnClickListener(browseupClick);
		// Set on every creation before the first listing, so browsing starts at externalstorage +
		// "/electrum/midifiles" whatever folder an earlier visit left in the shared field.
		globalSounds.midisubfolder=globalSounds.externalstorage+"/electrum/midifiles";
		ShowPatternFiles();

	}
	
	String selectedfilename;
	ListView filelist;
	TextView selectedname;
 	AdapterView.OnItemClickListener listClick=new AdapterView.OnItemClickListener(){
 			public void onItemClick(AdapterView <?> parent, View view, int position, long id){
 				// A folder entry carries a leading slash added by ShowPatternFiles; removing
 				// slashes turns "/drums" into "drums" before the name is tested against the shared
 				// folder.
 				selectedfilename=(String)filelist.getItemAtPosition((int)id);
 				boolean IsFile=true;
 				selectedfilename=selectedfilename.replace("/", "");
 				File TestFile=new File (globalSounds.midisubfolder +"/"+selectedfilename);
 				if (TestFile.isDirectory()==true) IsFile=false;
 				if (IsFile==false){
	 				// Going down changes the shared path, e.g. ".../electrum/midifiles" becomes
	 				// ".../electrum/midifiles/drums". The relist then sets selectedfilename back
	 				// to null.
	 				globalSounds.midisubfolder=globalSounds.midisubfolder+"/"+selectedfilename; 				
	 				ShowPatternFiles();
 				}
 					if (IsFile==true){
 					selectedname.setText(selectedfilename);
 					}
 				
 		    }
	 };
	
	private View.OnClickListener btnOkClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (selectedfilename==null) return; // no file picked in this folder yet
			Intent i=new Intent();
			// Builds the absolute path from the shared folder, e.g.
			// ".../midifiles/drums/beat.mid".
			selectedfilename=globalSounds.midisubfolder+"/"+selectedfilename;
			i.putExtra("loadmidifile",selectedfilename);
			setResult(RESULT_OK,i);
			finish();
		}
	};
	
	private View.OnClickListener browseupClick = new View.OnClickListener() {
		public void onClick(View v) {
			String Test=globalSounds.midisubfolder;
			String testend=Test;
			testend = testend.toLowerCase();
			// The up button stops once the lowercased shared path ends with the external storage
			// root. Otherwise the last segment is cut at the final slash, e.g.
			// ".../midifiles/drums" becomes ".../midifiles".
			if (testend.endsWith(globalSounds.externalstorage)==false){
				int SlashPos=Test.lastIndexOf("/");
				String Test2=Test.substring(0, SlashPos);
				globalSounds.midisubfolder=Test2;
				ShowPatternFiles();
			}		
		}
	};
	
	private void ShowPatternFiles()
	{
		// a folder newly shown has no file picked in it yet
		selectedfilename=null;
		selectedname.setText("");
		try {
	        File dir = new File(globalSounds.midisubfolder);
	        // A null result from File.list, meaning the path is not a listable folder, leaves the
	        // previous list and handler in place.
	        String[] children = dir.list();
	        
	        if (children!=null)
	        {
	          // subdirectories are shown with a leading slash
	          for (int count=0; count<children.length; count++)
	           { 
	               File test= new File (globalSounds.midisubfolder+"/"+children[count]);
	               if (test.isDirectory()==true) children[count]="/"+children[count];
	           }

	          ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.file2_row,children);
	          filelist.setAdapter(spinnerArrayAdapter);
	          filelist.setFocusable(true);
	          filelist.setFocusableInTouchMode(true);
	          filelist.setItemsCanFocus(true);
	          filelist.setOnItemClickListener(listClick);
	        }

		} catch (Exception e) {
        	  // Listing failures only raise a short toast, and the folder already shown stays as
        	  // it was.
        	  Toast temptoast=Toast.makeText(this,new String("Error loading sample folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
        	  temptoast.show();
          }

	}
	
	
	
	
}
