/*
 * Runs a live wallpaper whose engine redraws itself through a handler loop about every 10 ms while
 * it is visible. Each frame reads the background choice and speed from the default shared
 * preferences, decodes the chosen background and scales it to the surface size, then moves one
 * floating image upward and draws it. The engine writes the surface size into static fields and
 * stores the preferences in the outer service, so those values are shared beyond the engine.
 * Hiding the wallpaper or destroying its surface stops the loop by removing pending callbacks, and
 * becoming visible starts it again.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.File;

@SuppressLint("ResourceAsColor") public class MyWallpaperService extends WallpaperService {

	Bitmap bitmap;
	Bitmap bg;
	Context context;
	ImageView backgroundImage;
	int image_id = 0;
	int balloon_speed;
	/**
	 * Static so other classes can read the latest surface size; onSurfaceChanged overwrites them,
	 * and they keep these defaults until the first call.
	 */
	static int _width = 1080, _height = 1920;
	/**
	 * Starting positions in pixels; the draw loop moves only the first pair, resetting y to 1000
	 * and stepping x once it rises past -480.
	 */
	float x_balloon1 = 150, y_balloon1 = 1000, x_balloon2 = 50, y_balloon2 = 1600, x_balloon3 = 400, y_balloon3 = 1000,
			x_balloon4 = 550, y_balloon4 = 1100, x_balloon5 = 700, y_balloon5 = 1200, x_balloon6 = 300, y_balloon6 = 1300,
			x_balloon7 = 150, y_balloon7 = 1400, x_balloon8 = 600, y_balloon8 = 1500, x_balloon9 = 900, y_balloon9 = 1700;
	int MAX_IMAGES = 9;
	Bitmap bitMain;
	
	SharedPreferences preference;
	Context mContext;	
	
	/**
	 * Each engine gets its own handler loop, but every engine writes the same outer preference
	 * field.
	 */
	public Engine onCreateEngine() {
		mContext = this;	
		return new MyWallpaperEngine();
	}

	private class MyWallpaperEngine extends Engine {
		int backgroundId;
		private Paint paint = new Paint();
		private boolean visible = true;
		private Matrix matrix = new Matrix();
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			public void run() {
				draw();
			}
		};
		private int width;
		private int height;

		Bitmap mask;

		/**
		 * Decodes the mask once so every frame can reuse it, and posts the first draw right away
		 * rather than waiting for a visibility change.
		 */
		public MyWallpaperEngine() {

			preference = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;
			options.inPurgeable = true;
			mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask, options);
			
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			handler.post(drawRunner);
			
		}

		/**
		 * Keeps at most one draw pending: showing posts a frame, hiding cancels the queued one,
		 * and draw() checks visible before it reschedules.
		 */
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		/**
		 * Clearing visible as well as the callbacks stops a draw that is already running from
		 * posting itself again.
		 */
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		/**
		 * Stores the size per engine, where it is used to scale the background, and also in the
		 * static fields.
		 */
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			_width = width;
			_height = height;
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@SuppressLint("SdCardPath")
		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					
					canvas.drawPaint(new Paint());
					
					// Read on every frame, so a changed setting applies at the next draw without
					// restarting the engine; the speed defaults to 6.
					backgroundId = preference.getInt("ALLATIA_CHK_BACKGROUND", 0);
					balloon_speed = preference.getInt("ALLATIA_BALLOON_SPEED", 6);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inSampleSize = 1;
					options.inPurgeable = true;
					
					// Values 0 to 22 select bg_1 to bg_23; any other value, negatives included,
					// loads the saved image file.
					if (backgroundId == 0) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);						
					}else if (backgroundId == 1) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_2);
					}else if (backgroundId == 2) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_3);
					}else if (backgroundId == 3) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_4);
					}else if (backgroundId == 4) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_5);
					}else if (backgroundId == 5) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_6);
					}else if (backgroundId == 6) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_7);
					}else if (backgroundId == 7) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_8);
					}else if (backgroundId == 8) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_9);
					}else if (backgroundId == 9) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_10);
					}else if (backgroundId == 10) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_11);						
					}else if (backgroundId == 11) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_12);
					}else if (backgroundId == 12) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_13);
					}else if (backgroundId == 13) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_14);
					}else if (backgroundId == 14) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_15);
					}else if (backgroundId == 15) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_16);
					}else if (backgroundId == 16) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_17);						
					}else if (backgroundId == 17) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_18);
					}else if (backgroundId == 18) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_19);
					}else if (backgroundId == 19) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_20);
					}else if (backgroundId == 20) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_21);
					}else if (backgroundId == 21) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_22);
					}else if (backgroundId == 22) {
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_23);
					}else {
						
						// A missing file, or one that fails to decode, falls back to bg_1.
						File file = new File("/sdcard/"+UtillConstant.app_name+"/Background_Image.jpg");					
						
					    if (file.exists()) {
					    	
					        bg = BitmapFactory.decodeFile(file.getAbsolutePath());
					        if (bg == null) {
					        	bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
					        }
					        
					    } else {

							bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
					    }
					
					}
					
					// The scaled copy fills the whole surface; the source is recycled at once
					// because it is decoded again on the next frame.
					canvas.drawBitmap(Bitmap.createScaledBitmap(bg, width, height, true), 0, 0, paint);
					bg.recycle();
					bg = null;
					System.gc();
					
					// y changes by 0.1 minus the speed each frame: at speed 6 it drops 5.9 px, so
					// from 1000 it is below -480 after 251 frames and resets on the next one; at
					// speed 0 it creeps down the screen and never resets.
					if (y_balloon1 >= -480) {
						y_balloon1 = y_balloon1 + (0.1f - balloon_speed);
					} else {
						y_balloon1 = 1000;
						// x steps by 30 on each reset, with exact-value jumps: from 150 it goes
						// 180, 210, 240, 270, then 300 becomes -10; next 20, 50, then 80 becomes
						// 200, 230, and 260 turns into 300 and then -10 in the same step.
						x_balloon1 = x_balloon1 + 30;
						if (x_balloon1 == 80) {
							x_balloon1 = 200;
						}
						if (x_balloon1 == 260) {
							x_balloon1 = x_balloon1 + 40;
						}
						if (x_balloon1 == 300) {
							x_balloon1 = -10;
						}

					}
					
					// With no shared image, the mask is scaled to 290 px square and placed with
					// its top-left corner at the balloon point; setScale(1, 1, …) is the identity,
					// so only the translation moves it.
					if(CommanUtil.mainBitmap == null)
					{
						Bitmap bm = Bitmap.createScaledBitmap(mask, 290, 290, true);
						matrix.setScale(1, 1, x_balloon1, y_balloon1);
						matrix.postTranslate(x_balloon1, y_balloon1);
						canvas.drawBitmap(bm, matrix, paint);
					}
					else
					{
						// With a shared image, it is drawn offset by half its own width and
						// height, so its position does not follow the balloon coordinates.
						bitMain = CommanUtil.mainBitmap;						
						
						matrix.setScale(1, 1, x_balloon1, y_balloon1);
						matrix.postTranslate(bitMain.getWidth() / 2, bitMain.getHeight() / 2);
						canvas.drawBitmap(bitMain, matrix, paint);
						
					}	
					
				}
			} finally {
				if (canvas != null)
					try {
						// An IllegalArgumentException from posting the canvas is ignored, so the
						// rescheduling below still runs.
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException e) {
					}
			}
			// Removing first leaves only one pending draw, even if another path has already posted
			// one.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 10);
			}
		}
	}
}
