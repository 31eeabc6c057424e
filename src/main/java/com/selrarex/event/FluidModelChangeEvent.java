package com.selrarex.event;

import com.selrarex.models.FluidModel;

import java.util.EventObject;

/** Event of a change inside a fluid model. The source is the changed part (mode, property or
 * fitting task); the type tells the change: 3 mode added, 4 mode removed, 5 property added,
 * 6 property removed, 7 fitting task added, 8 fitting task removed.
 */
public class FluidModelChangeEvent extends EventObject
{
	private FluidModel fluidModel;
	private int type;

	public FluidModelChangeEvent(Object inSource, FluidModel inFluidModel, int inType)
	{
		super(inSource);
		fluidModel = inFluidModel;
		type = inType;
	}

	public FluidModel getFluidModel()
	{
		return fluidModel;
	}

	public int getType()
	{
		return type;
	}
}
