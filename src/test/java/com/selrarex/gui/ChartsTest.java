/*
 * Drives the chart and curve features of the main frame through its components: new and closed
 * chart tabs, the legend and log-axis toggles, the mouse position in the status bar, import of CSV
 * and whitespace files, export of a model curve, curve deletion, per-tab curve lists, and log-axis
 * bounds and ticks. The frame, plot tabs and curve list form are looked up once and shared, and
 * the tests run in name order because each builds on the frame the previous ones left, including
 * tab numbers, the selected chart and the imported curves. chooseFile clicks a Curves tab button
 * later on the event thread, sets and approves the file in the chooser, and waits for the dialog
 * to close. importFile checks that the current chart's experimental list grew by one and returns
 * its last curve.
 */
package com.selrarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.answer;
import static com.selrarex.gui.GuiTestSupport.button;
import static com.selrarex.gui.GuiTestSupport.click;
import static com.selrarex.gui.GuiTestSupport.closed;
import static com.selrarex.gui.GuiTestSupport.dialog;
import static com.selrarex.gui.GuiTestSupport.edt;
import static com.selrarex.gui.GuiTestSupport.find;
import static com.selrarex.gui.GuiTestSupport.run;
import static com.selrarex.gui.GuiTestSupport.showFrame;

import com.selrarex.event.ChartAction;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.plot.Curve;
import com.selrarex.plot.Plot;
import com.selrarex.plot.XYSeriesCollection;
import com.selrarex.settings.SettingsManager;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The chart and curve jobs, driven through the main frame as a user would: toolbar actions, the
 * chart toolbar toggles, and the Curves tab buttons with their file choosers and dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartsTest {

	/**
	 * Holds the files written for import and export.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Frame frame;
	private static JTabbedPane tabs;
	private static CurveListForm form;

	@BeforeClass
	public static void startFrame() throws Exception {
		frame = showFrame();
		tabs = Frame.getJTabbedPanePlots();
		form = find(frame, CurveListForm.class).get(0);
	}

	/** Clicks a Curves tab button that opens a file chooser, and chooses the file. */
	static void chooseFile(String buttonText, File file) throws Exception {
		// The click is queued, because the chooser is modal and would otherwise block this thread,
		// which then looks up the dialog.
		SwingUtilities.invokeLater(() -> button(form, buttonText).doClick());
		JDialog dialog = dialog();
		JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		closed(dialog);
	}

	static JList list(boolean model) {
		// Index 0 is the model curve list and index 1 the experimental list, by their order in the
		// form.
		return find(form, JList.class).get(model ? 0 : 1);
	}

	static Plot plot() {
		return Frame.getCurrentChartPanel().getPlot();
	}

	static File file(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static Curve importFile(File file) throws Exception {
		// The size is taken from the current chart before the import, and the new curve is taken
		// as the last element.
		int count = plot().getExpCurves().getSize();
		chooseFile("Import...", file);
		assertEquals(count + 1, plot().getExpCurves().getSize());
		return (Curve) plot().getExpCurves().lastElement();
	}

	@Test
	public void test1NewChartTabAndClose() throws Exception {
		int count = tabs.getTabCount();
		run(() -> ChartAction.NEW.actionPerformed(new ActionEvent(frame, 0, "new")));
		assertEquals(count + 1, tabs.getTabCount());
		// The new tab is added at index count, the end, and selected.
		assertEquals(count, tabs.getSelectedIndex());
		assertEquals("Chart (1)", tabs.getTitleAt(count));
		assertEquals("Chart (1)", plot().getName());

		// the close button of every tab but the last one removes it
		while (tabs.getTabCount() > 1) {
			int before = tabs.getTabCount();
			run(() -> find((Container) tabs.getTabComponentAt(0), JButton.class).get(0).doClick());
			assertEquals(before - 1, tabs.getTabCount());
		}
		// Clicking the close button of the one remaining tab leaves it open.
		run(() -> find((Container) tabs.getTabComponentAt(0), JButton.class).get(0).doClick());
		assertEquals(1, tabs.getTabCount());
		assertEquals("Chart (1)", tabs.getTitleAt(0));

		// numbers are not handed out twice
		javax.swing.JMenu fileMenu = frame.getJMenuBar().getMenu(0);
		run(() -> {
			for (int i = 0; i < fileMenu.getItemCount(); i++) {
				if (fileMenu.getItem(i) != null && "New Chart".equals(fileMenu.getItem(i).getText())) {
					fileMenu.getItem(i).doClick();
				}
			}
		});
		// "Chart (1)" is still open, so the chart from New Chart is numbered 2.
		assertEquals("Chart (2)", tabs.getTitleAt(tabs.getSelectedIndex()));
	}

	@Test
	public void test2TogglesAndMousePosition() throws Exception {
		// Three points spanning 0.1 to 10 in x and 1 to 100 in y; the plot starts with both axes
		// on a log scale.
		importFile(file("toggle.txt", "0.1 1\n1 10\n10 100\n"));
		ChartPanelContainer container = (ChartPanelContainer) tabs.getSelectedComponent();
		ChartPanel chartPanel = container.getChartPanel();
		Plot plot = plot();
		assertTrue(plot.isXAxisLogScale() && plot.isYAxisLogScale());
		assertTrue(chartPanel.getChart().getLegend().isVisible());

		// The toggles are found by name, and each click flips one state: the legend, the log x
		// axis, the log y axis.
		run(() -> button(container, "legendButton").doClick());
		assertFalse(chartPanel.getChart().getLegend().isVisible());
		run(() -> button(container, "logXButton").doClick());
		assertFalse(plot.isXAxisLogScale());
		assertFalse(plot.getDomainAxis() instanceof LogarithmicAxis);
		assertTrue(plot.isYAxisLogScale());
		run(() -> button(container, "logYButton").doClick());
		assertFalse(plot.isYAxisLogScale());
		// the chart with its curve draws on linear axes
		chartPanel.getChart().createBufferedImage(300, 200);

		run(() -> {
			button(container, "legendButton").doClick();
			button(container, "logXButton").doClick();
			button(container, "logYButton").doClick();
		});
		assertTrue(chartPanel.getChart().getLegend().isVisible());
		assertTrue(plot.isXAxisLogScale() && plot.isYAxisLogScale());
		assertTrue(plot.getRangeAxis() instanceof LogarithmicAxis);
		// Painting into an image fills the panel's rendering info, whose entities are then
		// searched for a legend item.
		BufferedImage image = new BufferedImage(chartPanel.getWidth(), chartPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
		run(() -> chartPanel.paint(image.getGraphics()));
		// a click on a legend entry (series keys are curve names) thickens that curve
		LegendItemEntity legend = null;
		for (Object entity : chartPanel.getChartRenderingInfo().getEntityCollection().getEntities()) {
			// The last legend entity in the collection is kept.
			legend = entity instanceof LegendItemEntity ? (LegendItemEntity) entity : legend;
		}
		// The centre of the legend item's area is turned into panel coordinates for the click.
		Point click = chartPanel.translateJava2DToScreen(new Point2D.Double(legend.getArea().getBounds2D().getCenterX(),
				legend.getArea().getBounds2D().getCenterY()));
		run(() -> chartPanel.dispatchEvent(new MouseEvent(chartPanel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				0, click.x, click.y, 1, false)));
		XYDataset clicked = (XYDataset) legend.getDataset();
		assertEquals(2f, ((BasicStroke) plot.getRendererForDataset(clicked).getSeriesStroke(
				clicked.indexOf(legend.getSeriesKey()))).getLineWidth(), 0f);

		// A mouse move to the panel centre, then an empty event-thread task so that any queued
		// updates run before the status label is read.
		run(() -> chartPanel.dispatchEvent(new MouseEvent(chartPanel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(),
				0, chartPanel.getWidth() / 2, chartPanel.getHeight() / 2, 0, false)));
		run(() -> { });
		String status = null;
		for (JLabel label : find(frame.getContentPane(), JLabel.class)) {
			if (label.getText() != null && label.getText().startsWith(" x: ")) {
				status = label.getText();
			}
		}
		assertNotNull("mouse position in the status bar", status);
		// Each value is one digit, two decimals and a two-digit exponent, for example " x: 1.00E00
		// y: 3.16E01".
		assertTrue(status, status.matches(" x: -?\\d\\.\\d\\dE-?\\d\\d y: -?\\d\\.\\d\\dE-?\\d\\d"));
	}

	@Test
	public void test3ImportCsvAndSsvAndMalformedFile() throws Exception {
		// The file has a comment line, a header and three rows of N, rate, stress; 3 points
		// result, and the third x is 10, the rate of row 3, so the second column is x.
		Curve csv = importFile(file("flow.csv", "# cone plate\nN,rate,stress\n1,0.1,5\n2,1,7\n3,10,9\n"));
		assertEquals(3, csv.getItemCount());
		assertEquals(10, csv.getX(2), 0);
		// A whitespace-separated .dat file with two rows gives two points.
		Curve ssv = importFile(file("flow.dat", "0.5 2\n5 4\n"));
		assertEquals(2, ssv.getItemCount());
		// both are points of the experimental dataset, in the list, and offered to the fitting
		XYSeriesCollection dataset = (XYSeriesCollection) plot().getDataset(1);
		assertTrue(dataset.getCurves().contains(csv) && dataset.getCurves().contains(ssv));
		assertTrue(((org.jfree.chart.renderer.xy.XYLineAndShapeRenderer) plot().getRenderer(1)).getBaseShapesVisible());
		assertSame(plot().getExpCurves(), list(false).getModel());
		assertTrue(Curve.getExperimentalCurves().contains(csv) && Curve.getExperimentalCurves().contains(ssv));

		// the selected curve's information is shown
		run(() -> list(false).setSelectedValue(csv, true));
		// Selecting in the experimental list sets the frame's selected curves and leaves the model
		// list unselected.
		assertEquals(csv, frame.getSelectedCurves().get(0));
		assertFalse(frame.isModelListSelected());
		javax.swing.JEditorPane info = find(form, javax.swing.JEditorPane.class).get(0);
		String text = info.getDocument().getText(0, info.getDocument().getLength());
		// The info pane shows the comment line of the file.
		assertTrue(text, text.contains("cone plate"));

		// a malformed file gives a message and leaves no curve behind
		int listed = plot().getExpCurves().getSize();
		int registered = Curve.getExperimentalCurves().size();
		// A non-numeric CSV, a text file without numbers and a file that was never written must
		// each end in a message and add no curve.
		for (File bad : new File[] { file("bad.csv", "N,x,y\n1,a,b\n"), file("bad.txt", "no numbers here\n"),
				new File(folder.getRoot(), "gone.csv") }) {
			chooseFileExpectingMessage(bad);
			assertEquals(listed, plot().getExpCurves().getSize());
			assertEquals(registered, Curve.getExperimentalCurves().size());
		}
	}

	/** Imports a file that cannot be read: an error message follows the file chooser. */
	private static void chooseFileExpectingMessage(File file) throws Exception {
		chooseFile("Import...", file);
		// The message's labels and text components are joined, and together they must name the
		// file; OK then closes the message.
		JDialog message = dialog();
		String text = "";
		for (JLabel label : find(message, JLabel.class)) {
			text += label.getText();
		}
		for (javax.swing.text.JTextComponent t : find(message, javax.swing.text.JTextComponent.class)) {
			text += t.getText();
		}
		assertTrue(text, text.contains(file.getName()));
		click(message, "OK");
		closed(message);
	}

	@Test
	public void test4ExportModelCurveAndImportBack() throws Exception {
		FluidModel fluidModel = edt(() -> new FluidModel("Export"));
		Property eta = edt(() -> {
			new Mode(ModeType.MAXWELL, fluidModel).setMaterialParameter(0, 1000, false);
			Property p = new Property(PropertyType.STEADY_SHEAR_VISCOSITY, fluidModel);
			fluidModel.addProperty(p);
			return p;
		});
		Plot plot = plot();
		Curve model = edt(() -> {
			// solveAndPlot adds the model curve, which is taken as the last of the plot's model
			// curves and selected in the model list, so Export writes it.
			fluidModel.solveAndPlot(eta, plot, false);
			Curve c = plot.getModelCurves().lastElement();
			list(true).setSelectedValue(c, true);
			return c;
		});
		assertTrue(frame.isModelListSelected());
		// Export is given "model" with no extension and writes model.csv.
		File out = new File(folder.getRoot(), "model");
		chooseFile("Export...", out);
		File written = new File(folder.getRoot(), "model.csv");
		assertTrue(written.exists());

		Curve back = importFile(written);
		assertEquals(model.getItemCount(), back.getItemCount());
		for (int i = 0; i < model.getItemCount(); i++) {
			// Each point must match within a relative tolerance of 1e-6.
			assertEquals(model.getX(i), back.getX(i), model.getX(i) * 1e-6);
			assertEquals(model.getY(i), back.getY(i), model.getY(i) * 1e-6);
		}
	}

	@Test
	public void test5DeleteWithAndWithoutConfirmation() throws Exception {
		Curve first = importFile(file("first.txt", "1 1\n2 2\n"));
		Curve second = importFile(file("second.txt", "1 3\n2 4\n"));
		Plot plot = plot();
		XYSeriesCollection dataset = (XYSeriesCollection) plot.getDataset(1);

		// With confirmation off, Delete removes the selected curve at once from the list, the
		// dataset and the experimental curves.
		SettingsManager.getInstance().setConfirmCurveDelete(false);
		run(() -> {
			list(false).setSelectedValue(first, true);
			button(form, "Delete").doClick();
		});
		assertFalse(plot.getExpCurves().contains(first));
		assertFalse(dataset.getCurves().contains(first));
		assertFalse(Curve.getExperimentalCurves().contains(first));

		SettingsManager.getInstance().setConfirmCurveDelete(true);
		run(() -> list(false).setSelectedValue(second, true));
		// With confirmation on, "No" keeps the curve and "Yes" removes it, so the expected
		// contains value is true only for "No".
		for (String answer : new String[] { "No", "Yes" }) {
			SwingUtilities.invokeLater(() -> button(form, "Delete").doClick());
			answer(null, answer);
			assertEquals(answer, answer.equals("No"), plot.getExpCurves().contains(second));
			assertEquals(answer, answer.equals("No"), Curve.getExperimentalCurves().contains(second));
		}
		assertFalse(dataset.getCurves().contains(second));
	}

	@Test
	public void test6SwitchingTabsSwitchesLists() throws Exception {
		int firstTab = tabs.getSelectedIndex();
		Plot firstPlot = plot();
		Curve curve = importFile(file("switch.txt", "1 2\n3 4\n"));
		// A new chart tab starts with an empty experimental list, and the form's model list
		// switches to the new plot's model curves.
		run(() -> ChartAction.NEW.actionPerformed(new ActionEvent(frame, 0, "new")));
		assertEquals(0, list(false).getModel().getSize());
		assertSame(plot().getModelCurves(), list(true).getModel());

		// Going back to the first tab restores its plot's lists, imported curve included.
		run(() -> tabs.setSelectedIndex(firstTab));
		assertSame(firstPlot.getExpCurves(), list(false).getModel());
		assertTrue(((javax.swing.DefaultListModel) list(false).getModel()).contains(curve));
	}

	@Test
	public void test7LogAxesStartAtTheSmallestPositiveValueAndZoom() throws Exception {
		run(() -> ChartAction.NEW.actionPerformed(new ActionEvent(frame, 0, "new")));
		// the smallest positive y comes after a zero y, and the points have positive x
		importFile(file("zeros.txt", "1 0\n2 5\n3 0.5\n"));
		ChartPanelContainer container = (ChartPanelContainer) tabs.getSelectedComponent();
		Plot plot = plot();
		// The smallest positive x is 1, and the smallest positive y is 0.5 even though 0 comes
		// first and 5 lies between.
		assertEquals(1, plot.getMinPositiveX(), 0);
		assertEquals(0.5, plot.getMinPositiveY(), 0);
		run(() -> {
			button(container, "logYButton").doClick();
			button(container, "logYButton").doClick();
		});
		// Turning log y off and on again starts the axis at the decade below 0.5: 10^floor(log10
		// 0.5) = 10^-1 = 0.1.
		assertEquals(0.1, plot.getRangeAxis().getLowerBound(), 1e-12);

		// zoomed in, the x axis starts inside a decade: no tick lies below it, on either edge
		ChartPanel chartPanel = container.getChartPanel();
		// Zooming in at the centre moves the x lower bound above 1, inside a decade.
		run(() -> chartPanel.zoomInDomain(chartPanel.getWidth() / 2, chartPanel.getHeight() / 2));
		ValueAxis x = plot.getDomainAxis();
		assertTrue(x.getLowerBound() > 1);
		Graphics2D g2 = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).createGraphics();
		for (RectangleEdge edge : new RectangleEdge[] { RectangleEdge.BOTTOM, RectangleEdge.LEFT }) {
			// Ticks are computed for both a bottom and a left edge of a 300 by 200 area, and no
			// tick may lie below the lower bound.
			for (Object tick : x.refreshTicks(g2, new AxisState(), new Rectangle(300, 200), edge)) {
				assertTrue(edge + " " + tick, ((NumberTick) tick).getValue() >= x.getLowerBound());
			}
		}
		// an inverted axis zooms out as the other way round: 10^0.25 to 10^0.75 becomes 10^-0.5 to 10^1.5
		run(() -> {
			// In log terms the range 0.25..0.75 is 0.5 decades around 0.5; resizing by 4 makes it
			// 2 decades about the same centre.
			x.setInverted(true);
			x.resizeRange(4);
		});
		assertEquals(Math.pow(10, -0.5), x.getLowerBound(), 1e-9);
		assertEquals(Math.pow(10, 1.5), x.getUpperBound(), 1e-9);
	}
}
