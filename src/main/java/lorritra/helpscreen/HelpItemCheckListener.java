/*
 * Callback told which HelpItem changed and whether it is now checked.
 */
package lorritra.helpscreen;

public interface HelpItemCheckListener {
	void onItemChecked(HelpItem item, boolean checked);
}
