/*
 * Panel whose layout comes from SwingJavaBuilder and whose three toggle handlers forward their
 * events to the legend and axis-type chart actions. main shows it alone in a tabbed window.
 */
package com.selrarex.gui;

import com.selrarex.event.ChartAction;
import com.selrarex.javabuilders.SwingJavaBuilderInitialiser;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.javabuilders.BuildResult;
import org.javabuilders.swing.SwingJavaBuilder;

public class ChartPanelContainer extends JPanel {

	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(ChartPanelContainer.class);

	/**
	 * As a field initializer, the build runs when the object is created, before the empty
	 * constructor body.
	 */
	private BuildResult buildResult = SwingJavaBuilder.build(this);

	private ChartPanel chartPanel;

	public ChartPanelContainer() {

	}

	public ChartPanel getChartPanel() {
		return chartPanel;
	}

	/**
	 * Each toggle method passes its event unchanged to the matching ChartAction constant, which
	 * does the switching.
	 */
	public void toggleLegend(ActionEvent event) {
		ChartAction.SWITCH_LEGEND.actionPerformed(event);
	}

	public void toggleLogX(ActionEvent event) {
		ChartAction.SWITCH_X_AXIS_TYPE.actionPerformed(event);
	}

	public void toggleLogY(ActionEvent event) {
		ChartAction.SWITCH_Y_AXIS_TYPE.actionPerformed(event);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Builder setup must come first, because the container builds itself as soon
					// as it is created.
					SwingJavaBuilderInitialiser.initiliaseForDev();
					// a panel shows only inside a window; the chart actions act on the selected
					// tab of Frame's plots pane
					JFrame frame = new JFrame("ChartPanelContainer");
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					JTabbedPane tabs = new JTabbedPane();
					tabs.addTab("Chart", new ChartPanelContainer());
					Frame.setJTabbedPanePlots(tabs);
					frame.add(tabs);
					frame.pack();
					frame.setVisible(true);
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		});
	}

}
