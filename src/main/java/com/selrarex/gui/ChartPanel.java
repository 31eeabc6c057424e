/*
 * Wraps a JFreeChart panel around the application's own Chart. It adds drag and wheel zoom,
 * thicker drawing of a series whose legend entry is clicked, and a live readout of the cursor's
 * data coordinates in the main frame's status bar. Panel names are copied onto the plot. A static
 * listener list, shared by every panel, carries chart panel change events from notifyListeners to
 * the registered listeners.
 */
package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.event.ChartPanelChangeEvent;
import com.selrarex.event.ChartPanelChangeListener;
import com.selrarex.plot.Chart;
import com.selrarex.plot.Plot;
import com.selrarex.util.Access;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

public class ChartPanel extends org.jfree.chart.ChartPanel {
	/** Logger. */
	protected static Logger log = Logger.getLogger(ChartPanel.class);

	/** All listeners that are currently listening for chart panel change events. */
	private static EventListenerList chartPanelListeners = new EventListenerList();

	public ChartPanel() {
		super(new Chart());
		// Application initialisation runs only if it has not run yet, whichever panel is created
		// first.
		if (!SelraRex.isInitialised())
			SelraRex.initialise();
		setMinimumSize(new Dimension(200, 200));
		setPreferredSize(new Dimension(600, 400));
		// Drag zoom is turned on; the second argument draws the zoom rectangle as an outline only,
		// unfilled.
		setMouseZoomable(true, false);

		setMouseWheelEnabled(true);

		addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent cme) {
				ChartEntity entity = cme.getEntity();
				if (entity != null) {
					if (entity instanceof LegendItemEntity) {
						LegendItemEntity e = (LegendItemEntity) entity;
						// Legend series keys are the curve names; the index is found in the
						// dataset (model or experimental) of the clicked entry.
						XYDataset dataset = (XYDataset) e.getDataset();
						int index = dataset.indexOf(e.getSeriesKey());
						XYPlot plot = getPlot();
						XYItemRenderer renderer = plot.getRendererForDataset(dataset);
						// Every series of the clicked dataset goes back to a 1-pixel stroke and
						// only the clicked one gets 2 pixels, so at most one curve stays
						// highlighted. For example, with three series and index 1, series 0 and 2
						// are thin and series 1 is thick. If the key is not found, indexOf gives
						// -1 and all series stay thin.
						for (int i = 0; i < dataset.getSeriesCount(); i++) {
							renderer.setSeriesStroke(i, new BasicStroke(1.0f));
							if (i == index)
								renderer.setSeriesStroke(i, new BasicStroke(2.0f));
						}
					} else if (entity instanceof XYItemEntity) {
						log.info("Curve clicked!");
					}
				}
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent cme) {
				int x = cme.getTrigger().getX();
				int y = cme.getTrigger().getY();
				final StringBuilder buf = new StringBuilder(" x: ");
				Plot plot = getPlot();
				if (plot == null) {
					return;
				}
				// The pixel position becomes data values through each axis, measured against the
				// current screen data area.
				double xx = plot.getDomainAxis().java2DToValue(x, getScreenDataArea(), plot.getDomainAxisEdge());
				double yy = plot.getRangeAxis().java2DToValue(y, getScreenDataArea(), plot.getRangeAxisEdge());
				NumberFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
				// The pattern writes scientific notation with two decimals, so 1234.5 shows as
				// 1.23E03.
				if (formatter instanceof DecimalFormat) {
					((DecimalFormat) formatter).applyPattern("0.00E00");
				}
				buf.append(formatter.format(xx));
				buf.append(" y: ");
				buf.append(formatter.format(yy));
				// The status text is set later on the event thread through invokeLater; buf is
				// final so the Runnable can read it.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						Access.getFrame().setStatus2(buf.toString());
					}
				});
			}
		});
	}

	public Plot getPlot() {
		// The cast needs the chart's XYPlot to be the application's Plot type; setName and the
		// mouse handlers rely on this method.
		return (Plot) getChart().getXYPlot();
	}

	public void setName(String name) {
		super.setName(name);
		// The plot takes the same name, so the panel and its plot stay in step.
		getPlot().setName(name);
	}

	/**
	 * Add a chart panel listener.
	 * 
	 * @param listener
	 *            the listener (<code>null</code> not permitted).
	 */
	public static void addChartPanelListener(ChartPanelChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Null 'listener' argument.");
		}
		chartPanelListeners.add(ChartPanelChangeListener.class, listener);

	}

	/**
	 * Remove a chart panel listener.
	 * 
	 * @param listener
	 *            the listener (<code>null</code> not permitted).
	 */
	public static void removeChartPanelListener(ChartPanelChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Null 'listener' argument.");
		}
		chartPanelListeners.remove(ChartPanelChangeListener.class, listener);
	}

	/**
	 * Notify all registered listeners that the chart panels changed.
	 * 
	 * @param cpce
	 *            gives details of the change.
	 */
	public static void notifyListeners(ChartPanelChangeEvent cpce) {
		Object[] listeners = chartPanelListeners.getListenerList();
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// end and the last listener added is told first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChartPanelChangeListener.class) {
				((ChartPanelChangeListener) listeners[i + 1]).chartPanelChanged(cpce);
			}
		}
	}

}
