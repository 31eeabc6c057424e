package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the creation and deletion of fluid models
*
*/
public interface FluidModelLifeListener extends EventListener{
    /**
     * Fired when a fluid model is created
     * @param inFluidModelLifeEvent
     */
    public void fluidModelCreated(FluidModelLifeEvent inFluidModelLifeEvent);

    /**
     * Fired when a fluid model is deleted
     * @param inFluidModelLifeEvent
     */
    public void fluidModelDeleted(FluidModelLifeEvent inFluidModelLifeEvent);
}
