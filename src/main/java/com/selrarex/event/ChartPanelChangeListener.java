package com.selrarex.event;

import java.util.EventListener;

/**Interface for listening to the chart panel changed events
*
*/
public interface ChartPanelChangeListener extends EventListener{
    /**
     * Fired when the chart panels change
     * @param inChartPanelChangeEvent
     */
    public void chartPanelChanged(ChartPanelChangeEvent inChartPanelChangeEvent);
}
