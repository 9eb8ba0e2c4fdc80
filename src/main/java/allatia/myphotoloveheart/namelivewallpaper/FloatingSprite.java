/*
 * Builds and repositions sprites for a floating-image animation. Each sprite holds a scaled copy
 * of a source Bitmap and random values for size, start position, spin, three rotation angles and
 * depth. The static factories createRandom, createCentered and createCenter make a new sprite and
 * its scaled bitmap. layout re-randomizes an existing sprite from the bitmap it already holds, so
 * a factory must run first. A direction code from 1 to 9 picks the band of start positions
 * relative to the screen, many beyond an edge or corner, and 9 picks the center.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class FloatingSprite {

    int height;
    public float x;
    public float y;
    /**
     * Each of these named pairs is set only by direction 9 in this class, always to the same point
     * as x and y.
     */
    public float xTopToBottom;
    public float yTopToBottom;
    public float xLeftToRight;
    public float yLeftToRight;
    public float xRightToLeft;
    public float yRightToLeft;
    public float xLeftToRightCenter;
    public float yLeftToRightCenter;
    public float xRightToLeftCenter;
    public float yRightToLeftCenter;
    public float xLeftToRightCenterBottomLeft;
    public float yLeftToRightCenterBottomLeft;
    public float xRightToLeftCenterTopRight;
    public float yRightToLeftCenterTopRight;


    public Bitmap bitmap;
    float rotationX;
    float rotationY;
    float rotationZ = 0;
    /**
     * Random depth: depth times speed plus up to 150, so depth 2 and speed 1.5 give a value from 3
     * to just under 153.
     */
    float depth;
    float spin;
    int width;

    /**
     * Static map from sprite width to scaled bitmap, shared by all sprites; it is null until a
     * factory runs, and each factory call replaces it with a new map.
     */
    public static HashMap<Integer, Bitmap> bitmapCache = null;

    /**
     * Picks a size, spin, rotations and depth, sets a start position from the direction code, then
     * scales the image to the chosen size. A direction outside 1 to 9 keeps the on-screen random
     * position set before the switch.
     */
    static FloatingSprite createRandom(float screenWidth, float screenHeight,
                                       Bitmap image, int direction, int depth,
                                       int size, float speed) {

        FloatingSprite sprite = new FloatingSprite();
        bitmapCache = new HashMap<Integer, Bitmap>();
        // Width is size times speed plus a random part below 20; size 50 and speed 1.5 give a
        // width from 75 to 94 after truncation.
        sprite.width = (int) (size * speed + ((float) Math.random() * 20));
        float aspectRatio = (float) image.getHeight() / image.getWidth();
        // A wide image has its ratio replaced by width over height, so height is never less than
        // width.
        if (aspectRatio < 1) {
            aspectRatio = image.getWidth() / image.getHeight();
        }
        sprite.height = (int) (sprite.width * aspectRatio);

        // Spin is drawn from [-2, 2) and halved, giving [-1, 1).
        sprite.spin = (float) (Math.random() * 4 - 2);
        sprite.spin = sprite.spin / 2;


        // Default position keeps the whole sprite on screen; direction 9 skips it because it sets
        // every position itself.
        if (direction != 9) {
            sprite.y = (float) Math.random() * (screenHeight - sprite.width);
            sprite.x = (float) Math.random() * (screenWidth - sprite.width);
        }

        switch (direction) {

            case 1: // from Top
                // Starts in a band from half a screen above the top down to the middle.
                sprite.y = (float) Math.random() * (screenHeight - sprite.width) - screenHeight / 2;
                sprite.x = (float) Math.random() * (screenWidth - sprite.width);

                break;

            case 2: // from Bottom
                // Starts in a band from the middle down to half a screen below the bottom.
                sprite.y = (float) Math.random() * (screenHeight - sprite.width) + screenHeight / 2;
                sprite.x = (float) Math.random() * (screenWidth - sprite.width);

                break;

            case 3: // from Left
                sprite.y = (float) Math.random() * (screenHeight - sprite.width);
                // x runs from half a screen left of the edge to past the middle, so some sprites
                // start off screen.
                sprite.x = (float) Math.random() * (sprite.width + screenWidth) - screenWidth / 2;

                break;

            case 4: // from Right
                sprite.y = (float) Math.random() * (screenHeight - sprite.width);
                sprite.x = (float) Math.random() * (sprite.width + screenWidth) + screenWidth / 2;

                break;
            case 5:
                // y is spread evenly around 0 by two thirds of the width on each side; with width
                // 1080, y falls in [-720, 720). x is spread around 0 by half the height, so the
                // sprite starts near the top-left corner.
                sprite.y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2;
                sprite.x = (float) Math.random() * screenHeight - screenHeight / 2;

                break;
            case 6:
                // Same spread as case 5, moved to the bottom-right corner.
                sprite.y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2 + screenHeight;
                sprite.x = (float) Math.random() * screenHeight - screenHeight / 2 + screenWidth;
                // Sprites that land above the bottom edge are pushed further right by half a
                // height plus size, keeping them outside the screen's right side.
                if (sprite.y < screenHeight) {
                    sprite.x = sprite.x + (screenHeight / 2 + size);
                }

                break;

            case 7:
                sprite.y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2;
                // Same y spread around the top edge, with x centered on the right edge.
                sprite.x = (float) Math.random() * screenHeight - screenHeight / 2 + screenWidth;

                break;

            case 8:
                sprite.y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2 + screenHeight;
                // x runs from a quarter of the height left of 0 to three quarters of it to the
                // right.
                sprite.x = (float) Math.random() * screenHeight - screenHeight / 4;
                // Sprites above the bottom margin of two sizes are forced left of 0 by at least
                // two widths; for example x = 300 and width 80 give -460.
                if (sprite.y < screenHeight - size * 2) {
                    sprite.x = -Math.abs(Math.abs(sprite.x) + sprite.width * 2);
                }

                break;

            // The fixed offsets of 70 and 50 pixels are subtracted from the center for every
            // position pair.
            case 9: // every position starts near the screen center
                sprite.y = screenHeight / 2 - 50;
                sprite.x = screenWidth / 2 - 70;
                sprite.yTopToBottom = screenHeight / 2 - 50;
                sprite.xTopToBottom = screenWidth / 2 - 70;
                sprite.yLeftToRight = screenHeight / 2 - 50;
                sprite.xLeftToRight = screenWidth / 2 - 70;
                sprite.yRightToLeft = screenHeight / 2 - 50;
                sprite.xRightToLeft = screenWidth / 2 - 70;
                sprite.yLeftToRightCenter = screenHeight / 2 - 50;
                sprite.xLeftToRightCenter = screenWidth / 2 - 70;
                sprite.yRightToLeftCenter = screenHeight / 2 - 50;
                sprite.xRightToLeftCenter = screenWidth / 2 - 70;
                sprite.yLeftToRightCenterBottomLeft = screenHeight / 2 - 50;
                sprite.xLeftToRightCenterBottomLeft = screenWidth / 2 - 70;
                sprite.yRightToLeftCenterTopRight = screenHeight / 2 - 50;
                sprite.xRightToLeftCenterTopRight = screenWidth / 2 - 70;

                break;
        }


        // Tilt in [-30, 30), x rotation in [-90, 90), y rotation in [-45, 45).
        sprite.rotationZ = (float) Math.random() * 60 - 30;
        sprite.rotationX = (float) Math.random() * 180 - 90;
        sprite.rotationY = (float) Math.random() * 90 - 45;
        sprite.depth = depth * speed + (float) Math.random() * 150;


        // With the map just replaced, the lookup finds no entry, so a new scaled bitmap is made
        // and stored under the width.
        Bitmap bit = bitmapCache.get(sprite.width);
        if (bit == null) {
            bit = Bitmap.createScaledBitmap(image, sprite.width, sprite.height,
                    true);
            bitmapCache.put(sprite.width, bit);
        }
        sprite.bitmap = bit;


        return sprite;
    }

    /**
     * Centers a new sprite on (xpos, ypos) rather than choosing a position from a direction. Size,
     * aspect and scaling follow createRandom, but the rotation ranges differ: x rotation falls in
     * [45, 135) and y rotation in [90, 270).
     */
    static FloatingSprite createCentered(Bitmap image, float xpos, float ypos,
                                         int depth, int size, float speed) {
        FloatingSprite sprite = new FloatingSprite();
        bitmapCache = new HashMap<Integer, Bitmap>();

        sprite.rotationZ = (float) Math.random() * 60 - 30;
        sprite.width = (int) (size * speed + ((float) Math.random() * 20));
        float aspectRatio = (float) image.getHeight() / image.getWidth();
        if (aspectRatio < 1) {
            aspectRatio = image.getWidth() / image.getHeight();
        }
        sprite.height = (int) (sprite.width * aspectRatio);

        // width / 2 is integer division, so an odd width of 75 shifts x by 37.
        sprite.x = xpos - sprite.width / 2;
        sprite.y = ypos - sprite.height / 2;
        // The int cast truncates toward zero, so spin is a whole number and any draw in (-1, 1)
        // gives 0.
        sprite.spin = (int) (Math.random() * 4 - 2);
        sprite.depth = depth * speed + (float) Math.random() * 150;
        sprite.rotationX = (float) Math.random() * 90 + 45;
        sprite.rotationY = (float) Math.random() * 180 + 90;

        Bitmap bit = bitmapCache.get(sprite.width);
        if (bit == null) {
            bit = Bitmap.createScaledBitmap(image, sprite.width, sprite.height,
                    true);
            bitmapCache.put(sprite.width, bit);
        }
        sprite.bitmap = bit;


        return sprite;
    }

    /**
     * Same steps and ranges as createCentered: it centers a new sprite on the given point and
     * scales the image to its size.
     */
    static FloatingSprite createCenter(Bitmap image, float xpos, float ypos,
                                       int depth, int size, float speed) {
        FloatingSprite sprite = new FloatingSprite();
        bitmapCache = new HashMap<Integer, Bitmap>();

        sprite.rotationZ = (float) Math.random() * 60 - 30;
        sprite.width = (int) (size * speed + ((float) Math.random() * 20));
        float aspectRatio = (float) image.getHeight() / image.getWidth();
        if (aspectRatio < 1) {
            aspectRatio = image.getWidth() / image.getHeight();
        }
        sprite.height = (int) (sprite.width * aspectRatio);

        sprite.x = xpos - sprite.width / 2;
        sprite.y = ypos - sprite.height / 2;
        sprite.spin = (int) (Math.random() * 4 - 2);
        sprite.depth = depth * speed + (float) Math.random() * 150;
        sprite.rotationX = (float) Math.random() * 90 + 45;
        sprite.rotationY = (float) Math.random() * 180 + 90;

        Bitmap bit = bitmapCache.get(sprite.width);
        if (bit == null) {
            bit = Bitmap.createScaledBitmap(image, sprite.width, sprite.height,
                    true);
            bitmapCache.put(sprite.width, bit);
        }
        sprite.bitmap = bit;


        return sprite;
    }

    /**
     * Re-randomizes size, tilt, spin, start position, rotations and depth for reuse, reading the
     * aspect ratio from this sprite's own bitmap, which must already be set. The bitmap is not
     * rescaled, so width and height can differ from its pixel size. A direction outside 1 to 9
     * leaves x and y as they were.
     */
    void layout(int screenWidth, int screenHeight, int direction, int depth,
                int size, Bitmap image, float speed) {
        width = (int) (size * speed + ((float) Math.random() * 20));
        float aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
        if (aspectRatio < 1) {
            aspectRatio = bitmap.getWidth() / bitmap.getHeight();
        }
        height = (int) (width * aspectRatio);

        rotationZ = (float) Math.random() * 60 - 30;

        spin = (int) (Math.random() * 4 - 2);

        switch (direction) {

            case 1:

                // Starts between two heights and one height above the top edge, fully hidden.
                y = (float) Math.random() * height - height * 2;
                x = (float) Math.random() * (screenWidth - width);

                break;

            case 2: // from Bottom
                // Starts between one and two heights below the bottom edge.
                y = height + (float) Math.random() * height + screenHeight;
                x = (float) Math.random() * (screenWidth - width);

                break;

            case 3: // from Left

                y = (float) Math.random() * screenHeight;
                // x lies between two widths and one width left of 0, fully off screen.
                x = -((float) Math.random() * width) - width;

                // Nudges y away from both edges; with height 100 and screen height 1920, y = 30
                // becomes 80 and y = 1850 becomes 1800.
                if (y < height / 2) {
                    y = y + height / 2;
                }

                if (y > screenHeight - height) {
                    y = y - height / 2;
                }

                break;

            case 4: // from Right

                y = (float) Math.random() * screenHeight;
                // x lies between the right edge and one width past it.
                x = (float) Math.random() * width + screenWidth;

                if (y < height / 2) {
                    y = y + height / 2;
                }

                if (y > screenHeight - height) {
                    y = y - height / 2;
                }

                break;

            case 5:
                // The screen size is given as int here, so screenWidth / 3 truncates; width 1080
                // still gives y in [-720, 720).
                y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2;
                Log.e("Y", String.valueOf(y));
                x = (float) Math.random() * screenHeight - screenHeight / 2;
                // Any sprite at or below the top edge is moved left of 0 by at least two widths,
                // keeping it out of view.
                if (y >= 0) {
                    x = -Math.abs(Math.abs(x) + width * 2);
                    Log.e("X", String.valueOf(x));
                }

                break;

            case 6:
                y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2 + screenHeight;
                x = (float) Math.random() * screenHeight - screenHeight / 2 + screenWidth;
                if (y < screenHeight) {
                    x = x + (screenHeight / 2 + size);
                }

                break;

            case 7:
                y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2;
                x = (float) Math.random() * screenHeight - screenHeight / 2 + screenWidth;
                // Sprites below the top edge are shifted a full screen width to the right.
                if (y > 0) {
                    x = x + screenWidth;
                }

                break;

            case 8:
                y = (float) Math.random() * (screenWidth / 3 + screenWidth) - (screenWidth / 3 + screenWidth) / 2 + screenHeight;
                x = (float) Math.random() * screenHeight - screenHeight / 4;
                // Sprites above the bottom edge get a negative x, placing them left of the screen.
                if (y < screenHeight) {
                    x = -Math.abs(x + size);
                }

                break;

            case 9:
                // Unlike createRandom, layout puts every position exactly at the screen center,
                // with no offset.
                y = screenHeight / 2;
                x = screenWidth / 2;
                yTopToBottom = screenHeight / 2;
                xTopToBottom = screenWidth / 2;
                yRightToLeft = screenHeight / 2;
                xRightToLeft = screenWidth / 2;
                yLeftToRight = screenHeight / 2;
                xLeftToRight = screenWidth / 2;
                yLeftToRightCenter = screenHeight / 2;
                xLeftToRightCenter = screenWidth / 2;
                yRightToLeftCenter = screenHeight / 2;
                xRightToLeftCenter = screenWidth / 2;
                xLeftToRightCenterBottomLeft = screenWidth / 2;
                yLeftToRightCenterBottomLeft = screenHeight / 2;
                xRightToLeftCenterTopRight = screenWidth / 2;
                yRightToLeftCenterTopRight = screenHeight / 2;

                break;
        }

        // Same rotation ranges as createRandom, not those of the centered factories.
        rotationX = (float) Math.random() * 180 - 90;
        rotationY = (float) Math.random() * 90 - 45;

        this.depth = depth * speed + (float) Math.random() * 150;
    }
}
