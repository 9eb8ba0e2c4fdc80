/*
 * Holds app-wide public static strings for a privacy page, a contact email, an HTML ad credit link
 * and a developer store listing, along with ad placement IDs and a flag.
 */
package allatia.myphotoloveheart.namelivewallpaper;

public class PhotographyApps_Const {

	public static String PRIVACY_POLICY ="https://privacy.example/home";
	public static String EMAIL_ADD = "contact@mail.example";
    public static String ADS_BY = "<a href='https://privacy.example/home'>Ads by Sample Studio</a>";
    public static String SHARE_APP = "https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en";

    
    // facebook ads
    
    public static String FB_NATIVE_AD_PUB_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String FB_BANNER_AD_PUB_ID = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    
    
    /**
     * Not final, like the strings above, so other code can reassign it at runtime.
     */
    public static boolean isActive_Flag = true;
    
}
