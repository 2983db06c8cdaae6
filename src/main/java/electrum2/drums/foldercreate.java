/*
 * Asks for a new folder name and returns it in the "newfoldername" extra with RESULT_OK.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class foldercreate extends Activity {
	Button okbutton;
	EditText foldertext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foldercreate);
		
		okbutton=(Button)findViewById(R.id.newfolderokbutton);
        okbutton.setOnClickListener(folderclick);
        
        foldertext=(EditText)findViewById(R.id.newfoldertext);
        
        
	}
	
    View.OnClickListener folderclick= new View.OnClickListener(){
    	public void onClick(View v){
    		String texttoreturn;
    		// Commas become dots and line breaks become spaces before trimming, so "a,b\n" returns
    		// "a.b". Empty input returns an empty string.
    		texttoreturn=foldertext.getText().toString().replace(',', '.');
    		texttoreturn=texttoreturn.replace('\n', ' ');
    		texttoreturn=texttoreturn.trim();
			Intent i = new Intent();
			i.putExtra("newfoldername",texttoreturn);
			setResult(RESULT_OK,i);
			finish();
    	}
    	
    };

}
