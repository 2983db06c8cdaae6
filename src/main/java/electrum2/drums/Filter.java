/*
 * Accepts every file name except ".nomedia", hiding that marker from listings.
 */
package electrum2.drums;

import java.io.File;
import java.io.FilenameFilter;

class Filter implements FilenameFilter {
    public boolean accept(File dir, String name) {
       return name.compareTo(".nomedia") != 0;
    }
}
