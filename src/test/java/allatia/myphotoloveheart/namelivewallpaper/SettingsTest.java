/*
 * Drives the settings screen through Robolectric and checks each choice twice: in the default
 * SharedPreferences it writes to, and in the views of a settings screen started afresh, which
 * reads those preferences back. tapInDialog, pickBalloon and saveName reach the dialogs, the
 * picker grid and the name screen that a tap on the settings screen opens. started builds whatever
 * activity the last tap launched, so a test can follow the app from screen to screen. Native
 * graphics give bitmaps real pixels, which the name-image checks and the last test need when they
 * hand the saved choices to the wallpaper engine.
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The same default preferences the screens read and write; the contains() checks below rely on
     * each test starting with no keys stored.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static int shown(Activity activity, int imageView) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so results
        // compare directly with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int textView) {
        return ((TextView) activity.findViewById(textView)).getText().toString();
    }

    /** Opens a dialog of the settings screen and taps one of its views. */
    static Dialog tapInDialog(Activity settings, int opener, int... views) {
        // The opener must show its dialog during the click, since getLatestDialog only finds the
        // dialog once it has been shown.
        settings.findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Views are clicked in the order given, for example a radio button and then OK or cancel.
        for (int view : views) {
            dialog.findViewById(view).performClick();
        }
        return dialog;
    }

    /** The activity that another one started last, created and shown. */
    static Activity started(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each launch can be
        // followed once, and it is null when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded by the name in the intent's component and built with that intent, so
        // its extras reach the new activity; setup runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The settings screen that a dialog's OK reopens. */
    static Setting_Activity reopened(Activity from) throws Exception {
        return (Setting_Activity) started(from);
    }

    @Test
    public void showsTheCurrentChoices() throws Exception {
        // Direction "3" is the third cell in the table of the next test, whose icon is right;
        // rotate true should show the checked mark and hide the empty box.
        prefs.edit().putString("ALLATIA_BALLOON_SIZE", app.getString(R.string.medium_size))
                .putString("ALLATIA_BALLOON_SPEED", app.getString(R.string.fast))
                .putString("ALLATIA_BALLOON_DIRECTION", "3").putBoolean("ALLATIA_ROTATE_VALUE", true)
                .putInt("ALLATIA_CHK_THEME", R.drawable.bg_4).putInt("ALLATIA_CHK_SAMPLE", R.drawable.bubble_5)
                .putInt("ALLATIA_CHK_SAMPLE2", R.drawable.bubble_9).commit();
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        // The stored medium_size string appears on screen as "Medium".
        assertEquals("Medium", text(settings, R.id.txt_size));
        assertEquals("Fast", text(settings, R.id.txt_speed));
        assertEquals(R.drawable.right, shown(settings, R.id.img_Balloon_direction_d));
        assertEquals(View.GONE, settings.findViewById(R.id.chk_Rotate).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.chked_Rotate_visible).getVisibility());
        assertEquals(R.drawable.bg_4, shown(settings, R.id.img_Background));
        assertEquals(R.drawable.bubble_5, shown(settings, R.id.img_Balloon));
        assertEquals(R.drawable.bubble_9, shown(settings, R.id.img_Balloon2));
    }

    @Test
    public void rotateFlipsTheSettingAndItsCheck() throws Exception {
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        settings.findViewById(R.id.rel_set_rotate).performClick();
        assertTrue(prefs.getBoolean("ALLATIA_ROTATE_VALUE", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.chked_Rotate_visible).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.chk_Rotate).getVisibility());
        settings.findViewById(R.id.rel_set_rotate).performClick();
        assertFalse(prefs.getBoolean("ALLATIA_ROTATE_VALUE", true));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.chk_Rotate).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.chked_Rotate_visible).getVisibility());
    }

    @Test
    public void eachDirectionCellStoresItsValueAndIcon() throws Exception {
        // Rows follow the stored direction values 1 to 9: row i stores String.valueOf(i + 1), so
        // rel_RightCenter at index 2 stores "3" and shows the right icon.
        int[][] cells = {{R.id.rel_BottomCenter, R.drawable.down}, {R.id.rel_centerTop, R.drawable.up},
                {R.id.rel_RightCenter, R.drawable.right}, {R.id.rel_LeftCenter, R.drawable.left},
                {R.id.rel_RigthBottom, R.drawable.down_right}, {R.id.rel_left_top, R.drawable.up_left},
                {R.id.rel_LeftBottom, R.drawable.down_left}, {R.id.rel_rightTop, R.drawable.up_right},
                {R.id.rel_Center, R.drawable.center}};
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        for (int i = 0; i < cells.length; i++) {
            // Tapping a cell is enough to store the direction, with no OK button.
            tapInDialog(settings, R.id.rel_set_direction, cells[i][0]);
            assertEquals(String.valueOf(i + 1), prefs.getString("ALLATIA_BALLOON_DIRECTION", null));
            // The icon is only checked on the newly started screen, which reads the stored value,
            // and the loop goes on in that screen.
            settings = reopened(settings);
            assertEquals(cells[i][1], shown(settings, R.id.img_Balloon_direction_d));
        }
    }

    @Test
    public void sizeAndSpeedDialogsStoreOnOkOnly() throws Exception {
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        // Cancel after choosing medium must leave the key absent, not merely unchanged.
        tapInDialog(settings, R.id.rel_set_size, R.id.simpleRadioButton_mediumSize, R.id.imgCancel);
        assertFalse(prefs.contains("ALLATIA_BALLOON_SIZE"));
        // Choosing small and then OK stores the small string and dismisses the dialog.
        Dialog size = tapInDialog(settings, R.id.rel_set_size, R.id.simpleRadioButton_small, R.id.imgOk);
        assertEquals(app.getString(R.string.small), prefs.getString("ALLATIA_BALLOON_SIZE", null));
        assertFalse(size.isShowing());
        assertEquals("Small", text(reopened(settings), R.id.txt_size));

        tapInDialog(settings, R.id.rel_set_speed, R.id.simpleRadioButton_fast, R.id.imgCancel);
        assertFalse(prefs.contains("ALLATIA_BALLOON_SPEED"));
        Dialog speed = tapInDialog(settings, R.id.rel_set_speed, R.id.simpleRadioButton_medium, R.id.imgOk);
        assertEquals(app.getString(R.string.medium), prefs.getString("ALLATIA_BALLOON_SPEED", null));
        // The medium button stays checked in the dismissed dialog after OK.
        assertTrue(((RadioButton) speed.findViewById(R.id.simpleRadioButton_medium)).isChecked());
        assertEquals("Medium", text(reopened(settings), R.id.txt_speed));
        // If these two strings were equal, the check on the stored size could not tell the
        // cancelled choice from the accepted one.
        assertNotEquals(app.getString(R.string.small), app.getString(R.string.medium_size));
    }

    /** Taps balloon n (1-based) in a balloon picker that the settings screen opens. */
    static void pickBalloon(Setting_Activity settings, int opener, int n) throws Exception {
        settings.findViewById(opener).performClick();
        Activity picker = started(settings);
        // Idling the main looper lets the picker lay out its grid, so getChildAt finds the cells.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Position and id are both zero-based, so balloon 7 is child, position and id 6.
        grid.performItemClick(grid.getChildAt(n - 1), n - 1, n - 1);
        // The picker finishes itself after a tap.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void balloonPickersStoreTheTappedBalloon() throws Exception {
        // The heart photos are seeded so the test can see a balloon pick clear them to "".
        prefs.edit().putString("HEART_IMAGE", "photo").putString("HEART_IMAGE2", "photo").commit();
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        pickBalloon(settings, R.id.rel_Select_Balloon, 7);
        // The index is stored zero-based (7 becomes 6), while the sample key holds the drawable id
        // of bubble_7.
        assertEquals(6, prefs.getInt("ALLATIA_BALLOON", -1));
        assertEquals(R.drawable.bubble_7, prefs.getInt("ALLATIA_CHK_SAMPLE", -1));
        assertEquals(1, prefs.getInt("ALLATIA_CHK_BALLOON", -1));
        assertEquals("", prefs.getString("HEART_IMAGE", null));
        // The second picker writes its own set of keys and also turns ALLATIA_BALLOON2 on.
        pickBalloon(settings, R.id.rel_Select_Balloon2, 12);
        assertEquals(11, prefs.getInt("ALLATIA_BALLOON_multi", -1));
        assertEquals(R.drawable.bubble_12, prefs.getInt("ALLATIA_CHK_SAMPLE2", -1));
        assertEquals(1, prefs.getInt("ALLATIA_CHK_BALLOON2", -1));
        assertTrue(prefs.getBoolean("ALLATIA_BALLOON2", false));
        assertEquals("", prefs.getString("HEART_IMAGE2", null));
        // A new screen is built so both images come from the stored ids and not from views the
        // pickers already changed.
        settings = Robolectric.setupActivity(Setting_Activity.class);
        assertEquals(R.drawable.bubble_7, shown(settings, R.id.img_Balloon));
        assertEquals(R.drawable.bubble_12, shown(settings, R.id.img_Balloon2));
    }

    /** Types a name in a name screen that the settings screen opens, and saves it. */
    static Activity saveName(Setting_Activity settings, int opener, String name) throws Exception {
        settings.findViewById(opener).performClick();
        // The name screen's finishing state, returned to the caller, shows whether the name was
        // accepted.
        Activity screen = started(settings);
        ((EditText) screen.findViewById(R.id.edt_name)).setText(name);
        screen.findViewById(R.id.img_save).performClick();
        return screen;
    }

    static void assertNameImage(String encoded) {
        // A name is stored as an encoded image. It must be square, transparent at the corner, and
        // have more than three pure white pixels along its middle row; for a 200-pixel square that
        // row is y = 100.
        Bitmap image = Setting_Activity.decodeBase64(encoded);
        assertEquals(image.getWidth(), image.getHeight());
        assertEquals(Color.TRANSPARENT, image.getPixel(0, 0));
        int white = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            if (image.getPixel(x, image.getHeight() / 2) == Color.WHITE) {
                white++;
            }
        }
        assertTrue(white > 3);
    }

    @Test
    public void namesAreSavedAsSquareImages() throws Exception {
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        // A name of only spaces counts as empty: the screen stays open, a toast asks for a name,
        // and neither key is written.
        assertFalse(saveName(settings, R.id.rel_set_first_name, "  ").isFinishing());
        assertEquals("Please type a name", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("TEXT_IMAGE_PATH") || prefs.contains("TEXT_IMAGE"));

        assertTrue(saveName(settings, R.id.rel_set_first_name, "Anna").isFinishing());
        assertTrue(prefs.getBoolean("TEXT_IMAGE", false));
        assertNameImage(prefs.getString("TEXT_IMAGE_PATH", null));
        assertTrue(saveName(settings, R.id.rel_set_second_name, "Ben").isFinishing());
        assertTrue(prefs.getBoolean("TEXT2_IMAGE", false));
        assertNameImage(prefs.getString("TEXT2_IMAGE_PATH", null));
        // Each name screen writes to its own keys, so the two images stay apart.
        assertNotEquals(prefs.getString("TEXT_IMAGE_PATH", null), prefs.getString("TEXT2_IMAGE_PATH", null));
    }

    @Test
    public void backOpensTheWallpaperPreview() throws Exception {
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        settings.onBackPressed();
        // Back goes to the wallpaper preview and closes the settings screen.
        assertEquals(SetWallpaper_Activity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theWallpaperFloatsThePickedBalloonAndName() throws Exception {
        Setting_Activity settings = Robolectric.setupActivity(Setting_Activity.class);
        pickBalloon(settings, R.id.rel_Select_Balloon, 3);
        saveName(settings, R.id.rel_set_first_name, "Anna");
        // The engine is built after both picks, so it reads the new balloon and name from
        // preferences.
        MyWallpaper.BalloonEngine engine = (MyWallpaper.BalloonEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        StartSupport.attachSurface(engine, 1080, 1920);
        Bitmap balloon = BitmapFactory.decodeResource(app.getResources(), R.drawable.bubble_3);
        Bitmap name = Setting_Activity.decodeBase64(prefs.getString("TEXT_IMAGE_PATH", null));
        boolean sawBalloon = false, sawName = false;
        for (Bitmap bitmap : engine.balloonBitmaps) {
            // sameAs compares size and pixels, so each flag turns true only for an exact copy of
            // bubble_3 or of the decoded name image.
            sawBalloon |= bitmap.sameAs(balloon);
            sawName |= bitmap.sameAs(name);
        }
        assertTrue(sawBalloon && sawName);
        assertFalse(engine.particles.isEmpty());
    }
}
