package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the mode changed events
*
*
*/
public interface ModeChangeListener extends EventListener{
    /**
     * Fired when a mode is changed
     * @param inModeChangeEvent
     */
    public void modeChanged(ModeChangeEvent inModeChangeEvent);
}
