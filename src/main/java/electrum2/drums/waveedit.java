/*
 * Zoomable, scrollable waveform editor in which the user drags the start or end trim marker of
 * selectedSound. The constructor takes the sample buffer, its length and the initial markers once.
 * onDraw maps columns to samples from displayoffset using jumpfactorfloat, which depends on
 * widthscale. onTouchEvent uses the jumpfactorfloat from the last draw to turn finger movement
 * back into samples. The hosting activity's buttons set EditStartPoint or EditEndPoint, and
 * finger-up clears both, so each button press arms one drag.
 */
package electrum2.drums;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class waveedit extends ImageView {

	int oldX;
	int oldY;
	int jumpfactor;
	float jumpfactorfloat;
	double scaleval;
	/**
	 * Zoom factor; 1 spreads the whole sample over the width, and each step adds one more width.
	 */
	float widthscale = 1;
	/**
	 * Sample index shown in column 0; panning keeps it at 0 or above.
	 */
	int displayoffset=0;
	boolean StartMoving = false;
	/**
	 * Finger x at the previous event, used to compute pan deltas.
	 */
	int oldMouseX = 0;

	/**
	 * Public so the activity can read the edited markers when previewing.
	 */
	public int StartPoint=0;
	public int EndPoint=0;
	public boolean EditStartPoint = false;
	public boolean EditEndPoint = false;

	short[] data;
	int datalen;

	private Paint borderpaint = new Paint();
	Paint linepaint;
	Paint backgroundpaint;
	Paint startpaint;
	Paint boxpaint;

	public waveedit(Context context, AttributeSet xmlAttr ) {
		super(context, xmlAttr);

		borderpaint.setStyle(Paint.Style.STROKE);
		borderpaint.setColor(Color.BLACK);
		borderpaint.setStrokeWidth(1);

		linepaint = new Paint();
		linepaint.setStyle(Paint.Style.STROKE);
		linepaint.setColor(Color.argb(255, 250, 150, 80));
		linepaint.setStrokeWidth(1);

		backgroundpaint = new Paint();
		backgroundpaint.setStyle(Paint.Style.FILL);
		backgroundpaint.setColor(Color.DKGRAY); 

		startpaint = new Paint();
		startpaint.setStyle(Paint.Style.STROKE);
		startpaint.setColor(Color.WHITE); 

		boxpaint = new Paint();
		boxpaint.setStyle(Paint.Style.FILL);
		boxpaint.setColor(Color.argb(150, 200, 160, 80));

		if (globalSounds.selectedSound!=null){
			StartPoint = globalSounds.selectedSound.startpos;
			EndPoint = globalSounds.selectedSound.samplelen;			   
		}

		// Read without a null check, so a selected sound must exist before this view is inflated.
		data = globalSounds.selectedSound.sounddata;
		datalen = globalSounds.selectedSound.samplefulllen;
	}

	/**
	 * Zoom never drops below 1.
	 */
	public void ZoomOut(){
		if (widthscale>1){                 
			widthscale--;
			invalidate();
		}
	}

	public void ZoomIn(){
		widthscale++;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int picwidth = this.getWidth();
		int picheight = this.getHeight();
		int picxcenter = this.getWidth()/2;
		int picycenter = this.getHeight()/2; 

		if (globalSounds.selectedSound!=null){		

			if (data!=null){


				canvas.drawRect((float)0,(float)0,(float)picwidth,(float)picheight,backgroundpaint);

				//first point....
				oldY = picycenter;
				oldX = 0;
				int datapoint;
				scaleval = (double)(picheight/2)/(double)32768;


				float jumpfactorremainder;
				float currentremainder=0;

				// At 1000 samples, 300 px and zoom 2, jumpfactorfloat is 1.667. Past 1:1 both steps
				// are held at 1, so every column advances exactly one sample and the markers and
				// touches map to the sample drawn in their column.
				jumpfactorfloat = (float) datalen/(picwidth*widthscale);
				if (jumpfactorfloat <1)jumpfactorfloat=1;

				jumpfactor = (int) (datalen/(picwidth*widthscale));
				if (jumpfactor <1)jumpfactor=1;

				jumpfactorremainder=jumpfactorfloat-jumpfactor;

				int lastindex=0;

				for (int c=0;c<picwidth;c++){

					// As in wavedisplay's column loop, with displayoffset added so scrolling
					// shifts which samples are drawn.
					int index = jumpfactor*(c)+displayoffset+lastindex;


					if (currentremainder> 1){
						currentremainder--;
						index++;
						lastindex++;
					}

					currentremainder = currentremainder+jumpfactorremainder;

					if (index < datalen){                				   

						datapoint =(int)(picycenter+(double)data[index]*-1*scaleval);
						canvas.drawLine(oldX, oldY, c, datapoint, linepaint);
						oldX = c;
						oldY = datapoint;

						int sampleStart;
						int indexend;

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
								if (d<datalen-1){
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

			// Uses the fractional step and subtracts the scroll offset. At StartPoint 600, offset
			// 100 and step 1.667 the line falls at x 300; a marker before the offset gets a
			// negative x and lies off screen.
			int startx = (int) ((StartPoint -displayoffset)/jumpfactorfloat);
			canvas.drawLine(startx,0,startx,picheight, startpaint );

			int endx = (int) ((EndPoint- displayoffset)/jumpfactorfloat);
			canvas.drawLine(endx,0,endx,picheight, startpaint );

			if (EndPoint > StartPoint) canvas.drawRect(startx,0,endx,picheight, boxpaint );
			
		}
		canvas.drawLine(0, 0,getWidth(),0, borderpaint );
		canvas.drawLine(getWidth(), 0,getWidth(),getHeight(), borderpaint );
		canvas.drawLine(getWidth(), getHeight(),0,getHeight(), borderpaint );
		canvas.drawLine(0, getHeight(),0,0, borderpaint );

		// Called last, so any ImageView drawable is painted over the waveform.
		super.onDraw(canvas);

	}

	public boolean onTouchEvent(MotionEvent ev){
		final int action = ev.getAction();

		// A press arms movement and records where it began.
		if (action==MotionEvent.ACTION_DOWN){ 
			StartMoving =true;
			oldMouseX = (int) ev.getX();
		}

		if (action==MotionEvent.ACTION_MOVE){

			if (StartMoving==true){
				// With no marker armed a drag pans. Dragging 30 px right at a step of 1.667 lowers
				// displayoffset by 50, bringing earlier samples into view.
				if (EditStartPoint==false && EditEndPoint ==false){
					if (ev.getX() > oldMouseX) {
						int diff = (int)ev.getX() - oldMouseX;
						displayoffset = displayoffset - (int)(diff*jumpfactorfloat);
						if (displayoffset<0)displayoffset=0;
					}
					if (ev.getX() < oldMouseX) {
						int diff = oldMouseX- (int)ev.getX();
						displayoffset = displayoffset + (int)(diff*jumpfactorfloat);
						if (displayoffset<0)displayoffset=0;
					}
					oldMouseX = (int)ev.getX();
					invalidate();
				}

				if (EditStartPoint==true || EditEndPoint==true){

					// At x 120, a step of 1.667 and offset 100 the marker moves to sample 300; the
					// result is clamped to 0 and samplefulllen.
					int sampleval = (int)(((int)ev.getX())*jumpfactorfloat)+displayoffset;

					if (sampleval<0)sampleval=0;
					if (sampleval>globalSounds.selectedSound.samplefulllen) sampleval=globalSounds.selectedSound.samplefulllen;

					// If both flags are set, the start marker takes the drag.
					if (EditStartPoint==true) StartPoint = sampleval;
					else EndPoint = sampleval;

					invalidate();

				}
			}
		}

		// Lifting the finger disarms both markers, so another drag needs another button press.
		if (action==MotionEvent.ACTION_UP){
			StartMoving = false;
			EditStartPoint=false;
			EditEndPoint=false;

		}

		// Returning true keeps MOVE and UP coming to this view.
		return true;
	}
}
