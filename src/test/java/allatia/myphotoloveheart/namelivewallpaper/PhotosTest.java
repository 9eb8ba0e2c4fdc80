/*
 * Checks the photo and picture choices end to end under Robolectric: background pictures and a
 * gallery background stored and shown in the settings screen, the cropped gallery photo drawn by
 * the wallpaper engine, TouchImageView's drag, and hearts cut from gallery photos for both slots.
 * Gallery answers are solid-colour PNGs written to the cache directory, so each check reads a
 * known colour back at a pixel. Screens share state through default shared preferences and the
 * saved photo file, which the After method deletes.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
    /** Where Background_Activity saves the cropped photo and MyWallpaper reads it. */
    static final File SAVED = new File("/sdcard/" + UtillConstant.app_name + "/Background_Image.jpg");
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Read when JUnit creates the instance for each test, so cleanup deletes /sdcard only if a
     * test made it.
     */
    final boolean sdcardWasThere = new File("/sdcard").exists();

    @After
    public void removeSavedPhoto() {
        // The file, then its folder, then /sdcard are deleted in that order because File.delete
        // removes only empty directories.
        SAVED.delete();
        SAVED.getParentFile().delete();
        if (!sdcardWasThere) {
            new File("/sdcard").delete();
        }
    }

    /** A solid-colour PNG that the gallery hands back. */
    Intent picked(int width, int height, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(app.getCacheDir(), "picked" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The colour in the file name gives each colour its own file.
        return new Intent().setData(Uri.fromFile(file));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundPicturesAreStoredAndShown() throws Exception {
        // Each row holds the picture's view id, the 0-based index stored for it, and its drawable;
        // the fifth picture stores 4.
        int[][] pictures = {{R.id.imgView_Back5, 4, R.drawable.bg_5}, {R.id.imgView_Back17, 16, R.drawable.bg_17}};
        for (int[] picture : pictures) {
            Background_Activity backgrounds = Robolectric.setupActivity(Background_Activity.class);
            backgrounds.findViewById(picture[0]).performClick();
            assertTrue(backgrounds.isFinishing());
            assertEquals(picture[1], prefs.getInt("ALLATIA_CHK_BACKGROUND", -1));
            assertEquals(picture[2], prefs.getInt("ALLATIA_CHK_THEME", -1));
            assertEquals(1, prefs.getInt("ALLATIA_CHK_BACK", -1));
            Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
            // The settings screen reads the choice back and shows the same drawable resource.
            assertEquals(picture[2], shadowOf(((ImageView) settings.findViewById(R.id.img_Background)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void galleryPhotoIsCroppedSavedAndDrawnByTheWallpaper() throws Exception {
        Background_Activity backgrounds = Robolectric.setupActivity(Background_Activity.class);
        backgrounds.findViewById(R.id.imgView_gallery).performClick();
        // Tapping the gallery tile records 23 before any photo is picked.
        assertEquals(23, prefs.getInt("ALLATIA_CHK_BACKGROUND", -1));
        ShadowActivity.IntentForResult request = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals("android.intent.action.PICK", request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        // A 400x200 red photo, wider than tall, is returned as the pick.
        shadowOf(backgrounds).receiveResult(request.intent, Activity.RESULT_OK, picked(400, 200, Color.RED));
        idle();
        Dialog crop = ShadowDialog.getLatestDialog();
        assertTrue(crop.isShowing());
        ImageView image = crop.findViewById(R.id.img_crop);
        assertTrue(image.getDrawable().getIntrinsicWidth() > image.getDrawable().getIntrinsicHeight());
        crop.findViewById(R.id.img_rotate).performClick();
        // Rotating once turns the landscape photo to portrait.
        assertTrue(image.getDrawable().getIntrinsicWidth() < image.getDrawable().getIntrinsicHeight());

        crop.findViewById(R.id.img_save).performClick();
        assertTrue(SAVED.isFile());
        assertEquals(2, prefs.getInt("ALLATIA_CHK_BACK", -1));
        Bitmap stored = Setting_Activity.decodeBase64(prefs.getString("ALLATIA_BACK_PHOTO", null));
        // The stored photo is decoded back and its centre must still be the picked red.
        assertEquals(Color.RED, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
        Intent intent = shadowOf(backgrounds).getNextStartedActivity();
        // The intent Background_Activity started after saving opens the settings screen, whose
        // preview must hold the same pixels.
        Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class, intent).setup().get();
        assertTrue(((BitmapDrawable) ((ImageView) settings.findViewById(R.id.img_Background)).getDrawable()).getBitmap().sameAs(stored));

        MyWallpaper.BalloonEngine engine = (MyWallpaper.BalloonEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        Bitmap frame = StartSupport.attachSurface(engine, 1080, 1920);
        // Near the bottom centre of the frame the background photo must show, checked with
        // near-red channel ranges rather than an exact colour.
        int drawn = frame.getPixel(540, 1900);
        assertTrue(Color.red(drawn) > 240 && Color.green(drawn) < 16 && Color.blue(drawn) < 16);

        // a saved photo that no longer decodes gives the first background picture
        try (FileOutputStream out = new FileOutputStream(SAVED)) {
            // Three bytes are not an image, so the engine cannot decode the file.
            out.write(new byte[]{1, 2, 3});
        }
        engine = (MyWallpaper.BalloonEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        frame = StartSupport.attachSurface(engine, 1080, 1920);
        Bitmap first = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_1);
        // The frame at that point must match bg_1's top-left pixel.
        assertEquals(first.getPixel(0, 0), frame.getPixel(540, 1900));
    }

    @Test
    public void dragMovesThePictureAndTellsTheListener() {
        TouchImageView view = new TouchImageView(app);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laying out a 100x100 view calls onSizeChanged, so the 100x100 bitmap fits at scale 1
        // with no offset.
        view.layout(0, 0, 100, 100);
        final int[] moves = {0};
        view.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                moves[0]++;
            }
        });
        Matrix before = new Matrix(view.getImageMatrix());
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The drag from (50,50) to (80,65) must shift the picture by 30 and 15 and notify the
        // listener exactly once.
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 65, 0));
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertNotEquals(before, view.getImageMatrix());
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(15, values[Matrix.MTRANS_Y], 0.01);
        assertEquals(1, moves[0]);
    }

    /** HeartCropActivity as Setting_Activity opens it, with the gallery's answer. */
    HeartCropActivity cropHeart(int opener, Intent answer) throws Exception {
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        settings.findViewById(opener).performClick();
        // Building the activity from the intent that settings started runs onCreate, which
        // requests the gallery pick read next.
        HeartCropActivity crop = Robolectric.buildActivity(HeartCropActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals("android.intent.action.PICK", request.intent.getAction());
        // A null answer is sent as a cancelled result, which makes the activity finish itself;
        // otherwise the photo is framed and saved.
        shadowOf(crop).receiveResult(request.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle();
        if (!crop.isFinishing()) {
            crop.findViewById(R.id.img_save).performClick();
        }
        assertTrue(crop.isFinishing());
        return crop;
    }

    /**
     * A heart must be square, hold the photo colour at its centre and be transparent at opposite
     * corners, where the mask leaves nothing.
     */
    static void assertHeart(String encoded, int color) {
        Bitmap heart = Setting_Activity.decodeBase64(encoded);
        assertEquals(heart.getWidth(), heart.getHeight());
        assertEquals(color, heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2));
        assertEquals(0, Color.alpha(heart.getPixel(0, 0)));
        assertEquals(0, Color.alpha(heart.getPixel(heart.getWidth() - 1, heart.getHeight() - 1)));
    }

    @Test
    public void heartsAreCutFromPhotos() throws Exception {
        // A cancelled pick must not write the first heart.
        cropHeart(R.id.rel_select_photo, null);
        assertFalse(prefs.contains("HEART_IMAGE"));

        // A green 120x80 photo through the first opener fills only the first slot.
        cropHeart(R.id.rel_select_photo, picked(120, 80, Color.GREEN));
        assertHeart(prefs.getString("HEART_IMAGE", null), Color.GREEN);
        assertEquals(2, prefs.getInt("ALLATIA_CHK_BALLOON", -1));
        assertFalse(prefs.contains("HEART_IMAGE2"));

        // The second opener sends a yellow photo to the second slot.
        cropHeart(R.id.rel_select_photo2, picked(80, 120, Color.YELLOW));
        assertHeart(prefs.getString("HEART_IMAGE2", null), Color.YELLOW);
        assertTrue(prefs.getBoolean("ALLATIA_BALLOON2", false));
        assertEquals(2, prefs.getInt("ALLATIA_CHK_BALLOON2", -1));

        MyWallpaper.BalloonEngine engine = (MyWallpaper.BalloonEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        StartSupport.attachSurface(engine, 1080, 1920);
        // With both hearts stored, every sprite the engine floats must show one of them at its
        // centre.
        for (FloatingSprite sprite : engine.particles) {
            int centre = sprite.bitmap.getPixel(sprite.bitmap.getWidth() / 2, sprite.bitmap.getHeight() / 2);
            assertTrue(centre == Color.GREEN || centre == Color.YELLOW);
        }
    }
}
