package com.selrarex.util;

import com.selrarex.gui.ChartPanel;
import com.selrarex.gui.ChartPanelContainer;
import com.selrarex.gui.Frame;
import com.selrarex.plot.Plot;

import javax.swing.JTabbedPane;

/**
 * All access to the gui must be done through this utility in order for this
 * library to function.
 */
public class Access {
	/**
	 * @return the plot of the current visible ChartPanel
	 */
	public static Plot getCurrentPlot() {
		return Frame.getCurrentChartPanel().getPlot();
	}


	/**
	 * This method is meant to give access to the current visible ChartPanel and
	 * it must be immediately released.
	 * @return the current visible ChartPanel
	 */
	public static ChartPanel getCurrentChartPanel() {
		return Frame.getCurrentChartPanel();
	}
	/**
	 * 
	 * @return the main frame of SelraRex
	 */
	public static Frame getFrame() {
		return Frame.getFrame();
	}

	/**
	 * 
	 * @return an array with all plots
	 */
	public static Plot[] getPlots(){
		JTabbedPane tabPanel = Frame.getJTabbedPanePlots();
		if (tabPanel == null) {
			// With no tabbed pane yet, an empty array is returned, never null.
			return new Plot[0];
		}
		int count = tabPanel.getTabCount();
		Plot[] plots = new Plot[count];
		for(int i=0; i<count;i++){			
			// Every tab must hold a ChartPanelContainer, or the cast throws ClassCastException.
			// The array follows tab order.
			plots[i] = ((ChartPanelContainer) tabPanel.getComponentAt(i)).getChartPanel().getPlot();
		}
		return plots;
	}

}
