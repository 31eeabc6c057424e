package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the property changed events
*
*
*/
public interface PropertyChangeListener extends EventListener{
    /**
     * Fired when a property is changed
     * @param inPropertyChangeEvent
     */
    public void propertyChanged(PropertyChangeEvent inPropertyChangeEvent);
}
