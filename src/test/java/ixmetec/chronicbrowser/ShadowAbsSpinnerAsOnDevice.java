package ixmetec.chronicbrowser;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's spinner shadow tells the selection listener on every
 * setSelection, even of the item already selected; on a device the listener hears only of a
 * change, after layout. The gallery (HistoryGallery) selects again from its listener, which
 * Robolectric's behaviour turns into an endless loop. Registered in robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class ShadowAbsSpinnerAsOnDevice extends ShadowAbsSpinner {
	@RealObject
	private AbsSpinner realAbsSpinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(AbsSpinnerReflector.class, realAbsSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
