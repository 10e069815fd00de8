/*
 * Single-method callback interface whose implementers react in onDismiss to a dismissal.
 */
package lorritra.helpscreen;

public interface HelpDismissListener {
	void onDismiss();
}
