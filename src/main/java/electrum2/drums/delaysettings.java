/*
 * Activity that edits the delay effect of globalSounds.selectedSound. It seeds local copies of
 * delay time, feedback and wrap from that sound, then lets the user change them with two seek bars
 * and two check boxes. Each change goes through DoFx or ClearFx under the globalSounds.lockstring
 * lock. Those methods push the parameters into the sound and rerun ApplyEffects. Start position
 * and length are rescaled to the sound's new full length before that rerun.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

public class delaysettings extends Activity {

    CheckBox delayon;
    SeekBar delayseek;
    SeekBar bar1;
    CheckBox delaywrapcheck;
    /**
     * Feedback ratio from bar1, held to 0.0–0.95.
     */
    float feedback;
    boolean wrapornot;
    int delaytime;


    /**
     * Both branches store the choice and call DoFx. DoFx does nothing while delay is off, so the
     * wrap setting only takes effect once delay is on.
     */
    CompoundButton.OnCheckedChangeListener delaywraplistener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (!isChecked) {
                wrapornot = false;
               synchronized(globalSounds.lockstring) {
                    DoFx();
                }
            }
            else {
                wrapornot = true;
               synchronized(globalSounds.lockstring) {
                    DoFx();
                }
            }
        }
    };
    /**
     * Sets hasDelay before processing, because DoFx runs only when it is true; unchecking strips
     * the delay through ClearFx.
     */
    CompoundButton.OnCheckedChangeListener delayonlistener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (!isChecked) {
                globalSounds.selectedSound.hasDelay = false;
                synchronized(globalSounds.lockstring) {
                    ClearFx();
                }
            }
            else {
                globalSounds.selectedSound.hasDelay = true;
                synchronized(globalSounds.lockstring) {
                    DoFx();
                }
            }
        }
    };


    /**
     * Only ACTION_UP reprocesses, so the sound is rebuilt once per drag rather than on every move.
     * Returning false lets the SeekBar still handle the touch itself.
     */
    View.OnTouchListener delaytimetouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                int newvalue;
                // Progress runs 0–2000 because of setMax in onCreate, and is passed to
                // SetDelayParams unchanged.
                newvalue = delayseek.getProgress();
                delaytime = newvalue;
                synchronized(globalSounds.lockstring) {
                    DoFx();
                }
            }
            return false;
        }
    };


    View.OnTouchListener bartouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float newvalue;
                // Maps progress 0–100 to 0.0–1.0. For example, 100 gives 1.0, which is then
                // clamped to 0.95, while 40 gives 0.4.
                newvalue = bar1.getProgress() / 100.0f;
                if (newvalue > .95) {
                    newvalue = .95f;
                }
                feedback = newvalue;
                synchronized(globalSounds.lockstring) {
                    DoFx();
                }
            }
            return false;
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxdelaysettings);
        delaytime = globalSounds.selectedSound.fxdelaytime;
        feedback = globalSounds.selectedSound.fxdelayfeedback;
        wrapornot = globalSounds.selectedSound.fxdelaywrap;
        bar1 = (SeekBar) findViewById(R.id.feedbackseekbar);
        // Range limit is set before setProgress below, so the stored value is not cut to a smaller
        // maximum.
        bar1.setMax(100);

        bar1.setOnTouchListener(bartouch);
        delayseek = (SeekBar) findViewById(R.id.delaytimeseekbar);
        delayseek.setOnTouchListener(delaytimetouch);
        // Max must be set before setProgress(delaytime), or a stored time above the default
        // maximum of 100 would be clipped.
        delayseek.setMax(2000);

        bar1.setProgress((int)(feedback * 100.0f));
        delayseek.setProgress(delaytime);

        delayon = (CheckBox) findViewById(R.id.delaycheckbox);
        delayon.setChecked(globalSounds.selectedSound.hasDelay);
        // Listeners are attached after setChecked so that seeding the boxes does not fire them and
        // reprocess the sound.
        delayon.setOnCheckedChangeListener(delayonlistener);

        delaywrapcheck = (CheckBox) findViewById(R.id.delaywrapcheck);
        delaywrapcheck.setChecked(wrapornot);
        delaywrapcheck.setOnCheckedChangeListener(delaywraplistener);

    }
    /**
     * Must be called while holding globalSounds.lockstring, as both listeners do.
     */
    private void ClearFx () {
         globalSounds.selectedSound.ClearDelay();
        // Full length is read before SetPitch so that start and length can keep their fraction of
        // it. For example, with an old length of 1000, samplelen 500 and startpos 100, a new
        // length of 1500 gives 750 and 150.
        int oldsamplefulllen = globalSounds.selectedSound.samplefulllen ;
         globalSounds.selectedSound.SetPitch( globalSounds.selectedSound.pitch);
        double endpointdiff = globalSounds.selectedSound.samplelen / (double)oldsamplefulllen ;
        double startposdiff =   globalSounds.selectedSound.startpos / (double)oldsamplefulllen;
         globalSounds.selectedSound.samplelen = (int)( endpointdiff  * globalSounds.selectedSound.samplefulllen );
         globalSounds.selectedSound.startpos =  (int)(startposdiff *  globalSounds.selectedSound.samplefulllen);
        // Truncation and the rescale can push the values out of range, so they are held to
        // 0..samplefulllen.
        if ( globalSounds.selectedSound.samplelen >  globalSounds.selectedSound.samplefulllen) {
             globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
        }
        if ( globalSounds.selectedSound.startpos < 0) {
             globalSounds.selectedSound.startpos = 0;
        }
        // A false return leaves the reason in errmessage, which is shown to the user.
        if (globalSounds.selectedSound.ApplyEffects(false) == false) {
            Toast temptoast = Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG);
            temptoast.show();
        }

        System.gc();
    }
    /**
     * Same rescale and reprocessing steps as ClearFx, after the current delay time, wrap and
     * feedback are stored in the sound with SetDelayParams.
     */
    private void DoFx ()
    {
        if (globalSounds.selectedSound.hasDelay ==true) {
             globalSounds.selectedSound.SetDelayParams(delaytime, wrapornot, feedback);
            int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
             globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
            double endpointdiff = globalSounds.selectedSound.samplelen / (double) oldsamplefulllen;
            double startposdiff = globalSounds.selectedSound.startpos / (double) oldsamplefulllen;
             globalSounds.selectedSound.samplelen = (int) (endpointdiff * globalSounds.selectedSound.samplefulllen);
             globalSounds.selectedSound.startpos = (int) (startposdiff * globalSounds.selectedSound.samplefulllen);
            if ( globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) {
                 globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
            }
            if ( globalSounds.selectedSound.startpos < 0) {
                 globalSounds.selectedSound.startpos = 0;
            }
            if (globalSounds.selectedSound.ApplyEffects(false) == false) {
                Toast temptoast = Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG);
                temptoast.show();
            }

            System.gc();
        }
    }

}
