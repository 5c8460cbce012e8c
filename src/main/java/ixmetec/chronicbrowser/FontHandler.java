/*
 * Loads a Typeface from a font file in the app's assets, given its path inside the assets folder.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontHandler {
    public static Typeface getFont(Context context, String name) {
        AssetManager am = context.getAssets();
        return Typeface.createFromAsset(am, name);
    }
}
