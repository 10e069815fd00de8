/*
 * View contract for setting loading and expanded states and for handling retry.
 */
package lorritra.helpscreen;

public interface HelpScreenView {
	public void setLoading(boolean isLoading);
	public void onRetry();
	public void setExpanded(boolean expanded);
}
