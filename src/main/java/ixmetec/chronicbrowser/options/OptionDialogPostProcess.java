package ixmetec.chronicbrowser.options;

/**
 * Told when an options dialog has saved new settings, so the views can redraw.
 */
public interface OptionDialogPostProcess {
	void optionDialogPostProcess();
}
