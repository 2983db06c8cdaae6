/*
 * Shows a fixed list of mute groups "0" to "15". Tapping an entry stores it and shows it in a text
 * view, and OK returns it to the caller as the "mutegroupselected" extra with RESULT_OK.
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

public class setMuteGroup extends Activity {
	ListView filelist;
	Spinner resolutionspin;
	Button okbutton;
	Button browseupbutton;
	TextView selectedname;
	String selectedgroup;
	/**
	 * Sixteen entries, one per group number, used directly as the list contents.
	 */
	String[] defaultnames = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15" };
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView adapterView, View view,
				int position, long id) {
			// The value is kept as the displayed string, such as "7", and is not parsed into a
			// number.
			selectedgroup = (String) filelist.getItemAtPosition((int) id);
			selectedname.setText(selectedgroup);
		}
	};

	private View.OnClickListener btnOkClick = new View.OnClickListener() {
		public void onClick(View v) {
			// then returns

			Intent i = new Intent();
			// If OK is pressed before any entry is tapped, selectedgroup is still null and that
			// null is what gets returned.
			i.putExtra("mutegroupselected", selectedgroup);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mutegroups);
		filelist = (ListView) findViewById(R.id.selectmutegrouplist);
		selectedname = (TextView) findViewById(R.id.fileselectedtext);
		okbutton = (Button) findViewById(R.id.mutegroupokbutton);
		okbutton.setOnClickListener(btnOkClick);
		// show the mute group list
		ShowMuteGroups();

	}

	private void ShowMuteGroups() {
		try {
			// the mute groups 0-15
			String[] children = defaultnames;
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					setMuteGroup.this, R.layout.file2_row, children);
			filelist.setAdapter(spinnerArrayAdapter);
			filelist.setFocusable(true);
			filelist.setFocusableInTouchMode(true);
			filelist.setItemsCanFocus(true);
			filelist.setOnItemClickListener(listClick);
		} catch (Exception e) {
		}
	}

}
