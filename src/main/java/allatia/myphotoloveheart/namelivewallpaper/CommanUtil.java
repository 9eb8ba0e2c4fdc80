/*
 * Six static Bitmap fields shared by any code in the package; each is null until something assigns
 * it.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.graphics.Bitmap;

public class CommanUtil {
    public static Bitmap mainBitmap;
    public static Bitmap mainBg;
    public static Bitmap bitImage;
    public static Bitmap multipleBitmap_2;
    public static Bitmap bitsave;
    public static Bitmap bitsave_2;
}
