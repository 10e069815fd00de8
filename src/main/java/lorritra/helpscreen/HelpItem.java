package lorritra.helpscreen;

/**
 * One entry of a help list, as passed to HelpItemListener and HelpItemCheckListener.
 */
public class HelpItem {
}
