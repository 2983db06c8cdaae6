package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Asks whether an existing file may be replaced. Both buttons return RESULT_OK with
 * "overwriteanswer" set to "YES" or "NO"; the callers read that extra without a null check, so
 * every RESULT_OK carries it. Back leaves the result at RESULT_CANCELED.
 */
public class overWrite extends Activity {
	Button yesbutton;
	Button nobutton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overwritewarning);

		yesbutton = (Button) findViewById(R.id.overwriteYes);
		yesbutton.setOnClickListener(yesclick);

		nobutton = (Button) findViewById(R.id.overwriteNo);
		nobutton.setOnClickListener(noclick);
	}

	View.OnClickListener yesclick = new View.OnClickListener() {
		public void onClick(View v) {
			SendAnswer("YES");
		}
	};

	View.OnClickListener noclick = new View.OnClickListener() {
		public void onClick(View v) {
			SendAnswer("NO");
		}
	};

	private void SendAnswer(String answer) {
		Intent i = new Intent();
		i.putExtra("overwriteanswer", answer);
		setResult(RESULT_OK, i);
		finish();
	}
}
