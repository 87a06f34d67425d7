/*
 * Dialog contract that exposes its cancel and OK buttons and an interval spinner, so callers can
 * reach those controls.
 */
package com.dalvero.tracesharing;

import com.dalvero.ui.GButton;
import com.dalvero.ui.GDialog;
import com.dalvero.ui.GSpinner;

public interface GTraceLengthDialog extends GDialog {

	GButton getCancelButton();
	GButton getOkButton();

	GSpinner getIntervalSpinner();
}
