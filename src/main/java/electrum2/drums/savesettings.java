/*
 * Lets the user choose a name for saving a pattern by browsing folders under the external storage
 * "electrum" folder, with the current folder kept in the shared static
 * globalSounds.songsavesubfolder. ShowPatchFiles lists that folder and marks subfolders with a
 * leading slash. Tapping a folder goes down into it, tapping a file copies its name into the text
 * box, and the up button climbs back towards "patterns". OK runs SendSave, which returns the name
 * in the "savepatternname" extra. If the file already exists, SendSave first asks through
 * overWrite, and onActivityResult calls SendSave again after a "YES".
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

public class savesettings extends Activity {
	EditText patternname;
	Button upbutton;
	ListView savelist;
	Button okbutton;
	Button deletebutton;
	String selectedfilename;
	/**
	 * True only while an overwrite has been asked for or confirmed; SendSave then returns the name
	 * without checking the disk again.
	 */
	boolean fileexists;

	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView adapterView, View view,
				int position, long id) {
			// For an ArrayAdapter the id equals the position, so it can stand in for the position
			// here.
			selectedfilename = (String) savelist.getItemAtPosition((int) id);
			boolean IsFile = true;
			// Removes the slash that ShowPatchFiles put in front of folder names, so the name can
			// be joined to the path.
			selectedfilename = selectedfilename.replace("/", "");
			File TestFile = new File(globalSounds.externalstorage + "/electrum/"
					+ globalSounds.songsavesubfolder + "/" + selectedfilename);
			if (TestFile.isDirectory()) {
				IsFile = false;
			}
			if (!IsFile) {
				// Going into a folder changes the shared subfolder, so later listings and saves
				// use the new folder.
				globalSounds.songsavesubfolder += "/" + selectedfilename;
				ShowPatchFiles();
			}
			if (IsFile) {
				patternname.setText(selectedfilename);
			}
		}
	};
	private View.OnClickListener deleteClick = new View.OnClickListener() {

		public void onClick(View v) {
			try {
			String Test = globalSounds.songsavesubfolder;
			String newPatternName = patternname.getText().toString();
			File TestFile = new File(globalSounds.externalstorage + "/electrum/"
					+ Test + "/" + newPatternName );
			// Directories are skipped. With an empty name the path resolves to the current folder
			// itself, which is a directory, so nothing is deleted.
			if (!TestFile.isDirectory()) {
				TestFile.delete();
			}
			patternname.setText("");
			ShowPatchFiles();
			} catch (Exception e) {
				Toast temptoast = Toast.makeText(savesettings.this,
						new String("Error deleting - \r\n" + e.getMessage()), Toast.LENGTH_SHORT);
				temptoast.show();
			}
		}
	};
	private View.OnClickListener saveupClick = new View.OnClickListener() {

		public void onClick(View v) {
			BrowseUp();
		}
	};

	private View.OnClickListener btnOkClick = new View.OnClickListener() {
		public void onClick(View v) {
			SendSave();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.savesetting);

		// Keeps the soft keyboard closed when the screen opens, even though a text box is present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		patternname = (EditText) findViewById(R.id.savesettingtext);
		upbutton = (Button) findViewById(R.id.saveupbutton);
		savelist = (ListView) findViewById(R.id.songloadlist);
		okbutton = (Button) findViewById(R.id.saveokbutton);
		okbutton.setOnClickListener(btnOkClick);
		upbutton = (Button) findViewById(R.id.saveupbutton);
		upbutton.setOnClickListener(saveupClick);
		deletebutton = (Button) findViewById(R.id.deletebutton);
		deletebutton.setOnClickListener(deleteClick);
		// Starts with no overwrite pending, so the first OK checks whether the file exists.
		fileexists = false;
		ShowPatchFiles();
	}

	private void ShowPatchFiles() {
		try {
			// Get a list of all the files in the current save folder
			// on sdcard/electrum
			File dir = new File(globalSounds.externalstorage + "/electrum/"
					+ globalSounds.songsavesubfolder);
			// put the files in this array
			String[] children = dir.list();
			// did the list work?
			if (children != null) {
				// goes to each file name, folders get a leading slash
				for (int count = 0; count < children.length; count++) {

					// The check uses the full path because dir.list() returns bare names only.
					File test = new File(globalSounds.externalstorage + "/electrum/"
							+ globalSounds.songsavesubfolder + "/"
							+ children[count]);
					if (test.isDirectory()) {
						children[count] = "/" + children[count];
					}
				}

				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						savesettings.this, R.layout.file2_row, children);
				savelist.setAdapter(spinnerArrayAdapter);
				savelist.setFocusable(true);
				savelist.setFocusableInTouchMode(true);
				savelist.setItemsCanFocus(true);
				savelist.setOnItemClickListener(listClick);

			}

		} catch (Exception e) {
			// show the error
			Toast temptoast = Toast.makeText(savesettings.this, new String(
					"Error loading sample folder filenames\r\n"
							+ e.getMessage()), Toast.LENGTH_SHORT);
			temptoast.show();
		}
	}

	/**
	 * Deletes the contents depth-first before deleting the path itself, because File.delete only
	 * removes empty directories. The result is that of the last delete, so a missing path gives
	 * false.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// See which child activity is calling us back.
		if (resultCode == RESULT_CANCELED) {
			// A cancelled dialog clears the pending overwrite, so the next OK checks the disk
			// again.
			fileexists = false;
		} else {
			// overwrite confirmation
			if (requestCode == 30) {
				String answer = data.getExtras().getString(
						"overwriteanswer");
				if (answer.compareTo("YES") == 0) {
					// fileexists is still true at this point, so this call returns the name
					// straight away.
					SendSave();
				} else {
					fileexists = false;
				}
			}
		}
	}

	private void BrowseUp() {
		String Test = globalSounds.songsavesubfolder;
		String testend = Test;
		// The folder "patterns" is the top of browsing; below it, going up drops the last
		// segment, e.g. "patterns/rock" becomes "patterns".
		if (!testend.toLowerCase().equals("patterns")) {
			// For example, "patterns/rock/fills" is cut at its last slash and becomes
			// "patterns/rock".
			int SlashPos = Test.lastIndexOf("/");
			String Test2 = Test.substring(0, SlashPos);
			globalSounds.songsavesubfolder = Test2;
			ShowPatchFiles();
		}

	}

	public void SendSave() {
		String outpath = globalSounds.songsavesubfolder + "/"
				+ patternname.getText().toString();
		String newPatternName = outpath;
		// The leading "patterns" and a final ".pat" are removed. For example, subfolder
		// "patterns/rock" and name "beat1.pat" give "/rock/beat1", which is checked as
		// ".../electrum/patterns//rock/beat1.pat".
		newPatternName = newPatternName.replaceFirst("patterns", "");
		if (newPatternName.endsWith(".pat")) newPatternName = newPatternName.substring(0, newPatternName.length() - ".pat".length());

		// After finish() the method keeps running, but fileexists stays true, so the block below
		// is skipped.
		if (fileexists) {
			Intent i = new Intent();
			i.putExtra("savepatternname", newPatternName);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		if (!fileexists) {
			File Test = new File(globalSounds.externalstorage + "/electrum/patterns/"
					+ newPatternName + ".pat");
			if (Test.exists()) {
				// over-write
				fileexists = true;
				Intent i = new Intent(savesettings.this, overWrite.class);
				globalSounds.IsOwnActivity = true;
				startActivityForResult(i, 30);
			} else {
				Intent i = new Intent();
				i.putExtra("savepatternname", newPatternName);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}
}
