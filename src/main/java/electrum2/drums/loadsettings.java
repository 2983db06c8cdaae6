/*
 * Lets the user browse pattern folders under externalstorage + "/electrum/" and pick one file,
 * then returns its full path under the result key "loadpattern". The browsed folder is the
 * relative instance field subfolder, so each new activity starts at "patterns". ShowPatternFiles
 * lists that folder and clears any pick. A tap goes down into a subfolder or records a file name,
 * and the up button trims one segment. OK makes the path absolute and closes the activity.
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

public class loadsettings extends Activity {
	/**
	 * Holds a path relative to externalstorage + "/electrum/", e.g. "patterns/a". As an instance
	 * field it returns to "patterns" each time the activity is created.
	 */
	String	subfolder	= "patterns";	
		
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
		
		// Runs after the views are bound, because it clears selectedname and sets filelist's
		// adapter.
		ShowPatternFiles();

	}
	
	String selectedfilename;
	ListView filelist;
	TextView selectedname;
 	AdapterView.OnItemClickListener listClick=new AdapterView.OnItemClickListener(){
 			public void onItemClick(AdapterView <?> parent, View view, int position, long id){
 				// Folder entries carry a leading slash from ShowPatternFiles; removing slashes
 				// gives the bare name that is tested under the current folder.
 				selectedfilename=(String)filelist.getItemAtPosition((int)id);
 				boolean IsFile=true;
 				selectedfilename=selectedfilename.replace("/", "");
 				File TestFile=new File (globalSounds.externalstorage + "/electrum/" +subfolder+"/"+selectedfilename);
 				if (TestFile.isDirectory()==true) IsFile=false;
 				if (IsFile==false){
	 				// Going down appends the name, e.g. "patterns" plus "a" gives "patterns/a".
	 				// The relist then resets selectedfilename to null, so OK stays inactive until
	 				// a file is tapped.
	 				subfolder=subfolder+"/"+selectedfilename; 				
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
			// Builds the absolute path, e.g. "patterns/a" and "song" give externalstorage +
			// "/electrum/patterns/a/song".
			selectedfilename=globalSounds.externalstorage+"/electrum/" +subfolder+"/"+selectedfilename;
			i.putExtra("loadpattern",selectedfilename);
			setResult(RESULT_OK,i);
			finish();
		}
	};
	
	private View.OnClickListener browseupClick = new View.OnClickListener() {
		public void onClick(View v) {
			String Test=subfolder;
			String testend=Test;
			testend = testend.toLowerCase();
			// Stops at the top folder "patterns". Otherwise the last segment is dropped, e.g.
			// "patterns/a/b" becomes "patterns/a".
			if (testend.equals("patterns")==false){
				int SlashPos=Test.lastIndexOf("/");
				String Test2=Test.substring(0, SlashPos);
				subfolder=Test2;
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
	        File dir = new File(globalSounds.externalstorage+"/electrum/"+subfolder);
	        // File.list gives null when the folder cannot be listed, and then the old list stays
	        // on screen.
	        String[] children = dir.list();
	        
	        if (children!=null)
	        {
	          // subdirectories are shown with a leading slash
	          for (int count=0; count<children.length; count++)
	           { 
	               File test= new File (globalSounds.externalstorage+"/electrum/"+subfolder+"/"+children[count]);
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
        	  // Any exception while listing only produces a short toast with its message, and the
        	  // activity stays open.
        	  Toast temptoast=Toast.makeText(this,new String("Error loading sample folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
        	  temptoast.show();
          }

	}
	
	
	
	
}
