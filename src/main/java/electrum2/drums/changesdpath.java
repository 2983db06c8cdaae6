/*
 * Lets the user change the storage root kept in globalSounds.externalstorage. The field starts
 * with the current root. OK accepts a new root only when it exists and contains "electrum", then
 * also points exportsubfolder at its "electrum/exported" folder and closes the screen. Failures
 * show a toast and keep the screen open.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class changesdpath extends Activity{
	
    TextView sdtext;
    Button okbutton;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changesdpath);
        
        sdtext = (TextView) findViewById(R.id.sdpathtext);
        okbutton = (Button) findViewById(R.id.pathokbutton);
        
        sdtext.setText(globalSounds.externalstorage);
        
        okbutton.setOnClickListener(okclick);
    }
    
    
    
    View.OnClickListener okclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				String newpath = sdtext.getText().toString();
				// Removing "/electrum" first and then any remaining "electrum" lets the user enter
				// the app folder itself: "/mnt/sdcard/electrum" becomes "/mnt/sdcard". Every
				// occurrence is removed, not only a trailing one.
				newpath = newpath.replace("/electrum", "");
				newpath = newpath.replace("electrum", "");
				
				File f = new File(newpath);
				
				// The root must exist and hold an entry named "electrum". Only then are
				// externalstorage and the export folder changed and the screen closed; on failure
				// the toast explains why.
				if (f.exists()){
					File e = new File(newpath + "/electrum");
					if (e.exists()){
						globalSounds.externalstorage = newpath;
						globalSounds.exportsubfolder = globalSounds.externalstorage + "/electrum/exported";
						Toast t = Toast.makeText(changesdpath.this, "New path set!", Toast.LENGTH_SHORT);
						t.show();
						finish();
						return;
						
					}else{
						Toast t = Toast.makeText(changesdpath.this, 
								"Invalid path, there is no \"electrum\" folder under this path.", Toast.LENGTH_LONG);
						t.show();
						return;
					}
				}else{
					Toast t = Toast.makeText(changesdpath.this, 
							"Invalid path - " + newpath + " does not exist", Toast.LENGTH_LONG);
					t.show();
					return;
				}
			}catch (Exception e){
				Toast t = Toast.makeText(changesdpath.this, 
						"Invalid path, unknown error", Toast.LENGTH_LONG);
				t.show();
				return;
			}
		}
	};
}
