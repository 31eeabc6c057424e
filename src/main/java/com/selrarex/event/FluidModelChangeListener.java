package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the changes inside a fluid model
*
*/
public interface FluidModelChangeListener extends EventListener{
    /**
     * Fired when a mode, property or fitting task is added to or removed from a fluid model
     * @param inFluidModelChangeEvent
     */
    public void fluidModelChanged(FluidModelChangeEvent inFluidModelChangeEvent);
}
