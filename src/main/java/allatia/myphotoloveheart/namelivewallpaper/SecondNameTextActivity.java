/*
 * Reuses FirstNameText_Activity's screen and name drawing, changing only where the image goes: the
 * TEXT2 keys, leaving the first name's keys untouched.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.content.SharedPreferences;

/** The second name, stored beside the first. */
public class SecondNameTextActivity extends FirstNameText_Activity {

    @Override
    protected void store(SharedPreferences.Editor editor, String encoded) {
        editor.putString("TEXT2_IMAGE_PATH", encoded);
        editor.putBoolean("TEXT2_IMAGE", true);
    }
}
