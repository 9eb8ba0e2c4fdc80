/*
 * Runs an Android live wallpaper whose engine draws a background scaled to the surface and
 * animates sprites chosen at random from a pool of decoded images. loadSettings reads the
 * preferences, rebuilds the image pool, seeds the sprite list, loads the background and paints one
 * frame. A handler loop that onVisibilityChanged starts, and that removeMessages(0) stops, calls
 * drawFrame repeatedly. drawFrame moves each sprite with one of nine movement methods, chosen by
 * animationType, then draws it through a translation or rotation matrix. A "vi" flag in the
 * "visibility" preferences connects visibility changes to drawFrame, and onSurfaceChanged must
 * store the surface size before loadSettings scales the background.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MyWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each engine gets the service so it can read the service's shared preferences and
        // resources.
        return new BalloonEngine(this);
    }

    /**
     * Keeps the sprite list, image pool, cached settings and matrices that drawFrame and the
     * movement methods share, all accessed from the thread the handler loop runs on.
     */
    public class BalloonEngine extends Engine {
        final MyWallpaper service;
        /**
         * Drives the render loop: message 0 draws a frame and re-posts itself.
         */
        Handler handler;
        /**
         * Live sprites, seeded by loadSettings, added to by touches, and trimmed or re-seeded by
         * the movement methods as sprites leave the screen.
         */
        ArrayList<FloatingSprite> particles = new ArrayList<>();
        /**
         * Time of the previous frame in milliseconds, which drawFrame uses to scale movement by
         * the real elapsed time.
         */
        long lastFrameTime;
        long startTime;
        Paint paint, textPaint;
        /**
         * animationType holds the direction setting: values 1 to 9 select a movement method, and 9
         * also draws each sprite eight times.
         */
        int particleCount, backgroundType, animationType, heart_id;
        /**
         * minParticles is the number of sprites seeded by loadSettings; the movement methods
         * remove a sprite only while the list holds more than minParticles + 10.
         */
        int minParticles, speed;
        boolean[] particleFlags;
        /**
         * Pool of bitmaps that new and re-seeded sprites pick from uniformly; a bitmap added more
         * than once is picked more often.
         */
        ArrayList<Bitmap> balloonBitmaps = new ArrayList<>();
        /**
         * matrix places every sprite; the seven matrices below it are used only in direction mode
         * 9, one for each extra copy of a sprite.
         */
        Matrix matrix = new Matrix();
        Matrix matrixTopBottom = new Matrix();
        Matrix matrixLeftRight = new Matrix();
        Matrix matrixRightLeft = new Matrix();
        Matrix matrixLeftRightCenter = new Matrix();
        Matrix matrixRightLeftCenter = new Matrix();
        Matrix matrixRightLeftCenterTopRight = new Matrix();
        Matrix matrixLeftRightCenterBottomLeft = new Matrix();
        Bitmap imageBitmap;
        Bitmap backgroundBitmap;
        int screenWidth, screenHeight;
        float density;
        /**
         * Sprite size setting parsed from preferences and passed to the FloatingSprite factory and
         * layout methods.
         */
        int balloonSize = 0;
        SharedPreferences preference;
        Bitmap cachedBitmapOne, cachedBitmapTwo, cachedBitmapThree;
        Calendar startOfDay;
        Calendar targetDay;
        /**
         * Whole days from midnight today to the target date, recomputed by onVisibilityChanged and
         * loadSettings.
         */
        int daysUntilTarget = 0;

        /**
         * Resets the "c" counter in the "cc" preferences to 1 so that onVisibilityChanged reloads
         * settings on the first three visible events after this engine is created.
         */
        @SuppressLint("HandlerLeak")
        BalloonEngine(MyWallpaper wallpaperService) {
            this.service = wallpaperService;
            SharedPreferences sCC = wallpaperService.getSharedPreferences("cc", MODE_PRIVATE);
            sCC.edit().putString("c", "1").apply();
            preference = PreferenceManager.getDefaultSharedPreferences(MyWallpaper.this);
            Resources r = wallpaperService.getResources();
            density = r.getDisplayMetrics().density;
            // EngineHandler is built with no Looper, so it binds to the looper of the thread that
            // constructs the engine, and every frame runs there.
            this.handler = new EngineHandler();
        }

        /**
         * heart_id and "ALLATIA_BALLOON_multi" index this array, so both must stay in
         * 0..19 or the lookup throws.
         */
        public int[] balloonsMulti = new int[]{R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3,
                R.drawable.bubble_4, R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8,
                R.drawable.bubble_9, R.drawable.bubble_10, R.drawable.bubble_11, R.drawable.bubble_12, R.drawable.bubble_13,
                R.drawable.bubble_14, R.drawable.bubble_15, R.drawable.bubble_16, R.drawable.bubble_17, R.drawable.bubble_18,
                R.drawable.bubble_19, R.drawable.bubble_20};

        /**
         * Skips the whole frame, including the reset of the "vi" flag, when lockCanvas returns
         * null because the surface is not ready.
         */
        private void drawFrame() {
            SurfaceHolder surfaceHolder = getSurfaceHolder();
            final Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {

                //draw background
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Matrix backgroundMatrix = new Matrix();
                // Centers the background; once loadSettings has scaled it to screenWidth x
                // screenHeight the offset is (0, 0), and integer division drops half pixels
                // otherwise.
                backgroundMatrix.setTranslate((screenWidth - backgroundBitmap.getWidth()) / 2,
                        (screenHeight - backgroundBitmap.getHeight()) / 2);
                canvas.drawBitmap(backgroundBitmap, backgroundMatrix, paint);

                long thisTime = System.currentTimeMillis();
                // Converts the gap between frames into a movement factor: a 30 ms frame gives 30 /
                // 1500 = 0.02, so motion depends on elapsed time rather than frame rate.
                float additionalSpeed = (thisTime - lastFrameTime) / 1500.0f;
                lastFrameTime = thisTime;

                // "vi" is 1 only after onVisibilityChanged(false) and is reset to 0 at the end of
                // each frame. The first frame after the wallpaper becomes visible again therefore
                // draws without moving sprites, while lastFrameTime has already absorbed the long
                // pause.
                boolean homeScreen = service.getSharedPreferences("visibility", MODE_PRIVATE).getInt("vi", 0) == 0;
                if (homeScreen) {
                    //animate particles
                    FloatingSprite particle;
                    // Direction values outside 1 to 9 match no case, so the sprites are drawn but
                    // never move.
                    for (int i = 0; i < particles.size(); i++) {
                        particle = particles.get(i);
                        switch (animationType) {
                            case 1:
                                TopToBottom(particle, additionalSpeed, i);
                                break;
                            case 2:
                                BottomToTop(particle, additionalSpeed, i);
                                break;
                            case 3:
                                LeftToRight(particle, additionalSpeed, i);
                                break;
                            case 4:
                                RightToLeft(particle, additionalSpeed, i);
                                break;
                            case 5:
                                CrossTopLeftToBottomRight(particle, additionalSpeed, i);
                                break;
                            case 6:
                                CrossBottomRightToTopLeft(particle, additionalSpeed, i);
                                break;
                            case 7:
                                CrossTopRightToBottomLeft(particle, additionalSpeed, i);
                                break;
                            case 8:
                                CrossBottomLeftToTopRight(particle, additionalSpeed, i);
                                break;
                            case 9:
                                Center(particle, additionalSpeed, i);
                                break;
                        }
                    }
                }

                //draw particles
                for (int i = 0; i < particles.size(); ++i) {
                    FloatingSprite p = particles.get(i);
                    // The rotation and direction preferences are read again for every sprite on
                    // every frame. Movement instead uses animationType, which is cached by
                    // loadSettings.
                    if (preference.getBoolean("ALLATIA_ROTATE_VALUE", false)) {
                        if (Integer.parseInt(preference.getString("ALLATIA_BALLOON_DIRECTION", "1")) == 9) {
                            // Rotates about the sprite's center: shift the center to the origin,
                            // rotate by rotationX degrees, then shift back and move to (x, y). A
                            // 100x100 sprite at (200, 300) spins around (250, 350).
                            matrix.setTranslate(-p.width / 2, -p.height / 2);
                            matrix.postRotate(p.rotationX);
                            matrix.postTranslate(p.width / 2 + p.x, p.height / 2 + p.y);

                            matrixTopBottom.setTranslate(-p.width / 2, -p.height / 2);
                            matrixLeftRight.setTranslate(-p.width / 2, -p.height / 2);
                            matrixRightLeft.setTranslate(-p.width / 2, -p.height / 2);
                            matrixLeftRightCenter.setTranslate(-p.width / 2, -p.height / 2);
                            matrixRightLeftCenter.setTranslate(-p.width / 2, -p.height / 2);
                            matrixLeftRightCenterBottomLeft.setTranslate(-p.width / 2, -p.height / 2);
                            matrixRightLeftCenterTopRight.setTranslate(-p.width / 2, -p.height / 2);

                            matrixTopBottom.postRotate(p.rotationX);
                            matrixLeftRight.postRotate(p.rotationX);
                            matrixRightLeft.postRotate(p.rotationX);
                            matrixLeftRightCenter.postRotate(p.rotationX);
                            matrixRightLeftCenter.postRotate(p.rotationX);
                            matrixLeftRightCenterBottomLeft.postRotate(p.rotationX);
                            matrixRightLeftCenterTopRight.postRotate(p.rotationX);

                            matrixTopBottom.postTranslate(p.width / 2 + p.xTopToBottom, p.height / 2 + p.yTopToBottom);
                            matrixLeftRight.postTranslate(p.width / 2 + p.xLeftToRight, p.height / 2 + p.yLeftToRight);
                            matrixRightLeft.postTranslate(p.width / 2 + p.xRightToLeft, p.height / 2 + p.yRightToLeft);
                            matrixLeftRightCenter.postTranslate(p.width / 2 + p.xLeftToRightCenter, p.height / 2 + p.yLeftToRightCenter);
                            matrixRightLeftCenter.postTranslate(p.width / 2 + p.xRightToLeftCenter, p.height / 2 + p.yRightToLeftCenter);
                            matrixLeftRightCenterBottomLeft.postTranslate(p.width / 2 + p.xLeftToRightCenterBottomLeft, p.height / 2 + p.yLeftToRightCenterBottomLeft);
                            matrixRightLeftCenterTopRight.postTranslate(p.width / 2 + p.xRightToLeftCenterTopRight, p.height / 2 + p.yRightToLeftCenterTopRight);

                        } else {
                            matrix.setTranslate(-p.width / 2, -p.height / 2);
                            matrix.postRotate(p.rotationX);
                            matrix.postTranslate(p.width / 2 + p.x, p.height / 2 + p.y);
                        }
                    } else {
                        // Without rotation each matrix is a plain translation to that copy's
                        // top-left corner.
                        if (Integer.parseInt(preference.getString("ALLATIA_BALLOON_DIRECTION", "1")) == 9) {
                            matrix.setTranslate(p.x, p.y);
                            matrixTopBottom.setTranslate(p.xTopToBottom, p.yTopToBottom);
                            matrixLeftRight.setTranslate(p.xLeftToRight, p.yLeftToRight);
                            matrixRightLeft.setTranslate(p.xRightToLeft, p.yRightToLeft);
                            matrixLeftRightCenter.setTranslate(p.xLeftToRightCenter, p.yLeftToRightCenter);
                            matrixRightLeftCenter.setTranslate(p.xRightToLeftCenter, p.yRightToLeftCenter);
                            matrixLeftRightCenterBottomLeft.setTranslate(p.xLeftToRightCenterBottomLeft, p.yLeftToRightCenterBottomLeft);
                            matrixRightLeftCenterTopRight.setTranslate(p.xRightToLeftCenterTopRight, p.yRightToLeftCenterTopRight);
                        } else {
                            matrix.setTranslate(p.x, p.y);
                        }
                    }
                    // Mode 9 draws the same bitmap at all eight positions that Center tracks, so
                    // each sprite appears eight times; other modes draw it once.
                    if (Integer.parseInt(preference.getString("ALLATIA_BALLOON_DIRECTION", "1")) == 9) {
                        canvas.drawBitmap(p.bitmap, matrix, null);
                        canvas.drawBitmap(p.bitmap, matrixTopBottom, null);
                        canvas.drawBitmap(p.bitmap, matrixLeftRight, null);
                        canvas.drawBitmap(p.bitmap, matrixRightLeft, null);
                        canvas.drawBitmap(p.bitmap, matrixLeftRightCenter, null);
                        canvas.drawBitmap(p.bitmap, matrixRightLeftCenter, null);
                        canvas.drawBitmap(p.bitmap, matrixLeftRightCenterBottomLeft, null);
                        canvas.drawBitmap(p.bitmap, matrixRightLeftCenterTopRight, null);
                    } else {
                        canvas.drawBitmap(p.bitmap, matrix, null);
                    }
                }
                // Clears the hidden marker so the next frame moves sprites again.
                service.getSharedPreferences("visibility", MODE_PRIVATE).edit().putInt("vi", 0).apply();
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * balloonBitmaps must not be empty: with size 0 the random index is 0 and get(0) throws,
         * which is why loadSettings checks the size before calling this.
         */
        void addParticles(int count) {
            FloatingSprite p;
            for (int i = 0; i < count; ++i) {
                p = FloatingSprite.createRandom(screenWidth, screenHeight, balloonBitmaps.get((int) (Math.random() * balloonBitmaps.size())), animationType, speed, balloonSize, density);
                particles.add(p);
            }
        }

        /**
         * Adds one sprite from the pool at the touch point on each ACTION_DOWN, but only when the
         * "interactive" setting in "customiseWallpaper" parses to 1 and the direction is not 9.
         * Because Center never adds or re-seeds sprites, mode 9 keeps a fixed set of sprites.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Integer.parseInt throws NumberFormatException if the stored string is not a number,
            // and the same holds for every preference parsed in this engine.
            int interactiveMode = Integer.parseInt(service.getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("interactive", "1"));
            if (interactiveMode == 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The size check keeps the random pick from calling get(0) on an empty
                        // pool when every image slot is disabled.
                        if (balloonBitmaps.size() > 0 &&
                                Integer.parseInt(preference.getString("ALLATIA_BALLOON_DIRECTION", "1")) != 9) {
                            FloatingSprite p = FloatingSprite.createCentered(
                                    balloonBitmaps.get((int) (Math.random() * balloonBitmaps.size())),
                                    event.getX(), event.getY(), speed, balloonSize, density);
                            particles.add(p);
                        }
                        break;
                }
            }
        }

        /**
         * Recomputes the days until 25 December, reloads settings on the first few visible events,
         * and starts or stops the frame loop.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            SharedPreferences sCC = service.getSharedPreferences("cc", MODE_PRIVATE);
            // cc counts how many visible events have reloaded settings since the constructor reset
            // it to 1.
            int cc = Integer.parseInt(sCC.getString("c", "1"));

            // Get start of the current day
            startOfDay = Calendar.getInstance();
            // Truncating to midnight makes the difference a whole number of days before it is
            // divided.
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);

            // Get target date
            targetDay = Calendar.getInstance();
            // This always targets 25 December of the current year, without reading the "orthodox"
            // setting. loadSettings recomputes the value with that setting whenever it runs.
            targetDay.set(startOfDay.get(Calendar.YEAR), Calendar.DECEMBER, 25, 0, 0, 0);
            targetDay.set(Calendar.MILLISECOND, 0);

            // Compare dates
            long difference = targetDay.getTimeInMillis() - startOfDay.getTimeInMillis();
            // Divides by 86,400,000 ms per day. The product fits in an int, and the long
            // difference keeps the subtraction from overflowing.
            daysUntilTarget = (int) (difference / (1000 * 60 * 60 * 24));

            // If difference is negative, add 365 days
            if (daysUntilTarget < 0) {
                // Once the date has passed, the negative count wraps to the next year. On the day
                // after, -1 becomes 364.
                daysUntilTarget += 365;
            }
            if (visible) {
                // loadSettings runs only while cc is 1, 2 or 3, and each run increments cc, so
                // later visible events resume the loop without reseeding sprites.
                if (cc < 4) {
                    loadSettings();
                    sCC.edit().putString("c", String.valueOf(cc + 1)).apply();
                }
                // Starts the loop. Each handled message posts the next one, so one message keeps
                // frames coming.
                handler.sendEmptyMessage(0);
            } else {
                // Marks the wallpaper as hidden so that the first frame after it reappears skips
                // movement.
                service.getSharedPreferences("visibility", MODE_PRIVATE).edit().putInt("vi", 1).apply();
                // Removing the pending message breaks the self-reposting chain, which stops the
                // loop.
                handler.removeMessages(0);
            }
        }

        /**
         * Stores the new surface size and rebuilds everything for it. Current sprites are
         * discarded and reseeded at every resize or rotation.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.e("TAG", "SURFACE CHANGE");
            screenWidth = width;
            screenHeight = height;
            // Must come after the size is stored, because loadSettings scales the background to
            // screenWidth x screenHeight.
            loadSettings();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the loop so no frame tries to lock the canvas of a destroyed surface.
            handler.removeMessages(0);
            Log.e("TAG", "SURFACE");
        }

        /**
         * Stops the loop and recycles the bitmaps this engine holds, then sets each field to null
         * so later null checks skip it.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeMessages(0);
            for (FloatingSprite sprite : particles) {
                if (sprite.bitmap != null) {
                    sprite.bitmap.recycle();
                    sprite.bitmap = null;
                }
            }
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            if (imageBitmap != null) {
                imageBitmap.recycle();
                imageBitmap = null;
            }
            if (cachedBitmapOne != null) {
                cachedBitmapOne.recycle();
                cachedBitmapOne = null;
            }
            if (cachedBitmapTwo != null) {
                cachedBitmapTwo.recycle();
                cachedBitmapTwo = null;
            }
            if (cachedBitmapThree != null) {
                cachedBitmapThree.recycle();
                cachedBitmapThree = null;
            }
            // bitmapCache is static on FloatingSprite, so this clears and drops the cache shared
            // by all sprites. It is left in place when it is already empty.
            if (FloatingSprite.bitmapCache != null && FloatingSprite.bitmapCache.size() > 0) {
                FloatingSprite.bitmapCache.clear();
                FloatingSprite.bitmapCache = null;
            }
            Log.e("TAG", "DESTROY");
        }

        /**
         * Rebuilds all settings-driven state: paints, day count, direction, size, speed, the image
         * pool, a fresh sprite list, the scaled background, then one frame. Needs positive
         * screenWidth and screenHeight from onSurfaceChanged first, because createScaledBitmap
         * throws IllegalArgumentException for a zero or negative size.
         */
        private void loadSettings() {

            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            textPaint = new Paint();
            textPaint.setFilterBitmap(true);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(300);
            textPaint.setColor(Color.WHITE);

            // Throws NumberFormatException if either stored string is not an integer, even though
            // both values are replaced further down.
            particleCount = Integer.parseInt(service.getSharedPreferences("particleNum", MODE_PRIVATE).getString("PN", service.getString(R.string.particle_num)));
            backgroundType = Integer.parseInt(service.getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("BG", "1"));

            startOfDay = Calendar.getInstance();
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);

            // Get target date
            targetDay = Calendar.getInstance();

            int day = Integer.parseInt(service.getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("orthodox", "1"));
            // "orthodox" equal to 0 targets 7 January of next year. Since the year is always the
            // next one, that count is never negative, and it stays above 365 until early January.
            if (day == 0) {
                targetDay.set(startOfDay.get(Calendar.YEAR) + 1, Calendar.JANUARY, 7, 0, 0, 0);
            } else {
                targetDay.set(startOfDay.get(Calendar.YEAR), Calendar.DECEMBER, 25, 0, 0, 0);
            }
            targetDay.set(Calendar.MILLISECOND, 0);

            // Compare dates
            long difference = targetDay.getTimeInMillis() - startOfDay.getTimeInMillis();
            // Same whole-day division as in onVisibilityChanged, then the same wrap for a passed
            // date.
            daysUntilTarget = (int) (difference / (1000 * 60 * 60 * 24));

            // If difference is negative, add 365 days
            if (daysUntilTarget < 0) {
                daysUntilTarget += 365;
            }

            animationType = Integer.parseInt(preference.getString("ALLATIA_BALLOON_DIRECTION", "1"));
            balloonSize = Integer.parseInt(preference.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.small)));
            // Mode 9 seeds exactly 4 sprites, each drawn eight times. Other modes seed the number
            // held in the medium_density string resource.
            if (animationType == 9) {
                minParticles = 4;
            } else {
                minParticles = Integer.parseInt(service.getString(R.string.medium_density));
            }
            speed = Integer.parseInt(preference.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)));

            // Fixed values replace the ones read above. particleCount = 4 sets the number of image
            // slots the loops below walk through.
            particleCount = 4;
            backgroundType = 1;
            // heart_id indexes balloonsMulti, so the stored int must be in 0..19.
            heart_id = preference.getInt("ALLATIA_BALLOON", 0);
            balloonBitmaps = new ArrayList<>();

            for (int i = 0; i < particleCount; i++) {
                imageBitmap = BitmapFactory.decodeFile(service.getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("IMG_P" + (i + 1), "a"));
                String heartPath = preference.getString("HEART_IMAGE", "");
                if (heartPath.equalsIgnoreCase("")) {
                    balloonBitmaps.add(BitmapFactory.decodeResource(getResources(), balloonsMulti[heart_id]));
                } else {
                    balloonBitmaps.add(decodeBase64(heartPath));
                }
            }

            particleFlags = new boolean[particleCount];
            balloonBitmaps = new ArrayList<>();
            // Slot i counts when "PNN_i" parses to 1, which is the default. Each enabled slot adds
            // a fresh decode of every enabled image: the optional second image, the main image,
            // and up to two text images. With four slots enabled and the second image on, the pool
            // holds eight bitmaps, half of each image, so picks are split 50/50.
            for (int i = 0; i < particleCount; i++) {
                if (Integer.parseInt(service.getSharedPreferences("particleNum", MODE_PRIVATE).getString("PNN_" + i, "1")) == 1) {

                    // Second balloon image, if enabled
                    if (preference.getBoolean("ALLATIA_BALLOON2", false)) {
                        // An empty HEART_IMAGE2 uses the built-in drawable indexed by
                        // "ALLATIA_BALLOON_multi". Anything else is treated as a Base64-encoded
                        // image.
                        String customImagePath2 = preference.getString("HEART_IMAGE2", "");
                        if (customImagePath2.equalsIgnoreCase("")) {
                            balloonBitmaps.add(BitmapFactory.decodeResource(getResources(), balloonsMulti[preference.getInt("ALLATIA_BALLOON_multi", 0)]));
                        } else {
                            balloonBitmaps.add(decodeBase64(customImagePath2));
                        }
                    }

                    // Handle normal image path condition
                    String heartPath = preference.getString("HEART_IMAGE", "");
                    // Like the second image: the built-in drawable at heart_id when the string is
                    // empty, otherwise a Base64 decode.
                    if (heartPath.equalsIgnoreCase("")) {
                        balloonBitmaps.add(BitmapFactory.decodeResource(getResources(), balloonsMulti[heart_id]));
                    } else {
                        balloonBitmaps.add(decodeBase64(heartPath));
                    }

                    // Handle text image path condition
                    if (preference.getBoolean("TEXT_IMAGE", false)) {
                        Log.d("TEXT", "WORK");
                        // The text image has no built-in fallback, so whatever decodeBase64_text
                        // returns is added.
                        String customImageTextPath = preference.getString("TEXT_IMAGE_PATH", "");
                        balloonBitmaps.add(decodeBase64_text(customImageTextPath));
                    }

                    // Handle second text image path condition
                    if (preference.getBoolean("TEXT2_IMAGE", false)) {
                        Log.d("TEXT2", "WORK");
                        String customImageTextPath = preference.getString("TEXT2_IMAGE_PATH", "");
                        balloonBitmaps.add(decodeBase64_text2(customImageTextPath));
                    }
                }
            }

            // Clear and add particles
            particles.clear();
            // With every slot disabled the pool is empty and no sprites are seeded, which keeps
            // addParticles from calling get(0) on an empty list.
            if (balloonBitmaps.size() > 0) {
                addParticles(minParticles);
            }

            // Set startTime and lastFrameTime
            startTime = System.currentTimeMillis();
            // Setting lastFrameTime to now makes the first frame's movement factor close to zero.
            lastFrameTime = startTime;

            int backgroundPath = preference.getInt("ALLATIA_CHK_BACKGROUND", 0);

            // Values 0..22 map to bg_1..bg_23. Any other value loads Background_Image.jpg from the
            // app folder on external storage, or bg_1 when that file is absent or does not decode.
            if (backgroundPath == 0) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
            } else if (backgroundPath == 1) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_2);
            } else if (backgroundPath == 2) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_3);
            } else if (backgroundPath == 3) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_4);
            } else if (backgroundPath == 4) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_5);
            } else if (backgroundPath == 5) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_6);
            } else if (backgroundPath == 6) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_7);
            } else if (backgroundPath == 7) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_8);
            } else if (backgroundPath == 8) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_9);
            } else if (backgroundPath == 9) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_10);
            } else if (backgroundPath == 10) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_11);
            } else if (backgroundPath == 11) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_12);
            } else if (backgroundPath == 12) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_13);
            } else if (backgroundPath == 13) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_14);
            } else if (backgroundPath == 14) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_15);
            } else if (backgroundPath == 15) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_16);
            } else if (backgroundPath == 16) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_17);
            } else if (backgroundPath == 17) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_18);
            } else if (backgroundPath == 18) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_19);
            } else if (backgroundPath == 19) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_20);
            } else if (backgroundPath == 20) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_21);
            } else if (backgroundPath == 21) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_22);
            } else if (backgroundPath == 22) {
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_23);
            } else {
                File imgFile = new File("/sdcard/" + UtillConstant.app_name + "/Background_Image.jpg");
                if (imgFile.exists()) {
                    backgroundBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    if (backgroundBitmap == null) {
                        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
                    }
                } else {
                    backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_1);
                }
            }
            // Stretches the background to exactly the surface size, without keeping the aspect
            // ratio or filtering.
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, false);

            // Paints at once so the new settings show even while the handler loop is not running.
            drawFrame();
        }

        /**
         * Base64.decode with flag DEFAULT throws IllegalArgumentException on malformed input;
         * decodeByteArray returns null when the bytes are not a decodable image.
         */
        public Bitmap decodeBase64(String input) {
            // Used for the main and second images, whose Base64 strings come from preferences.
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }

        /**
         * Decodes TEXT_IMAGE_PATH the same way as decodeBase64, with the same exception on
         * malformed text and null on undecodable bytes.
         */
        public Bitmap decodeBase64_text(String input) {
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }

        /**
         * Decodes TEXT2_IMAGE_PATH in the same way as the other two decoders.
         */
        public Bitmap decodeBase64_text2(String input) {
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }

        /**
         * Runs the frame loop on the engine's looper; every message whose what is 0 produces one
         * frame.
         */
        class EngineHandler extends Handler {
            BalloonEngine engine;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        drawFrame();
                        // A zero delay queues the next frame at once, so frames run back to back
                        // at whatever rate drawing allows until removeMessages(0) removes the
                        // pending message.
                        handler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }


        // ANIMATION
        private void Center(FloatingSprite p, float additionalSpeed, int i) {
            // Moves the eight copies of a mode 9 sprite apart: the base copy goes up and the
            // top-to-bottom copy goes down, both drifting sideways by spin. The side copies drift
            // vertically by spin / 2 per frame, not scaled by elapsed time, and the four center
            // copies move diagonally.
            p.y -= p.depth * additionalSpeed;
            p.x += p.spin * additionalSpeed;
            p.yTopToBottom += p.depth * additionalSpeed;
            p.xTopToBottom += p.spin * additionalSpeed;
            p.xRightToLeft -= p.depth * additionalSpeed;
            p.yRightToLeft += p.spin / 2.0f;
            p.xLeftToRight += p.depth * additionalSpeed;
            p.yLeftToRight += p.spin / 2.0f;
            p.xRightToLeftCenter += p.depth * additionalSpeed;
            p.yRightToLeftCenter += p.depth * additionalSpeed;
            p.xLeftToRightCenter -= p.depth * additionalSpeed;
            p.yLeftToRightCenter -= p.depth * additionalSpeed;
            p.xLeftToRightCenterBottomLeft -= p.depth * additionalSpeed;
            p.yLeftToRightCenterBottomLeft += p.depth * additionalSpeed;
            p.xRightToLeftCenterTopRight += p.depth * additionalSpeed;
            p.yRightToLeftCenterTopRight -= p.depth * additionalSpeed;
            // The top-right copy's x drives the restarts. Far to the left, only that copy returns
            // to the start point; past screenWidth - 50, all eight do. The start point is
            // (screenWidth/2 - 80, screenHeight/2 - 50), e.g. (460, 910) on 1080x1920.
            if (p.xRightToLeftCenterTopRight < p.height * -2) {
                p.xRightToLeftCenterTopRight = screenWidth / 2.0f - 80;
                p.yRightToLeftCenterTopRight = screenHeight / 2.0f - 50;
            } else if (p.xRightToLeftCenterTopRight > screenWidth - 50) {
                p.xRightToLeftCenterTopRight = screenWidth / 2.0f - 80;
                p.yRightToLeftCenterTopRight = screenHeight / 2.0f - 50;
                p.x = screenWidth / 2.0f - 80;
                p.y = screenHeight / 2.0f - 50;
                p.xTopToBottom = screenWidth / 2.0f - 80;
                p.yTopToBottom = screenHeight / 2.0f - 50;
                p.xRightToLeft = screenWidth / 2.0f - 80;
                p.yRightToLeft = screenHeight / 2.0f - 50;
                p.xLeftToRight = screenWidth / 2.0f - 80;
                p.yLeftToRight = screenHeight / 2.0f - 50;
                p.xRightToLeftCenter = screenWidth / 2.0f - 80;
                p.yRightToLeftCenter = screenHeight / 2.0f - 50;
                p.xLeftToRightCenter = screenWidth / 2.0f - 80;
                p.yLeftToRightCenter = screenHeight / 2.0f - 50;
                p.xLeftToRightCenterBottomLeft = screenWidth / 2.0f - 80;
                p.yLeftToRightCenterBottomLeft = screenHeight / 2.0f - 50;
            }
            if (p.xRightToLeftCenterTopRight > screenWidth && particles.size() > minParticles) {
                particles.remove(i);
            }
            // Rotation advances in proportion to elapsed time, but it shows only when
            // ALLATIA_ROTATE_VALUE is on.
            p.rotationX += p.rotationY * additionalSpeed;
        }

        private void TopToBottom(FloatingSprite p, float additionalSpeed, int i) {
            // The random pool index is drawn on every call but used only when the sprite is
            // re-seeded.
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.y += p.depth * additionalSpeed;
            // Horizontal drift of spin per frame, not scaled by elapsed time, so faster frame
            // rates drift further.
            p.x += p.spin;
            // Wraps sideways: past the left edge by two widths the sprite jumps to screenWidth,
            // and past screenWidth it jumps back to -2 x width.
            if (p.x < p.width * -2) {
                p.x = screenWidth;
            } else if (p.x > screenWidth) {
                p.x = p.width * -2;
            }
            // Re-seeds a sprite once it is two heights below the bottom edge.
            if (p.y > screenHeight + p.height * 2) {
                // Trims only above minParticles + 10. If minParticles were 20, sprites added by
                // touches would be removed one by one as they leave, until 30 remain.
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                // layout re-seeds this sprite with the current screen, settings and a random pool
                // bitmap, and it runs even when the sprite was just removed from the list.
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Mirror of TopToBottom: moves up by depth times elapsed time, uses the same horizontal
         * wrap, and re-seeds two heights above the top.
         */
        private void BottomToTop(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.y -= p.depth * additionalSpeed;
            p.x += p.spin;
            if (p.x < p.width * -2) {
                p.x = screenWidth;
            } else if (p.x > screenWidth) {
                p.x = p.width * -2;
            }
            if (p.y < p.height * -2) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Moves right by depth times elapsed time with a vertical drift of spin / 2 per frame, and
         * re-seeds two heights past the right edge.
         */
        private void LeftToRight(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.x += p.depth * additionalSpeed;
            p.y += p.spin / 2.0f;
            // Wraps vertically: above -height it moves to the bottom edge, and below screenHeight
            // it reappears at -width, which uses the width, not the height.
            if (p.y < -p.height) {
                p.y = screenHeight;
            }
            if (p.y > screenHeight) {
                p.y = -p.width;
            }
            if (p.x > screenWidth + p.height * 2) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Mirror of LeftToRight: moves left, and re-seeds once x is below -width - 2 x height.
         */
        private void RightToLeft(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.x -= p.depth * additionalSpeed;
            p.y += p.spin / 2.0f;
            if (p.y < -p.height) {
                p.y = screenHeight;
            }
            if (p.y > screenHeight) {
                p.y = -p.width;
            }
            if (p.x < -p.width - p.height * 2) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Moves right and down by the same amount, a 45-degree path, and re-seeds when either
         * coordinate is more than two heights past its far edge.
         */
        private void CrossTopLeftToBottomRight(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.x += p.depth * additionalSpeed;
            p.y += p.depth * additionalSpeed;
            if (p.x > p.height * 2 + screenWidth || p.y > p.height * 2 + screenHeight) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Moves up and left at 45 degrees, and re-seeds once x or y is below -width - 2 x height.
         */
        private void CrossBottomRightToTopLeft(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.x -= p.depth * additionalSpeed;
            p.y -= p.depth * additionalSpeed;
            if (p.y < -p.width - p.height * 2 || p.x < -p.width - p.height * 2) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Moves left and down at 45 degrees, and re-seeds past the bottom edge or the left bound.
         */
        private void CrossTopRightToBottomLeft(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.x -= p.depth * additionalSpeed;
            p.y += p.depth * additionalSpeed;
            if (p.y > screenHeight + p.height * 2 || p.x < -p.width - p.height * 2) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }

        /**
         * Moves right and up at 45 degrees, and re-seeds past the top bound or the right edge.
         */
        private void CrossBottomLeftToTopRight(FloatingSprite p, float additionalSpeed, int i) {
            int index = (int) (Math.random() * balloonBitmaps.size());
            p.x += p.depth * additionalSpeed;
            p.y -= p.depth * additionalSpeed;
            if (p.y < -p.width - p.height * 2 || p.x > screenWidth + p.height * 2) {
                if (particles.size() > minParticles + 10) {
                    particles.remove(i);
                }
                p.layout(screenWidth, screenHeight, animationType, speed, balloonSize, balloonBitmaps.get(index), density);
            }
            p.rotationX += p.rotationY * additionalSpeed;
        }
    }
}
