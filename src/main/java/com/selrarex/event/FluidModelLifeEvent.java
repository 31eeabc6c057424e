package com.selrarex.event;

import com.selrarex.models.FluidModel;

import java.util.EventObject;

/** Event of the creation or deletion of a fluid model.
 */
public class FluidModelLifeEvent extends EventObject
{
	private FluidModel fluidModel;

	public FluidModelLifeEvent(Object inSource, FluidModel inFluidModel)
	{
		super(inSource);
		fluidModel = inFluidModel;
	}

	public FluidModel getFluidModel()
	{
		return fluidModel;
	}
}
