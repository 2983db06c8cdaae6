/*
 * Lets the user name an export and returns the name in the "exportdataname" extra, after stripping
 * ".wav" and ".mid". If a file of that name already exists in the export folder for
 * globalSounds.exporteextension, it first opens overWrite with request code 30. The name is then
 * returned only if the answer is "YES". The fileexists flag carries this state between SendSave
 * and onActivityResult.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class exportdata extends Activity {
	Button okbutton;
	EditText patternname;
	/**
	 * True while an overwrite question is pending or was answered yes; SendSave then returns the
	 * name without checking the disk again.
	 */
	boolean fileexists;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exportdata);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        patternname=(EditText)findViewById(R.id.exportdatatext);
        okbutton=(Button)findViewById(R.id.saveokbutton);
        okbutton.setOnClickListener(btnOkClick);
    	fileexists=false;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or declined overwrite clears the flag, so the next OK press checks the disk
		// again.
		if (resultCode == RESULT_CANCELED){
			fileexists=false;
		} else if (requestCode == 30)
		{
			String answer=data.getExtras().getString("overwriteanswer");
			if (answer.compareTo("YES")==0){
				SendSave();
			} else {
				fileexists=false;
			}
				
		}
	}
	 
    private View.OnClickListener btnOkClick = new View.OnClickListener() {
        public void onClick(View v) {
        	SendSave();
        }
    };
    
    public void SendSave(){
		String newPatternName;
		newPatternName=patternname.getText().toString();
		// replace removes every occurrence, not only a trailing extension, so "a.wav.b" becomes
		// "a.b".
		newPatternName=newPatternName.replace(".wav", "");
		newPatternName=newPatternName.replace(".mid", "");
		
    	if (fileexists){
			Intent i = new Intent();
			i.putExtra("exportdataname",newPatternName);
			setResult(RESULT_OK,i);
			finish();
    	}
    	// Skipped after the branch above, since finish leaves fileexists true. For an extension
    	// other than ".wav" or ".mid", no file is checked and the name is returned at once.
    	if (!fileexists){
    		//check to see if file is in use
    		//if is in use then ask to overwrite
    		boolean isinuse=false;
    		if (globalSounds.exporteextension.compareTo(".wav")==0){
        		File getit=new File(globalSounds.externalstorage+"/electrum/exported/"+newPatternName+".wav");
        		if (getit.exists()){
        			isinuse=true;
        		}
    		} else if (globalSounds.exporteextension.compareTo(".mid")==0){
        		File getit=new File(globalSounds.externalstorage+"/electrum/exported/midi/"+newPatternName+".mid");
        		if (getit.exists()){
        			isinuse=true;
        		}
    		}
    		
    		if (isinuse){
    			fileexists=true;
    			Intent i = new Intent(exportdata.this, overWrite.class);
			    globalSounds.IsOwnActivity=true;
			    exportdata.this.startActivityForResult(i, 30);
    		} else {
    			Intent i = new Intent();
    			i.putExtra("exportdataname",newPatternName);
    			setResult(RESULT_OK,i);
    			finish();
    		}
    	}


    }
}
