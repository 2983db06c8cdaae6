/*
 * Draws a vertical volume fader whose knob position and volumeval (0 to 2.5) map to each other
 * through the view height, sized by the knob and highlight values in globalSounds. onDraw places
 * the knob from volumeval, and onTouchEvent drags it and turns the knob position back into
 * volumeval. A double tap sets the volume to 1. newypos holds the last drawn knob top, which touch
 * hit-testing reads.
 */
package electrum2.drums;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class fadercontrol extends ImageView {
	int slidery=0;
	Drawable fadeknob;
	Drawable fadeknobtouch;
	Drawable faderhighlight;
	Paint colorpaint;
	Paint highlightpaint;
	GestureDetector mygesturedetector;
	float oldy;
	/**
	 * Offset from the touch point to the knob top, recorded on touch down so the knob stays under
	 * the finger instead of jumping.
	 */
	float ydiff;
	float volumeval=0.5f;
	boolean ismoving=false;
    private TextPaint mTextPaint;
    private String mText="temp";
    float DPIVAL;
    int newypos=0;
    
	/**
	 * Only the AttributeSet constructor loads the drawables, paints and gesture detector.
	 */
	public fadercontrol(Context c) {
		super(c);
	}
	
	public fadercontrol(Context context,AttributeSet attrs) {
		super(context,attrs);
        fadeknob=getResources().getDrawable(R.drawable.faderknob);
        fadeknobtouch=getResources().getDrawable(R.drawable.faderknob_pushed);
        faderhighlight=getResources().getDrawable(R.drawable.btn_empty_pushed3);
        DPIVAL=getContext().getResources().getDisplayMetrics().density;
        highlightpaint=new Paint();
        highlightpaint.setStyle(Paint.Style.FILL);
        highlightpaint.setColor(Color.argb(255, 255, 93, 33));
 		mTextPaint = new TextPaint();
 		mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(11f*DPIVAL);
		mTextPaint.setColor(0xFFFFFFFF);
 		mygesturedetector=new GestureDetector(context,new Detector());
	}
	
    public void setText(String text) {
        mText = text;
        invalidate();
    }
	
	public void SetColor(int colorin) {
		colorpaint=new Paint();
		colorpaint.setAlpha(70);
		colorpaint.setColor(colorin);
		colorpaint.setStyle(Paint.Style.STROKE);
	}
	
	public void SetVolume(float volumein){
		volumeval=volumein;
		invalidate();
	}
	
	public float GetVolume() {
		return volumeval;
	}
	
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//calculate y position of knob sprite
		float heightval=getHeight();
		// scale maps 250 volume units to the full height, so volume 2.5 reaches the top. Example:
		// height 500 gives scale 0.5, and volume 1 puts the knob centre at 300 and its top at 260
		// with an 80-pixel knob.
		float scale=250f/heightval;
		newypos=(int) (heightval-volumeval*100f/scale);
		newypos=(int) (newypos-globalSounds.mixerknobsizey/2f);
		
		// The highlight runs from the knob centre down to faderhighlightheight above the bottom.
		canvas.drawRect(globalSounds.faderhighlightwidth, newypos+globalSounds.mixerknobsizey/2, globalSounds.faderhighlightwidth+globalSounds.faderhighlightright, heightval-globalSounds.faderhighlightheight, highlightpaint);
		// The rotation draws the label vertically; the second rotate restores the canvas before
		// the knob is drawn.
		canvas.rotate(90);
		canvas.drawText(mText, 12f*DPIVAL, -5f*DPIVAL, mTextPaint);
		canvas.rotate(-90);
		if (!ismoving){
			fadeknob.setBounds(0, newypos, globalSounds.mixerknobsizex, newypos+globalSounds.mixerknobsizey);
			fadeknob.draw(canvas);
		} else {
			fadeknobtouch.setBounds(0, newypos, globalSounds.mixerknobsizex, newypos+globalSounds.mixerknobsizey);
			fadeknobtouch.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		mygesturedetector.onTouchEvent(e);

		if (e.getAction()==MotionEvent.ACTION_DOWN) {
			float tempy=(float)Math.round(e.getY());
			//make sure touching in knob range
			if ((tempy>newypos) && (tempy<(newypos+globalSounds.mixerknobsizey))){
				oldy=tempy;
				ydiff=newypos-oldy;
				ismoving=true;
			}
			invalidate();
		}
		if (e.getAction()==MotionEvent.ACTION_UP){
			ismoving=false;
			invalidate();
		}
		
		if ((e.getAction()==MotionEvent.ACTION_MOVE) && ismoving) {
				float tempy=(float)Math.round(e.getY());
				tempy+=ydiff;
				// Moves that would put the knob centre above the top or below the bottom are
				// ignored rather than clamped.
				if (tempy>(-(globalSounds.mixerknobsizey/2)) && (tempy<getHeight()-(globalSounds.mixerknobsizey/2))){
					float temppos=tempy;
					float scale=250f/((float)getHeight());
					// Inverts the onDraw mapping. With height 500 and an 80-pixel knob, a top at
					// 260 gives 500-260-40=200, and 200 times 0.5 over 100 is volume 1.
					float tempval=getHeight()-temppos-(globalSounds.mixerknobsizey/2f);
					volumeval=(tempval*scale)/100f;
					if (volumeval<0){
						volumeval=0;
					}
					if (volumeval>2.5f){
						volumeval=2.5f;
					}
					invalidate();
				}
		}
		// Returning true keeps move and up events coming to this view.
		return true;
	}
	
	// double tap resets the fader to unity volume
	private class Detector extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent event) {
			super.onDoubleTap(event);
			fadercontrol.this.volumeval=1f;
			fadercontrol.this.invalidate();
			return true;
		}
	}

}
