/*
 * Lets the user pick a drum kit from built-in names or from files under externalstorage +
 * "/electrum/" + globalSounds.kitsfolder, and returns the choice under the result key "drumkit".
 * The folder being browsed lives in the shared kitsfolder field, which onCreate does not reset, so
 * a later opening lists the folder last browsed. At the top folder "drumkits", ShowPatternFiles
 * lists the built-in names before the folder's entries. A tap goes down into a subfolder or
 * records a name; the up button trims one segment; OK builds the full path and closes.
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

public class loadrumkits extends Activity {
	Button okbutton;
	Button browseupbutton;
	Spinner resolutionspin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaddrumkit);

		filelist = (ListView) findViewById(R.id.selectfilelist);
		selectedname = (TextView) findViewById(R.id.fileselectedtext);

		okbutton = (Button) findViewById(R.id.bpmokbuttonload);
		okbutton.setOnClickListener(btnOkClick);
		
		browseupbutton = (Button) findViewById(R.id.browseuppatternbutton);
		browseupbutton.setOnClickListener(browseupClick);
		
		ShowPatternFiles();
		
	}
	
	String subfolder="drumkits";
	String selectedfilename;
	ListView filelist;
	TextView selectedname;
	
	AdapterView.OnItemClickListener listClick=new AdapterView.OnItemClickListener(){
 			public void onItemClick(AdapterView <?> parent, View view, int position, long id){
 				selectedfilename=(String)filelist.getItemAtPosition((int)id);
 				boolean IsFile=true;
 				selectedfilename=selectedfilename.replace("/", "");
 				// Every path is rooted at externalstorage + "/electrum/" with the shared relative
 				// kitsfolder after it, so kitsfolder itself holds values like "drumkits/rock".
 				File TestFile=new File (globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder+"/"+selectedfilename);
 				if (TestFile.isDirectory()==true) IsFile=false;
 				if (IsFile==false){
	 				// Going down appends the bare name, e.g. "drumkits" plus "rock" gives
	 				// "drumkits/rock", and the relist clears the pick.
	 				globalSounds.kitsfolder=globalSounds.kitsfolder + "/"+ selectedfilename; 				
	 				ShowPatternFiles();
 				}
 					if (IsFile==true){
 					selectedname.setText(selectedfilename);
 					}
 				
 		    }
	 };
	
	/**
	 * These names are listed only while kitsfolder equals "drumkits". A picked built-in name goes
	 * through OK like a file, e.g. externalstorage + "/electrum/drumkits/Built-In 808".
	 */
	String defaultnames[]={"Built-In 808","Built-In Rock","Built-In 909","Built-In Orchestral","Built-In HipHop","Built-In Human BeatBox"};
	
	private View.OnClickListener btnOkClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (selectedfilename==null) return; // no kit picked in this folder yet
			Intent i=new Intent();
			// Turns the relative folder and name into an absolute path, e.g. "drumkits/rock" and
			// "live.kit" give externalstorage + "/electrum/drumkits/rock/live.kit".
			selectedfilename=globalSounds.externalstorage+"/electrum/" + globalSounds.kitsfolder +"/"+selectedfilename;
			i.putExtra("drumkit",selectedfilename);
			setResult(RESULT_OK,i);
			finish();
		}
	};
	
	private View.OnClickListener browseupClick = new View.OnClickListener() {
		public void onClick(View v) {
			String Test=globalSounds.kitsfolder;
			String testend=Test;
			testend = testend.toLowerCase();
			// Stops at the top folder "drumkits". Otherwise the last segment is dropped, e.g.
			// "drumkits/rock/live" becomes "drumkits/rock".
			if (testend.equals("drumkits")==false){
				int SlashPos=Test.lastIndexOf("/");
				String Test2=Test.substring(0, SlashPos);
				globalSounds.kitsfolder=Test2;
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
	        File dir = new File(globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder);
	        String[] children;
	        
	        // the top-level kits folder lists the built-in kits before the files
	        if (globalSounds.kitsfolder.compareTo("drumkits") == 0)
			{
	        	// The array size is the six built-in names plus the folder's entries, e.g. 6 + 4 =
	        	// 10. The built-ins fill slots 0 to 5 and the folder's entries fill slots 6 to 9.
	        	children = new String[defaultnames.length + dir.list().length];
	        	System.arraycopy(defaultnames, 0, children, 0, defaultnames.length);
	        	System.arraycopy(dir.list(), 0, children, defaultnames.length, dir.list().length);
			}
	        else
	        	children = dir.list();
	        
	        if (children!=null)
	        {
	          // subdirectories are shown with a leading slash
	          for (int count=0; count<children.length; count++)
	           { 
	               File test= new File (globalSounds.externalstorage+"/electrum/"+globalSounds.kitsfolder+"/"+children[count]);
	               // Built-in names go through the same folder test, and they get a slash only if
	               // a folder of that name exists.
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
        	  // Listing failures are shown as a short toast, and the current list is left
        	  // unchanged.
        	  Toast temptoast=Toast.makeText(this,new String("Error loading sample folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
        	  temptoast.show();
          }

	}
	
	
	
	
}
