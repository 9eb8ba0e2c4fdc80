/*
 * Sends the user to the system live-wallpaper picker and closes as soon as the picker returns. On
 * Jelly Bean and later it first clears the current wallpaper and then preselects the MyWallpaper
 * component; older versions get the generic chooser.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class SetWallpaper_Activity extends Activity {

	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
			try {
				// Any exception from clearing is swallowed, so the picker still opens.
				wallpaperManager.clear();
			} catch (Exception e) {
			}
			// ACTION_CHANGE_LIVE_WALLPAPER is available only in Jelly Bean
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			String pkg = MyWallpaper.class.getPackage().getName();

			String cls = MyWallpaper.class.getCanonicalName();

			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
		} else {
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}

		// The request code is never checked, because onActivityResult handles every result the
		// same way.
		startActivityForResult(intent, 0);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever the result code is, so this activity never shows a screen of its own.
		finish();
	}
}
