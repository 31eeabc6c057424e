package com.selrarex.event;

import com.selrarex.gui.ChartPanel;

import java.util.EventObject;

/** Event of a change of the chart panels; the type tells the kind of change (1: another chart
 * panel is selected).
 */
public class ChartPanelChangeEvent extends EventObject
{
	private ChartPanel chartPanel;
	private int type;

	public ChartPanelChangeEvent(Object inSource, ChartPanel inChartPanel, int inType)
	{
		super(inSource);
		chartPanel = inChartPanel;
		type = inType;
	}

	public ChartPanel getChartPanel()
	{
		return chartPanel;
	}

	public int getType()
	{
		return type;
	}
}
