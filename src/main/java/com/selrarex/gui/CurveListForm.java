package com.selrarex.gui;

import com.selrarex.event.ChartPanelChangeEvent;
import com.selrarex.event.ChartPanelChangeListener;
import com.selrarex.event.CurveLifeEvent;
import com.selrarex.event.CurveLifeListener;
import com.selrarex.io.CSVReader;
import com.selrarex.io.CSVWriter;
import com.selrarex.io.SSVReader;
import com.selrarex.plot.Curve;
import com.selrarex.plot.Plot;
import com.selrarex.settings.SettingsManager;
import com.selrarex.gui.swing.HTMLEditorPane;
import com.selrarex.util.FileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * The Curves tab: the model and experimental curves of the current chart, the information of the
 * selected curve, and the import, export and delete of curves.
 */
public class CurveListForm extends JPanel implements ChartPanelChangeListener, CurveLifeListener {

	private static Logger log = Logger.getLogger(CurveListForm.class);

	private JList modelList = new JList(new DefaultListModel());
	private JList expList = new JList(new DefaultListModel());
	private HTMLEditorPane infoPane = new HTMLEditorPane(Color.WHITE);
	private JButton importButton = new JButton("Import...");
	private JButton exportButton = new JButton("Export...");
	private JButton deleteButton = new JButton("Delete");

	/** The plot whose curves are listed. */
	private Plot plot;

	/** True when the last selection was made in the model list. */
	private boolean modelListSelected = true;

	public CurveListForm() {
		super(new BorderLayout());
		initComponents();
		ChartPanel.addChartPanelListener(this);
		Curve.addCurveLifeListener(this);
	}

	private void initComponents() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		importButton.setToolTipText("Import an experimental curve from a file");
		exportButton.setToolTipText("Export the selected curve to a CSV file");
		deleteButton.setToolTipText("Delete the selected curves from the chart");
		toolBar.add(importButton);
		toolBar.add(exportButton);
		toolBar.add(deleteButton);
		add(toolBar, BorderLayout.NORTH);

		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importCurve();
			}
		});
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportCurve();
			}
		});
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelectedCurves();
			}
		});

		JPanel lists = new JPanel(new GridLayout(2, 1));
		lists.add(wrap(modelList, "Model curves"));
		lists.add(wrap(expList, "Experimental curves"));
		modelList.addListSelectionListener(new SelectionListener(true));
		expList.addListSelectionListener(new SelectionListener(false));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lists, new JScrollPane(infoPane));
		splitPane.setResizeWeight(0.6);
		add(splitPane, BorderLayout.CENTER);
		updateButtons();
	}

	private JScrollPane wrap(JList list, String title) {
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(BorderFactory.createTitledBorder(title));
		return scrollPane;
	}

	/**
	 * A selection in one list clears the other, so the selected curves are always of one kind.
	 */
	private class SelectionListener implements ListSelectionListener {
		private final boolean model;

		SelectionListener(boolean model) {
			this.model = model;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) {
				return;
			}
			JList list = model ? modelList : expList;
			if (!list.isSelectionEmpty()) {
				modelListSelected = model;
				(model ? expList : modelList).clearSelection();
			}
			showInfo();
			updateButtons();
		}
	}

	private void showInfo() {
		List<Curve> curves = getSelectedCurves();
		if (curves.isEmpty()) {
			infoPane.setHTMLText("<html><body></body></html>");
		} else {
			infoPane.setHTMLText("<html><body>" + curves.get(0).getHtmlInfo() + "</body></html>");
		}
	}

	private void updateButtons() {
		boolean selected = !getSelectedCurves().isEmpty();
		exportButton.setEnabled(selected);
		deleteButton.setEnabled(selected);
	}

	/**
	 * Lists the curves of the given plot; null empties the lists.
	 */
	private void setPlot(Plot plot) {
		this.plot = plot;
		modelList.setModel(plot == null ? new DefaultListModel() : plot.getModelCurves());
		expList.setModel(plot == null ? new DefaultListModel() : plot.getExpCurves());
		showInfo();
		updateButtons();
	}

	/**
	 * The selected chart changed: list the curves of its plot.
	 */
	@Override
	public void chartPanelChanged(ChartPanelChangeEvent event) {
		ChartPanel chartPanel = event.getChartPanel();
		setPlot(chartPanel == null ? null : chartPanel.getPlot());
	}

	/**
	 * A curve is announced while it is built, before it is on a plot; the lists follow the plot's
	 * own list models, so only a plot whose models were replaced needs to be listed again.
	 */
	@Override
	public void curveCreated(CurveLifeEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (plot != null && (modelList.getModel() != plot.getModelCurves()
						|| expList.getModel() != plot.getExpCurves())) {
					setPlot(plot);
				}
			}
		});
	}

	@Override
	public void curveDeleted(CurveLifeEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showInfo();
				updateButtons();
			}
		});
	}

	/**
	 * @return the selected curves of the list selected last, in list order.
	 */
	public List<Curve> getSelectedCurves() {
		List<Curve> curves = new ArrayList<Curve>();
		JList list = modelListSelected ? modelList : expList;
		for (Object value : list.getSelectedValues()) {
			curves.add((Curve) value);
		}
		return curves;
	}

	public boolean isModelListSelected() {
		return modelListSelected;
	}

	/**
	 * Asks for a file and imports it into the current plot.
	 */
	private void importCurve() {
		File file = FileChooser.getFile(FileChooser.CURVE, "Import", "Import experimental curve", true);
		if (file == null) {
			return;
		}
		try {
			importCurve(file);
		} catch (IOException e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(Frame.getFrame(), e.getMessage(), "Import failed",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Reads an experimental curve, a ".csv" file with CSVReader and any other with SSVReader, and
	 * adds it to the listed plot.
	 * @throws IOException if the file cannot be read or holds no point; no curve is then left
	 *             behind
	 */
	private void importCurve(File file) throws IOException {
		boolean csv = file.getName().toLowerCase().endsWith(".csv");
		List<Curve> before = new ArrayList<Curve>(Curve.getExperimentalCurves());
		Curve curve = null;
		String problem = null;
		try {
			curve = csv ? new CSVReader(file, ',', '"').readCurve() : new SSVReader(file).readCurve();
			if (curve.getItemCount() == 0) {
				problem = "No data point found";
			}
		} catch (IOException e) {
			problem = e.getMessage();
		} catch (RuntimeException e) {
			problem = e.toString();
		}
		if (problem != null) {
			// The reader registers its curve as soon as it is built; drop it again.
			for (Curve c : new ArrayList<Curve>(Curve.getExperimentalCurves())) {
				if (!before.contains(c)) {
					Curve.deleteCurve(c);
				}
			}
			throw new IOException("Cannot read the curve file " + file.getName() + ":\n" + problem + "\n"
					+ (csv ? "A CSV file holds a header line, then lines of index, x, y."
							: "Each line holds x and y separated by spaces."));
		}
		plot.addExperimentalCurve(curve);
		log.info("Curve " + curve.getFullName() + " imported from " + file);
	}

	private void exportCurve() {
		List<Curve> curves = getSelectedCurves();
		if (curves.isEmpty()) {
			return;
		}
		File file = FileChooser.getFile(FileChooser.CURVE, "Export", "Export curve to CSV", true);
		if (file == null) {
			return;
		}
		if (file.getName().indexOf('.') < 0) {
			file = new File(file.getPath() + ".csv");
		}
		try {
			exportCurve(curves.get(0), file);
		} catch (IOException e) {
			log.error("Cannot export to " + file, e);
			JOptionPane.showMessageDialog(Frame.getFrame(), "Cannot write " + file + ":\n" + e.getMessage(),
					"Export failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the curve with CSVWriter, its information as header.
	 */
	private void exportCurve(Curve curve, File file) throws IOException {
		CSVWriter writer = new CSVWriter(curve.getHtmlInfo(), ',');
		writer.setFile(file);
		writer.write(curve);
		log.info("Curve " + curve.getFullName() + " exported to " + file);
	}

	/**
	 * Deletes the selected curves from the listed plot, asking first while the settings say so.
	 */
	private void deleteSelectedCurves() {
		List<Curve> curves = getSelectedCurves();
		if (curves.isEmpty() || plot == null) {
			return;
		}
		if (SettingsManager.getInstance().getConfirmCurveDelete()) {
			String message = curves.size() == 1 ? "Delete the curve " + curves.get(0).getFullName() + "?"
					: "Delete the " + curves.size() + " selected curves?";
			if (!ConfirmWithCheckboxDialog.confirmDelete(ConfirmWithCheckboxDialog.ConfirmationType.Curve,
					"Delete curve", message)) {
				return;
			}
		}
		boolean model = modelListSelected;
		for (Curve curve : curves) {
			plot.deleteCurve(curve, model);
		}
	}
}
