/*
 * Declares a wallpaper service whose engine factory returns null and whose inner engine has an
 * empty constructor.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.service.wallpaper.WallpaperService;

public class MyWallpaperServiceMatrix extends WallpaperService {

	public Engine onCreateEngine() {
		return null;
	}

	private class MyWallpaperEngine extends Engine {

		public MyWallpaperEngine() {
		}
	}
}
