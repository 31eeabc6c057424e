package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the fitting mode changed events
*
*/
public interface FittingModeChangeListener extends EventListener{
    /**
     * Fired when a fitting mode is changed
     * @param inFittingModeChangeEvent
     */
    public void fittingModeChanged(FittingModeChangeEvent inFittingModeChangeEvent);
}
