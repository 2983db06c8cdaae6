/*
 * Settings screen for tempo, step resolution, pattern length, shuffle and four playback switches.
 * BPM, resolution and pattern length arrive as string extras and go back as string extras on OK,
 * while the shuffle knob and checkboxes write straight into globalSounds fields as they change.
 * The BPM box can be typed, nudged by auto-repeating up/down buttons, or filled by tap tempo. The
 * knob angle Position, in degrees from -90 to 90, and shuffleval, a 0..1 fraction, are kept in
 * step by SetShuffleText and InitDisplayValues.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Timer;

public class bpmsettings extends Activity{
	/**
	 * Knob angle in degrees, clamped to -90..90; OldPosition is the angle the last rotation ended
	 * at and becomes the start of the next one.
	 */
	int Position = 0;
	int OldPosition = 0;
	/**
	 * Last touch Y during a drag; starttracking is true only between a down and an up on the knob.
	 */
	float OldY;
	boolean starttracking =false; 
	RotateAnimation rotator;
	double shuffleval;
	ImageView shuffleknob;
	TextView shuffletext;
    Button okbutton;
    CheckBox showpatternlights;
    CheckBox playpadcheck;
    CheckBox cutpadscheck;
    CheckBox useprioritycheck;
    EditText bpmInput;
    EditText resolution;
    EditText pattlen;
    AutoRepeatButton bpmup;
    AutoRepeatButton bpmdown;
    Button bpmtap;
    Timer bpmtimer;
    Spinner resolutionspin; 
    /**
     * Tap tempo state: count is the number of taps in the current series, msecsFirst the uptime of
     * its first tap.
     */
    private long count = 0;
    private long msecsFirst = 0;
    private long msecs;
    private double bpmAvg;
    private double lastbpm;
    /**
     * Also formats the BPM result; its decimal separator follows the locale, which is why the tap
     * handler swaps commas for dots.
     */
    DecimalFormat onePlace = new DecimalFormat("0.0");
    View.OnClickListener bpmtapclick = new View.OnClickListener(){
    	public void onClick(View v) {
            msecs = SystemClock.uptimeMillis();
            // more than two seconds since the first tap starts a new measurement
            if((msecs-msecsFirst)>2000){
                    count = 0;
            }
            // The first tap of a series only starts the clock, so no BPM is shown until the second
            // tap.
            if(count==0){
                    msecsFirst = msecs;
                    count = 1;
                    lastbpm = 0;
            }else{
            	// After the first tap, count taps give count intervals, so BPM = 60000 * count /
            	// elapsed ms. Taps at 0, 500 and 1000 ms give 60000*1/500 = 120 on the second tap
            	// and 60000*2/1000 = 120 on the third.
            	bpmAvg = 60000.0 * count / (msecs-msecsFirst); 
                ++count;
                    
                // Round to two decimals:
                bpmAvg = Math.round(bpmAvg * 100)/100.00;
                lastbpm = bpmAvg; 
                
                // Two-decimal rounding is followed by one-place formatting: 123.456 becomes 123.46
                // and then "123.5".
                String result = onePlace.format(bpmAvg);
                    
                result = result.replace(',', '.');
                result = result.replace('\n', ' ');
                result = result.trim();            
                
                // Parsing back to Float and printing it gives the same text form that the up/down
                // buttons write, such as "120.0".
                Float test = new Float(result);
                
                
                result = test.toString();
                
                bpmInput.setText(result);
            }
    	}
    };
    
    View.OnTouchListener shufflelistener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			float newY;
 
 			// Touch down starts a drag and swaps in the highlighted knob image; touch up ends it
 			// and restores the normal image.
 			if(me.getAction()==MotionEvent.ACTION_DOWN){
				OldY = me.getY();
				starttracking = true;
 				shuffleknob.setImageResource(R.drawable.adjustknob2);
			}
			 
			 
			if(me.getAction()==MotionEvent.ACTION_MOVE && starttracking){
				newY = me.getY(); 
 						
				// Dragging up (negative ydiff) raises the angle by two degrees per pixel: moving
				// 10 px up from 0 gives Position 20, which SetShuffleText shows as 61.1%.
				float ydiff = newY - OldY;
				float diff = Math.abs(ydiff);
				
				if (diff > 0){
					Position = (int) (Position - (2.0f * ydiff));
				}
				
				// The clamp is -90..90, which maps to 0..100%.
				if (Position > 90) Position = 90;
				if (Position < -90) Position = -90; 
				
 				OldY = newY;
 				
 				// Must run before the shuffleamount write below, because it recomputes shuffleval
 				// from the new Position.
 				SetShuffleText();
 				
				// we set the all-important RotateAnimation "rotator" to the proper value.
				int volknobsize = (shuffleknob.getHeight() / 2);
				int xrot = volknobsize;   
				
				
				// Each move starts where the last one ended (OldPosition), so successive drags add
				// up to one continuous turn.
				rotator =
					new RotateAnimation(OldPosition, Position, xrot, xrot);
				//Set the duration (in milliseconds) of the animation.
				rotator.setDuration(2);
				//If fillAfter is true, the transformation that this 
				//animation performed will persist when it is finished. 
				rotator.setFillAfter(true);
				rotator.setInterpolator(new LinearInterpolator());
				//Finally, start to turn the knob!
				shuffleknob.startAnimation(rotator);
				globalSounds.shuffleamount = (float) shuffleval;
				OldPosition = Position;
			}
			if(me.getAction()==MotionEvent.ACTION_UP){
				starttracking = false; 
 				shuffleknob.setImageResource(R.drawable.adjustknob);
			}
			// Consuming every event keeps the move and up events of the drag coming to this
			// listener.
			return true;
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.bpmsetting);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        //This is the intent we started with
        Bundle extras = getIntent().getExtras(); 
        
        String value = "";
        String resolutionvalue = "";
        String pattlenvalue = "";
        // Without extras the three text boxes start empty.
        if(extras !=null) { 
            value = extras.getString("bpm"); 
            resolutionvalue = extras.getString("resolution");
            pattlenvalue = extras.getString("pattlen");
        }
        
        bpmInput = (EditText) findViewById(R.id.bpmsetting);
        resolution = (EditText) findViewById(R.id.resolutionsetting);
        pattlen = (EditText) findViewById(R.id.pattlen);
        bpmup = (AutoRepeatButton) findViewById(R.id.bpmup);
        bpmdown = (AutoRepeatButton) findViewById(R.id.bpmdown);
        bpmtap = (Button) findViewById(R.id.bpmtap);
        bpmtap.setOnClickListener(bpmtapclick);
        
        shuffleknob = (ImageView) findViewById(R.id.shuffleknob);
        shuffleknob.setOnTouchListener(shufflelistener);
        shuffletext = (TextView) findViewById(R.id.shuffletext);
         
        showpatternlights = (CheckBox) findViewById(R.id.patternlightscheck);
        showpatternlights.setOnClickListener(patternlightsOnClick);
        // Each checkbox starts from its globalSounds flag. Its listener flips the flag and sets
        // the box from it, which keeps the two equal.
        showpatternlights.setChecked(globalSounds.showslotlights);
        
        playpadcheck = (CheckBox) findViewById(R.id.playpadwhenhit);
        playpadcheck.setOnClickListener(playpadOnClick);
        playpadcheck.setChecked(globalSounds.playpadwhenhit);

        cutpadscheck = (CheckBox) findViewById(R.id.cutpadscheck);
        cutpadscheck.setOnClickListener(cutpadOnClick);
        cutpadscheck.setChecked(globalSounds.cutpadswhenhit);
        
        useprioritycheck = (CheckBox) findViewById(R.id.useprioritycheck);
        useprioritycheck.setOnClickListener(priorityOnClick);
        useprioritycheck.setChecked(globalSounds.usepriority);
        
        
        bpmInput.setText(value);
        resolution.setText(resolutionvalue);
        pattlen.setText(pattlenvalue);
        
        // shuffleval must be loaded before InitDisplayValues, which turns it into the knob angle.
        shuffleval = globalSounds.shuffleamount;
        
        
        okbutton = (Button) findViewById(R.id.bpmokbutton);
        okbutton.setOnClickListener(btnOkClick);
        bpmup.setOnClickListener(bpmbuttonup);
        bpmdown.setOnClickListener(bpmbuttondown);
		
        InitDisplayValues();
    }
    
    private void InitDisplayValues(){
 		OldPosition = 0; 
   
		// Maps the 0..1 shuffle fraction onto -90..90 degrees: 0.5 gives 0 and 0.25 gives -45.
		Position = (int) (-90f + (shuffleval * 180f)); 
		// Set the shuffle knob to the value given
		SetKnobPositions();
		SetShuffleText();
		
		
    }
    /**
     * Turns the knob from OldPosition to Position without a drag. The pivot comes from the
     * drawable's own height rather than the view's, because this runs from onCreate before the
     * view has been measured.
     */
    private void SetKnobPositions(){
		//This creates an image we only use for its size
		//so we know where to center the knob image when we rotate it.
		Bitmap temp = BitmapFactory.decodeResource(
			getResources(), R.drawable.adjustknob);
		// we set the all-important RotateAnimation "rotator" to the proper value.
		int volknobsize = (temp.getHeight() / 2);
	
		int xrot = volknobsize;   
		
		rotator =
			new RotateAnimation(OldPosition, Position, xrot, xrot);
		//Set the duration (in milliseconds) of the animation.
		rotator.setDuration(2);
		//If fillAfter is true, the transformation that this 
		//animation performed will persist when it is finished. 
		rotator.setFillAfter(true);
		rotator.setInterpolator(new LinearInterpolator());
		//Finally, start to turn the knob!
		shuffleknob.startAnimation(rotator);
		OldPosition = Position;
		//clean up
		temp.recycle();

	}    
    
    private void SetShuffleText(){
    	// this converts the position value to a proportion of rotation
		// and sets the text box to display the % value.   
		shuffleval = (Position + 90f) / 180f;
		Double volper = new Double(shuffleval * 100f);
		shuffletext.setText("Shuffle: " + onePlace.format(volper) + "%");

    }
    /**
     * Adds one to the typed BPM and accepts a comma as decimal separator. Text that does not
     * parse, including an empty box, shows a toast and leaves the box unchanged. While held, the
     * AutoRepeatButton repeats this every 100 ms after 900 ms.
     */
    private View.OnClickListener bpmbuttonup = new View.OnClickListener()  {
    	public void onClick(View v) {
    		try{
    			String result = bpmInput.getText().toString();
    			result = result.replace(',', '.');
    			result = result.replace('\n', ' ');
    			result = result.trim();
    			Float bpmf = new Float(result);
    			bpmf = bpmf + 1f;
    			bpmInput.setText(bpmf.toString());
    		}catch (Exception e) {
    			Toast temptoast = Toast.makeText(bpmsettings.this, "Invalid BPM number format", Toast.LENGTH_SHORT);
    			temptoast.show(); 
    			return;
    		}
    	}
    };
    /**
     * Same parsing and error toast as bpmbuttonup, but subtracts one.
     */
    private View.OnClickListener bpmbuttondown = new View.OnClickListener()  {
    	public void onClick(View v) {
    		try{
    			String result = bpmInput.getText().toString();
    			result = result.replace(',', '.');
    			result = result.replace('\n', ' ');
    			result = result.trim();
    			Float bpmf = new Float(result);
    			bpmf = bpmf - 1f;
    			bpmInput.setText(bpmf.toString());
    		}catch (Exception e) {
    			Toast temptoast = Toast.makeText(bpmsettings.this, "Invalid BPM number format", Toast.LENGTH_SHORT);
    			temptoast.show(); 
    			return;
    		}
    	}
    };
 
    /**
     * A CheckBox has already toggled itself before onClick runs; setting it from the flipped flag
     * keeps the flag and the box matching. The three listeners below follow the same pattern.
     */
    private View.OnClickListener patternlightsOnClick = new View.OnClickListener(){
    	public void onClick(View v){
    		
    		if (globalSounds.showslotlights == true){
    			globalSounds.showslotlights = false;
    			showpatternlights.setChecked(false);
    		}
    		else {
    			globalSounds.showslotlights = true;
    			showpatternlights.setChecked(true);
    		}
    	}
    };
    private View.OnClickListener priorityOnClick = new View.OnClickListener(){
    	public void onClick(View v){
    		if (globalSounds.usepriority == true){
    			globalSounds.usepriority = false;
    			useprioritycheck.setChecked(false);
    		}
    		else {
    			globalSounds.usepriority = true;
    			useprioritycheck.setChecked(true);
    		}
    	}
    };
    

    private View.OnClickListener playpadOnClick = new View.OnClickListener(){
    	public void onClick(View v){
    		
    		if (globalSounds.playpadwhenhit == true){
    			globalSounds.playpadwhenhit = false;
    			playpadcheck.setChecked(false);
    		}
    		else {
    			globalSounds.playpadwhenhit = true;
    			playpadcheck.setChecked(true);
    		}
    	}
    };
    private View.OnClickListener cutpadOnClick = new View.OnClickListener(){
    	public void onClick(View v){
    		
    		if (globalSounds.cutpadswhenhit == true){
    			globalSounds.cutpadswhenhit = false;
    			cutpadscheck.setChecked(false);
    		}
    		else {
    			globalSounds.cutpadswhenhit = true;
    			cutpadscheck.setChecked(true);
    		}
    	}
    };
    private View.OnClickListener btntestClick = new View.OnClickListener()  {
    	public void onClick(View v) {
    		if (globalSounds.IsPlaying == false){
    			globalSounds.MainScreen.CreateSound();
    		}
    	}
    };
    
    /**
     * OK checks in order that all three fields are non-empty, that pattern length is an integer
     * from 2 to 16, and that resolution is exactly "8", "12", "16" or "32". Only when all checks
     * pass are the three strings returned with RESULT_OK and the screen closed; the BPM text is
     * passed back as typed.
     */
    private View.OnClickListener btnOkClick = new View.OnClickListener()  {
        public void onClick(View v) {
        	String newBpm = bpmInput.getText().toString();
        	String newResolution = resolution.getText().toString();
        	String newpattlen = pattlen.getText().toString();
        	if (newpattlen.equals("") || newResolution.equals("") || newBpm.equals("")){
        		Toast temptoast = Toast.makeText(bpmsettings.this, "Please be sure to enter a value for BPM, Resolution, and pattern length", Toast.LENGTH_LONG);
	    	    temptoast.show();
				return;
        	}
        	
        	Integer TestInt = new Integer(1);
        	try {
        		// new Integer throws NumberFormatException on text such as "8.5", which the catch
        		// turns into a toast.
        		TestInt = new Integer(newpattlen);
    		}
    		catch (Exception e) {
    		    Toast temptoast = Toast.makeText(bpmsettings.this, "Please enter a numeric value for Pattern length", Toast.LENGTH_SHORT);
    		    temptoast.show();
    		    return;
    		}
        	if (TestInt > 16 || TestInt < 2){
        		Toast temptoast = Toast.makeText(bpmsettings.this, "Sorry, Max pattern length is 16. Min length is 2.", Toast.LENGTH_LONG);
	    	    temptoast.show();
				return;
        	}
        	
        	// The values are compared as strings, so "016" or " 16" does not match. A resolution
        	// that does not match returns with no result or message and leaves the screen open.
        	if (newResolution.equals("16") || 
        			newResolution.equals("8") ||
        			newResolution.equals("32") ||
        			newResolution.equals("12")){
        		Intent i = new Intent();
        		i.putExtra("bpm",newBpm);
        		i.putExtra("resolution", newResolution);
        		i.putExtra("pattlen", newpattlen);
        		setResult(RESULT_OK,i);
        		finish();
        	}else{
        		return; 
        	}
        }
    };
}
