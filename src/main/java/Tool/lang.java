package Tool;

/**
 * Texts of the Java-side dialogs. MainActivity.InintLang overwrites them by field name, so they
 * stay public, static and non-final.
 */
public class lang {
	public static String DiaExitTitle = "Quit the game?";
	public static String DiaExitPostive = "Quit";
	public static String DiaExitNegTive = "Cancel";
}
