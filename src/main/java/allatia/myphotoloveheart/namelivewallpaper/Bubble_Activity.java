/*
 * Lets the user pick one of twenty balloon drawables from a four-column grid and writes the choice
 * to default shared preferences before closing. Drawables are looked up by the name bubble_N, and
 * store decides which keys are written, so a subclass can reuse the grid for another slot.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/** Shows the balloons bubble_1..bubble_20 in a grid; the one tapped becomes the wallpaper's balloon. */
public class Bubble_Activity extends Activity {
    static final int BALLOON_COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 72 dp in pixels for each cell; at density 3 that is 216 pixels square.
        final int size = (int) (72 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return BALLOON_COUNT;
            }

            @Override
            public Object getItem(int position) {
                return balloon(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one, so scrolling does not create
                // a new ImageView per position.
                ImageView imageView = convertView == null ? new ImageView(Bubble_Activity.this) : (ImageView) convertView;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setImageResource(balloon(position));
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Bubble_Activity.this).edit();
                store(editor, position);
                // The preferences are applied before finish so the choice is queued even though
                // the screen closes at once.
                editor.apply();
                finish();
            }
        });
        setContentView(grid);
    }

    /** The drawable of balloon n (0-based), in the order of MyWallpaper's balloonsMulti. */
    int balloon(int position) {
        // Position 0 maps to bubble_1 and 19 to bubble_20; getIdentifier returns 0 when no
        // drawable of that name exists.
        return getResources().getIdentifier("bubble_" + (position + 1), "drawable", getPackageName());
    }

    /** The first balloon; an empty HEART_IMAGE has the wallpaper draw the balloon, not an earlier photo heart. */
    protected void store(SharedPreferences.Editor editor, int position) {
        editor.putInt("ALLATIA_BALLOON", position);
        editor.putInt("ALLATIA_CHK_SAMPLE", balloon(position));
        // 1 marks the slot as a balloon; HeartCropActivity writes 2 to the same key for a photo
        // heart.
        editor.putInt("ALLATIA_CHK_BALLOON", 1);
        editor.putString("HEART_IMAGE", "");
    }
}
