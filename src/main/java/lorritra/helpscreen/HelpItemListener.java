/*
 * Callback pair told which HelpItem was added or removed.
 */
package lorritra.helpscreen;

public interface HelpItemListener {
	void onItemAdded(HelpItem item);
	void onItemRemoved(HelpItem item);
}
