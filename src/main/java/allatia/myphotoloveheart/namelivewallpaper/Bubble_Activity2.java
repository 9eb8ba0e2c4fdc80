package allatia.myphotoloveheart.namelivewallpaper;

import android.content.SharedPreferences;

/** Picks the second balloon, which the wallpaper draws beside the first. */
public class Bubble_Activity2 extends Bubble_Activity {

    @Override
    protected void store(SharedPreferences.Editor editor, int position) {
        editor.putInt("ALLATIA_BALLOON_multi", position);
        editor.putInt("ALLATIA_CHK_SAMPLE2", balloon(position));
        editor.putInt("ALLATIA_CHK_BALLOON2", 1);
        editor.putBoolean("ALLATIA_BALLOON2", true);
        editor.putString("HEART_IMAGE2", "");
    }
}
