/*
 * Draws a read-only waveform preview of globalSounds.selectedSound, spreading its full sample
 * buffer across the view width. The trim range from startpos to samplelen is marked with white
 * lines and a shaded box, and the view adds a border, a "Tap To Edit" caption and a pitch label.
 * onTouchEvent switches selectpaint to a red fill on press and back to grey on release. onDraw
 * fills the background with whatever selectpaint holds, then resets it to grey after drawing a
 * sound. All drawing runs inside a try whose catch discards any exception.
 */
package electrum2.drums;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class wavedisplay extends ImageView  {
     
    /**
     * Sample indices copied from selectedSound at the start of each draw; EndPoint takes samplelen
     * and is used as an end index.
     */
    int StartPoint=0;
    int EndPoint=0;
      int oldX;
      int oldY;
      /**
       * Whole samples per pixel column, recomputed each draw and reused to turn the marker sample
       * positions into x.
       */
      int jumpfactor;
      double scaleval;
      /**
       * Holds pitch minus 12 for the label.
       */
      Integer temppitch=new Integer(0);

	 
	  private Paint borderpaint = new Paint();
      Paint linepaint;
      Paint temppaint;
      Paint textpaint2;
      Paint textpaint;
      Paint backgroundpaint;
      Paint startpaint;
      Paint boxpaint;
      Paint selectpaint;
	 
	 /**
	  * Sets up the paints; the caption size scales with globalSounds.DPIVAL, and selectpaint
	  * starts as the grey fill so an untouched view is grey.
	  */
	 public wavedisplay(Context context, AttributeSet xmlAttr ) {
		 super(context, xmlAttr);
		 
		 
		   borderpaint.setStyle(Paint.Style.STROKE);
		   borderpaint.setColor(Color.BLACK);
		   borderpaint.setStrokeWidth(1);
		   
		   temppaint = new Paint();
		   temppaint.setStyle(Paint.Style.FILL);
		   temppaint.setColor(Color.argb(255, 250, 80, 80));
		   
		   linepaint = new Paint();
		   linepaint.setStyle(Paint.Style.STROKE);
		   linepaint.setColor(Color.argb(255, 250, 150, 80));
		   linepaint.setStrokeWidth(1);
		   
		   backgroundpaint = new Paint();
		   backgroundpaint.setStyle(Paint.Style.FILL);
		   backgroundpaint.setColor(Color.DKGRAY); 
		   
		   textpaint2 = new Paint();
		   textpaint2.setColor(Color.WHITE);
		   textpaint2.setAntiAlias(true);
		   textpaint2.setTextSize(globalSounds.DPIVAL *12);
		   
		   textpaint = new Paint();
		   textpaint.setColor(Color.BLACK);
		   textpaint.setTextSize(11);
		   
		   startpaint = new Paint();
		   startpaint.setStyle(Paint.Style.STROKE);
		   startpaint.setColor(Color.WHITE); 
		   
		   boxpaint = new Paint();
		   boxpaint.setStyle(Paint.Style.FILL);
		   boxpaint.setColor(Color.argb(150, 200, 160, 80));
		   
		   selectpaint = backgroundpaint;
	 }

	 /**
	  * Returning true claims the gesture, so the UP that clears the tint is delivered here too.
	  */
	 public boolean onTouchEvent(MotionEvent ev){
		 final int action = ev.getAction();
		   		   
		   if (action==MotionEvent.ACTION_DOWN){ 
			   selectpaint = temppaint;
			   invalidate();
		   }
		   if (action==MotionEvent.ACTION_UP){ 
			   selectpaint = backgroundpaint;
			   invalidate();			   
		   }
		   
		   // ImageView still gets the event, but its result is ignored because this view always
		   // claims the gesture.
		   super.onTouchEvent(ev);
		   
		   return true;
	  }	 

	 protected void onDraw(Canvas canvas) {
		  super.onDraw(canvas);
		  
		   try {
			   short[] data = null;
			   int datalen=0;
			   
			   // Markers are re-read on every draw so the preview follows changes saved into
			   // selectedSound.
			   if (globalSounds.selectedSound!=null){
			   StartPoint = globalSounds.selectedSound.startpos;
			   EndPoint = globalSounds.selectedSound.samplelen;			   
			   }

		   		   int picwidth = this.getWidth();
		   		   int picheight = this.getHeight();
		   		   int picxcenter = this.getWidth()/2;
		   		   int picycenter = this.getHeight()/2; 



		   if (globalSounds.selectedSound!=null){
			   data = globalSounds.selectedSound.sounddata;
			   datalen = globalSounds.selectedSound.samplefulllen;
		   		   if (data!=null){

		   			   // Red while a finger is down, otherwise dark grey.
		   			   canvas.drawRect((float)0,(float)0,(float)picwidth,(float)picheight,selectpaint);

		   			   //first point....
		   			   oldY = picycenter;
		   			   oldX = 0;
		   			   int datapoint;
		   			   // Maps the 16-bit range onto half the height: at 200 px tall a sample of
		   			   // 32767 lands about 100 px from the centre.
		   			   scaleval = (double)(picheight/2)/(double)32768;


		   			   float jumpfactorfloat;
		   			   float jumpfactorremainder;
		   			   float currentremainder=0;

		   			   jumpfactorfloat = (float)datalen/(float)picwidth;

		   			   jumpfactor = datalen/picwidth;

		   			   jumpfactorremainder=jumpfactorfloat-jumpfactor;

		   			   int lastindex=0;
		   			   for (int c=0;c<picwidth;c++){

		   				   // Spreads the fractional part of samples-per-column over the columns.
		   				   // At 1000 samples and 300 px the step is 3 with a remainder of 0.333,
		   				   // so columns 0 to 3 read 0, 3, 6, 9; at column 4 the remainder has
		   				   // passed 1, so index becomes 13 and lastindex keeps that extra sample
		   				   // for every later column.
		   				   int index = jumpfactor*(c)+lastindex;

		   				   if (currentremainder> 1){
		   					   currentremainder--;
		   					   index++;
		   					   lastindex++;
		   				   }

		   				   currentremainder = currentremainder+jumpfactorremainder;

		   				   int sampleStart;
		   				   int indexend;
		   				   if (index < datalen){                				   

		   					   // Negating the sample draws positive values above the centre, since
		   					   // screen y grows downward.
		   					   datapoint =(int)(picycenter+(double)data[index]*-1*scaleval);
		   					   canvas.drawLine(oldX, oldY, c, datapoint, linepaint);
		   					   oldX = c;
		   					   oldY = datapoint;

		   					   // With more than one sample per column, adds vertical strokes to
		   					   // the lowest and highest value in that column so peaks between
		   					   // plotted points still show. min and max start at 0, so a stroke is
		   					   // drawn only for a side that some sample crosses.
		   					   if (jumpfactor>1){ 
		   						   sampleStart = index;
		   						   indexend = sampleStart + jumpfactor;

		   						   if(indexend>datalen)indexend=datalen-index;

		   						   int minpoint=0;
		   						   int maxpoint=0;
		   						   boolean mintouched = false;
		   						   boolean maxtouched = false;
		   						   int samplevalue =0;

		   						   for (int d=sampleStart;d<indexend;d++){                		  
		   							   // Keeps the inner scan inside the buffer on the last
		   							   // columns.
		   							   if (d<datalen){
		   								   samplevalue = data[d]*-1;

		   								   if (samplevalue < minpoint) {
		   									   mintouched=true;
		   									   minpoint = samplevalue;			     					
		   								   }
		   								   if (samplevalue > maxpoint) {
		   									   maxtouched=true;
		   									   maxpoint = samplevalue;
		   								   }
		   							   }
		   						   }

		   						   minpoint =(int)(picycenter+(double)(minpoint)*scaleval);
		   						   maxpoint =(int)(picycenter+(double)(maxpoint)*scaleval);

		   						   //draw lines
		   						   if (mintouched==true)canvas.drawLine(oldX, oldY, oldX, minpoint, linepaint);
		   						   if (maxtouched==true)canvas.drawLine(oldX, oldY, oldX, maxpoint, linepaint);	                                   

		   					   }
		   				   }
		   			   }



		   		   } 
		   		   // Integer division by jumpfactor puts each marker in the column holding its
		   		   // sample.
		   		   int startx = StartPoint/jumpfactor;
		   		   canvas.drawLine(startx,0,startx,picheight, startpaint );
		   		   
		   		   int endx = EndPoint/jumpfactor;
		   		   canvas.drawLine(endx,0,endx,picheight, startpaint );
		   		   
		   		   // The box is drawn only when the end lies after the start.
		   		   if (EndPoint > StartPoint) canvas.drawRect(startx,0,endx,picheight, boxpaint );
		   		   
		   		   // Resetting here means the red tint lasts only for the draw that follows a
		   		   // press.
		   		   selectpaint = backgroundpaint;
		   		   
		   }
		   		   // The border is drawn whether or not a sound is selected.
		   		   canvas.drawLine(0, 0,getWidth(),0, borderpaint );
		   		   canvas.drawLine(getWidth(), 0,getWidth(),getHeight(), borderpaint );
		   		   canvas.drawLine(getWidth(), getHeight(),0,getHeight(), borderpaint );
		   		   canvas.drawLine(0, getHeight(),0,0, borderpaint );
		   		   
		   		canvas.drawText("Tap To Edit",10,20*globalSounds.DPIVAL,textpaint2);
		   		
		   		// A stored pitch of 12 shows as "pitch: +0" and 10 as "pitch: -2"; the plus is
		   		// added by hand because toString gives only a minus sign.
		   		temppitch = globalSounds.selectedSound.pitch-12;
		   		
		   		String pitchstring = "pitch: ";
		   		if (temppitch>=0) pitchstring=pitchstring+"+";
		   		
                canvas.drawText(pitchstring+temppitch.toString(),10,this.getHeight()-10*globalSounds.DPIVAL,textpaint2);

		   }catch (Exception ex){
			   
		   }

	 }
	 
}
