package com.selrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.first;
import static com.selrarex.gui.GuiTestSupport.named;

import com.selrarex.gui.ChartPanelContainer;
import com.selrarex.gui.Frame;
import com.selrarex.plot.Plot;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start as Main does it (initialise, then the frame on the event thread) and the chart
 * toolbar that JavaBuilders builds from ChartPanelContainer.yml with the texts and icons of its
 * configuration.
 */
public class StartTest {

	private static Frame frame;

	@BeforeClass
	public static void start() throws Exception {
		// Once per JVM, as the program does: a second call re-reads logging.xml, and its new
		// LogAppender is not the one the Log tab of an already built frame shows.
		if (!SelraRex.isInitialised()) {
			SelraRex.initialise();
		}
		assertTrue("SelraRex.initialise() failed", SelraRex.isInitialised());
		SwingUtilities.invokeAndWait(() -> frame = Frame.builFrame());
	}

	private static List<String> titles(JTabbedPane pane) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pane.getTabCount(); i++) {
			titles.add(pane.getTitleAt(i));
		}
		return titles;
	}

	@Test
	public void frameHasItsTabsMenusAndLog() throws Exception {
		JMenuBar menuBar = frame.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menus.add(menuBar.getMenu(i).getText());
		}
		assertTrue(menus.toString(), menus.contains("File") && menus.contains("Help"));
		assertTrue(titles(Frame.getJTabbedPaneControls()).containsAll(List.of("Models", "Curves")));
		// other tests of the same JVM may have renamed or closed the first "Chart" tab
		assertTrue(Frame.getJTabbedPanePlots().getComponentAt(0) instanceof ChartPanelContainer);
		assertEquals(List.of("Log"), titles(Frame.getJTabbedPaneMessages()));
		assertNotNull(Frame.getCurrentChartPanel());

		// logging.xml sends the messages to the Log tab
		Logger.getLogger(StartTest.class).info("start test message");
		JTextPane log = first(Frame.getJTabbedPaneMessages(), JTextPane.class);
		for (int i = 0; i < 50 && !log.getText().contains("start test message"); i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(20);
		}
		assertTrue(log.getText(), log.getText().contains("start test message"));
	}

	/** The toggles themselves are driven in gui.ChartsTest; here what the YAML build joins. */
	@Test
	public void chartToolbarHasBundleTextsIconsAndThePlotState() throws Exception {
		ChartPanelContainer container = (ChartPanelContainer) Frame.getJTabbedPanePlots().getComponentAt(0);
		Plot plot = container.getChartPanel().getPlot();
		boolean[] state = { container.getChartPanel().getChart().getLegend().isVisible(),
				plot.isXAxisLogScale(), plot.isYAxisLogScale() };
		String[] names = { "legendButton", "logXButton", "logYButton" };
		String[] texts = { "Legend", "Log X", "Log Y" };
		for (int i = 0; i < names.length; i++) {
			JToggleButton button = named(container, JToggleButton.class, names[i]);
			assertEquals(texts[i], button.getText());
			assertNotNull(button.getIcon());
			assertNotNull(button.getToolTipText());
			assertEquals(names[i], state[i], button.isSelected());
		}
	}
}
