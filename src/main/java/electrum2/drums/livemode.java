/*
 * Runs a drum screen where sixteen buttons pick patterns from one of two banks of sixteen (indices
 * 0 to 15 and 16 to 31) and play them live or as a recorded song sequence. A button tap sets
 * globalSounds.nextpattern, and the play or sequence button starts sound through
 * globalSounds.MainScreen. It then starts a background monitor that polls
 * globalSounds.patternlooped every 200 ms and posts Runnables to patternHandler, so button images
 * change only on the UI thread. With recording on, 1-based pattern numbers are added as strings to
 * globalSounds.songsequence, which the nested testlist view draws as a scrollable list with start
 * times. The list and the activity share the static currselection and testlist fields, and
 * LoadList needs insideclass, which only a constructed testlist sets.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Keeps the screen state in instance fields, apart from currselection and insideclass, which are
 * static so the static nested testlist view can read and write them.
 */
public class livemode extends Activity {
	
	 Drawable oldDraw;
	 
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Android requires window features to be requested before setContentView adds the
         // content.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.livemode);
         custombackground.SetCustomBackground(this,"global");
         
         // Makes the hardware volume keys change the music stream while this screen is in front,
         // the stream the drum sound is expected to use.
         this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
         
         //allow landscape view ONLY for Android 2.0 +
         String strver = Build.VERSION.SDK ;
         // Build.VERSION.SDK holds the API level as a string, so it is parsed to a number before
         // the comparison below; a non-numeric value would throw NumberFormatException here.
         Integer intver = new Integer(strver) ;
         if (intver >= 5)
         {
        	screenrotator temprotator = new screenrotator() ;
 			temprotator.AllowRotate(this) ;
         } //end if android 2.0 
         
         //get handles to the drum buttons
         drumbutton1 = (ImageView) findViewById(R.id.drumbutton1);
         drumbutton2 = (ImageView) findViewById(R.id.drumbutton2);
         drumbutton3 = (ImageView) findViewById(R.id.drumbutton3);
         drumbutton4 = (ImageView) findViewById(R.id.drumbutton4);
         drumbutton5 = (ImageView) findViewById(R.id.drumbutton5);
         drumbutton6 = (ImageView) findViewById(R.id.drumbutton6);
         drumbutton7 = (ImageView) findViewById(R.id.drumbutton7);
         drumbutton8 = (ImageView) findViewById(R.id.drumbutton8);
         drumbutton9 = (ImageView) findViewById(R.id.drumbutton9);
         drumbutton10 = (ImageView) findViewById(R.id.drumbutton10);
         drumbutton11 = (ImageView) findViewById(R.id.drumbutton11);
         drumbutton12 = (ImageView) findViewById(R.id.drumbutton12);
         drumbutton13 = (ImageView) findViewById(R.id.drumbutton13);
         drumbutton14 = (ImageView) findViewById(R.id.drumbutton14);
         drumbutton15 = (ImageView) findViewById(R.id.drumbutton15);
         drumbutton16 = (ImageView) findViewById(R.id.drumbutton16);
         
         //sequence list edit buttons...
         deleteallbutton = (ImageView) findViewById(R.id.deleteall);
         deletebutton = (ImageView) findViewById(R.id.delete);
         insertbutton = (ImageView) findViewById(R.id.insert);
         
         // The three list-edit buttons act on the list row selected by currselection; each
         // listener changes the button image on press and acts on release.
         deleteallbutton.setOnTouchListener(onDeleteAll);
         deletebutton.setOnTouchListener(onDelete);
         insertbutton.setOnTouchListener(onInsert);
         
         //now drum pattern touch sets...
         drumbutton1.setOnTouchListener(drumbuttonTouch);
         // All sixteen drum buttons share one listener, which finds the pressed button by
         // comparing view references, so every button must be assigned before any touch arrives.
         drumbutton2.setOnTouchListener(drumbuttonTouch);
         drumbutton3.setOnTouchListener(drumbuttonTouch);
         drumbutton4.setOnTouchListener(drumbuttonTouch);
         drumbutton5.setOnTouchListener(drumbuttonTouch);
         drumbutton6.setOnTouchListener(drumbuttonTouch);
         drumbutton7.setOnTouchListener(drumbuttonTouch);
         drumbutton8.setOnTouchListener(drumbuttonTouch);
         drumbutton9.setOnTouchListener(drumbuttonTouch);
         drumbutton10.setOnTouchListener(drumbuttonTouch);
         drumbutton11.setOnTouchListener(drumbuttonTouch);
         drumbutton12.setOnTouchListener(drumbuttonTouch);
         drumbutton13.setOnTouchListener(drumbuttonTouch);
         drumbutton14.setOnTouchListener(drumbuttonTouch);
         drumbutton15.setOnTouchListener(drumbuttonTouch);
         drumbutton16.setOnTouchListener(drumbuttonTouch);
         
         //set touch events for soundslot buttons - switches the pattern bank
         soundslot1 = (ImageView) findViewById(R.id.soundslot1);
         soundslot2 = (ImageView) findViewById(R.id.soundslot2);
         // Both bank selector buttons share one listener, which picks the bank by comparing the
         // touched view with these fields.
         soundslot1.setOnTouchListener(soundslotTouch);
         soundslot2.setOnTouchListener(soundslotTouch);
         
         //play / stop buttons...
         playbutton = (ImageView) findViewById(R.id.playbutton);
         stopbutton = (ImageView) findViewById(R.id.stopbutton);
         playbutton.setOnTouchListener(playTouch);
         stopbutton.setOnTouchListener(stopTouch);
         
         //record button...
         recordbutton = (ImageView) findViewById(R.id.recordbutton);
         recordbutton.setOnTouchListener(recordTouch);
         
         //sequence button...
         sequencerbutton = (ImageView) findViewById(R.id.sequencebutton);
         sequencerbutton.setOnTouchListener(sequenceTouch);
         
         //handler for posting display updates from the monitor threads...
         patternHandler = new Handler();
         
         //init the UI with defaults...
         ToggleSound(currpattern);
         // After ToggleSound(1) above, currpattern is 0 and nextpattern is 0; selecting bank 0
         // here sets the slot images and bank 1 backgrounds for the first sixteen buttons and
         // lights button 1.
         SetSelectedSound(1);
         // Fills the list display at start; it dereferences insideclass, so the inflated layout
         // must already have built a testlist.
         LoadList();
         
     }
     
     /**
      * Leaves playback and WatchPlaying unchanged; only StopPlaying, reached from the stop button,
      * clears WatchPlaying.
      */
     @Override
     protected void onPause() {
         super.onPause();
     }  
     
    /**
     * WatchPlaying is cleared before sound stops so that whichever monitor thread is running ends
     * at its next check instead of posting more updates.
     */
    public void StopPlaying()
    {
    	WatchPlaying = false;
    	globalSounds.MainScreen.StopPlaying();
    }
     
     /**
      * InsertMode makes recorded taps go in after the selected row, and IsDeleting makes LoadList
      * keep the highlight on currselection instead of past the end.
      */
     boolean InsertMode = false ;
     boolean IsDeleting = false ;
     /**
      * Holds the 1-based button number only until onCreate calls ToggleSound; from then on it is a
      * 0-based pattern index from 0 to 31, bank offset included.
      */
     int currpattern = 1 ;
     /**
      * 0 for the first bank and 1 for the second; pattern indices shown on the buttons are
      * currbank * 16 plus the button's 0-based position.
      */
     int currbank = 0 ;

     /**
      * Set by the testlist constructor, so it refers to the most recently built list view;
      * LoadList and ShowCurrentSequencePattern invalidate it to redraw.
      */
     public static testlist insideclass = null;
     /**
      * Chooses which row the list highlights, then redraws. Outside insert and delete mode the
      * highlight is set to the list size, one past the last row, so no row matches it in onDraw; a
      * 3-row list gets selecteditem 3.
      */
     private void LoadList()
     {
     	if (globalSounds.songsequence.size() > 0)
         {
     		String[] sequenceitems = globalSounds.songsequence.toArray(new String[0]);
        	
     		if ((InsertMode==false) && (IsDeleting==false))
     		{
         		testlist.selecteditem = globalSounds.songsequence.size();
     		}
     		else {
     			// In insert mode with more than one row, currselection moves on by one after the
     			// highlight is set; with currselection 1, ToggleSound inserted at index 2, the
     			// highlight goes to row 1 and currselection becomes 2, so the next tap inserts at
     			// index 3.
     			testlist.selecteditem = currselection;
     			if ((InsertMode==true) && (globalSounds.songsequence.size() > 1))
     			{
     				currselection++ ;
     			}
     		}
         }//end check for empty list
     	
     	// Runs for an empty list too, so a cleared list is redrawn with no rows.
     	insideclass.invalidate();
     }
     
     /**
      * Index into globalSounds.songsequence of the row the user tapped or the sequence player
      * reached; read by delete, insert and sequence start, so it must stay within the list for
      * those to act.
      */
     static int currselection = 0 ;
     
     private void ClearSelections()
     {
     }
     
     View OldSelection = null ;
     
     /**
      * Created in onCreate on the UI thread, so every Runnable the monitor threads post through it
      * runs on the UI thread, where views may be changed.
      */
     Handler patternHandler ;
     /**
      * Loop condition for both monitor threads; set by the play and sequence buttons and cleared
      * by StopPlaying.
      */
     boolean WatchPlaying = false;
     // The newest monitor thread. An older one ends at its next poll, even when a play within its
     // 200 ms sleep has set WatchPlaying again, so it takes no loop from the new monitor.
     Thread monitor ;

     /**
      * Starts a background poll that runs every 200 ms while WatchPlaying is true and no newer
      * monitor has started. The thread must not touch views, so every display change is posted to
      * patternHandler to run on the UI thread.
      */
     public void StartMonitor()
     {
          // The thread does the polling; all view changes go through patternHandler.post and never
          // run on this thread.
          Thread mBackground = new Thread(new Runnable() {
              public void run() {
            		 // Ends when playback stops or when a newer monitor has replaced this thread
            		 // in monitor.
            		 while(WatchPlaying && monitor == Thread.currentThread()){
        				 // Clearing patternlooped after posting the flash makes each loop handled
        				 // once; clearloopimage makes the next UpdatePattern redraw the buttons so
        				 // the flash background is replaced.
        				 if (globalSounds.patternlooped == true)
        				 {
        					 patternHandler.post(FlashPattern);
        					 globalSounds.patternlooped = false ;
        					 clearloopimage = true ;
        					 
        					 //auto-record the looped pattern...
        					 if (isRecording == true)
        					 {
        							// playingpattern is 0-based and the list stores 1-based text,
        							// so a looped pattern 4 is recorded as "5".
        							Integer ppattern = new Integer(globalSounds.playingpattern) ;
         						    ppattern++ ;
         						    
         						    globalSounds.songsequence.add(ppattern.toString());
         						    patternHandler.post(UpdateSequenceList);
         					  } //end auto-record checking
        				}
        				 else
        				 {
        					 // Posted on every poll without a loop; UpdatePattern itself skips
        					 // redrawing unless the pattern changed or a flash needs clearing.
        					 patternHandler.post(UpdatePattern);
        				 }
        				 
              			// If WatchPlaying was cleared during this poll, or the sleep throws, the
              			// catch falls through to break and the thread ends without sleeping again.
              			try{
              			    if(WatchPlaying)
              			        { 
            					Thread.sleep(200);  //sleep for 200 ms
            					continue;
              			        }
              		             }catch(Exception e)
                                    {  }
              			break;
              			}//end while    
                  }
              });
           // Assigned before start so the new thread's first loop test already sees itself as the
           // current monitor, and any older monitor fails that test at its next poll.
           monitor = mBackground ;
           mBackground.start();  
     }
     
     /**
      * Same 200 ms poll and exit rules as StartMonitor, but a loop only posts
      * ShowCurrentSequencePattern; it posts no button updates and records nothing.
      */
     public void StartSequenceMonitor()
     {
          Thread mBackground = new Thread(new Runnable() {
              public void run() {
            		 while(WatchPlaying && monitor == Thread.currentThread()){
        				 if (globalSounds.patternlooped == true)
        				 {
        					 patternHandler.post(ShowCurrentSequencePattern);
        					 globalSounds.patternlooped = false ;
          					  }
              			try{
              			    if(WatchPlaying)
              			        { 
            					Thread.sleep(200);  //sleep for 200 ms
            					continue;
              			        }
              		             }catch(Exception e)
                                    {  }
              			break;
              			}//end while    
                  }
              });
           monitor = mBackground ;
           mBackground.start();  
     } //end StartSequenceMonitor
     
     /**
      * Both slots are reset first so only the chosen one shows as selected; an id other than 1 or
      * 2 leaves both unselected.
      */
     private void DisplaySelectedSound(int soundid)
     {
     	soundslot1.setImageResource(R.drawable.soundslotnormal);
        soundslot2.setImageResource(R.drawable.soundslotnormal);

     	switch (soundid)
     	{
     	case 1:
     		soundslot1.setImageResource(R.drawable.soundslotselected);
     		break;
     	case 2:
     		soundslot2.setImageResource(R.drawable.soundslotselected);
     		break;
     	}
     }
     
     /**
      * Maps slot 1 to bank 0 and slot 2 to bank 1; any other id keeps the current bank, and the
      * buttons are redrawn for whichever bank results.
      */
     private void SetSelectedSound(int soundid)
     {
        switch (soundid)
     	{
     	case 1:
     		currbank = 0 ;
     		break;
     	case 2:
     		currbank = 1 ;
     		break;
     	}    	
     	DisplaySelectedSound(soundid);

     	//this will update the patterns for the current bank as well
     	DisplayPatternSlots() ;
     }
     
     /**
      * disabled wins over everything; otherwise an on button shows the pushed image when accented
      * and the enabled image when not, and an off button shows the normal image. Callers in this
      * class pass accented and disabled as false.
      */
     private void SetButtonLight(boolean onoroff,boolean accented,ImageView drum,boolean disabled)
     {
    	 if (disabled)
    	 {
    		 drum.setImageResource(R.drawable.drumbuttondisabled);	 
    	 }
    	 else {
    	 if (onoroff == true)
    	 {
    		 if (accented == true)
    		 {
    			 drum.setImageResource(R.drawable.drumbuttonpushed);
    		 }
    		 else
    		 {
    			 drum.setImageResource(R.drawable.drumbuttonenabled);
    		 }
    	 }
    	 else
    	 {
    		 drum.setImageResource(R.drawable.drumbuttonnormal);
    	 }
    	 }
     }
     
     //set pattern vs sound images for drum slots on UI...
         private void DisplayPatternSlots()
         {
         	//reset all buttons first...
         	drumbutton1.setImageResource(R.drawable.drumbuttonnormal);
         	// The foreground images of all sixteen buttons are reset before the backgrounds are
         	// chosen, so a button lit for the other bank does not stay lit.
         	drumbutton2.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton3.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton4.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton5.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton6.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton7.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton8.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton9.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton10.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton11.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton12.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton13.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton14.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton15.setImageResource(R.drawable.drumbuttonnormal);
         	drumbutton16.setImageResource(R.drawable.drumbuttonnormal);    	
         	
         	// Bank 1 gives button n the background numbered n + 16, matching pattern indices 16 to
         	// 31.
         	if (currbank == 1)
         	{
         		drumbutton1.setBackgroundResource(R.drawable.drumbuttonback17);
         		drumbutton2.setBackgroundResource(R.drawable.drumbuttonback18);
         		drumbutton3.setBackgroundResource(R.drawable.drumbuttonback19);
         		drumbutton4.setBackgroundResource(R.drawable.drumbuttonback20);
         		drumbutton5.setBackgroundResource(R.drawable.drumbuttonback21);
         		drumbutton6.setBackgroundResource(R.drawable.drumbuttonback22);
         		drumbutton7.setBackgroundResource(R.drawable.drumbuttonback23);
         		drumbutton8.setBackgroundResource(R.drawable.drumbuttonback24);
         		drumbutton9.setBackgroundResource(R.drawable.drumbuttonback25);
         		drumbutton10.setBackgroundResource(R.drawable.drumbuttonback26);
         		drumbutton11.setBackgroundResource(R.drawable.drumbuttonback27);
         		drumbutton12.setBackgroundResource(R.drawable.drumbuttonback28);
         		drumbutton13.setBackgroundResource(R.drawable.drumbuttonback29);
         		drumbutton14.setBackgroundResource(R.drawable.drumbuttonback30);
         		drumbutton15.setBackgroundResource(R.drawable.drumbuttonback31);
         		drumbutton16.setBackgroundResource(R.drawable.drumbuttonback32);
         	}
         	if (currbank == 0)
         	{
         		drumbutton1.setBackgroundResource(R.drawable.drumbuttonback1);
         		drumbutton2.setBackgroundResource(R.drawable.drumbuttonback2);
         		drumbutton3.setBackgroundResource(R.drawable.drumbuttonback3);
         		drumbutton4.setBackgroundResource(R.drawable.drumbuttonback4);
         		drumbutton5.setBackgroundResource(R.drawable.drumbuttonback5);
         		drumbutton6.setBackgroundResource(R.drawable.drumbuttonback6);
         		drumbutton7.setBackgroundResource(R.drawable.drumbuttonback7);
         		drumbutton8.setBackgroundResource(R.drawable.drumbuttonback8);
         		drumbutton9.setBackgroundResource(R.drawable.drumbuttonback9);
         		drumbutton10.setBackgroundResource(R.drawable.drumbuttonback10);
         		drumbutton11.setBackgroundResource(R.drawable.drumbuttonback11);
         		drumbutton12.setBackgroundResource(R.drawable.drumbuttonback12);
         		drumbutton13.setBackgroundResource(R.drawable.drumbuttonback13);
         		drumbutton14.setBackgroundResource(R.drawable.drumbuttonback14);
         		drumbutton15.setBackgroundResource(R.drawable.drumbuttonback15);
         		drumbutton16.setBackgroundResource(R.drawable.drumbuttonback16);
         	}
         	
         	//light the current pattern if it belongs to the shown bank...
         	if ((currbank == 1) && (currpattern > 16))
         		{
         		DisplaySoundSlots() ;
         		}
         	// currpattern is 0-based with the bank offset added, so with bank 1 shown and
         	// currpattern 20 the call above lights button 5 after DisplaySoundSlots subtracts 16.
         	if ((currbank == 0) && (currpattern <= 16))
     		{
     			DisplaySoundSlots() ;
     		}
         }
     
         /**
          * Sets every button's foreground: the one whose 0-based position equals currpattern minus
          * the bank offset is lit, all others are normal.
          */
         private void DisplaySoundSlots()
         {
         	// The loop runs to 16 inclusive, but count 16 matches no case below and changes
         	// nothing.
         	for (int count = 0; count <= 16; count++)
         	{
         			boolean testval = false ;
         			
         			//when loading bank 2: adjust numbers here for currpattern-16...
         			int currpatterntest = currpattern ;
         			// Bank 1 patterns are stored as 16 to 31, so 16 is removed before comparing
         			// with the 0-based button position.
         			if (currbank == 1)
         			{
         				currpatterntest = currpatterntest - 16 ;
         			}
         			if (count == currpatterntest)
         			{
         				testval = true ;
         			}
         		  	// Both stay false, so SetButtonLight only ever chooses the enabled or normal
         		  	// image here.
         		  	boolean accentval = false ;
             		boolean disabled = false ;
             	
             			switch (count)
                 		{
                 		case 0:
                 			SetButtonLight(testval,accentval,drumbutton1,disabled);
                 			break;
                 		case 1:
                 			SetButtonLight(testval,accentval,drumbutton2,disabled);
                 			break;
                 		case 2:
                 			SetButtonLight(testval,accentval,drumbutton3,disabled);
                 			break;
                 		case 3:
                 			SetButtonLight(testval,accentval,drumbutton4,disabled);
                 			break;
                 		case 4:
                 			SetButtonLight(testval,accentval,drumbutton5,disabled);
                 			break;
                 		case 5:
                 			SetButtonLight(testval,accentval,drumbutton6,disabled);
                 			break;
                 		case 6:
                 			SetButtonLight(testval,accentval,drumbutton7,disabled);
                 			break;
                 		case 7:
                 			SetButtonLight(testval,accentval,drumbutton8,disabled);
                 			break;
                 		case 8:
                 			SetButtonLight(testval,accentval,drumbutton9,disabled);
                 			break;
                 		case 9:
                 			SetButtonLight(testval,accentval,drumbutton10,disabled);
                 			break;
                 		case 10:
                 			SetButtonLight(testval,accentval,drumbutton11,disabled);
                 			break;
                 		case 11:
                 			SetButtonLight(testval,accentval,drumbutton12,disabled);
                 			break;
                 		case 12:
                 			SetButtonLight(testval,accentval,drumbutton13,disabled);
                 			break;
                 		case 13:
                 			SetButtonLight(testval,accentval,drumbutton14,disabled);
                 			break;
                 		case 14:
                 			SetButtonLight(testval,accentval,drumbutton15,disabled);
                 			break;
                 		case 15:
                 			SetButtonLight(testval,accentval,drumbutton16,disabled);
                 			break;
                 		}
                 	}
         }
     
      /**
       * value is the 1-based button number; with bank 1 shown, button 3 gives currpattern 2 + 16 =
       * 18, nextpattern 18, and when recording the list entry "19".
       */
      private void ToggleSound(int value)
      {
      	currpattern = value - 1 ;
      	
      	//add the "offset" of 16 if bank is set to 2
      	currpattern += (currbank * 16) ;
      	
      	// The chosen index is handed over through globalSounds.nextpattern; this method does not
      	// start or stop sound.
      	globalSounds.nextpattern = currpattern;
      	
      	//auto-record the chosen pattern...
  	  if ((globalSounds.livemode == false) && (isRecording == true))
		{
			Integer ppattern = new Integer(currpattern) ;
			    ppattern++ ;
			    
			    // Insert mode puts the entry after the selected row; on an empty list, or outside
			    // insert mode, it is appended.
			    if ((InsertMode == true) && (globalSounds.songsequence.size() > 0))
			    {
			    	globalSounds.songsequence.add(currselection + 1,ppattern.toString());
			    }
			    else
			    {
			    	globalSounds.songsequence.add(ppattern.toString());
			    }
			  	// Posted rather than called, so the list reload runs after this touch handler
			  	// returns; patternHandler is created in onCreate before the first ToggleSound.
			  	patternHandler.post(UpdateSequenceList);
		  } //end record check
      	
      	// Lights the tapped button; because currpattern already carries the shown bank's offset,
      	// the lit button is the one that was tapped.
      	DisplaySoundSlots();
      }
      
      
    //code to draw list...
  	public static class testlist extends ImageView{
  		/**
  		 * Scroll offset in pixels added to every row's top; it is 0 at the top of the list and
  		 * becomes negative as the list scrolls up, and touch handling keeps it from going above 0.
  		 */
  		public static int yoffset;
  		/**
  		 * Index of the highlighted row; static so the activity can set it. A value equal to the
  		 * list size highlights nothing.
  		 */
  		public static int selecteditem = 1;
  		/**
  		 * When true, the next onDraw scrolls so the selected row is at the top, then clears it.
  		 */
  		public static boolean drawfromcode = false; //used as trigger...
  		/**
  		 * Position of the last touch event, used to turn each move into a scroll step.
  		 */
  		float OldX;
  		float OldY;
  		/**
  		 * Row height: 60 dp converted to pixels, so 90 px at density 1.5.
  		 */
  		int ysize = (int)(60 * getContext().getResources().getDisplayMetrics().density);
  		/**
  		 * ismoving is true between down and up; wasmoved marks a gesture as a drag so its release
  		 * does not select a row.
  		 */
  		boolean ismoving = false;
  		boolean wasmoved = false;

  		DecimalFormat twoPlaces = new DecimalFormat("0.00");
  		
  		/**
  		 * The (Context, AttributeSet) constructor is the one layout inflation calls.
  		 */
  		public testlist(Context context, AttributeSet attrs) {
  	        super(context, attrs);
  	        
  	        // yoffset is static, so building a new list view resets the scroll for every instance.
  	        yoffset = 0;  //start at highest scroll point...
  	        	
  	 		paintobj = new Paint();
  			paintobj.setTextSize((int)(14 * getContext().getResources().getDisplayMetrics().density));
  			paintobj.setColor(Color.WHITE);
  			paintobj.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  			
  			paintobj5 = new Paint();
  			paintobj5.setTextSize((int)(10 * getContext().getResources().getDisplayMetrics().density));
  			paintobj5.setColor(Color.WHITE);
  			paintobj5.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  			
  			paintobj4 = new Paint();
  			paintobj4.setTextSize((int)(14 * getContext().getResources().getDisplayMetrics().density));
  			paintobj4.setColor(Color.BLACK);
  			paintobj4.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  			
  			paintobj6 = new Paint();
  			paintobj6.setTextSize((int)(10 * getContext().getResources().getDisplayMetrics().density));
  			paintobj6.setColor(Color.BLACK);
  			paintobj6.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  			
  			paintobj2 = new Paint();
  	        paintobj2.setColor(Color.GRAY);
  	        paintobj2.setStyle(Paint.Style.STROKE);  
  	        
  	        paintobj3 = new Paint();
  	        paintobj3.setColor(Color.argb(255, 255, 93, 33));
  	        paintobj3.setStyle(Paint.Style.FILL_AND_STROKE);  
  	        
  	        // Publishes this view through the activity's static insideclass field so the activity
  	        // can redraw it.
  	        insideclass = this; //expose instance to the activity
  	        
  	        //timing values used to show the start time of each list entry
  	        samplesperslot = (int)((60.0f / electrum.bpm) * electrum.samplefrequency) / (electrum.slotspermeasure / 4);
  	        // samplesperslot is samples per beat divided by slots per beat; with bpm 120,
  	        // samplefrequency 22050 and slotspermeasure 16 it is 11025 / 4 = 2756, and with
  	        // numberofslots 16 a measure is 44096 samples, about 2.0 s here. These are computed
  	        // once, when the view is built.
  	        secondspermeasure = (samplesperslot * electrum.numberofslots) / 22050.0f ;
  	        samplespermeasure = (samplesperslot * electrum.numberofslots) ;
  	  	}
  		
  		float secondspermeasure ;
  		int samplespermeasure ;
  		int samplesperslot ;
  		
  		 /**
  		  * Returns only minutes and seconds; 3725 s gives hours 1, remainder 125, so "02:05", with
  		  * the hour not shown.
  		  */
  		 static String formatIntoHHMMSS(int secsIn)
  		  {
  		   // Hours, minutes, seconds
  		    int hours = secsIn / 3600,
  		    remainder = secsIn % 3600,
  		    minutes = remainder / 60,
  		    seconds = remainder % 60;

  		    return ( (minutes < 10 ? "0" : "") + minutes
  		    + ":" + (seconds< 10 ? "0" : "") + seconds );

  		  }//end HHMMSS formatter
  		
  		/**
  		 * paintobj and paintobj5 draw white 14 dp and 10 dp text for normal rows, paintobj4 and
  		 * paintobj6 draw the same sizes in black on the selected row, paintobj2 outlines normal
  		 * rows in gray and paintobj3 fills the selected row in orange.
  		 */
  		Paint paintobj;
  		Paint paintobj2;
  		Paint paintobj3;
  		Paint paintobj4;
  		Paint paintobj5;
  		Paint paintobj6;
  		
  		//use this to allow for both scrolling and tapping to select items in list here
  		@Override
  		public boolean onTouchEvent(MotionEvent event) 
  		{
  			// Tells a tap from a drag: moves scroll the list, and a release with no move step over
  			// 4 px selects the row under the finger.
  			int action = event.getAction();

  			// Starts a gesture and clears wasmoved so a previous drag does not block this tap.
  			if( action==android.view.MotionEvent.ACTION_DOWN) 
  			{
  				ismoving = true;
  				OldX = event.getX() ;
  				OldY = event.getY() ;
  				wasmoved = false;
  			}
  			
  			if( action==android.view.MotionEvent.ACTION_UP) 
  			{
  				ismoving = false;
  				if (wasmoved == false)
  				{
  				// Converts the release point to a row: with y 200, yoffset -90 and ysize 90, (200
  				// + 90) / 90 gives row 3. An empty list gives size - 1 = -1, which the second
  				// check raises to 0.
  				selecteditem = (int)((event.getY()-yoffset) / ysize);
  				if (selecteditem >= globalSounds.songsequence.size())
  				{
  					selecteditem = globalSounds.songsequence.size() - 1 ;
  				}
  				if (selecteditem < 0)
  				{
  					selecteditem = 0 ;
  				}
  				// Copies the tapped row into the activity's currselection so delete, insert and
  				// sequence play act on it.
  				currselection = selecteditem ;
  				invalidate();
  				}
  				wasmoved = false;
  			}
  			
  			if( action==android.view.MotionEvent.ACTION_MOVE) 
  			{
  				if ((ismoving == true) && (globalSounds.songsequence.size() > 0))
  				{
  					int velocity = 2;
  					// Each move step scrolls twice the finger distance; the distance is cut to an
  					// int before doubling, so a 3.7 px step scrolls 6 px.
  					yoffset += (int)(event.getY() - OldY) * velocity;
  					if (yoffset > 0)
  					{
  						yoffset = 0 ;
  					}
  					// Only a single move step larger than 4 px marks the gesture as a drag; slow
  					// movement in small steps still ends as a tap.
  					if (Math.abs(event.getY() - OldY) > 4)
  					{
  						wasmoved = true;
  					}
  					invalidate();
  				}
  				// Updated on every move so each scroll step measures from the previous event, not
  				// from the touch-down point.
  				OldX = event.getX() ;
  				OldY = event.getY();
  			}
  			
  			// Returning true keeps the move and up events of the gesture coming to this view.
  			return true;
  		}
  	
          @Override
  		protected void onDraw(Canvas canvas) {
  			super.onDraw(canvas);

  			// Nothing beyond the ImageView's own drawing happens for a missing or empty list, and
  			// drawfromcode then stays set until the list has rows.
  			if (!(globalSounds.songsequence == null) && (globalSounds.songsequence.size() > 0))
  			{
  			
  			//scroll to the selected item when requested from code
  			if (drawfromcode == true)
  			{
  				// Negative offset that puts the selected row at the top: row 4 with ysize 90 gives
  				// yoffset -360.
  				yoffset = -(selecteditem * ysize) ;
  			}
  			drawfromcode = false ; //disengage semaphore...
  			
  			int width = getWidth();
  			
  			for (int count = 0; count < (globalSounds.songsequence.size()); count++) 
  			{
  			  	// Each row stands for one measure, so its start time is the row index times the
  			  	// measure length; with 2.0 s per measure row 3 shows "00:06".
  			  	int currtimeinsecs = (int)(secondspermeasure * count) ;
  				 
  				// Normal rows get a gray outline and white text; the selected row gets an orange
  				// fill and black text in the same places.
  				if (count != selecteditem)
  				{
  					RectF temprect = new RectF() ;
  					// Row n spans ysize pixels starting at n * ysize plus the scroll offset, with
  					// a 5 dp gap on the right.
  					temprect.top = ((ysize*(count)) + yoffset);
  					temprect.left = 0 ;
  					temprect.right = width - (5 * getContext().getResources().getDisplayMetrics().density);
  					temprect.bottom = ((ysize*(count)) + yoffset + ysize);
  					
  					canvas.drawRoundRect(temprect, 5, 5, paintobj2);
  					// The pattern number sits 14 dp from the left and the start time 40 dp from
  					// the left, both on a baseline 1.5 text heights below the row top.
  					canvas.drawText(globalSounds.songsequence.get(count), (14 * getContext().getResources().getDisplayMetrics().density),(float)((ysize*(count)) + yoffset + paintobj.getTextSize()*1.5), paintobj);
  					String secondtime = formatIntoHHMMSS(currtimeinsecs) ;
  					canvas.drawText(secondtime , (40 * getContext().getResources().getDisplayMetrics().density),(float)((ysize*(count)) + yoffset + paintobj.getTextSize()*1.5), paintobj5);
  				}
  				else {
  					//highlight the selected item
  					RectF temprect = new RectF() ;
  					temprect.top = ((ysize*(count)) + yoffset);
  					temprect.left = 0 ;
  					temprect.right = width - (5 * getContext().getResources().getDisplayMetrics().density);
  					temprect.bottom = ((ysize*(count)) + yoffset + ysize);
  					
  					canvas.drawRoundRect(temprect, 5, 5, paintobj3);
  					canvas.drawText(globalSounds.songsequence.get(count), (14 * getContext().getResources().getDisplayMetrics().density),(float)((ysize*(count)) + yoffset + paintobj.getTextSize()*1.5), paintobj4);
  					String secondtime = formatIntoHHMMSS(currtimeinsecs) ;
  					canvas.drawText(secondtime , (40 * getContext().getResources().getDisplayMetrics().density),(float)((ysize*(count)) + yoffset + paintobj.getTextSize()*1.5), paintobj6);
  				}
  			}
  		
  	        super.onDraw(canvas);
  	        return;
  			}
  		}
  	}
  	
      /**
       * Set by the monitor after a loop flash so the next UpdatePattern redraws even when the
       * pattern did not change, replacing the flash background.
       */
      boolean clearloopimage = true ;
      
      /**
       * Gives the playing pattern's button the flash background, but only when the pattern is in
       * the shown bank: 0 to 15 map to buttons 1 to 16 in bank 0, 16 to 31 to buttons 1 to 16 in
       * bank 1; other values change nothing.
       */
      public Runnable FlashPattern = new Runnable() {
    	    public void run() {
    	    	int PattNum = globalSounds.playingpattern ;
    	    	
    	  		if (currbank == 0)
    	    	{
    	    		switch (PattNum)
    	    		{
    	    		case 0:
    	    			drumbutton1.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 1:
    	    			drumbutton2.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 2:
    	    			drumbutton3.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 3:
    	    			drumbutton4.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 4:
    	    			drumbutton5.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 5:
    	    			drumbutton6.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 6:
    	    			drumbutton7.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 7:
    	    			drumbutton8.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 8:
    	    			drumbutton9.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 9:
    	    			drumbutton10.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 10:
    	    			drumbutton11.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 11:
    	    			drumbutton12.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 12:
    	    			drumbutton13.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 13:
    	    			drumbutton14.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 14:
    	    			drumbutton15.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 15:
    	    			drumbutton16.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		}
    	    	}
    	  		if (currbank == 1)
    	    	{
    	    		switch (PattNum)
    	    		{
    	    		case 16:
    	    			drumbutton1.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 17:
    	    			drumbutton2.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 18:
    	    			drumbutton3.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 19:
    	    			drumbutton4.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 20:
    	    			drumbutton5.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 21:
    	    			drumbutton6.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 22:
    	    			drumbutton7.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 23:
    	    			drumbutton8.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 24:
    	    			drumbutton9.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 25:
    	    			drumbutton10.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 26:
    	    			drumbutton11.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 27:
    	    			drumbutton12.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 28:
    	    			drumbutton13.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 29:
    	    			drumbutton14.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 30:
    	    			drumbutton15.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		case 31:
    	    			drumbutton16.setBackgroundResource(R.drawable.drumbuttonbackflash);
    	    			break;
    	    		}
    	    	}
    	    }
    	   }; 
      
      
      /**
       * Pattern index seen by the previous UpdatePattern run; the play button sets it to -1 so the
       * first poll always redraws.
       */
      int oldpattern = 1 ;
      /**
       * Redraws only when playingpattern differs from oldpattern or after a flash:
       * DisplayPatternSlots resets all backgrounds, then the playing pattern's button in the shown
       * bank gets the playing background, so pattern 18 with bank 1 shown marks button 3.
       */
      public Runnable UpdatePattern = new Runnable() {
    	    public void run() {
    	    	int PattNum = globalSounds.playingpattern ;
    	    	
    	    	if ((oldpattern != PattNum) || (clearloopimage == true))
    	    	{ //clear Image with old pattern info here...
    	    		DisplayPatternSlots();
    	    		clearloopimage = false ;
    	    		
    	    		if (currbank == 0)
    	    		{
    	    			switch (PattNum)
                		{
                		case 0:
                			drumbutton1.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 1:
                			drumbutton2.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 2:
                			drumbutton3.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 3:
                			drumbutton4.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 4:
                			drumbutton5.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 5:
                			drumbutton6.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 6:
                			drumbutton7.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 7:
                			drumbutton8.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 8:
                			drumbutton9.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 9:
                			drumbutton10.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 10:
                			drumbutton11.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 11:
                			drumbutton12.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 12:
                			drumbutton13.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 13:
                			drumbutton14.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 14:
                			drumbutton15.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		case 15:
                			drumbutton16.setBackgroundResource(R.drawable.drumbuttonplaying);
                			break;
                		}
    	    		}//end bank 1
    	    		
    	    		//bank 2
        	  		if (currbank == 1)
        	    	{
        	    		switch (PattNum)
        	    		{
        	    		case 16:
        	    			drumbutton1.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 17:
        	    			drumbutton2.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 18:
        	    			drumbutton3.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 19:
        	    			drumbutton4.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 20:
        	    			drumbutton5.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 21:
        	    			drumbutton6.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 22:
        	    			drumbutton7.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 23:
        	    			drumbutton8.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 24:
        	    			drumbutton9.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 25:
        	    			drumbutton10.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 26:
        	    			drumbutton11.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 27:
        	    			drumbutton12.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 28:
        	    			drumbutton13.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 29:
        	    			drumbutton14.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 30:
        	    			drumbutton15.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		case 31:
        	    			drumbutton16.setBackgroundResource(R.drawable.drumbuttonplaying);
        	    			break;
        	    		}
        	    	}//end bank 2

    	    	}//end image clear check...
    	    	
    	    	// Recorded on every run, including runs that drew nothing, so an unchanged pattern
    	    	// is not redrawn every 200 ms.
    	    	oldpattern = PattNum ;
    	    }
    	    	 };       
    	    
    	    /**
    	     * Lets the background thread and ToggleSound have LoadList run on the UI thread.
    	     */
    	    public Runnable UpdateSequenceList = new Runnable() {
          	    public void run() {
          	    	LoadList() ;
          	    }
          	 };
    	    
    	    /**
    	     * patterncounter from MainScreen is used as a list row index; the row is highlighted,
    	     * scrolled to the top through drawfromcode, and made current so a later delete or
    	     * sequence start acts on it.
    	     */
    	    public Runnable ShowCurrentSequencePattern = new Runnable() {
      	    public void run() {
      	    	testlist.selecteditem = globalSounds.MainScreen.patterncounter ;
      	    	testlist.drawfromcode = true ;
      	    	insideclass.invalidate();
      	    	currselection = globalSounds.MainScreen.patterncounter ;
      	    }
      	 };
      	    
    	    //now add custom events handlers onTouch!
        	ImageView soundslot1;
        	ImageView soundslot2;
            
        	/**
        	 * Toggled by the record button and cleared by the stop button; read by ToggleSound and
        	 * the live monitor.
        	 */
        	boolean isRecording = false ;
        	
        	ImageView deleteallbutton ;
        	ImageView deletebutton ;
        	ImageView insertbutton ;
        	
            /**
             * On release empties the list and resets selection and scroll, so the next drawn row
             * starts at the top.
             */
            View.OnTouchListener onDeleteAll  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
              	    deleteallbutton.setImageResource(R.drawable.deleteallbuttonpressed);
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
              	    	deleteallbutton.setImageResource(R.drawable.deleteallbuttonnormal);
                	
              	    	globalSounds.songsequence.clear() ;
            			currselection = 0 ;
            			testlist.selecteditem = 0 ;
            			testlist.yoffset = 0 ;
            			LoadList();
            		}
            		return true;
            	} 
            }; 
                
            /**
             * Removes the selected row on release; the size check and the index check skip the
             * removal when the list is empty or currselection lies past its end.
             */
            View.OnTouchListener onDelete  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
              	    deletebutton.setImageResource(R.drawable.deletebuttonpressed);
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
              	    	deletebutton.setImageResource(R.drawable.deletebuttonnormal);
            			
            			if (globalSounds.songsequence.size() > 0)
            			{
            				if (currselection < globalSounds.songsequence.size())
            				{
            					//update current selection as well here...
            					boolean atend = false;
            					
            					if (currselection == (globalSounds.songsequence.size()-1))
            					{
            						atend = true;
            					}
            					
            					// The int argument selects List.remove by index, not removal of a
            					// matching string.
            					globalSounds.songsequence.remove(currselection);
            					
            					//keep the selection at the end of list
            					if (atend && currselection > 0)
            					{
            						// Keeps the selection on the new last row; on an emptied list it
            						// stays on the first row. Otherwise the index stays the same and
            						// now points at the row that followed the deleted one.
            						currselection = globalSounds.songsequence.size()-1 ;
            					}
            					
            					// Makes LoadList keep the highlight on currselection rather than
            					// moving it past the last row.
            					IsDeleting = true ;
            					LoadList();
            				}
            			}
            		}
            		return true;
            	} 
            }; 
              
            /**
             * Toggles insert mode on each release; the pressed image set on touch-down stays while
             * insert mode is on and is replaced only when it is turned off.
             */
            View.OnTouchListener onInsert  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
              	    insertbutton.setImageResource(R.drawable.insertbuttonpressed);
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			if (InsertMode==false)
            			{
            				InsertMode = true;
            			}
            			else {
              	    	insertbutton.setImageResource(R.drawable.insertbuttonnormal);
            			InsertMode = false;
            			}
            		}//end process if on / off active
            		return true;
            	} //end ontouch overload
            }; 
            
            /**
             * Plays the song list from the selected row; it needs a non-empty list and is ignored
             * while sound is already playing.
             */
            View.OnTouchListener sequenceTouch  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
            			if (globalSounds.IsPlaying == false)
                		{
              	    sequencerbutton.setImageResource(R.drawable.sequencerplaybuttonpressed);
                		}
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			
            			if (globalSounds.songsequence.size() > 0)
            			{
            			if (!(globalSounds.IsPlaying))
            			{
            	    		WatchPlaying = true ;
            	    		//set the start position and other controls for the sequence play...
            	    		globalSounds.livemode = false ;
            	    		  
            	    		globalSounds.MainScreen.PatternSequenceMode = true ;
            	    		globalSounds.MainScreen.IsExporting = false ;
              	        	// The row text is a 1-based number, so entry "5" sets nextpattern to
              	        	// 4; every entry this activity adds is an integer string, which the
              	        	// parse below requires.
              	        	String localpatt = globalSounds.songsequence.get(currselection) ;
              	        	
              	        	globalSounds.nextpattern = (new Integer(localpatt)) - 1 ;
              	        	
              	        	// Tells the player where in the sequence playback starts, using the
              	        	// selected row.
              	        	electrum.sequenceplayedfromexternal = true ;
              	        	electrum.externalsequencepatternpos = currselection ;
              	        	
              	        	//start the sequence!
              	        	globalSounds.MainScreen.StopPlaying();
        					// Any current sound is stopped before CreateSound starts sequence
        					// play; the sequence monitor is started after it.
        					globalSounds.MainScreen.CreateSound() ;
        					//start the watcher
        					StartSequenceMonitor();
            			} 
            		    }
            			else //nothing to play on an empty list...
            			{
    		    		// Shown instead of starting playback when the song list has no entries.
    		    		Toast temptoast = Toast.makeText(livemode.this, "There is no pattern sequence to play!", Toast.LENGTH_LONG);
    		    		temptoast.show();
            			}
            		}
            		return true;
            	} //end ontouch overload
            }; 
            
            /**
             * Starts live play of the current pattern on release unless sound is already playing;
             * the play image set on touch-down stays until stop is pressed.
             */
            View.OnTouchListener playTouch  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
            			if (globalSounds.IsPlaying == false)
                		{
              	    playbutton.setImageResource(R.drawable.liveplaybuttonpressed);
                		}
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			
            			if (!(globalSounds.IsPlaying))
            			{
            			WatchPlaying = true ;
            			// -1 matches no pattern, so the first UpdatePattern always redraws the
            			// buttons.
            			oldpattern = -1 ;
            			// Seeds playingpattern with the chosen pattern so the first poll lights
            			// the right button.
            			globalSounds.playingpattern = currpattern ;
            			
            			// With livemode true, recording is done by the monitor on each loop and
            			// ToggleSound stops recording taps.
            			globalSounds.livemode = true ;
            			
            			//set the pattern mode...
            			globalSounds.MainScreen.PatternSequenceMode = false ;
                	    		globalSounds.MainScreen.IsExporting = false ;
            			
              	        	globalSounds.MainScreen.StopPlaying();
              	        	// A loop left from an earlier play would be recorded before the first one.
              	        	globalSounds.patternlooped = false ;
        					// Sound is created after StopPlaying and the cleared loop flag; the
        					// monitor started next begins polling this play.
        					globalSounds.MainScreen.CreateSound() ;
        					//start the watcher
        					StartMonitor();
            			}
            			}
            		return true;
            	} //end ontouch overload
            }; 
            
            /**
             * Toggles recording on release only and shows the matching image; taps and loops are
             * recorded only while it is on.
             */
            View.OnTouchListener recordTouch  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			if (isRecording == false)
            			{
              	    	isRecording = true;
              	    	recordbutton.setImageResource(R.drawable.recordbuttonactive) ;
            			} else {
            			isRecording = false;
            			recordbutton.setImageResource(R.drawable.recordbutton) ;
            		}
            		}
            		return true;
            	} //end ontouch overload
            }; 
            
            /**
             * Ends playback and monitoring through StopPlaying, turns off live mode and recording,
             * and restores the play, sequence and record images that stay pressed during play.
             */
            View.OnTouchListener stopTouch  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
              	    stopbutton.setImageResource(R.drawable.stopbuttondown);
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			   stopbutton.setImageResource(R.drawable.stopbuttonup) ;
              	    	StopPlaying() ;
              	    		globalSounds.livemode = false ;
              	    		isRecording = false ;
              	    		recordbutton.setImageResource(R.drawable.recordbutton) ;
                	    	playbutton.setImageResource(R.drawable.liveplaybutton) ;
                  	    	sequencerbutton.setImageResource(R.drawable.sequencerplaybutton) ;
            		}
            		return true;
            	} //end ontouch overload
            }; 
            
        	/**
        	 * Switches the shown bank on release; the touch-down branch only casts the view and
        	 * changes nothing.
        	 */
        	View.OnTouchListener soundslotTouch  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
            	    ImageView tempview = (ImageView) v;
            	    
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			
                	ImageView tempview = (ImageView) v;
                  	if (tempview == soundslot1)
                	{
                		SetSelectedSound(1);
                	}
                	else if (tempview == soundslot2)
                	{
                		SetSelectedSound(2)  ;
                	}
            		}
            		return true;
            	}
            };   
            
            /**
             * drumbutton1 to drumbutton16 show 0-based positions 0 to 15 of the current bank, and
             * their field identities are what drumbuttonTouch compares against.
             */
            ImageView drumbutton1 ;
            ImageView drumbutton2 ;
            ImageView drumbutton3 ;
            ImageView drumbutton4 ;
            ImageView drumbutton5 ;
            ImageView drumbutton6 ;
            ImageView drumbutton7 ;
            ImageView drumbutton8 ;
            ImageView drumbutton9 ;
            ImageView drumbutton10 ;
            ImageView drumbutton11 ;
            ImageView drumbutton12 ;
            ImageView drumbutton13 ;
            ImageView drumbutton14 ;
            ImageView drumbutton15 ;
            ImageView drumbutton16 ;
            
            ImageView playbutton ;
            ImageView stopbutton ;
            ImageView recordbutton ;
            ImageView sequencerbutton ;
            
            /**
             * Shows the touched image on press; on release ToggleSound selects button number n and
             * its DisplaySoundSlots call replaces the touched image on all sixteen buttons.
             */
            View.OnTouchListener drumbuttonTouch  = new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent me) {
            		//support pressed state image change...
            		if( me.getAction()==android.view.MotionEvent.ACTION_DOWN) {
            	    ImageView tempview = (ImageView) v;
            	    tempview.setImageResource(R.drawable.drumbuttontouched);
            		}
            		if( me.getAction()==android.view.MotionEvent.ACTION_UP) {
            			
                	ImageView tempview = (ImageView) v;
                  	if (tempview == drumbutton1)
                	{
                		ToggleSound(1) ;
                	}
                	else if (tempview == drumbutton2)
                	{
                		ToggleSound(2) ;
                	}
                	else if (tempview == drumbutton3)
                	{
                		ToggleSound(3) ;
                	}
                	else if (tempview == drumbutton4)
                	{
                		ToggleSound(4) ;
                	}
                	else if (tempview == drumbutton5)
                	{
                		ToggleSound(5) ;
                	}
                	else if (tempview == drumbutton6)
                	{
                		ToggleSound(6) ;
                	}
                	else if (tempview == drumbutton7)
                	{
                		ToggleSound(7) ;
                	}
                	else if (tempview == drumbutton8)
                	{
                		ToggleSound(8) ;
                	}
                	else if (tempview == drumbutton9)
                	{
                		ToggleSound(9) ;
                	}
                	else if (tempview == drumbutton10)
                	{
                		ToggleSound(10) ;
                	}
                	else if (tempview == drumbutton11)
                	{
                		ToggleSound(11) ;
                	}
                	else if (tempview == drumbutton12)
                	{
                		ToggleSound(12) ;
                	}
                	else if (tempview == drumbutton13)
                	{
                		ToggleSound(13) ;
                	}
                	else if (tempview == drumbutton14)
                	{
                		ToggleSound(14) ;
                	}
                	else if (tempview == drumbutton15)
                	{
                		ToggleSound(15) ;
                	}
                	else if (tempview == drumbutton16)
                	{
                		ToggleSound(16) ;
                	}
            		}
            		return true;
            	}
            };         
    }
