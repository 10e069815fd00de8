/*
 * Single-method callback interface whose implementers react in onAction to an action.
 */
package lorritra.helpscreen;

public interface HelpActionListener {
	void onAction();
}
