/*
 * Opens the gallery picker as soon as it starts, shows the chosen photo in a TouchImageView for
 * the user to frame, and on save cuts what the view displays to the mask's shape. The result is
 * encoded and written to one of two heart slots in default shared preferences, after which the
 * activity finishes. A cancelled pick, no data or a photo that fails to decode closes the activity
 * without writing anything.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.FileNotFoundException;

/**
 * Cuts a heart from a gallery photo: the user moves and zooms the photo inside a square frame,
 * and saving cuts the framed part to the shape of the mask drawable.
 */
public class HeartCropActivity extends Activity {
    public static final int REQUEST_CODE_GALLERY = 1;
    SharedPreferences preferences;
    TouchImageView img_heart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_crop_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        img_heart = (TouchImageView) findViewById(R.id.img_heart);
        findViewById(R.id.img_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHeart();
            }
        });
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        startActivityForResult(gallery, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        // Only an OK result carrying a URI is decoded; any other outcome leaves photo null and
        // ends in finish below.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (photo == null) {
            finish();
            return;
        }
        img_heart.setImageBitmap(photo);
    }

    private void saveHeart() {
        // The view's drawn content is captured, so the crop follows the user's current zoom and
        // position, not the raw photo.
        Bitmap framed = Background_Activity.loadBitmapFromView(img_heart);
        Bitmap heart = Bitmap.createBitmap(framed.getWidth(), framed.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(heart);
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
        canvas.drawBitmap(mask, null, new Rect(0, 0, heart.getWidth(), heart.getHeight()), null);
        Paint paint = new Paint();
        // SRC_IN keeps the photo's pixels only where the mask already drew and takes the mask's
        // alpha, so everything outside the heart is transparent; the mask must be drawn first for
        // this to work.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(framed, 0, 0, paint);

        String encoded = Background_Activity.encodeTobase64(heart);
        SharedPreferences.Editor editor = preferences.edit();
        // FIRST_HEART picks the slot and is true when absent; the second slot also raises
        // ALLATIA_BALLOON2, as Bubble_Activity2 does.
        if (preferences.getBoolean("FIRST_HEART", true)) {
            editor.putString("HEART_IMAGE", encoded);
            editor.putInt("ALLATIA_CHK_BALLOON", 2);
        } else {
            editor.putString("HEART_IMAGE2", encoded);
            editor.putBoolean("ALLATIA_BALLOON2", true);
            editor.putInt("ALLATIA_CHK_BALLOON2", 2);
        }
        editor.apply();
        finish();
    }
}
