/*
 * Settings screen for the name live wallpaper, built on the default SharedPreferences that other
 * screens also read and write. onCreate links each settings row to another activity or to one of
 * three dialogs, and fills the size, speed, direction and rotate summaries from the stored keys.
 * The direction, size and speed dialogs save a choice and then start Setting_Activity again,
 * because those summaries are only filled in onCreate. onResume redraws the background and balloon
 * previews every time the screen comes back, and onDestroy empties the app's cache directory.
 * Banner and native ads are loaded only when PhotographyApps_Const.isActive_Flag is set.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearly every field is a view looked up in onCreate or in one of the dialogs. State lives in
 * preferences, not in these fields, so a relaunch loses nothing.
 */
public class Setting_Activity extends Activity {

    /**
     * Native ad state: nativeAd is created in onCreate, and the two layouts are filled by
     * showNativeAd once the ad loads.
     */
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private NativeAd nativeAd;
    /**
     * Default SharedPreferences for the app. The ALLATIA_* and FIRST_HEART keys used in this class
     * are shared with the activities it opens.
     */
    SharedPreferences preferences;
    /**
     * Reassigned by both showDialogSize and showDialog from the sbNameSize id of whichever dialog
     * layout is showing.
     */
    SeekBar seekbar;
    ImageView imgView_balloon;
    ImageView imgView_balloon2;
    ImageView imgView_background;
    ImageView imgView_Direction;
    ImageView chk_Rotate_value;
    ImageView chk_Rotate_value_visible;
    TextView txt_size;
    TextView txt_speed;
    /**
     * Read from ALLATIA_BALLOON with a default of 0 when the key has never been written.
     */
    int balloonId;
    String i;
    private Activity activity;
    Context context,mContext;
    RadioButton simpleRadioButton_small, simpleRadioButton_mediumSize, simpleRadioButton_big;
    RadioButton simpleRadioButton_slow, simpleRadioButton_medium, simpleRadioButton_fast;
    RelativeLayout rel_select_balloon, rel_select_photo, rel_select_photo2, rel_select_background, rel_select_balloon2;
    RelativeLayout rel_set_first_name, rel_set_second_name;
    RelativeLayout rel_set_speed, rel_set_size;
    RelativeLayout rel_set_direction;
    RelativeLayout rel_set_rotate;
    RelativeLayout rel_L_T, rel_C_T, rel_R_T;
    RelativeLayout rel_L_C, rel_C, rel_R_C;
    RelativeLayout rel_B_L, rel_B_C, rel_B_R;
    private com.facebook.ads.AdView adView1;
    /**
     * Request code passed to ActivityCompat.requestPermissions, so the permission result comes
     * back tagged with 3.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Must be assigned before any of the preference reads below and before any listener fires,
        // since every handler uses this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.setting_activity);
        // The permission helpers pass this field to ActivityCompat and ContextCompat, so it has to
        // be set before the camera check that follows.
        activity = this;
        mContext = this;
        context = getApplicationContext();

        // Asks for CAMERA only when it is not already granted. requestPermissionForCamera may show
        // a toast instead of the system dialog.
        if (!checkPermissionForCamera()) {
            requestPermissionForCamera();
        }
        // Guarded to API 19 and up, which matches the @TargetApi(KITKAT) annotation on onCreate.
        if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // When the flag is off, neither ad is created, and banner_container and
        // native_ad_container keep whatever the layout gives them.
        if(PhotographyApps_Const.isActive_Flag) {
            // Banner ad 50dp high, added to banner_container and loaded right away.
            adView1 = new com.facebook.ads.AdView(this, PhotographyApps_Const.FB_BANNER_AD_PUB_ID, AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
            adContainer.addView(adView1);
            adView1.loadAd();

            nativeAd = new NativeAd(this, PhotographyApps_Const.FB_NATIVE_AD_PUB_ID);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Skips the callback if nativeAd was cleared or the callback is for another ad
                    // object. Only the ad this activity requested gets rendered.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    showNativeAd(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Loading is asynchronous: showNativeAd runs later from onAdLoaded, not here.
            nativeAd.loadAd();
        }
        rel_select_balloon=(RelativeLayout)findViewById(R.id.rel_Select_Balloon);
        rel_select_balloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP means that if Bubble_Activity is already in the task, the activities
                // above it are cleared rather than a second copy being stacked. Every navigation
                // row below uses the same flag.
                Intent intent = new Intent(Setting_Activity.this, Bubble_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


            }
        });
        // Second balloon picker. It mirrors the first row but opens Bubble_Activity2, which pairs
        // with the ALLATIA_CHK_BALLOON2 / ALLATIA_CHK_SAMPLE2 preview in onResume.
        rel_select_balloon2 = (RelativeLayout) findViewById(R.id.rel_Select_Balloon2);
        rel_select_balloon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Activity.this, Bubble_Activity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        rel_set_first_name = (RelativeLayout) findViewById(R.id.rel_set_first_name);
        rel_set_first_name.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Setting_Activity.this, FirstNameText_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        rel_set_second_name = (RelativeLayout) findViewById(R.id.rel_set_second_name);
        rel_set_second_name.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Setting_Activity.this, SecondNameTextActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        rel_select_background = (RelativeLayout) findViewById(R.id.rel_select_background);
        rel_select_photo = (RelativeLayout) findViewById(R.id.rel_select_photo);
        rel_select_photo2 = (RelativeLayout) findViewById(R.id.rel_select_photo2);

        rel_set_speed = (RelativeLayout) findViewById(R.id.rel_set_speed);
        rel_set_size = (RelativeLayout) findViewById(R.id.rel_set_size);
        imgView_balloon = (ImageView) findViewById(R.id.img_Balloon);
        imgView_balloon2 = (ImageView) findViewById(R.id.img_Balloon2);
        imgView_background = (ImageView) findViewById(R.id.img_Background);
        txt_speed = (TextView) findViewById(R.id.txt_speed);
        txt_size = (TextView) findViewById(R.id.txt_size);
        // Defaults to 0 when no balloon has been stored yet.
        balloonId = preferences.getInt("ALLATIA_BALLOON", 0);

        Typeface.createFromAsset(getAssets(), "PTS55F.TTF");
        rel_set_direction = (RelativeLayout) findViewById(R.id.rel_set_direction);
        rel_set_rotate = (RelativeLayout) findViewById(R.id.rel_set_rotate);
        chk_Rotate_value = (ImageView) findViewById(R.id.chk_Rotate);
        chk_Rotate_value_visible = (ImageView) findViewById(R.id.chked_Rotate_visible);
        imgView_Direction = (ImageView) findViewById(R.id.img_Balloon_direction_d);
        // The stored size is the text of a string resource (small, medium_size or big), and an
        // empty store defaults to big. For example, with nothing saved the default equals
        // R.string.big and the label reads "Big". If the stored text matches none of the three
        // current resource strings, txt_size keeps its layout text.
        if (preferences.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big)).equals(getResources().getString(R.string.small))) {
            txt_size.setText("Small");
        } else if (preferences.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big)).equals(getResources().getString(R.string.medium_size))) {
            txt_size.setText("Medium");
        } else if (preferences.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big)).equals(getResources().getString(R.string.big))) {
            txt_size.setText("Big");
        }

        // Same scheme for speed, but the default is R.string.slow, so a fresh install shows
        // "Slow". A stored value matching none of slow, medium or fast leaves txt_speed unchanged.
        if (preferences.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)).equals(getResources().getString(R.string.slow))) {
            txt_speed.setText("Slow");
        } else if (preferences.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)).equals(getResources().getString(R.string.medium))) {
            txt_speed.setText("Medium");
        } else if (preferences.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)).equals(getResources().getString(R.string.fast))) {
            txt_speed.setText("Fast");
        }

        // Direction is stored as a string code "1" to "9" written by showDialogDirection, and "1"
        // (down arrow) is the default. Any other value leaves the layout's own image in
        // imgView_Direction.
        final String image_direction_value = preferences.getString("ALLATIA_BALLOON_DIRECTION", "1");
        if (image_direction_value.equals("1")) {
            imgView_Direction.setImageResource(R.drawable.down);
        }
        if (image_direction_value.equals("2")) {
            imgView_Direction.setImageResource(R.drawable.up);
        }
        if (image_direction_value.equals("3")) {
            imgView_Direction.setImageResource(R.drawable.right);
        }
        if (image_direction_value.equals("4")) {
            imgView_Direction.setImageResource(R.drawable.left);
        }
        if (image_direction_value.equals("5")) {
            imgView_Direction.setImageResource(R.drawable.down_right);
        }
        if (image_direction_value.equals("6")) {
            imgView_Direction.setImageResource(R.drawable.up_left);
        }
        if (image_direction_value.equals("7")) {
            imgView_Direction.setImageResource(R.drawable.down_left);
        }
        if (image_direction_value.equals("8")) {
            imgView_Direction.setImageResource(R.drawable.up_right);
        }
        if (image_direction_value.equals("9")) {
            imgView_Direction.setImageResource(R.drawable.center);
        }

        // Rotate is shown as a pair of icons where exactly one is visible: chk_Rotate when false
        // (the default), chked_Rotate_visible when true.
        Boolean image_rotate_value = preferences.getBoolean("ALLATIA_ROTATE_VALUE", false);
        if (image_rotate_value.equals(false)) {
            chk_Rotate_value.setVisibility(View.VISIBLE);
            chk_Rotate_value_visible.setVisibility(View.GONE);
        } else {
            chk_Rotate_value.setVisibility(View.GONE);
            chk_Rotate_value_visible.setVisibility(View.VISIBLE);
        }
        rel_set_rotate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The visible icon is the toggle's current state. A click flips both icons and
                // saves the new boolean with apply(), which writes to disk in the background; no
                // relaunch is needed because the icons are updated directly.
                if (chk_Rotate_value.getVisibility() == View.VISIBLE) {

                    chk_Rotate_value.setVisibility(View.GONE);
                    chk_Rotate_value_visible.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor edits = preferences.edit();
                    edits.putBoolean("ALLATIA_ROTATE_VALUE", true);
                    edits.apply();

                } else {
                    chk_Rotate_value.setVisibility(View.VISIBLE);
                    chk_Rotate_value_visible.setVisibility(View.GONE);
                    SharedPreferences.Editor edits = preferences.edit();
                    edits.putBoolean("ALLATIA_ROTATE_VALUE", false);
                    edits.apply();
                }
            }
        });
        rel_set_direction.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialogDirection();
            }
        });

        rel_set_size.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialogSize();
            }
        });

        rel_set_speed.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialog();
            }
        });
        // Opens Background_Activity. When the user returns, onResume shows the newly chosen
        // background.
        rel_select_background.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Setting_Activity.this, Background_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Both photo rows open the same HeartCropActivity and differ only in FIRST_HEART: true
        // here, false for the second row. commit() writes synchronously, so the flag is stored
        // before the crop screen starts.
        rel_select_photo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putBoolean("FIRST_HEART", true);
                edits.commit();
                Intent intent = new Intent(Setting_Activity.this, HeartCropActivity.class);
                startActivity(intent);
            }
        });
        rel_select_photo2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                SharedPreferences.Editor edits = preferences.edit();
                edits.putBoolean("FIRST_HEART", false);
                edits.commit();
                Intent intent = new Intent(Setting_Activity.this, HeartCropActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every return to this screen, so backgrounds and balloons picked in other activities
     * appear without restarting it.
     */
    protected void onResume() {
        super.onResume();

        // ALLATIA_CHK_BACK == 1 (also the default) means ALLATIA_CHK_THEME holds a drawable
        // resource id, falling back to bg_1. Any other value means a photo was stored as Base64
        // under ALLATIA_BACK_PHOTO.
        if (preferences.getInt("ALLATIA_CHK_BACK", 1) == 1) {
            imgView_background.setImageResource(preferences.getInt("ALLATIA_CHK_THEME", R.drawable.bg_1));
        } else {
            Bitmap imageBitmap = null;
            try {
                // A missing photo key passes null into decodeBase64. The catch covers
                // NullPointerException and OutOfMemoryError, and in either case imageBitmap stays
                // null.
                imageBitmap = decodeBase64(preferences.getString("ALLATIA_BACK_PHOTO", null));
            } catch (OutOfMemoryError | NullPointerException oom) {
            }
            // The same bitmap, possibly null, is published to the shared static CommanUtil.mainBg,
            // so other code sees the background shown here.
            CommanUtil.mainBg = imageBitmap;
            imgView_background.setImageBitmap(imageBitmap);
        }

        // Each balloon preview is set from a stored drawable id only when its flag is 1, the
        // default. Otherwise the preview keeps whatever image it already had.
        if (preferences.getInt("ALLATIA_CHK_BALLOON", 1) == 1) {
            imgView_balloon.setImageResource(preferences.getInt("ALLATIA_CHK_SAMPLE", R.drawable.bubble_1));
        }
        if (preferences.getInt("ALLATIA_CHK_BALLOON2", 1) == 1) {
            imgView_balloon2.setImageResource(preferences.getInt("ALLATIA_CHK_SAMPLE2", R.drawable.bubble_1));
        }

    }

    /**
     * If the system reports that a rationale should be shown, only a toast is displayed and no
     * permission request is made. Otherwise the standard CAMERA request dialog opens with
     * CAMERA_PERMISSION_REQUEST_CODE.
     */
    public void requestPermissionForCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            Toast.makeText(activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Returns true only when CAMERA is currently granted to this app.
     */
    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Turns Base64 text (DEFAULT flags) back into bytes, then into a Bitmap. BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

    }

    /**
     * Shows a 3x3 grid of direction cells. Each cell stores one code and restarts this activity so
     * the direction arrow in onCreate reflects it.
     */
    public void showDialogDirection() {

        // No title, a transparent window background and no dismissal on outside touch, so the
        // dialog closes through a cell tap or the back key.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.bubble_direction_dialog);

        // These fields are overwritten every time the dialog opens, so they always point at the
        // views of the newest dialog.
        rel_L_T = (RelativeLayout) dialog.findViewById(R.id.rel_left_top);
        rel_C_T = (RelativeLayout) dialog.findViewById(R.id.rel_centerTop);
        rel_R_T = (RelativeLayout) dialog.findViewById(R.id.rel_rightTop);
        rel_L_C = (RelativeLayout) dialog.findViewById(R.id.rel_LeftCenter);
        rel_C = (RelativeLayout) dialog.findViewById(R.id.rel_Center);
        rel_R_C = (RelativeLayout) dialog.findViewById(R.id.rel_RightCenter);
        rel_B_L = (RelativeLayout) dialog.findViewById(R.id.rel_LeftBottom);
        rel_B_C = (RelativeLayout) dialog.findViewById(R.id.rel_BottomCenter);
        rel_B_R = (RelativeLayout) dialog.findViewById(R.id.rel_RigthBottom);

        // Cell-to-code mapping, matching the arrows drawn in onCreate: bottom-center 1 (down),
        // center-top 2 (up), right-center 3 (right), left-center 4 (left), bottom-right 5,
        // left-top 6, bottom-left 7, right-top 8, center 9.
        rel_B_C.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "1");
                edits.apply();
                // The relaunch matters because the direction arrow is only set in onCreate. The
                // preference is applied first, so the new screen reads the new code; NO_ANIMATION
                // hides the switch. Each cell handler repeats this pattern.
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // The dialog is closed after the new start is requested, so it does not stay
                // attached to this instance.
                dialog.cancel();
            }
        });

        rel_C_T.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "2");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_R_C.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "3");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_L_C.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "4");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_B_R.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "5");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_L_T.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "6");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_B_L.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "7");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_R_T.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "8");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        rel_C.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                edits.putString("ALLATIA_BALLOON_DIRECTION", "9");
                edits.apply();
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Size dialog: the radio matching the stored size is pre-checked, using the same big default
     * as onCreate. OK saves and relaunches, while cancel only closes without writing.
     */
    public void showDialogSize() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.bubble_size_dialog);
        simpleRadioButton_small = (RadioButton) dialog.findViewById(R.id.simpleRadioButton_small);
        simpleRadioButton_mediumSize = (RadioButton) dialog.findViewById(R.id.simpleRadioButton_mediumSize);
        simpleRadioButton_big = (RadioButton) dialog.findViewById(R.id.simpleRadioButton_big);
        seekbar = (SeekBar) dialog.findViewById(R.id.sbNameSize);

        // If the stored text matches none of the three resources, no radio starts checked.
        if (preferences.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big)).equals(getResources().getString(R.string.small))) {
            simpleRadioButton_small.setChecked(true);
        } else if (preferences.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big)).equals(getResources().getString(R.string.medium_size))) {
            simpleRadioButton_mediumSize.setChecked(true);
        } else if (preferences.getString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big)).equals(getResources().getString(R.string.big))) {
            simpleRadioButton_big.setChecked(true);
        }

        ImageView img_ok = (ImageView) dialog.findViewById(R.id.imgOk);
        ImageView img_cancel = (ImageView) dialog.findViewById(R.id.imgCancel);
        img_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                // If no radio is checked, nothing is written, but the activity is still relaunched
                // below.
                if (simpleRadioButton_small.isChecked()) {
                    edits.putString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.small));
                    edits.apply();
                } else if (simpleRadioButton_mediumSize.isChecked()) {
                    edits.putString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.medium_size));
                    edits.apply();
                } else if (simpleRadioButton_big.isChecked()) {
                    edits.putString("ALLATIA_BALLOON_SIZE", getResources().getString(R.string.big));
                    edits.apply();
                }
                // Relaunch so onCreate rebuilds the "Small"/"Medium"/"Big" label from the value
                // just applied.
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Speed dialog, built the same way as showDialogSize but on ALLATIA_BALLOON_SPEED with slow as
     * the default and the slow/medium/fast resource strings.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.bubble_speed_dialog);
        simpleRadioButton_slow = (RadioButton) dialog.findViewById(R.id.simpleRadioButton_slow);
        simpleRadioButton_medium = (RadioButton) dialog.findViewById(R.id.simpleRadioButton_medium);
        simpleRadioButton_fast = (RadioButton) dialog.findViewById(R.id.simpleRadioButton_fast);
        seekbar = (SeekBar) dialog.findViewById(R.id.sbNameSize);


        if (preferences.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)).equals(getResources().getString(R.string.slow))) {
            simpleRadioButton_slow.setChecked(true);
        } else if (preferences.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)).equals(getResources().getString(R.string.medium))) {
            simpleRadioButton_medium.setChecked(true);
        } else if (preferences.getString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow)).equals(getResources().getString(R.string.fast))) {
            simpleRadioButton_fast.setChecked(true);
        }


        ImageView img_ok = (ImageView) dialog.findViewById(R.id.imgOk);
        ImageView img_cancel = (ImageView) dialog.findViewById(R.id.imgCancel);
        img_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edits = preferences.edit();
                // Writes the text of the checked speed resource. With no radio checked, nothing is
                // saved but the relaunch still happens.
                if (simpleRadioButton_slow.isChecked()) {
                    edits.putString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.slow));
                    edits.apply();
                } else if (simpleRadioButton_medium.isChecked()) {
                    edits.putString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.medium));
                    edits.apply();
                } else if (simpleRadioButton_fast.isChecked()) {
                    edits.putString("ALLATIA_BALLOON_SPEED", getResources().getString(R.string.fast));
                    edits.apply();
                }

                // Relaunch so onCreate rebuilds the "Slow"/"Medium"/"Fast" label from the saved
                // value.
                Intent intent = new Intent(Setting_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                dialog.cancel();
            }
        });

        // Cancel closes the dialog without touching preferences or relaunching.
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Back always leads to SetWallpaper_Activity, with CLEAR_TOP so an existing copy in the task
     * is reused, and this screen is finished.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Setting_Activity.this, SetWallpaper_Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        super.onBackPressed();
    }
    /**
     * Every time this activity is destroyed, the app's whole cache directory is emptied. Any
     * exception is only printed.
     */
    public void onDestroy()
    {
        super.onDestroy();
        try {
            Setting_Activity.trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the cache directory recursively through deleteDir, and swallows any exception so
     * cleanup never interrupts the caller. deleteDir also deletes the cache directory itself.
     */
    public static void trimCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            if(dir!=null && dir.isDirectory())
            {
                deleteDir(dir);
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Depth-first delete: children first, then the entry itself. For example, with cache/a/b.png
     * it deletes b.png, then a, then cache. It returns false at the first child that fails,
     * leaving that child's remaining siblings and the parent in place.
     */
    public static boolean deleteDir(File dir)
    {
        if(dir!=null && dir.isDirectory())
        {
            String children[] = dir.list();
            for(int i=0;i<children.length;i++)
            {
                boolean success = deleteDir(new File(dir,children[i]));
                if(!success)
                {
                    return false;
                }
            }
        }
        // For a plain file this is the only step: File.delete() returns whether the file was
        // removed.
        return dir.delete();
    }
    /**
     * Renders a loaded native ad. unregisterView first drops any earlier view binding of this ad.
     * ad_unit is then inflated into native_ad_container with attachToRoot false and added
     * explicitly.
     */
    private void showNativeAd(NativeAd nativeAd) {

        nativeAd.unregisterView();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(Setting_Activity.this);
        adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);
        // Searched across the activity's whole view tree, which by this point includes the
        // inflated ad_unit. The AdChoices view is added to whichever ad_choices_container that
        // search finds.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(Setting_Activity.this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as click targets. The media
        // and icon views are passed separately so the SDK fills them.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

}
