/*
 * Lets the user choose a drum kit save name while browsing folders under electrum on external
 * storage. globalSounds.kitsavesubfolder holds the current folder, which listing, browsing up,
 * delete and save all read. Tapping a listed folder goes into it, and tapping a file copies its
 * name into the text field. OK calls SendSave, which returns the name to the caller, or first asks
 * overWrite (request 30) when that .kit file exists. fileexists carries the answer across that
 * round trip.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

public class savedrumkit extends Activity {

	ListView savelist;
	EditText patternname;
	Button okbutton;
	Button upbutton;
	Button deletebutton;
	boolean fileexists;
	
	
	String selectedfilename;

@Override
public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedrumkitsetting);
		// The keyboard stays hidden until the user taps the name field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		patternname = (EditText) findViewById(R.id.savesettingtext);
		upbutton = (Button) findViewById(R.id.saveupbutton);
		savelist = (ListView) findViewById(R.id.songloadlist);
		okbutton = (Button) findViewById(R.id.saveokbutton);
		upbutton = (Button) findViewById(R.id.saveupbutton);
		upbutton.setOnClickListener(saveupClick);
		okbutton.setOnClickListener(btnOkClick);
		deletebutton = (Button) findViewById(R.id.deletebutton);
		deletebutton.setOnClickListener(deleteClick);
		fileexists = false;
		ShowKitFiles();
		
}
private void ShowKitFiles() {
	String[] children;
	
	try {
		File dir = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.kitsavesubfolder);
		// list() gives null for a missing or unreadable folder, and the shown list is then left as
		// it was.
		children = dir.list();
		if (children!=null) {
			for (int count=0;count < children.length;count++) {
				File test = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.kitsavesubfolder + "/" + children[count]);
				if (test.isDirectory()) 
					children[count] = "/" + children[count]; 
			}
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					R.layout.file2_row,
					children);
			savelist.setAdapter(spinnerArrayAdapter);
			savelist.setFocusable(true);
			savelist.setFocusableInTouchMode(true); 
			savelist.setItemsCanFocus(true);
			savelist.setOnItemClickListener(listClick);
		} 
	} catch (Exception e) {
		Toast temptoast = Toast.makeText(this, new String("Error loading kit folder filenames\r\n" + e.getMessage()),Toast.LENGTH_SHORT );
		temptoast.show();
	}
}
AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		long selectedPosition = arg3;
		boolean IsFile = true;
		// For an ArrayAdapter the row id equals the position, so arg3 indexes the list.
		selectedfilename = (String)savelist.getItemAtPosition((int)selectedPosition);
		
		// Removes every slash, including the folder marker.
		selectedfilename = selectedfilename.replace("/","");
		
		File TestFile = new File(globalSounds.externalstorage + "/electrum/" + globalSounds.kitsavesubfolder + "/" + selectedfilename);
		if (TestFile.isDirectory()) {
			IsFile = false;
		}
		
		if (!IsFile) {
			// Going into a folder appends to the shared path, so browse-up and save work from the
			// new level.
			globalSounds.kitsavesubfolder += "/" + selectedfilename;
			ShowKitFiles();
		} 
		if (IsFile) {
			patternname.setText(selectedfilename);
		}
	}
	
};
private View.OnClickListener deleteClick = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		try {
			String Test = globalSounds.kitsavesubfolder;
			String newPatternName = patternname.getText().toString();
			File TestFile = new File(globalSounds.externalstorage + "/electrum/" + Test + "/" + newPatternName);
			// Only a file matching the typed name is deleted here; a folder of that name is left
			// alone.
			if (!TestFile.isDirectory()) 
				TestFile.delete();
			patternname.setText("");
			ShowKitFiles();
		} catch(Exception e) {
			Toast temptoast = Toast.makeText(savedrumkit.this, new String("Error deleting - \r\n" + e.getMessage()),Toast.LENGTH_SHORT );
			temptoast.show();
		}
	}
};
private View.OnClickListener saveupClick = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		BrowseUp();
	}
};
/**
 * Recursive removal: a folder's contents go first, because File.delete fails on a folder that is
 * not empty.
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
private void BrowseUp() {
	String Test = globalSounds.kitsavesubfolder;
	String testend = Test;
	// The drumkits root, matched case-insensitively, is the top level; browsing up stops there.
	if (!testend.toLowerCase().equals("drumkits")) {
		// Drops the last path segment, so "drumkits/rock/metal" becomes "drumkits/rock".
		int SlashPos = Test.lastIndexOf("/");
		String Test2 = Test.substring(0,SlashPos);
		globalSounds.kitsavesubfolder = Test2;
		ShowKitFiles();
	}
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	
	// A "YES" from overWrite calls SendSave again with fileexists still true, so the name is
	// returned. Any other answer resets the flag, so the next OK checks again.
	if (resultCode!=Activity.RESULT_CANCELED) {
		switch(requestCode) {
		case 30:
			if (data.getExtras().getString("overwriteanswer").compareTo("YES")==0) {
				SendSave();
			} else
				fileexists = false;
		}
	}else
		fileexists = false;
}
public void SendSave() {
	
	// For example, subfolder "drumkits/rock" and text "fill.kit" give "/rock/fill". That name is
	// returned and checked under electrum/drumkits with ".kit" appended. Only the leading
	// "drumkits" and a final ".kit" are removed.
	String outpath = globalSounds.kitsavesubfolder + "/" + patternname.getText().toString();
	String newPatternName = outpath.replaceFirst("drumkits","");
	if (newPatternName.endsWith(".kit")) newPatternName = newPatternName.substring(0, newPatternName.length() - ".kit".length());
	// fileexists is true only after the user confirmed overwriting, so the name goes back without
	// checking again.
	if (fileexists)
	{
	Intent i = new Intent();
	i.putExtra("savedrumkitname", newPatternName);
	setResult(Activity.RESULT_OK,i);
	finish();
	}
	if (!fileexists)
	{
		File testfile = new File(globalSounds.externalstorage + "/electrum/drumkits/" + newPatternName + ".kit");
		// When the file exists, the flag is set before asking, so that a "YES" makes the next
		// SendSave call return the name.
		if (testfile.exists()) {
			fileexists = true;
			Intent i = new Intent(savedrumkit.this, overWrite.class);
			globalSounds.IsOwnActivity = true;
	  			// Request code 30 is the case onActivityResult handles.
	  			savedrumkit.this.startActivityForResult(i,30);
		} else {
			Intent i = new Intent();
			i.putExtra("savedrumkitname", newPatternName);
			setResult(Activity.RESULT_OK,i);
			finish();	
		}
	}
	
}
private View.OnClickListener btnOkClick = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		SendSave();
	}
};

}
