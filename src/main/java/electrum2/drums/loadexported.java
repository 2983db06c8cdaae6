/*
 * Lets the user browse folders from the export path held in globalSounds and pick one file, then
 * hands that file's full path back to the calling activity. ShowPatternFiles lists the folder
 * named by subfolder and clears any earlier pick. Tapping an entry either goes down into that
 * subfolder and relists, or records the file name. The up button trims subfolder by one segment.
 * OK joins subfolder and the picked name into the result extra "loadexported" and closes the
 * activity.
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

public class loadexported extends Activity {
	String	subfolder	= "exported";	
		
	Button okbutton;
	Button browseupbutton;
	Spinner resolutionspin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadsetting);

		filelist = (ListView) findViewById(R.id.selectfilelist);
		selectedname = (TextView) findViewById(R.id.fileselectedtext);
		// The initial "exported" value is replaced here by the path from globalSounds, and every
		// listing and result uses subfolder as a complete path with no storage root added.
		subfolder=globalSounds.exportsubfolder;
		okbutton = (Button) findViewById(R.id.bpmokbuttonload);
		okbutton.setOnClickListener(btnOkClick);
		
		browseupbutton = (Button) findViewById(R.id.browseuppatternbutton);
		browseupbutton.setOnClickListener(browseupClick);
		
		// Runs last because it clears selectedname and fills filelist, so both must already be
		// bound.
		ShowPatternFiles();

	}
	
	String selectedfilename;
	ListView filelist;
	TextView selectedname;
 	AdapterView.OnItemClickListener listClick=new AdapterView.OnItemClickListener(){
 			public void onItemClick(AdapterView <?> parent, View view, int position, long id){
 				// Entries are the strings built by ShowPatternFiles, so a folder arrives as
 				// "/name"; removing every slash gives the bare name, e.g. "/kits" becomes "kits".
 				selectedfilename=(String)filelist.getItemAtPosition((int)id);
 				boolean IsFile=true;
 				selectedfilename=selectedfilename.replace("/", "");
 				File TestFile=new File (subfolder+"/"+selectedfilename);
 				if (TestFile.isDirectory()==true) IsFile=false;
 				if (IsFile==false){
	 				// Going down appends one segment, e.g. ".../exported" plus "kits" gives
	 				// ".../exported/kits"; ShowPatternFiles then sets selectedfilename back to
	 				// null, so OK cannot return the folder name.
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
			// The file is resolved against the folder on screen, so a file picked inside
			// ".../exported/kits" is returned as ".../exported/kits/name".
			selectedfilename=subfolder+"/"+selectedfilename;
			i.putExtra("loadexported",selectedfilename);
			setResult(RESULT_OK,i);
			finish();
		}
	};
	
	private View.OnClickListener browseupClick = new View.OnClickListener() {
		public void onClick(View v) {
			String Test=subfolder;
			String testend=Test;
			testend = testend.toLowerCase();
			// Going up stops once the lowercased path ends with the external storage root;
			// otherwise everything from the last slash on is removed, e.g. ".../exported/kits"
			// becomes ".../exported".
			if (testend.endsWith(globalSounds.externalstorage)==false){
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
			File dir = new File(subfolder);
	        // File.list returns null when the path is not a listable folder, and in that case the
	        // list keeps its previous contents.
	        String[] children = dir.list();
	        
	        if (children!=null)
	        {
	          // subdirectories are shown with a leading slash
	          for (int count=0; count<children.length; count++)
	           { 
	               File test= new File (subfolder+"/"+children[count]);
	               if (test.isDirectory()==true) children[count]="/"+children[count];
	           }

	          ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.file2_row,children);
	          filelist.setAdapter(spinnerArrayAdapter);
	          filelist.setFocusable(true);
	          filelist.setFocusableInTouchMode(true);
	          filelist.setItemsCanFocus(true);
	          // The click handler is attached only after a listing has succeeded.
	          filelist.setOnItemClickListener(listClick);
	        }

		} catch (Exception e) {
        	  // Any exception while listing is shown as a short toast with its message, and the
        	  // activity stays open.
        	  Toast temptoast=Toast.makeText(this,new String("Error loading exported folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
        	  temptoast.show();
          }

	}
	
	
	
	
}
