/*
 * A Button that keeps clicking while held: a press schedules a task that calls performClick after
 * 900 ms and then every 100 ms, and release cancels it. Normal touch handling still runs, so a
 * short tap gives one ordinary click.
 */
package electrum2.drums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.TimerTask;

public class AutoRepeatButton extends Button {
    private static final int INITIAL_DELAY = 900;
    private static final int REPEAT_INTERVAL = 100;
    /**
     * Posted as a plain Runnable on the view's message queue, never on a Timer; it reposts itself
     * only while the button reads as pressed, so the chain ends once the press does.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            // If the button is still pressed, keep firing
            if(isPressed()) {
                performClick();
                postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };
    
    public AutoRepeatButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public AutoRepeatButton(Context context){
        super(context);
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            postDelayed(mTask, INITIAL_DELAY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mTask);
        }
        
        return super.onTouchEvent(event);
    }
    
}
