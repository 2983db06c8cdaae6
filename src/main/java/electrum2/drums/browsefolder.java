/*
 * Folder picker working on globalSounds.exportsubfolder, which it both reads and changes as the
 * user moves around. ShowPatchFiles lists the subfolders of that path, each shown with a leading
 * "/". Tapping one appends it to the path, the up button cuts off the last segment, and a new
 * folder comes from the foldercreate screen under request code 10. OK returns the current path as
 * the "exportdataname" extra with RESULT_OK. The header text holds the last folder that listed
 * successfully.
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class browsefolder extends Activity{
	
	ListView savelist;
    TextView foldertext;
    String selectedfilename;
    Button okbutton;
    Button upbutton;
    Button newfolderbutton;
    Button deletebutton;
    /**
     * Restricts listings to directories, so files never appear.
     */
    OnlyDirs filter;
	boolean fileexists;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsefolder);

        filter = new OnlyDirs();

        upbutton = (Button) findViewById(R.id.saveupbutton);
        savelist = (ListView) findViewById(R.id.songloadlist); 
        okbutton = (Button) findViewById(R.id.saveokbutton);
        okbutton.setOnClickListener(btnOkClick);
        
        
        upbutton = (Button) findViewById(R.id.saveupbutton);
        upbutton.setOnClickListener(saveupClick); 
        
        newfolderbutton = (Button) findViewById(R.id.newfolderbutton);
        newfolderbutton.setOnClickListener(newfolderlistener);
        
        foldertext = (TextView) findViewById(R.id.savesettingtext);
        
        foldertext.setText(globalSounds.exportsubfolder);
        fileexists = false;
        
        ShowPatchFiles();
    }
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView adapterView, View view, int position, long id){
                // An ArrayAdapter's item id equals its position, so id can index the list
                // directly.
                long selectedPosition = id;
                 
                selectedfilename =(String) savelist.getItemAtPosition((int) selectedPosition);
                boolean IsFile = true;
                // Drops the "/" that ShowPatchFiles puts in front of folder names before the path
                // is built.
                selectedfilename = selectedfilename.replace("/", "");
                
                File TestFile = new File(globalSounds.exportsubfolder + "/" + selectedfilename);
                
                // The list holds only folders, so a tap normally navigates; an entry that is no
                // longer a directory is ignored.
                if (TestFile.isDirectory()){
           		 IsFile = false;
                }
                
                
                if (IsFile == false){
                	// navigate to the new folder
                	globalSounds.exportsubfolder = globalSounds.exportsubfolder + "/" + selectedfilename;
                	ShowPatchFiles();
                }
                
        }
    };
    View.OnClickListener newfolderlistener = new View.OnClickListener(){
        public void onClick(View v){
                // Request code 10 is matched in onActivityResult, which reads the "newfoldername"
                // extra.
                Intent i = new Intent(browsefolder.this,foldercreate.class);
                startActivityForResult(i,10);
        }
    };
    private View.OnClickListener saveupClick = new View.OnClickListener()  {
    	public void onClick(View v) {
    		BrowseUp();
    	}
    };
    private void ShowPatchFiles(){
    	try{
			File dir = new File(globalSounds.exportsubfolder);
			
			// list returns null for an unreadable folder. The previous list is then left shown,
			// and the browser goes back to the folder in the header.
			String[] children = dir.list(filter);
			
			if (children != null) {
				// Sorted ignoring case, so "Beats" and "ambient" list as "ambient", "Beats".
				Arrays.sort(children,String.CASE_INSENSITIVE_ORDER);

				for (int count = 0; count < children.length; count++){ 
					File test = new File(globalSounds.exportsubfolder + "/" + children[count]);
					if (test.isDirectory()){
						// The leading "/" added here is stripped again by listClick.
						children[count] = "/" + children[count];
					}
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,R.layout.file2_row,children);
				
				savelist.setAdapter(spinnerArrayAdapter);
			    savelist.setFocusable(true);
	            savelist.setFocusableInTouchMode(true);
	            savelist.setItemsCanFocus(true);            
	            savelist.setOnItemClickListener(listClick);
	            
	            // The header is updated only after a successful listing, which the else branch
	            // depends on.
	            foldertext.setText(globalSounds.exportsubfolder);
			
			}
			else globalSounds.exportsubfolder = foldertext.getText().toString();
		} catch (Exception e) {
			Toast temptoast = Toast.makeText(this, 
					new String("Error loading sample folder filenames" + "\r\n" + e.getMessage()), Toast.LENGTH_SHORT);
			temptoast.show();
			return;
		}

    }
    /**
     * Deletes depth-first, files and subfolders before their parent, since a directory can be
     * deleted only once it is empty. Returns whether the final delete of path succeeded, which is
     * false when path does not exist.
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
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel reads nothing else from data.
        if (resultCode == RESULT_CANCELED){
                fileexists = false;

        }
        else{

        // Request 30 carries an "overwriteanswer" extra; only "YES" goes on to SendSave, and
        // anything else clears fileexists.
        if (requestCode == 30){

                if (data.getExtras().getString("overwriteanswer").compareTo("YES") == 0 ){
                        SendSave();
                }
                else fileexists = false;

        }
        if (requestCode == 10){
                String result = data.getExtras().getString("newfoldername");
                if (result != null && result.compareTo("") != 0){
                 try{   
                	File tempfile;
                	
                 	File newfolderfile = new File(globalSounds.exportsubfolder + "/" + result);
                		// mkdirs also creates any missing parents. The empty ".nomedia" file marks
                		// the folder for Android's media scanner to skip.
                		newfolderfile.mkdirs(); // create the folder
               		tempfile = new File(globalSounds.exportsubfolder + "/" + result, ".nomedia");
            		
               		if (tempfile.exists() == false){
	           			tempfile.createNewFile();
	           		}
                  
                  // navigate to the folder
                  globalSounds.exportsubfolder = globalSounds.exportsubfolder + "/" + result;
                  ShowPatchFiles();
                  
                 }catch(Exception e){
                	 Toast errtoast = Toast.makeText(this,"Error creating folder: " + e.getMessage(), Toast.LENGTH_LONG);
                	 errtoast.show();
                	 return;
                 }   
                }
        }
        }
    }

    public class OnlyDirs implements FilenameFilter{
        public boolean accept(File dir, String name){
                boolean retval = false;
                // The path is built from the directory being listed plus the name.
                File test = new File (dir.getAbsolutePath() + "/" + name);

                if (test.isDirectory()){
                        retval = true;
                }
                return (retval);
        }
    }
   
	/**
	 * Cuts the path at its last "/", so "/sdcard/electrum/exported" becomes "/sdcard/electrum".
	 * The lower-cased path is compared with externalstorage, and at the storage root nothing
	 * happens.
	 */
	private void BrowseUp(){
			String Test, testend;
			Test = globalSounds.exportsubfolder;
			testend = Test;
			testend = testend.toLowerCase();
			if (testend.endsWith(globalSounds.externalstorage) == false){ // only browse up if we're not at the storage root
				int SlashPos = Test.lastIndexOf("/");
				String Test2 = Test.substring(0, SlashPos);
				globalSounds.exportsubfolder = Test2;
				ShowPatchFiles();          
	    }
	}
        
    
    /**
     * Returns the folder currently shown as "exportdataname" and closes the screen; it is called
     * by the OK button and by a YES overwrite answer.
     */
    public void SendSave(){
		String outpath = globalSounds.exportsubfolder; 

        Intent i = new Intent();
        i.putExtra("exportdataname", outpath );
        //This is a constant value defined by Android. -1 means 'OK'
        setResult(RESULT_OK,i);

       //This destroys the current activity and gets rid of the dialog window
       this.finish();
    }
    
    
    
    private View.OnClickListener btnOkClick = new View.OnClickListener()  {
        public void onClick(View v) {
        	SendSave();
        }
    };
	
}
