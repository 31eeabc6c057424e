/*
 * Chart commands as Swing Actions: each enum constant carries its own doAction, and the four
 * shared ChartAction instances wrap one constant each together with a label, an optional icon and
 * a tooltip. A toggle works on whichever chart panel the frame reports as current when the action
 * fires.
 */
package com.selrarex.event;

import com.selrarex.gui.ChartPanel;
import com.selrarex.gui.Frame;
import com.selrarex.plot.Plot;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.jfree.chart.title.LegendTitle;

/** Swing Actions acting on the charts: a new chart tab, and the legend and axis scales of the
 * current chart.
 */
public class ChartAction extends BaseAction
{
	private static Logger log = Logger.getLogger(ChartAction.class);

	public enum ActionType
	{
		NEW
		{
			@Override
			public void doAction()
			{
				Frame.getFrame().addChartPanel();
			}
		},
		SWITCH_LEGEND
		{
			@Override
			public void doAction()
			{
				ChartPanel chartPanel = Frame.getCurrentChartPanel();
				LegendTitle legend = chartPanel.getChart().getLegend();
				// A chart that has no legend is left unchanged.
				if (legend != null) {
					legend.setVisible(!legend.isVisible());
				}
			}
		},
		SWITCH_X_AXIS_TYPE
		{
			@Override
			public void doAction()
			{
				Plot plot = Frame.getCurrentChartPanel().getPlot();
				// Each press flips the scale, so two presses put the axis back where it was.
				if (plot.isXAxisLogScale()) {
					plot.setXLinearScale();
				} else {
					plot.setXLogarithmicScale();
				}
			}
		},
		SWITCH_Y_AXIS_TYPE
		{
			@Override
			public void doAction()
			{
				Plot plot = Frame.getCurrentChartPanel().getPlot();
				if (plot.isYAxisLogScale()) {
					plot.setYLinearScale();
				} else {
					plot.setYLogarithmicScale();
				}
			}
		};
		public abstract void doAction();
	}

	public final static ChartAction NEW =
		new ChartAction(ActionType.NEW, "New Chart", "NewChart24", "Create a new chart");
	/**
	 * With a null image, BaseAction gives these actions text only.
	 */
	public final static ChartAction SWITCH_LEGEND =
		new ChartAction(ActionType.SWITCH_LEGEND, "Legend", null, "Show or hide the legend");
	public final static ChartAction SWITCH_X_AXIS_TYPE =
		new ChartAction(ActionType.SWITCH_X_AXIS_TYPE, "Log X", null, "Logarithmic or linear X axis");
	public final static ChartAction SWITCH_Y_AXIS_TYPE =
		new ChartAction(ActionType.SWITCH_Y_AXIS_TYPE, "Log Y", null, "Logarithmic or linear Y axis");

	private ActionType type;

	/**
	 * The constructor is private, so the four constants above are the only instances.
	 */
	private ChartAction(ActionType inType, String inText, String inImage, String inToolTip)
	{
		super(inText, inImage, inToolTip);
		type = inType;
	}

	/**Runs the action type on the current chart
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent inEvent)
	{
		log.debug("Chart action " + type);
		// The enum constant does the work, so adding a chart command means adding a constant and
		// an instance.
		type.doAction();
	}
}
