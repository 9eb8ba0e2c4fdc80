/*
 * Turns a typed name into a white, shadowed text image at a size set by a seek bar, encodes it as
 * a string and saves it in default shared preferences. The save button rejects a blank name with a
 * toast and keeps the screen open; otherwise drawName builds the bitmap, store writes it, and the
 * activity finishes. Subclasses change only store to fill a different slot.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

/** The user types a name; saving turns it into an image that the wallpaper floats with the balloons. */
public class FirstNameText_Activity extends Activity {
    EditText edt_name;
    SeekBar sbNameSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_text_activity);
        edt_name = (EditText) findViewById(R.id.edt_name);
        sbNameSize = (SeekBar) findViewById(R.id.sbNameSize);
        findViewById(R.id.img_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name made only of spaces counts as empty and is refused.
                String name = edt_name.getText().toString().trim();
                if (name.length() == 0) {
                    Toast.makeText(FirstNameText_Activity.this, "Please type a name", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FirstNameText_Activity.this).edit();
                store(editor, Background_Activity.encodeTobase64(drawName(name)));
                editor.apply();
                finish();
            }
        });
    }

    /**
     * The name centred on a square transparent bitmap: FloatingSprite sizes every image as square
     * or taller, so a square keeps the name readable.
     */
    Bitmap drawName(String name) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(getAssets(), "PTS55F.TTF"));
        // progress 0 still gives readable text
        paint.setTextSize(20 + sbNameSize.getProgress());
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The side is the larger of the text's width and its line height, plus 16 pixels, leaving
        // 8 pixels of margin on every side.
        int side = (int) Math.ceil(Math.max(paint.measureText(name), metrics.descent - metrics.ascent)) + 16;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the glyphs: with ascent -30 and descent 8 the baseline sits 11 pixels below
        // the middle.
        canvas.drawText(name, side / 2f, side / 2f - (metrics.ascent + metrics.descent) / 2, paint);
        return bitmap;
    }

    protected void store(SharedPreferences.Editor editor, String encoded) {
        editor.putString("TEXT_IMAGE_PATH", encoded);
        editor.putBoolean("TEXT_IMAGE", true);
    }
}
