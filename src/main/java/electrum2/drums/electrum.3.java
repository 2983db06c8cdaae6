package electrum2.drums;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Main screen of the drum machine. onCreate checks external storage, builds the sixteen sound
 * slots, binds the pads and transport controls, creates the working folders and publishes itself
 * and shared state through globalSounds.
 */
public class electrum extends Activity {
	/**
	 * Shared by every instance and shown with one decimal through onePlace, so 120 reads as "120.0
	 * bpm".
	 */
	public static float bpm = 120;

	/**
	 * When true, onCreate also creates a ringtones folder at the storage root, beside the electrum
	 * tree.
	 */
	static boolean oggsaveloaded;

	private GestureDetector gestureScanner;
	private GestureDetector gestureScannerDrumSlot;

	Handler patternHandler;

	/**
	 * Always one digit after the point, e.g. 98 gives "98.0" and 98.5 gives "98.5".
	 */
	DecimalFormat onePlace = new DecimalFormat("0.0");

	int Position = 0;
	int OldPosition = 0;

	/**
	 * Every unusable storage state shows a toast and calls finish(). Both window features are
	 * requested before setContentView, which requestWindowFeature requires.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		globalSounds.lockstring = new String("lock");
		// Density is 1.0 at 160 dpi, so a value of 1.5 makes a 40 dp size 60 px in the scaling
		// further down.
		globalSounds.DPIVAL = getResources().getDisplayMetrics().density;

		boolean hassdcard = false;
		String correctedpath = "";

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		globalSounds.screenwidth = dm.widthPixels;
		globalSounds.screenheight = dm.heightPixels;

		boolean wassdcarderror = false;

		globalSounds.vocalsfilename = "tempvocals.wav";

		// Slot z gets note number z, so the sixteen slots map to 0 through 15. All fit in a byte.
		globalSounds.midinumbers = new byte[16];

		byte noteval = 0;
		for (int z = 0; z < globalSounds.midinumbers.length; z++) {
			globalSounds.midinumbers[z] = noteval;
			++noteval;
		}

		// These literals are the values of the Environment.MEDIA_* state constants. The first
		// three states end the method after the toast.
		if (Environment.getExternalStorageState().equals("nofs")) {
			Toast temptoast = Toast
					.makeText(
							this,
							"Sorry, your SDCARD is not formatted properly! Please format it!",
							Toast.LENGTH_LONG);
			temptoast.show();
			finish();
		} else if (Environment.getExternalStorageState().equals("shared")) {
			Toast temptoast = Toast
					.makeText(
							this,
							"Your SDCARD appears to be in use already, please stop sharing it with a PC or other",
							Toast.LENGTH_LONG);
			temptoast.show();
			finish();
		} else if (Environment.getExternalStorageState().equals(
				"unmountable")) {
			Toast temptoast = Toast
					.makeText(
							this,
							"Your SDCARD is disconnected and cannot re-connect. Try rebooting your device.",
							Toast.LENGTH_LONG);
			temptoast.show();
			finish();
		} else {
			if (Environment.getExternalStorageState().equals("mounted")) {
				hassdcard = true;
			}

			// Any state other than "mounted" lands here, "mounted_ro" included. finish() only
			// schedules the close, so execution carries on below. wassdcarderror then keeps the
			// startup-error toast from stacking on this one.
			if (hassdcard == false) {
				Toast temptoast = Toast
						.makeText(
								this,
								"Sorry, but you need an sdcard installed to use Electrum!",
								Toast.LENGTH_LONG);
				temptoast.show();
				wassdcarderror = true;
				finish();
			}

			if (Environment.getExternalStorageState().equals("mounted_ro")) {
				Toast temptoast = Toast
						.makeText(
								this,
								"Sorry, your SDCARD not writeable for some reason, it's read only!",
								Toast.LENGTH_LONG);
				temptoast.show();
				finish();
			} else {

				File root = Environment.getExternalStorageDirectory();

				globalSounds.externalstorage = root.getPath();

				String backgroundname = "default";
				globalSounds.hasvocals = false;
				// A stored "externalsdpath" replaces the platform storage root. Every folder and
				// file path below is built from globalSounds.externalstorage, so it has to be set
				// before subfolder and exportsubfolder.
				SharedPreferences settings = getSharedPreferences(
						"ElectrumPrefsFile", 0);
				correctedpath = settings.getString("externalsdpath",
						root.getPath());
				backgroundname = settings.getString("background",
						"default");
				globalSounds.externalstorage = correctedpath;

				globalSounds.subfolder = globalSounds.externalstorage
						+ "/electrum/samples";
				globalSounds.exportsubfolder = globalSounds.externalstorage
						+ "/electrum/exported";

				globalSounds.songsequence = new ArrayList<>();

				// Must come before setContentView, or the window throws.
				requestWindowFeature(Window.FEATURE_PROGRESS);

				globalSounds.IsPlaying = false;
				setContentView(R.layout.main);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				custombackground.SetCustomBackground(this, backgroundname);

				// Hardware volume keys adjust the music stream while this screen is shown, not the
				// ringer.
				setVolumeControlStream(AudioManager.STREAM_MUSIC);

				Configuration config = getResources().getConfiguration();
				// Only the size bits of screenLayout are compared; the other bits carry unrelated
				// layout flags.
				int size = config.screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;

				// extra large screens may rotate with the sensor
				if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				// Created on the main thread, so posted runnables such as ShowHelpFirstTime run on
				// the UI thread.
				patternHandler = new Handler();

				globalSounds.sound1 = new soundObj();
				globalSounds.sound2 = new soundObj();
				globalSounds.sound3 = new soundObj();
				globalSounds.sound4 = new soundObj();
				globalSounds.sound5 = new soundObj();
				globalSounds.sound6 = new soundObj();
				globalSounds.sound7 = new soundObj();
				globalSounds.sound8 = new soundObj();
				globalSounds.sound9 = new soundObj();
				globalSounds.sound10 = new soundObj();
				globalSounds.sound11 = new soundObj();
				globalSounds.sound12 = new soundObj();
				globalSounds.sound13 = new soundObj();
				globalSounds.sound14 = new soundObj();
				globalSounds.sound15 = new soundObj();
				globalSounds.sound16 = new soundObj();
				
				globalSounds.vocals = new vocaltrack();

				// The array holds the same objects as sound1 to sound16, not copies. A change
				// through either name reaches the same slot, and index z is slot z + 1.
				globalSounds.sounds = new soundObj[16];
				globalSounds.sounds[0] = globalSounds.sound1;
				globalSounds.sounds[1] = globalSounds.sound2;
				globalSounds.sounds[2] = globalSounds.sound3;
				globalSounds.sounds[3] = globalSounds.sound4;
				globalSounds.sounds[4] = globalSounds.sound5;
				globalSounds.sounds[5] = globalSounds.sound6;
				globalSounds.sounds[6] = globalSounds.sound7;
				globalSounds.sounds[7] = globalSounds.sound8;
				globalSounds.sounds[8] = globalSounds.sound9;
				globalSounds.sounds[9] = globalSounds.sound10;
				globalSounds.sounds[10] = globalSounds.sound11;
				globalSounds.sounds[11] = globalSounds.sound12;
				globalSounds.sounds[12] = globalSounds.sound13;
				globalSounds.sounds[13] = globalSounds.sound14;
				globalSounds.sounds[14] = globalSounds.sound15;
				globalSounds.sounds[15] = globalSounds.sound16;

				// Each slot starts in its own mute group, 0 to 15, so by default no slot cuts
				// another.
				for (int z = 0; z < 16; z++)
					globalSounds.sounds[z].mutegroup = z;

				globalSounds.IsOwnActivity = false;

				pastesound1 = new soundObj();
				pastesound2 = new soundObj();
				pastesound3 = new soundObj();
				pastesound4 = new soundObj();
				pastesound5 = new soundObj();
				pastesound6 = new soundObj();
				pastesound7 = new soundObj();
				pastesound8 = new soundObj();
				pastesound9 = new soundObj();
				pastesound10 = new soundObj();
				pastesound11 = new soundObj();
				pastesound12 = new soundObj();
				pastesound13 = new soundObj();
				pastesound14 = new soundObj();
				pastesound15 = new soundObj();
				pastesound16 = new soundObj();

				// One entry per pattern, sized from soundObj.NUM_PATTERNS.
				patternNeeded = new int[soundObj.NUM_PATTERNS];

				globalSounds.globalVolume = 1.0;

				volknob = (ImageView) findViewById(R.id.mastervolumeknob);
				volknob.setOnTouchListener(vollistener);

				OldPosition = 1;
				// Knob angle from volume: 1.0 gives 90, 0.5 gives 0 and 0.0 gives -90.
				Position = (int) (-90 + globalSounds.globalVolume * 180.0);

				drumname1 = (TextView) findViewById(R.id.soundslot1name);
				drumname2 = (TextView) findViewById(R.id.soundslot2name);
				drumname3 = (TextView) findViewById(R.id.soundslot3name);
				drumname4 = (TextView) findViewById(R.id.soundslot4name);
				drumname5 = (TextView) findViewById(R.id.soundslot5name);
				drumname6 = (TextView) findViewById(R.id.soundslot6name);
				drumname7 = (TextView) findViewById(R.id.soundslot7name);
				drumname8 = (TextView) findViewById(R.id.soundslot8name);
				drumname9 = (TextView) findViewById(R.id.soundslot9name);
				drumname10 = (TextView) findViewById(R.id.soundslot10name);
				drumname11 = (TextView) findViewById(R.id.soundslot11name);
				drumname12 = (TextView) findViewById(R.id.soundslot12name);
				drumname13 = (TextView) findViewById(R.id.soundslot13name);
				drumname14 = (TextView) findViewById(R.id.soundslot14name);
				drumname15 = (TextView) findViewById(R.id.soundslot15name);
				drumname16 = (TextView) findViewById(R.id.soundslot16name);

				flipbutton = (Button) findViewById(R.id.flipbutton);
				flipbutton.setOnClickListener(flipbuttonclick);
				flipbutton2 = (Button) findViewById(R.id.flipbutton2);
				flipbutton2.setOnClickListener(flipbuttonclick);

				vocalsbutton = (ImageButton) findViewById(R.id.vocalsbutton);
				vocalsbutton.setOnClickListener(vocalclick);
				UnHighlightVocalButton();

				vocalsmutebutton = (Button) findViewById(R.id.vocalmutebutton);
				vocalsmutebutton.setOnClickListener(vocalsmuteclick);
				UnHighlightVocalsMuteButton();

				projecttitle = (TextView) findViewById(R.id.projecttext);

				padflip = (ViewFlipper) findViewById(R.id.padflip);

				bpmlayout = (LinearLayout) findViewById(R.id.bpmlayout);
				bpmlayout.setOnClickListener(bpmlayoutclick);

				LoadDrumKit();

				SetDrumsCurrentPattern();

				exportprogress = (ProgressBar) findViewById(R.id.exportprogress);
				exportprogress.setVisibility(View.INVISIBLE);

				playbutton = (ImageView) findViewById(R.id.playbutton);
				stopbutton = (ImageView) findViewById(R.id.stopbutton);

				playbutton.setOnTouchListener(playTouch);
				stopbutton.setOnTouchListener(stopTouch);

				playallbutton = (ImageView) findViewById(R.id.playallbutton);
				playallbutton.setOnTouchListener(playAllTouch);

				playbutton.setOnTouchListener(playTouch);
				stopbutton.setOnTouchListener(stopTouch);

				playlivebutton = (ImageView) findViewById(R.id.playlivebutton);
				playlivebutton.setOnTouchListener(playLiveTouch);

				menubutton = (ImageView) findViewById(R.id.menubutton);
				menubutton.setOnTouchListener(menubuttontouch);

				patternupbutton = (ImageView) findViewById(R.id.patternupbutton);
				patterndownbutton = (ImageView) findViewById(R.id.patterndownbutton);
				patternupbutton.setOnTouchListener(patternupbuttonTouch);
				patterndownbutton.setOnTouchListener(patterndownbuttonTouch);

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

				drumbutton1.setOnTouchListener(drumbuttonTouch);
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

				soundslot1 = (ImageView) findViewById(R.id.soundslot1);
				soundslot2 = (ImageView) findViewById(R.id.soundslot2);
				soundslot3 = (ImageView) findViewById(R.id.soundslot3);
				soundslot4 = (ImageView) findViewById(R.id.soundslot4);
				soundslot5 = (ImageView) findViewById(R.id.soundslot5);
				soundslot6 = (ImageView) findViewById(R.id.soundslot6);
				soundslot7 = (ImageView) findViewById(R.id.soundslot7);
				soundslot8 = (ImageView) findViewById(R.id.soundslot8);
				soundslot9 = (ImageView) findViewById(R.id.soundslot9);
				soundslot10 = (ImageView) findViewById(R.id.soundslot10);
				soundslot11 = (ImageView) findViewById(R.id.soundslot11);
				soundslot12 = (ImageView) findViewById(R.id.soundslot12);
				soundslot13 = (ImageView) findViewById(R.id.soundslot13);
				soundslot14 = (ImageView) findViewById(R.id.soundslot14);
				soundslot15 = (ImageView) findViewById(R.id.soundslot15);
				soundslot16 = (ImageView) findViewById(R.id.soundslot16);

				soundslot1.setOnTouchListener(soundslotTouch);
				soundslot2.setOnTouchListener(soundslotTouch);
				soundslot3.setOnTouchListener(soundslotTouch);
				soundslot4.setOnTouchListener(soundslotTouch);
				soundslot5.setOnTouchListener(soundslotTouch);
				soundslot6.setOnTouchListener(soundslotTouch);
				soundslot7.setOnTouchListener(soundslotTouch);
				soundslot8.setOnTouchListener(soundslotTouch);
				soundslot9.setOnTouchListener(soundslotTouch);
				soundslot10.setOnTouchListener(soundslotTouch);
				soundslot11.setOnTouchListener(soundslotTouch);
				soundslot12.setOnTouchListener(soundslotTouch);
				soundslot13.setOnTouchListener(soundslotTouch);
				soundslot14.setOnTouchListener(soundslotTouch);
				soundslot15.setOnTouchListener(soundslotTouch);
				soundslot16.setOnTouchListener(soundslotTouch);

				bpmText = (TextView) findViewById(R.id.bpmtext);
				patternText = (TextView) findViewById(R.id.patterntext);
				
				bpmText.setText(onePlace.format(bpm) + " bpm");

				resolutionText = (TextView) findViewById(R.id.resolutiontext);

				// Slot 1 starts selected; the 1 passed below matches sound1.
				globalSounds.selectedSound = globalSounds.sound1;
				DisplaySelectedSound(1);

				DisplaySoundSlots();

				testMedia = new MediaPlayer();

				// The first run is recognised by the absence of the electrum folder. mkdir makes
				// only the last path level, so parents are created before their children: electrum
				// before all, exported before bouncedpads and midi, media before audio before
				// ringtones, samples before recordings. mkdir reports failure by returning false.
				// createNewFile throws when its folder is missing, and that lands in the catch
				// below.
				try {
					boolean firstrun = false;

					if (!new File(globalSounds.externalstorage + "/electrum")
							.exists()) {
						new File(globalSounds.externalstorage + "/electrum")
								.mkdir();
						firstrun = true;
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/patterns").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/patterns").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/vocals").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/vocals").mkdirs();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/drumkits").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/drumkits").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/exported").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/exported").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/exported/bouncedpads").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/exported/bouncedpads").mkdir();
						// A .nomedia file keeps the media scanner from listing these bounced files
						// in music and gallery apps.
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/exported/bouncedpads", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/exported/midi").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/exported/midi").mkdir();

					}

					// Unlike the other folders, samples gets its .nomedia even when the folder
					// already exists.
					if (new File(globalSounds.externalstorage
							+ "/electrum/samples").exists()) {
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/samples", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}
					} else {
						new File(globalSounds.externalstorage
								+ "/electrum/samples").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/samples", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}

					}

					if (!new File(globalSounds.externalstorage + "/electrum/media")
							.exists()) {
						new File(globalSounds.externalstorage + "/electrum/media")
								.mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/media/audio").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/media/audio").mkdir();

					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/temprecord").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/temprecord").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/temprecord", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/midifiles").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/midifiles").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/midifiles", ".nomedia");

						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}

						// Runs only when the midifiles folder is newly made, so deleting that
						// folder brings the copy back on the next start.
						CopyMIDIFiles();
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/samples/recordings").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/samples/recordings").mkdir();
						File tempfile = new File(globalSounds.externalstorage
								+ "/electrum/samples/recordings", ".nomedia");
						if (!tempfile.exists()) {
							tempfile.createNewFile();
						}
					}

					if (!new File(globalSounds.externalstorage
							+ "/electrum/media/audio/ringtones").exists()) {
						new File(globalSounds.externalstorage
								+ "/electrum/media/audio/ringtones").mkdir();

					}
					
					
					// Only the top-level ringtones folder depends on this flag;
					// electrum/media/audio/ringtones above is always made.
					if (oggsaveloaded){

					if (!new File(globalSounds.externalstorage + "/ringtones")
							.exists()) {
						new File(globalSounds.externalstorage + "/ringtones")
								.mkdir();
						
					}
					}
					
					if (!new File(globalSounds.externalstorage +  "/electrum/Electrum Backgrounds")
							.exists()) {
						new File(globalSounds.externalstorage +  "/electrum/Electrum Backgrounds")
								.mkdir();
						
					}


					// The help page opens two seconds after startup and only on a first run.
					if (firstrun)
						patternHandler.postDelayed(ShowHelpFirstTime, 2000);
				} catch (Exception e) {
					if (!wassdcarderror)
					Toast.makeText(
									this,
									"Sorry, I have encountered an error on startup: "
											+ e.getMessage(), Toast.LENGTH_LONG).show();

					finish(); 
				}

				gestureScanner = soundSlotGestureDetector;
				gestureScannerDrumSlot = drumSlotGestureDetector;

				// Other classes reach this screen through globalSounds.MainScreen.
				globalSounds.MainScreen = (electrum) electrum.this;

				globalSounds.livemode = false;
				globalSounds.showslotlights = false;
				globalSounds.playpadwhenhit = true;
				globalSounds.cutpadswhenhit = false;

				// The original sizes are in dp and are scaled to pixels. The int cast truncates,
				// e.g. 25 × 1.5 = 37.5 becomes 37.
				globalSounds.mixerknobsizex = (int) (globalSounds.mixerknobsizexorg * getResources()
						.getDisplayMetrics().density);
				globalSounds.mixerknobsizey = (int) (globalSounds.mixerknobsizeyorg * getResources()
						.getDisplayMetrics().density);

				globalSounds.faderhighlightwidth = (int) (globalSounds.faderhighlightwidthorg * getResources()
						.getDisplayMetrics().density);
				globalSounds.faderhighlightheight = (int) (globalSounds.faderhighlightheightorg * getResources()
						.getDisplayMetrics().density);
				globalSounds.faderhighlightright = (int) (globalSounds.faderhighlightrightorg * getResources()
						.getDisplayMetrics().density);

				// Options and patterns load after the defaults above are set, so stored values can
				// replace them.
				LoadOptions(globalSounds.externalstorage + "/electrum/options.dat");

				LoadPatterns(globalSounds.externalstorage + "/electrum", true);
				
				// Recomputed from globalVolume as it stands after loading, using the same mapping
				// as before.
				OldPosition = 1;
				Position = (int) (-90 + globalSounds.globalVolume * 180.0);

				SetProjectText();
				
				// stop playback when a call comes in
				TelephonyManager telmanager = (TelephonyManager)
						getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				telmanager.listen(telephonestate, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}

	}

	// opens the help page on the first run
	private Runnable ShowHelpFirstTime = new Runnable() {
		public void run() {
			Intent i = new Intent(electrum.this, helppage.class);

			startActivityForResult(i, 12);

		}

	};

	private PhoneStateListener telephonestate = new PhoneStateListener() {
		// Only the ringing state stops playback. Answering or ending a call does nothing here, so
		// playback does not restart by itself.
		public void onCallStateChanged(int state, String incomingNumber) {

			if (state == TelephonyManager.CALL_STATE_RINGING) {
				StopPlaying();

			}

		}
	};

	/**
	 * Tapping anywhere in the bpm area opens the options menu.
	 */
	View.OnClickListener bpmlayoutclick = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	int[] patternNeeded;

	ImageView soundslot1;
	ImageView soundslot2;
	ImageView soundslot3;
	ImageView soundslot4;
	ImageView soundslot5;
	ImageView soundslot6;
	ImageView soundslot7;
	ImageView soundslot8;
	ImageView soundslot9;
	ImageView soundslot10;
	ImageView soundslot11;
	ImageView soundslot12;
	ImageView soundslot13;
	ImageView soundslot14;
	ImageView soundslot15;
	ImageView soundslot16;

	ImageView volknob;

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

	TextView drumname1;
	TextView drumname2;
	TextView drumname3;
	TextView drumname4;
	TextView drumname5;
	TextView drumname6;
	TextView drumname7;
	TextView drumname8;
	TextView drumname9;
	TextView drumname10;
	TextView drumname11;
	TextView drumname12;
	TextView drumname13;
	TextView drumname14;
	TextView drumname15;
	TextView drumname16;

	ImageView patternupbutton;
	ImageView patterndownbutton;
	Button flipbutton;
	Button flipbutton2;

	ProgressBar exportprogress;

	ImageButton vocalsbutton;
	Button vocalsmutebutton;

	TextView projecttitle;

	ViewFlipper padflip;

	LinearLayout bpmlayout;

	MediaPlayer testMedia;

	ImageView playbutton;
	ImageView playallbutton;
	ImageView stopbutton;
	ImageView playlivebutton;

	ImageView menubutton;

	TextView bpmText;
	TextView patternText;

	TextView resolutionText;

	/**
	 * One per slot, created in onCreate as objects separate from globalSounds.sounds.
	 */
	soundObj pastesound1;
	soundObj pastesound2;
	soundObj pastesound3;
	soundObj pastesound4;
	soundObj pastesound5;
	soundObj pastesound6;
	soundObj pastesound7;
	soundObj pastesound8;
	soundObj pastesound9;
	soundObj pastesound10;
	soundObj pastesound11;
	soundObj pastesound12;
	soundObj pastesound13;
	soundObj pastesound14;
	soundObj pastesound15;
	soundObj pastesound16;

}
