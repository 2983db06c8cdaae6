/*
 * Activity that edits the distortion effect of globalSounds.selectedSound. It loads threshold and
 * gain from that sound onto two seek bars and a check box. Every change runs DoFx or ClearFx under
 * globalSounds.lockstring: the sound gets its new parameters, its start and length are rescaled to
 * the new full length, and ApplyEffects rebuilds it.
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

public class distortionsettings extends Activity {

    CheckBox distortionon;
    SeekBar bar1;
    SeekBar distortiongain;

    /**
     * Whole-number gain from 0 to 10, set by the distortiongain bar.
     */
    float gain;
    /**
     * Threshold from 0 to 32767, taken straight from bar1's progress.
     */
    float threshold;

    /**
     * hasDistortion must be set first, because DoFx skips all work while it is false.
     */
    CompoundButton.OnCheckedChangeListener distortiononlistener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (!isChecked) {
                globalSounds.selectedSound.hasDistortion = false;
                synchronized(globalSounds.lockstring) {
                    ClearFx();

                }
            }
            else {
                globalSounds.selectedSound.hasDistortion = true;
                synchronized(globalSounds.lockstring) {
                    DoFx();

                }
            }
        }
    };


    /**
     * Rebuilds only on ACTION_UP, once per release. Returning false keeps the SeekBar's own drag
     * handling.
     */
    View.OnTouchListener distortiongaintouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float newvalue;
                // The bar's maximum of 10 keeps the gain to integer steps 0–10; progress 3 becomes
                // 3.0f.
                newvalue = (float) (distortiongain.getProgress());
                gain = newvalue;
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
                int newvalue;
                newvalue = bar1.getProgress();
                // The int progress widens to float; 16000 becomes 16000.0f.
                threshold = newvalue;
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
        setContentView(R.layout.fxdistortionsettings);

        threshold = globalSounds.selectedSound.fxdistortionthreshold;
        gain= globalSounds.selectedSound.fxdistortiongain;

        bar1 = (SeekBar) findViewById(R.id.distortinthresholdseekbar);
        // Max is set before setProgress, so a stored threshold above the default limit of 100 is
        // not clipped.
        bar1.setMax(32767);

        bar1.setOnTouchListener(bartouch);
        distortiongain = (SeekBar) findViewById(R.id.distortiongainseekbar);
        distortiongain.setOnTouchListener(distortiongaintouch);
        distortiongain.setMax(10);

        bar1.setProgress((int)threshold);
        // Float values are cut to int for the bars; a gain of 2.7 shows as 2.
        distortiongain.setProgress((int)(gain));

        distortionon = (CheckBox) findViewById(R.id.distortioncheckbox);
        distortionon.setChecked(globalSounds.selectedSound.hasDistortion);
        // Attached after setChecked, so seeding the box does not trigger reprocessing.
        distortionon.setOnCheckedChangeListener(distortiononlistener);
    }
    private void ClearFx () {
        globalSounds.selectedSound.ClearDistortion();
        // Length is captured before SetPitch so start and end keep their proportion. For example,
        // old 2000, startpos 500 and new 1000 give startpos 250.
        int oldsamplefulllen = globalSounds.selectedSound.samplefulllen ;
        globalSounds.selectedSound.SetPitch( globalSounds.selectedSound.pitch);
        double endpointdiff = globalSounds.selectedSound.samplelen / (double)oldsamplefulllen ;
        double startposdiff =   globalSounds.selectedSound.startpos / (double)oldsamplefulllen;
        globalSounds.selectedSound.samplelen = (int)( endpointdiff  * globalSounds.selectedSound.samplefulllen );
        globalSounds.selectedSound.startpos =  (int)(startposdiff *  globalSounds.selectedSound.samplefulllen);
        if ( globalSounds.selectedSound.samplelen >  globalSounds.selectedSound.samplefulllen) {
            globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
        }
        if ( globalSounds.selectedSound.startpos < 0) {
            globalSounds.selectedSound.startpos = 0;
        }
        // On failure the sound's errmessage is shown as a long toast.
        if (globalSounds.selectedSound.ApplyEffects(false) == false) {
            Toast temptoast = Toast.makeText(this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG);
            temptoast.show();
        }

        System.gc();
    }
    /**
     * Runs only while distortion is on. It stores threshold and gain with SetDistortionParams,
     * then repeats ClearFx's rescale and ApplyEffects steps.
     */
    private void DoFx ()
    {

        if (globalSounds.selectedSound.hasDistortion == true) {

            globalSounds.selectedSound.SetDistortionParams(threshold, gain);
            int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
            globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
            double endpointdiff = globalSounds.selectedSound.samplelen / (double) oldsamplefulllen;
            double startposdiff = globalSounds.selectedSound.startpos / (double) oldsamplefulllen;
            globalSounds.selectedSound.samplelen = (int) (endpointdiff * globalSounds.selectedSound.samplefulllen);
            globalSounds.selectedSound.startpos = (int) (startposdiff * globalSounds.selectedSound.samplefulllen);
            if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) {
                globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
            }
            if (globalSounds.selectedSound.startpos < 0) {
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
