/*
 * Holds the app's display name as a shared static string.
 */
package allatia.myphotoloveheart.namelivewallpaper;

public class UtillConstant {

	public static String app_name = "Love Heart Name";
}
