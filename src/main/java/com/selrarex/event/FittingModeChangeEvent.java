package com.selrarex.event;

import com.selrarex.fitting.FittingMode;

import java.util.EventObject;

/** Event of a change to a fitting mode; the property tells what changed.
 */
public class FittingModeChangeEvent extends EventObject
{
	private FittingMode fittingMode;
	private int property;

	public FittingModeChangeEvent(Object inSource, FittingMode inFittingMode, int inProperty)
	{
		super(inSource);
		fittingMode = inFittingMode;
		property = inProperty;
	}

	public FittingMode getFittingMode()
	{
		return fittingMode;
	}

	public int getProperty()
	{
		return property;
	}
}
