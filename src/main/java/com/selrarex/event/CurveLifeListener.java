package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the creation and deletion of curves
*
*/
public interface CurveLifeListener extends EventListener{
    /**
     * Fired when a curve is created
     * @param inCurveLifeEvent
     */
    public void curveCreated(CurveLifeEvent inCurveLifeEvent);

    /**
     * Fired when a curve is deleted
     * @param inCurveLifeEvent
     */
    public void curveDeleted(CurveLifeEvent inCurveLifeEvent);
}
