package com.selrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.selrarex.event.ChartAction;
import com.selrarex.gui.ChartPanelContainer;
import com.selrarex.gui.Frame;
import com.selrarex.plot.Plot;

import java.awt.Component;
import java.awt.Container;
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
 * toolbar that JavaBuilders builds from ChartPanelContainer.yml.
 */
public class StartTest {

	private static Frame frame;

	@BeforeClass
	public static void start() throws Exception {
		SelraRex.initialise();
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

	private static <T extends Component> T find(Container container, Class<T> type, String name) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
		assertEquals("Chart", Frame.getJTabbedPanePlots().getTitleAt(0));
		assertEquals(List.of("Log"), titles(Frame.getJTabbedPaneMessages()));
		assertNotNull(Frame.getCurrentChartPanel());

		// logging.xml sends the messages to the Log tab
		Logger.getLogger(StartTest.class).info("start test message");
		JTextPane log = find(Frame.getJTabbedPaneMessages(), JTextPane.class, null);
		for (int i = 0; i < 50 && !log.getText().contains("start test message"); i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(20);
		}
		assertTrue(log.getText(), log.getText().contains("start test message"));
	}

	@Test
	public void toolbarOfANewChartTogglesItsLegendAndAxes() throws Exception {
		JTabbedPane plots = Frame.getJTabbedPanePlots();
		int tabs = plots.getTabCount();
		SwingUtilities.invokeAndWait(() -> ChartAction.NEW.actionPerformed(null));
		assertEquals(tabs + 1, plots.getTabCount());
		ChartPanelContainer container = (ChartPanelContainer) plots.getSelectedComponent();
		assertNotSame(plots.getComponentAt(0), container);
		Plot plot = container.getChartPanel().getPlot();
		assertTrue(plot.isXAxisLogScale() && plot.isYAxisLogScale());
		assertTrue(container.getChartPanel().getChart().getLegend().isVisible());

		JToggleButton legend = find(container, JToggleButton.class, "legendButton");
		JToggleButton logX = find(container, JToggleButton.class, "logXButton");
		JToggleButton logY = find(container, JToggleButton.class, "logYButton");
		assertEquals("Legend", legend.getText());
		assertNotNull(legend.getIcon());
		SwingUtilities.invokeAndWait(() -> {
			legend.doClick();
			logX.doClick();
		});
		assertTrue(!container.getChartPanel().getChart().getLegend().isVisible() && !legend.isSelected());
		assertTrue(!plot.isXAxisLogScale() && plot.isYAxisLogScale() && !logX.isSelected());
		SwingUtilities.invokeAndWait(() -> logY.doClick());
		assertTrue(!plot.isYAxisLogScale() && !logY.isSelected());
		SwingUtilities.invokeAndWait(() -> logX.doClick());
		assertTrue(plot.isXAxisLogScale() && logX.isSelected());
	}
}
