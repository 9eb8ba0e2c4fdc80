/*
 * Shows the privacy policy page by loading PhotographyApps_Const.PRIVACY_POLICY into a WebView
 * that fills the whole activity.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Privacy_Policy_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(PhotographyApps_Const.PRIVACY_POLICY);
    }
}
