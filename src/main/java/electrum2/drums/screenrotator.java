/*
 * Lets the given activity follow the orientation sensor, but only when the screen size class is
 * extra large; any other size keeps its current orientation setting.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class screenrotator {
	public void AllowRotate(Activity mainactivityin) {
			Configuration config = mainactivityin.getResources()
					.getConfiguration();
			int size = config.screenLayout
					& (Configuration.SCREENLAYOUT_SIZE_MASK);
			if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// only extra-large screens may follow the sensor
				mainactivityin
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

	}
}
