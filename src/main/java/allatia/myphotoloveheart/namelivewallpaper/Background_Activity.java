/*
 * Lets the user choose the wallpaper background, either one of 23 bundled drawables or a photo
 * from the gallery, and stores the choice in the default SharedPreferences. Tapping a drawable
 * tile writes that drawable's resource id and index and then closes the screen. Tapping the
 * gallery tile opens an image picker. onActivityResult decodes the picked image through readBitmap
 * and hands it to updateImageView, which stores it in the shared field bitSel and opens
 * showDialog. In that dialog the user pans, zooms and rotates the image; saving draws the crop
 * container to a bitmap, writes it as a JPEG file and as Base64 text in the preferences, and then
 * opens Setting_Activity. The cache directory is deleted when the activity is destroyed.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The preference keys written here are this screen's output. ALLATIA_CHK_BACK is 1 when a bundled
 * tile was picked and 2 when a custom photo was saved. ALLATIA_CHK_THEME holds the drawable id,
 * and ALLATIA_BACK_PHOTO holds the encoded photo.
 */
public class Background_Activity extends Activity {
    /**
     * Request codes are passed to startActivityForResult and matched in onActivityResult. They
     * must stay distinct, so a gallery result is never handled by the crop branch.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Resolved in onCreate against external storage when it is mounted, otherwise against the
     * app's private files directory. The crop branch of onActivityResult decodes the image from
     * this path.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    int REQUEST_CAMERA = 0, SELECT_FILE = 0;
    ImageView imgView_gallery;
    /**
     * The working image for the dialogs. Each rotate tap replaces it with a rotated copy, so later
     * rotations and saves build on the rotated version.
     */
    Bitmap bitSel;
    Bitmap bitmap;
    /**
     * Set once in onCreate, before any result can arrive; the crop branch reads it without a null
     * check.
     */
    private File mFileTemp;
    /**
     * Assigned early in onCreate, because every click handler below dereferences it.
     */
    SharedPreferences sharedPrefs;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the framework rejects window feature requests made after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.background_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
//Facebook Banner Ad id------------<><>><><>---------------

        if (PhotographyApps_Const.isActive_Flag){
            adView = new AdView(this, PhotographyApps_Const.FB_BANNER_AD_PUB_ID, AdSize.BANNER_HEIGHT_90);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();

            //InterStitial Ad configure Here
            interstitialAd = new com.facebook.ads.InterstitialAd(this, PhotographyApps_Const.FB_INTRESTITIAL_AD_PUB_ID);
            interstitialAd.loadAd();

            try {
                // When the interstitial finishes loading it is shown at once, so it pops up over
                // this screen as soon as it is ready. The other callbacks do nothing.
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
            }catch (Exception e){}
        }


        // The screen height is read once and reused to size every tile and the gallery tile.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int phoneHeight = displayMetrics.heightPixels;

        // External storage is used only when its state is exactly MEDIA_MOUNTED; read-only or
        // missing media falls back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        imgView_gallery = (ImageView) findViewById(R.id.imgView_gallery);
        android.view.ViewGroup.LayoutParams params = imgView_gallery.getLayoutParams();
        // Each tile is 40% of the screen height; for example, 1920 / 2.5 = 768 px. The params
        // object is changed in place before the first layout pass, so the new height applies when
        // the view is first measured.
        params.height = (int) (phoneHeight / 2.5);
        imgView_gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launches the picker first and then records ALLATIA_CHK_BACKGROUND as 23, a value
                // none of the tile handlers write (they use 0 to 22). apply() saves
                // asynchronously, so the write does not block the picker launch.
                openGallery();
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_BACKGROUND", 23);
                Toast.makeText(Background_Activity.this, "", Toast.LENGTH_SHORT).show();
                editor.apply();
            }
        });


        ImageView imgView_Back1 = (ImageView) findViewById(R.id.imgView_Back1);
        android.view.ViewGroup.LayoutParams params1 = imgView_Back1.getLayoutParams();
        params1.height = (int) (phoneHeight / 2.5);

        // Every tile handler follows this pattern: store the drawable id, set ALLATIA_CHK_BACK to
        // 1, store the tile's zero-based index (tile 1 writes 0), apply, and finish, returning to
        // the previous screen.
        findViewById(R.id.imgView_Back1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_1);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 0);
                editor.apply();
                finish();
            }
        });

        // Tile 2 differs from tile 1 only in the drawable (bg_2) and the index (1). Adding a tile
        // means adding a new view id, drawable and the next index.
        ImageView imgView_Back2 = (ImageView) findViewById(R.id.imgView_Back2);
        android.view.ViewGroup.LayoutParams params2 = imgView_Back2.getLayoutParams();
        params2.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_2);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 1);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back3 = (ImageView) findViewById(R.id.imgView_Back3);
        android.view.ViewGroup.LayoutParams params3 = imgView_Back3.getLayoutParams();
        params3.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_3);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 2);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back4 = (ImageView) findViewById(R.id.imgView_Back4);
        android.view.ViewGroup.LayoutParams params4 = imgView_Back4.getLayoutParams();
        params4.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_4);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 3);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back5 = (ImageView) findViewById(R.id.imgView_Back5);
        android.view.ViewGroup.LayoutParams params5 = imgView_Back5.getLayoutParams();
        params5.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_5);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 4);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back6 = (ImageView) findViewById(R.id.imgView_Back6);
        android.view.ViewGroup.LayoutParams params6 = imgView_Back6.getLayoutParams();
        params6.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_6);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 5);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back7 = (ImageView) findViewById(R.id.imgView_Back7);
        android.view.ViewGroup.LayoutParams params7 = imgView_Back7.getLayoutParams();
        params7.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back7).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_7);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 6);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back8 = (ImageView) findViewById(R.id.imgView_Back8);
        android.view.ViewGroup.LayoutParams params8 = imgView_Back8.getLayoutParams();
        params8.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back8).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_8);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 7);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back9 = (ImageView) findViewById(R.id.imgView_Back9);
        android.view.ViewGroup.LayoutParams params9 = imgView_Back9.getLayoutParams();
        params9.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back9).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_9);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 8);
                editor.apply();
                finish();
            }
        });

        ImageView imgView_Back10 = (ImageView) findViewById(R.id.imgView_Back10);
        android.view.ViewGroup.LayoutParams params10 = imgView_Back10.getLayoutParams();
        params10.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back10).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_10);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 9);
                editor.apply();
                finish();
            }
        });

        // Tile 11 writes index 10; the index stays one less than the number in the view id across
        // all tiles.
        ImageView imgView_Back11 = (ImageView) findViewById(R.id.imgView_Back11);
        android.view.ViewGroup.LayoutParams params11 = imgView_Back11.getLayoutParams();
        params11.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back11).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_11);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 10);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back12 = (ImageView) findViewById(R.id.imgView_Back12);
        android.view.ViewGroup.LayoutParams params12 = imgView_Back12.getLayoutParams();
        params12.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back12).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_12);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 11);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back13 = (ImageView) findViewById(R.id.imgView_Back13);
        android.view.ViewGroup.LayoutParams params13 = imgView_Back13.getLayoutParams();
        params13.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back13).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_13);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 12);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back14 = (ImageView) findViewById(R.id.imgView_Back14);
        android.view.ViewGroup.LayoutParams params14 = imgView_Back14.getLayoutParams();
        params14.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back14).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_14);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 13);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back15 = (ImageView) findViewById(R.id.imgView_Back15);
        android.view.ViewGroup.LayoutParams params15 = imgView_Back15.getLayoutParams();
        params15.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back15).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_15);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 14);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back16 = (ImageView) findViewById(R.id.imgView_Back16);
        android.view.ViewGroup.LayoutParams params16 = imgView_Back16.getLayoutParams();
        params16.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back16).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_16);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 15);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back17 = (ImageView) findViewById(R.id.imgView_Back17);
        android.view.ViewGroup.LayoutParams params17 = imgView_Back17.getLayoutParams();
        params17.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back17).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_17);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 16);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back18 = (ImageView) findViewById(R.id.imgView_Back18);
        android.view.ViewGroup.LayoutParams params18 = imgView_Back18.getLayoutParams();
        params18.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back18).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_18);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 17);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back19 = (ImageView) findViewById(R.id.imgView_Back19);
        android.view.ViewGroup.LayoutParams params19 = imgView_Back19.getLayoutParams();
        params19.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back19).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_19);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 18);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back20 = (ImageView) findViewById(R.id.imgView_Back20);
        android.view.ViewGroup.LayoutParams params20 = imgView_Back20.getLayoutParams();
        params20.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back20).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_20);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 19);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back21 = (ImageView) findViewById(R.id.imgView_Back21);
        android.view.ViewGroup.LayoutParams params21 = imgView_Back21.getLayoutParams();
        params21.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back21).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_21);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 20);
                editor.apply();
                finish();
            }
        });
        ImageView imgView_Back22 = (ImageView) findViewById(R.id.imgView_Back22);
        android.view.ViewGroup.LayoutParams params22 = imgView_Back22.getLayoutParams();
        params22.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back22).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_22);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 21);
                editor.apply();
                finish();
            }
        });
        // Tile 23 is the last bundled tile and writes index 22, the highest index any tile stores.
        ImageView imgView_Back23 = (ImageView) findViewById(R.id.imgView_Back23);
        android.view.ViewGroup.LayoutParams params23 = imgView_Back23.getLayoutParams();
        params23.height = (int) (phoneHeight / 2.5);

        findViewById(R.id.imgView_Back23).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("ALLATIA_CHK_THEME", R.drawable.bg_23);
                editor.putInt("ALLATIA_CHK_BACK", 1);
                editor.putInt("ALLATIA_CHK_BACKGROUND", 22);
                editor.apply();
                finish();
            }
        });

    }


    private void openGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");

        startActivityForResult(gallery, REQUEST_CODE_GALLERY);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns here, before data is read and without reaching the
        // super call.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode != REQUEST_CODE_GALLERY) {
            // The crop branch continues only when the result carries an image-path extra. It
            // decodes the file at mFileTemp at full size, opens the edit dialog, publishes the
            // bitmap through CommanUtil.bitImage and opens Setting_Activity.
            if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                if (data.getStringExtra("image-path") == null) {
                    return;
                }
                bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                updateImageView(bitmap);
                CommanUtil.bitImage = bitmap;
                Intent intent = new Intent(this, Setting_Activity.class);
                // With CLEAR_TOP, if Setting_Activity is already in the task, the activities above
                // it are closed and that instance is brought forward instead of stacking a new
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            // Gallery results go here; any other request code falls through to the super call.
            imageFromGallery(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void imageFromGallery(int resultCode, Intent data) {
        // readBitmap returns null when the Uri cannot be opened or decoded. In that case no dialog
        // is shown and the screen stays as it was.
        Bitmap picked = readBitmap(data.getData());
        if (picked != null) {
            updateImageView(picked);
        }
    }

    /**
     * Opens the Uri read-only through the content resolver and decodes it with inSampleSize 2.
     * Each dimension is halved and a quarter of the pixels are kept, so a 4000×3000 photo becomes
     * 2000×1500. Returns null if opening or decoding fails.
     */
    public Bitmap readBitmap(Uri selectedImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bm = null;
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } finally {
            // Decode whatever descriptor was opened; nothing to read if opening failed
            if (fileDescriptor != null) {
                try {
                    // Decoding must finish before close(), because the descriptor is the only
                    // source of the image bytes.
                    bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bm;

    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte input is written as 1024, 1024
     * and 452 bytes. Neither stream is closed here, so the caller keeps ownership of both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * bitSel must be set before showDialog runs, because the dialog reads it when it is built.
     */
    private void updateImageView(Bitmap bitmap2) {
        bitSel = bitmap2;
        showDialog();
    }

    /**
     * A second edit dialog built from the back_dialog layout. On save it writes the photo under
     * both the BACK_PHOTO/CHK_Back keys and the ALLATIA_ keys, then only dismisses, without
     * opening another screen.
     */
    public void showDial(){
        final Dialog dialog = new Dialog(Background_Activity.this, R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.back_dialog);


        final RelativeLayout relCrop = (RelativeLayout) dialog.findViewById(R.id.relBackImgCrop);
        final TouchImageView image = (TouchImageView) dialog.findViewById(R.id.imgCrop);
        image.setImageBitmap(bitSel);
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {


            }
        });

        ImageView dialog_img_save = (ImageView) dialog.findViewById(R.id.crop_img_save);

        dialog_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Encodes the rendered container rather than bitSel, so the saved image matches
                // what is on screen after panning, zooming and rotating.
                String encoded = encodeTobase64(loadBitmapFromView(relCrop));

                Editor editor = sharedPrefs.edit();
                editor.putString("BACK_PHOTO", encoded);
                editor.putInt("CHK_Back", 2);

                editor.putString("ALLATIA_BACK_PHOTO", encoded);
                editor.putInt("ALLATIA_CHK_BACK", 2);
                // commit() writes synchronously before the dialog closes, unlike the apply() calls
                // elsewhere in this class.
                editor.commit();

                dialog.dismiss();

            }
        });


        ImageView crop_img_rotate = (ImageView)dialog.findViewById(R.id.crop_img_rotate);
        crop_img_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates 90 degrees clockwise with filtering; width and height swap, so a
                // 2000×1500 bitmap becomes 1500×2000. Storing the result back into bitSel makes
                // each tap add another quarter turn.
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                bitSel = Bitmap.createBitmap(bitSel, 0, 0, bitSel.getWidth(), bitSel.getHeight(),
                        matrix, true);
                image.setImageBitmap(bitSel);


            }
        });

        dialog.show();
    }
    @SuppressLint("InlinedApi")
    public void showDialog() {
        // The main edit dialog opened by updateImageView. It shows bitSel in a TouchImageView for
        // panning and zooming, and offers rotate and save buttons.
        final Dialog dialog = new Dialog(Background_Activity.this, R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_for_background);

        // Setting dialogview
        Window window = dialog.getWindow();
        // Forces the dialog window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final RelativeLayout rel_img_crop = (RelativeLayout) dialog.findViewById(R.id.rel_img_crop);
        final TouchImageView image = (TouchImageView) dialog.findViewById(R.id.img_crop);
        image.setImageBitmap(bitSel);
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
            }
        });

        ImageView dialog_img_save = (ImageView) dialog.findViewById(R.id.img_save);
        dialog_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draws the crop container as laid out, so the output has the container's pixel
                // size and reflects the current pan, zoom and rotation.
                Bitmap bitmap = loadBitmapFromView(rel_img_crop);
                saveBackgroundImage(bitmap);
                // The bitmap is kept in a static field of CommanUtil, so it outlives this dialog.
                CommanUtil.mainBg = bitmap;
                String encoded = null;
                // The Base64 form of a full-screen PNG can be several megabytes of text. If memory
                // runs out, a toast is shown and the handler returns with the dialog still open.
                // The JPEG file and CommanUtil.mainBg are already written, but the preferences are
                // left unchanged.
                try {
                    encoded = encodeTobase64(bitmap);

                } catch (OutOfMemoryError memoryError) {
                    Toast.makeText(Background_Activity.this, "Something Wrong. Try Again!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Editor editor = sharedPrefs.edit();

                editor.putString("ALLATIA_BACK_PHOTO", encoded);
                // A value of 2 marks a custom photo, as opposed to the 1 written by the bundled
                // tiles.
                editor.putInt("ALLATIA_CHK_BACK", 2);
                editor.apply();

                Intent intent = new Intent(Background_Activity.this, Setting_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The dialog is dismissed after Setting_Activity is started, so the edited image
                // stays visible until navigation begins.
                dialog.dismiss();
            }
        });

        ImageView dialog_img_rotate = (ImageView) dialog.findViewById(R.id.img_rotate);
        dialog_img_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same quarter-turn rotation as in showDial; bitSel is replaced so a later save or
                // rotation uses the rotated image.
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                bitSel = Bitmap.createBitmap(bitSel, 0, 0, bitSel.getWidth(), bitSel.getHeight(),
                        matrix, true);
                image.setImageBitmap(bitSel);
            }
        });

        dialog.show();
    }
    /**
     * Returns false when there is no active network (getActiveNetworkInfo returns null). Otherwise
     * it returns true while the network is connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @SuppressLint("SdCardPath")
    private void saveBackgroundImage(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File folder = new File(("/sdcard/" + UtillConstant.app_name + "/"));
        folder.mkdirs();
        File imageFile = new File(folder, "Background_Image.jpg");
        try {
            imageFile.createNewFile();
            // try-with-resources closes the stream even when the write fails.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                out.write(bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the result. Base64.DEFAULT
     * inserts line breaks. Output is about 4/3 the PNG size; for example, 300000 bytes become
     * 400000 characters plus newlines.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * If the view has never been measured (measured height 0 or less), it is measured and laid out
     * at the origin here before drawing. Otherwise its current size is used. ARGB_8888 takes 4
     * bytes per pixel, so 1080×1920 needs about 8.3 MB. A zero width or height makes createBitmap
     * throw.
     */
    public static Bitmap loadBitmapFromView(View v) {

        Bitmap b1;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b1 = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b1);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            b1 = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b1);
            // Re-applies the view's existing bounds, so drawing into the canvas does not move it
            // on screen.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }

        return b1;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected static int getScreenWidth(final Context context) {


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return display.getWidth();
        }
    }


    /**
     * Assigned in onCreate only when PhotographyApps_Const.isActive_Flag is set; otherwise both
     * stay null.
     */
    private AdView adView; //FB Banner Ad
    private InterstitialAd interstitialAd;//FB Intresstial Ad

    @Override
    public void onBackPressed() {
        // finish() is called first, and then the default back handling runs as well.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while clearing the cache is printed, so destroying the activity never throws
        // from here.
        try {
            trimCache(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the entire cache directory, including the directory itself, not just its contents.
     * Every exception is silently swallowed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first: children are removed before their parent. It stops and returns false at
     * the first child that cannot be deleted, leaving the remaining entries. A plain file skips
     * the loop and is deleted directly, and the result is whether dir itself was removed.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
