package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.TimeLineButton;

/**
 * Touch handling shared by the views that draw TimeLineButtons.
 */
public class ViewHelper {

	/**
	 * Shows the buttons under the touch as pressed. Buttons a view does not have may be null.
	 */
	public static void checkActivateButtons(int x, int y, TimeLineButton[] buttons) {
		for (TimeLineButton button : buttons) {
			if (button != null && button.istouched(x, y))
				button.activate();
		}
	}
}
