/*
 * Tests the set-wallpaper screen and the live wallpaper's engine under native graphics. The tests
 * read the engine's fields (particles, balloonBitmaps, matrix, handler) and the pixels of frame,
 * the bitmap that StartSupport.attachSurface gives the engine to draw on. Each call to engine()
 * hides the earlier engines, builds a new service and engine that read the preferences as they are
 * at that moment, and records the engine so it is hidden after the test. Preferences must
 * therefore be written before engine() is called. frames(n) then steps the frame loop n times,
 * with real time between steps.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperTest.ClearingWallpaperManager.class)
public class WallpaperTest {
    /**
     * A portrait surface; share() and the centre-direction reset expect exactly this size.
     */
    static final int W = 1080, H = 1920;

    /** Robolectric's own WallpaperManager shadow names a class that sdk 35 lacks: this one replaces it. */
    @Implements(WallpaperManager.class)
    public static class ClearingWallpaperManager {
        /**
         * Static and never reset, so once any activity has cleared the wallpaper it stays true.
         */
        static boolean cleared;

        @Implementation
        protected void clear() {
            cleared = true;
        }
    }

    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final List<MyWallpaper.BalloonEngine> engines = new ArrayList<>();
    /**
     * The bitmap the latest engine draws on; each engine() call replaces it.
     */
    Bitmap frame;

    /** A visible engine re-posts its frames forever, and Robolectric idles the looper when it builds a service. */
    @After
    public void hideEngines() {
        for (MyWallpaper.BalloonEngine engine : engines) {
            engine.onVisibilityChanged(false);
        }
    }

    MyWallpaper.BalloonEngine engine() {
        // Older engines are hidden first, so their posted frames cannot run in place of the new
        // engine's frames.
        hideEngines();
        MyWallpaper.BalloonEngine engine = (MyWallpaper.BalloonEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        frame = StartSupport.attachSurface(engine, W, H);
        engines.add(engine);
        return engine;
    }

    int color(int drawable) {
        // The centre pixel of a drawable serves as its colour signature in frames and sprites.
        return centre(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** How much of the frame shows this colour. */
    double share(int color) {
        // Pixels must match exactly, so 0.5 means more than 1,036,800 of the 2,073,600 pixels
        // equal the colour.
        int[] pixels = new int[W * H];
        frame.getPixels(pixels, 0, W, 0, 0, W, H);
        int same = 0;
        for (int pixel : pixels) {
            if (pixel == color) {
                same++;
            }
        }
        return same / (double) pixels.length;
    }

    /** Frames run on the main looper, with real time between them. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            try {
                // The sprites move by elapsed time, so real time passes before each step.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each step runs one queued main-looper task, which is expected to be the engine's
            // next frame.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void setWallpaperAsksForThisLiveWallpaperAndClosesAfter() {
        Activity activity = Robolectric.setupActivity(SetWallpaper_Activity.class);
        // Opening the screen clears the current wallpaper and then asks the system to change the
        // live wallpaper, naming this app's MyWallpaper as the component.
        assertTrue(ClearingWallpaperManager.cleared);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", request.intent.getAction());
        ComponentName component = request.intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(new ComponentName(app, MyWallpaper.class), component);
        // The screen finishes once a result comes back.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawsTheChosenBackgroundAndBalloon() {
        // Index 3 is zero-based, so the sprites must use bubble_4, and the default background is
        // bg_1.
        prefs.edit().putInt("ALLATIA_BALLOON", 3).commit();
        MyWallpaper.BalloonEngine engine = engine();
        assertTrue(share(color(R.drawable.bg_1)) > 0.5);
        // The number of sprites comes from the medium_density string resource.
        assertEquals(Integer.parseInt(app.getString(R.string.medium_density)), engine.particles.size());
        for (FloatingSprite sprite : engine.particles) {
            assertEquals(color(R.drawable.bubble_4), centre(sprite.bitmap));
        }
        assertTrue(share(color(R.drawable.bubble_4)) > 0.001);

        // The background index is also zero-based: 5 shows bg_6.
        prefs.edit().putInt("ALLATIA_CHK_BACKGROUND", 5).commit();
        engine();
        assertTrue(share(color(R.drawable.bg_6)) > 0.5);
    }

    @Test
    public void drawsHeartPhotosAndNames() {
        // A 40×60 magenta bitmap stands in for a heart photo, so its sprites can be picked out by
        // colour and by their 2:3 shape.
        Bitmap heart = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        heart.eraseColor(Color.MAGENTA);
        Bitmap name = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        name.eraseColor(Color.CYAN);
        prefs.edit().putString("HEART_IMAGE", Background_Activity.encodeTobase64(heart)).commit();
        MyWallpaper.BalloonEngine engine = engine();
        for (FloatingSprite sprite : engine.particles) {
            assertEquals(Color.MAGENTA, centre(sprite.bitmap));
            // sprites keep the photo's proportions, when made and when laid out again
            assertEquals(sprite.width * 1.5f, sprite.bitmap.getHeight(), 1);
            sprite.layout(W, H, 1, engine.speed, engine.balloonSize, sprite.bitmap, engine.density);
            assertEquals(sprite.width * sprite.bitmap.getHeight() / (float) sprite.bitmap.getWidth(), sprite.height, 1);
        }

        // The heart photo from earlier is still stored. This adds a second balloon (index 6,
        // bubble_7), a cyan first name and a magenta second name.
        prefs.edit().putBoolean("ALLATIA_BALLOON2", true).putInt("ALLATIA_BALLOON_multi", 6)
                .putBoolean("TEXT_IMAGE", true).putString("TEXT_IMAGE_PATH", Background_Activity.encodeTobase64(name))
                .putBoolean("TEXT2_IMAGE", true).putString("TEXT2_IMAGE_PATH", Background_Activity.encodeTobase64(heart)).commit();
        engine = engine();
        Set<Integer> colors = new HashSet<>();
        for (Bitmap bitmap : engine.balloonBitmaps) {
            colors.add(centre(bitmap));
        }
        // As a set, the colours collapse repeats, so the engine must load those images and no
        // image of any other colour.
        assertEquals(Set.of(Color.MAGENTA, Color.CYAN, color(R.drawable.bubble_7)), colors);
    }

    @Test
    public void spritesMoveTheChosenWayAndComeBack() {
        // Direction "1" moves downward, the same as the bottom-centre cell on the settings screen.
        prefs.edit().putString("ALLATIA_BALLOON_DIRECTION", "1").commit();
        MyWallpaper.BalloonEngine engine = engine();
        engine.onVisibilityChanged(true);
        FloatingSprite sprite = engine.particles.get(0);
        float y = sprite.y;
        frames(3);
        assertTrue(sprite.y > y);
        // More than two sprite heights below the bottom, the sprite must come back in above the
        // top edge on the next frame.
        sprite.y = H + sprite.height * 2 + 1;
        frames(1);
        assertTrue(sprite.y < 0);

        // Direction "4" moves left: x must shrink while y stays within 3 pixels.
        prefs.edit().putString("ALLATIA_BALLOON_DIRECTION", "4").commit();
        engine = engine();
        engine.onVisibilityChanged(true);
        sprite = engine.particles.get(0);
        float x = sprite.x;
        y = sprite.y;
        frames(3);
        assertTrue(sprite.x < x);
        assertEquals(y, sprite.y, 3);
    }

    @Test
    public void centreDirectionDrawsEachSpriteAtEightPlacesMovingApart() {
        // With direction "9" each sprite is drawn from eight coordinate pairs. After five frames
        // every pair's centre must show bubble_1's colour and lie at a different rounded place.
        prefs.edit().putString("ALLATIA_BALLOON_DIRECTION", "9").commit();
        MyWallpaper.BalloonEngine engine = engine();
        engine.onVisibilityChanged(true);
        frames(5);
        FloatingSprite p = engine.particles.get(0);
        float[][] places = {{p.x, p.y}, {p.xTopToBottom, p.yTopToBottom}, {p.xLeftToRight, p.yLeftToRight},
                {p.xRightToLeft, p.yRightToLeft}, {p.xLeftToRightCenter, p.yLeftToRightCenter},
                {p.xRightToLeftCenter, p.yRightToLeftCenter}, {p.xLeftToRightCenterBottomLeft, p.yLeftToRightCenterBottomLeft},
                {p.xRightToLeftCenterTopRight, p.yRightToLeftCenterTopRight}};
        Set<String> distinct = new HashSet<>();
        for (float[] place : places) {
            distinct.add(Math.round(place[0]) + "," + Math.round(place[1]));
            int drawn = frame.getPixel(Math.round(place[0]) + p.width / 2, Math.round(place[1]) + p.height / 2);
            // another copy's anti-aliased edge may lie over this centre
            assertEquals(Color.red(color(R.drawable.bubble_1)), Color.red(drawn), 8);
            assertEquals(Color.green(color(R.drawable.bubble_1)), Color.green(drawn), 8);
        }
        assertEquals(8, distinct.size());

        // on a portrait screen, all eight start again once the top-right copy nears the right edge
        p.xRightToLeftCenterTopRight = W - 40;
        frames(1);
        assertEquals(W / 2f - 80, p.x, 0.01);
        assertEquals(H / 2f - 50, p.y, 0.01);
    }

    @Test
    public void rotationTurnsSprites() {
        prefs.edit().putBoolean("ALLATIA_ROTATE_VALUE", true).commit();
        MyWallpaper.BalloonEngine engine = engine();
        engine.onVisibilityChanged(true);
        FloatingSprite last = engine.particles.get(engine.particles.size() - 1);
        // The last sprite is used because its turn should be the one left in the shared matrix
        // after a frame is drawn.
        float turn = last.rotationX;
        frames(3);
        assertNotEquals(turn, last.rotationX, 0.01);
        float[] values = new float[9];
        engine.matrix.getValues(values);
        // atan2 of the skew and scale entries gives the matrix's angle; IEEEremainder reduces the
        // difference to within ±180 degrees, so 370 against 10 counts as equal.
        double drawnAngle = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        assertEquals(0, Math.IEEEremainder(drawnAngle - last.rotationX, 360), 0.01);
    }

    @Test
    public void hiddenStopsTheFrameLoop() {
        MyWallpaper.BalloonEngine engine = engine();
        engine.onVisibilityChanged(true);
        // Message 0 is the frame tick: showing posts it, hiding removes it, and showing again
        // posts it again.
        assertTrue(engine.handler.hasMessages(0));
        engine.onVisibilityChanged(false);
        assertFalse(engine.handler.hasMessages(0));
        engine.onVisibilityChanged(true);
        assertTrue(engine.handler.hasMessages(0));
    }

    @Test
    public void touchAddsASpriteUnlessCentred() {
        MyWallpaper.BalloonEngine engine = engine();
        int before = engine.particles.size();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 700, 0));
        assertEquals(before + 1, engine.particles.size());
        FloatingSprite added = engine.particles.get(before);
        // A touch adds a sprite centred on the touch point: x plus half the width is 300.
        assertEquals(300, added.x + added.width / 2f, 1);
        assertEquals(700, added.y + added.height / 2f, 1);

        prefs.edit().putString("ALLATIA_BALLOON_DIRECTION", "9").commit();
        engine = engine();
        before = engine.particles.size();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 700, 0));
        // With the centre direction a touch adds nothing.
        assertEquals(before, engine.particles.size());
    }
}
