/*
 * Shows a two-button rating prompt whose Rate button sends the user to the app's store listing,
 * found by the running package name.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class AppRater {

    /** Asks the user to rate the app now: Rate opens its store page, Later closes the prompt. */
    public static void rateNow(final Context mContext) {
        new AlertDialog.Builder(mContext)
                .setTitle("Rate " + UtillConstant.app_name)
                .setMessage("If you enjoy " + UtillConstant.app_name + ", please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: link needs a store app to handle it; when none does,
                            // startActivity throws ActivityNotFoundException and the same listing
                            // opens as a web address instead.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + mContext.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                        }
                        // Runs after either launch, so the prompt closes once the store page has
                        // been requested; Later needs no listener because the dialog's buttons
                        // dismiss it.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
