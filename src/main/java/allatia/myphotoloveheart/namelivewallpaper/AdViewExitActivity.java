package allatia.myphotoloveheart.namelivewallpaper;

import android.app.Activity;
import android.os.Bundle;

/** The last step of backing out of the app: it finishes every activity of the task. */
public class AdViewExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
