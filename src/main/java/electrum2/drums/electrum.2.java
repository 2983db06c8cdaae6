package electrum2.drums;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class electrum extends Activity {

    // "WAVEfmt " header for mono PCM, 22050 Hz, 16 bit, up to the "data" tag
    static byte[] headerdatamono2 = {87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, 34, 86, 0,
            0, 68, -84, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97};
    // "WAVEfmt " header for stereo PCM, 22050 Hz, 16 bit, up to the "data" tag
    static byte[] headerdata2 = {87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 2, 0, 34, 86, 0, 0,
            -120, 88, 1, 0, 4, 0, 16, 0, 100, 97, 116, 97};

    static boolean oggsaveloaded = false;

    // Native libraries used for ogg export; export is unavailable if they fail to load
    static {
        // sndfile is loaded before oggsave. A failure in either one leaves oggsaveloaded false,
        // even if the first library did load.
        try {
            System.loadLibrary("sndfile");
            System.loadLibrary("oggsave");
            oggsaveloaded = true;
        } catch (UnsatisfiedLinkError e) {
            oggsaveloaded = false;
        }
    }

    ImageView drumbutton1;
    ImageView drumbutton2;
    ImageView drumbutton3;
    ImageView drumbutton4;
    ImageView drumbutton5;
    ImageView drumbutton6;
    ImageView drumbutton7;
    ImageView drumbutton8;
    ImageView drumbutton9;
    ImageView drumbutton10;
    ImageView drumbutton11;
    ImageView drumbutton12;
    ImageView drumbutton13;
    ImageView drumbutton14;
    ImageView drumbutton15;
    ImageView drumbutton16;

    ProgressBar exportprogress;

    AudioTrack padtrack;
    AudioTrack padtrack2;
    AudioTrack padtrack3;
    AudioTrack padtrack4;
    AudioTrack padtrack5;
    AudioTrack padtrack6;
    AudioTrack padtrack7;
    AudioTrack padtrack8;

    ImageView stopbutton;
    boolean IsPlaying = false;

    /**
     * This holds a zero-based step index from 0 to 15, as UpdateSlotLights reads it.
     */
    int currentslotlight = 1;

    Handler patternHandler;
    int currentpattern = 0;
    int selectedpattern = 0;

    int progresscount = 0;

    View.OnTouchListener stopTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            // The touch stays consumed on ACTION_DOWN by returning true below. Without that,
            // ACTION_UP would not arrive and StopPlaying would never run. Playback stops only when
            // the finger lifts.
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                stopbutton.setImageResource(R.drawable.stopbuttondown);
            }
            if (me.getAction() == MotionEvent.ACTION_UP) {
                stopbutton.setImageResource(R.drawable.stopbuttonup);
                StopPlaying();
            }
            // A cancelled gesture sends neither DOWN nor UP handling, so the button can be left
            // showing its pressed image.
            return true;
        }
    };

    View.OnClickListener vocalsmuteclick = new View.OnClickListener() {
        public void onClick(View v) {
            // The mute state is flipped, and the button is highlighted while vocals are muted.
            if (globalSounds.vocals.getMute() == true) {
                globalSounds.vocals.setMute(false);
                UnHighlightVocalsMuteButton();
            } else {
                globalSounds.vocals.setMute(true);
                HighlightVocalsMuteButton();
            }
        }
    };

    /**
     * The stream-type constructor and CHANNEL_CONFIGURATION_MONO are deprecated in the Android
     * API, which this annotation silences.
     */
    @SuppressWarnings("deprecation")
    private void playCurrentPadTrack() {
        try {
            // With cutpadswhenhit set, every sound goes to padtrack, so stopCurrentPadTrack can
            // always find the one sound that is playing.
            if (globalSounds.cutpadswhenhit == true) {
                int buffersize = globalSounds.selectedSound.samplelen
                        - globalSounds.selectedSound.startpos;
                // Sound n and sound n+8 share a track field (1 and 9 use padtrack, 2 and 10 use
                // padtrack2, and so on), so a new hit replaces whatever that field held. The
                // buffer size is in bytes and each 16-bit sample takes two. For example, samplelen
                // 22050 with startpos 0 gives 22050 samples, a 44100-byte buffer and one second at
                // 22050 Hz. If startpos is not below samplelen, the size is zero or negative, the
                // constructor throws, and the toast below reports it.
                padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                        AudioTrack.MODE_STATIC);

                // In MODE_STATIC the whole sound must be written before play(). Writing starts at
                // startpos and covers the rest of the sample.
                padtrack.write(globalSounds.selectedSound.sounddata,
                        globalSounds.selectedSound.startpos, buffersize);

                padtrack.play();
            } else {

                // From here on the sound checks are not exclusive else-ifs, but selectedSound can
                // equal only one of them. The track chosen here must match the one
                // stopCurrentPadTrack picks for the same sound.
                if (globalSounds.selectedSound == globalSounds.sound1) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound2) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack2.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack2.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound3) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack3.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack3.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound4) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack4.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack4.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound5) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack5.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack5.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound6) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack6.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack6.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound7) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack7.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack7.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound8) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack8.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack8.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound9) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound10) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack2.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack2.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound11) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack3 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack3.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack3.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound12) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack4 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack4.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack4.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound13) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack5 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack5.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack5.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound14) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack6 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack6.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack6.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound15) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack7 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack7.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack7.play();
                }
                if (globalSounds.selectedSound == globalSounds.sound16) {
                    int buffersize = globalSounds.selectedSound.samplelen
                            - globalSounds.selectedSound.startpos;

                    padtrack8 = new AudioTrack(AudioManager.STREAM_MUSIC,
                            22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 2,
                            AudioTrack.MODE_STATIC);

                    padtrack8.write(globalSounds.selectedSound.sounddata,
                            globalSounds.selectedSound.startpos, buffersize);

                    padtrack8.play();
                }

            }

        } catch (Exception e) {
            // Any failure while building or starting a track only shows a toast. The toast is
            // created on the calling thread, which therefore needs a Looper.
            Toast temptoast = Toast.makeText(this, "Error trying to play sound: " + e.getMessage(), Toast.LENGTH_LONG);
            temptoast.show();
        }

    }


    /**
     * This releases tracks without stopping them first and leaves the fields pointing at the
     * released tracks. An exception on one track skips the tracks after it, and nothing is
     * reported.
     */
    private void releaseAllPadTracks() {
        try {
            if (padtrack != null) {
                padtrack.release();
            }
            if (padtrack2 != null) {
                padtrack2.release();
            }
            if (padtrack3 != null) {
                padtrack3.release();
            }
            if (padtrack4 != null) {
                padtrack4.release();
            }
            if (padtrack5 != null) {
                padtrack5.release();
            }
            if (padtrack6 != null) {
                padtrack6.release();
            }
            if (padtrack7 != null) {
                padtrack7.release();
            }
            if (padtrack8 != null) {
                padtrack8.release();
            }
        } catch (Exception e) {

        }
    }

    private void stopCurrentPadTrack() {
        try {
            if (globalSounds.cutpadswhenhit == true) {
                if (padtrack != null) {
                    // A released track reports STATE_UNINITIALIZED, so this check skips a track
                    // that was already stopped. Calling this method twice is then harmless. Each
                    // track is stopped before it is released.
                    if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        padtrack.stop();
                        padtrack.release();
                    }
                }
            } else {
                // This uses the same sound-to-track mapping as playCurrentPadTrack: sounds n and
                // n+8 share a field. If another sound has since replaced the field, that sound is
                // the one that stops.
                if (globalSounds.selectedSound == globalSounds.sound1) {
                    if (padtrack != null) {
                        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack.stop();
                            padtrack.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound2) {
                    if (padtrack2 != null) {
                        if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack2.stop();
                            padtrack2.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound3) {
                    if (padtrack3 != null) {
                        if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack3.stop();
                            padtrack3.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound4) {
                    if (padtrack4 != null) {
                        if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack4.stop();
                            padtrack4.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound5) {
                    if (padtrack5 != null) {
                        if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack5.stop();
                            padtrack5.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound6) {
                    if (padtrack6 != null) {
                        if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack6.stop();
                            padtrack6.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound7) {
                    if (padtrack7 != null) {
                        if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack7.stop();
                            padtrack7.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound8) {
                    if (padtrack8 != null) {
                        if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack8.stop();
                            padtrack8.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound9) {
                    if (padtrack != null) {
                        if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack.stop();
                            padtrack.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound10) {
                    if (padtrack2 != null) {
                        if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack2.stop();
                            padtrack2.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound11) {
                    if (padtrack3 != null) {
                        if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack3.stop();
                            padtrack3.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound12) {
                    if (padtrack4 != null) {
                        if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack4.stop();
                            padtrack4.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound13) {
                    if (padtrack5 != null) {
                        if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack5.stop();
                            padtrack5.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound14) {
                    if (padtrack6 != null) {
                        if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack6.stop();
                            padtrack6.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound15) {
                    if (padtrack7 != null) {
                        if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack7.stop();
                            padtrack7.release();
                        }
                    }
                }
                if (globalSounds.selectedSound == globalSounds.sound16) {
                    if (padtrack8 != null) {
                        if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
                            padtrack8.stop();
                            padtrack8.release();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * An exception on any track skips the tracks after it and is shown as a toast, unlike the
     * silent catch in the other stop and release methods.
     */
    private void stopAllPadTracks() {
        try {
            if (padtrack != null) {
                if (padtrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack.stop();
                    padtrack.release();
                }
            }
            if (padtrack2 != null) {
                if (padtrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack2.stop();
                    padtrack2.release();
                }
            }
            if (padtrack3 != null) {
                if (padtrack3.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack3.stop();
                    padtrack3.release();
                }
            }
            if (padtrack4 != null) {
                if (padtrack4.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack4.stop();
                    padtrack4.release();
                }
            }
            if (padtrack5 != null) {
                if (padtrack5.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack5.stop();
                    padtrack5.release();
                }
            }
            if (padtrack6 != null) {
                if (padtrack6.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack6.stop();
                    padtrack6.release();
                }
            }
            if (padtrack7 != null) {
                if (padtrack7.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack7.stop();
                    padtrack7.release();
                }
            }
            if (padtrack8 != null) {
                if (padtrack8.getState() == AudioTrack.STATE_INITIALIZED) {
                    padtrack8.stop();
                    padtrack8.release();
                }
            }

        } catch (Exception e) {
            Toast temptoast = Toast.makeText(this, "Error trying to stop sound: " + e.getMessage(), Toast.LENGTH_LONG);
            temptoast.show();
        }
    }

    /**
     * This writes to the "electrum" folder under globalSounds.externalstorage. Whatever posts it
     * must run it where that path can be written.
     */
    private Runnable SaveTempPattern = new Runnable() {
        @Override
        public void run() {
            SavePatterns(globalSounds.externalstorage + "/electrum", true);
        }
    };

    public Runnable UpdateProgress = new Runnable() {
        public void run() {
            // The bar moves one step per post. The count is never reset here, so the caller must
            // zero it before each export and match the bar's maximum to the number of posts.
            progresscount = progresscount + 1;
            exportprogress.setProgress(progresscount);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on that thread and may touch views.
     */
    Handler myGUIUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;

                // The what code 12345 is the only one acted on, and any other value falls through
                // to default. currentpattern takes selectedpattern before SetDrumsCurrentPattern
                // runs and before UpdatePattern is queued.
                case 12345:
                    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
                    currentpattern = selectedpattern;
                    SetDrumsCurrentPattern();
                    patternHandler.post(UpdatePattern);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Runnable UpdateSlotLights = new Runnable() {
        public void run() {
            // All lights are cleared first so that at most one step is lit at a time.
            ResetDrumButtonLights();

            // This reads globalSounds.IsPlaying, not the activity's own IsPlaying field. When
            // playback is off, the lights only get cleared.
            if (globalSounds.IsPlaying == true) {
                // currentslotlight is a zero-based step index: 0 lights drumbutton1 and 15 lights
                // drumbutton16. Any other value lights nothing but still schedules the reset.
                switch (currentslotlight) {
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
                // The flash is cleared 100 ms later through patternHandler, so each step blinks
                // briefly rather than staying lit.
                patternHandler.postDelayed(DrumLightReset, 100);
            }
        }
    };

    Runnable DrumLightReset = new Runnable() {
        public void run() {
            ResetDrumButtonLights();
        }
    };

    // Temporarily report a large screen so the options menu opens on extra-large screens
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        try {
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                int originalScreenLayout = config.screenLayout;
                // This assignment replaces every bit of screenLayout, not just the size bits.
                // Saving the whole value beforehand lets all of them come back once the menu has
                // opened.
                config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                super.openOptionsMenu();
                config.screenLayout = originalScreenLayout;
            } else {
                super.openOptionsMenu();
            }
        } catch (Exception e) {
            // If the resized attempt throws, the menu is still opened through the plain call.
            super.openOptionsMenu();
        }
    }

}
