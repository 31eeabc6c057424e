package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

/**
 * Card of the Fittings node; its New Fitting asks the selected Fittings node for a new fitting, as
 * its popup menu does.
 */
public class FittingRootNodeForm extends RootNodeForm {

	private static final long serialVersionUID = 1L;

	public FittingRootNodeForm() {
		super("<html><b>Fittings</b><br>A fitting task adjusts the parameters of the modes "
				+ "and of the temperature dependence so that the included properties match "
				+ "their experimental curves.<br>Constraints of a mode's parameters are edited in "
				+ "the mode's form.</html>", FluidModelAction.FITTING_NEW);
	}
}
