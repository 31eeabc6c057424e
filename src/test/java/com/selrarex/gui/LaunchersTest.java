package com.selrarex.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.click;
import static com.selrarex.gui.GuiTestSupport.edt;
import static com.selrarex.gui.GuiTestSupport.first;
import static com.selrarex.gui.GuiTestSupport.window;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The developer launchers: the chart buttons act on ChartPanelContainer's own panel, and the
 * window that Frame.main shows is the frame the jobs reach through Frame.getFrame().
 */
public class LaunchersTest {

	@Test
	public void launchersJoinTheirWindowsToFrame() throws Exception {
		ChartPanelContainer.main(new String[0]);
		// the only JFrame until Frame.main runs
		ChartPanelContainer container = first(window(JFrame.class, null), ChartPanelContainer.class);
		assertNotNull(container);
		click(container, "logXButton");
		assertFalse(container.getChartPanel().getPlot().isXAxisLogScale());

		// built last, so Frame holds its own plots pane again
		Frame.main(new String[0]);
		assertTrue(edt(() -> Frame.getFrame() != null && Frame.getFrame().isShowing()));
	}
}
