package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page shipped in the assets (help.html). Opened from the Help menu item and on a
 * first run, both with request code 12, which the main screen also uses for the BPM screen and
 * handles for any result other than RESULT_CANCELED. So no result is ever set here: leaving with
 * Back gives RESULT_CANCELED.
 */
public class helppage extends Activity {
	WebView helpview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helppage);

		helpview = (WebView) findViewById(R.id.webhelp);
		helpview.loadUrl("file:///android_asset/help.html");
	}
}
