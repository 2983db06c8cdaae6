/*
 * Keeps one shared Drawable and the last chosen background name in static fields, so each activity
 * can put the same backdrop on its view with id background. SetCustomBackground loads the drawable
 * for a named color, or reuses the stored one for "global", then applies it.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class custombackground {
    public static Drawable customback;
    public static String localname;

    /**
     * Drops the shared drawable, so a later "global" call clears the background until a color is
     * chosen again.
     */
    public static void ResetBackground()
    {
        customback = null;
        System.gc();
    }

    public static void SetCustomBackground(Activity activityin, String name)
    {
        try {
            Resources res = null;
            View tempview = null;
            // "global" reapplies customback as stored, without loading anything. Any other name is
            // saved in localname even if it matches none of the colors below; customback then
            // keeps its old drawable.
            if (name.compareTo("global") == 0)
            {
                // keep the previously chosen background
                name = localname;
            } else
            {
                localname = name;
                res = activityin.getResources();
                if (name.compareTo("default") == 0) {
                    customback = res.getDrawable(R.drawable.background);
                }
                if (name.compareTo("red") == 0) {
                    customback = res.getDrawable(R.drawable.background_red);
                }
                if (name.compareTo("blue") == 0) {
                    customback = res.getDrawable(R.drawable.background_blue);
                }
                if (name.compareTo("orange") == 0) {
                    customback = res.getDrawable(R.drawable.background_orange);
                }
                if (name.compareTo("yellow") == 0) {
                    customback = res.getDrawable(R.drawable.background_yellow);
                }
                if (name.compareTo("green") == 0) {
                    customback = res.getDrawable(R.drawable.background_green);
                }
            }
            tempview = activityin.findViewById(R.id.background);
            if (tempview != null) {
                tempview.setBackgroundDrawable(customback);
            }
        }catch(Exception e)
        {
            // Any exception, a null name included, falls back to the default background resource;
            // customback stays as it was.
            View tempview = null;
            tempview = activityin.findViewById(R.id.background);
            if (tempview != null) tempview.setBackgroundResource(R.drawable.background);
        }
    }
}
