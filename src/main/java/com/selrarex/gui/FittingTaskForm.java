/*
 * Edits one fitting task and runs it. formSelected copies the task's solver, keep flag, properties
 * and temperature dependence into the widgets while the updating flag is set, so the widget
 * listeners, which write straight back to the task, skip those changes. The properties table reads
 * and writes the task's FittingProperty list directly through the inner table model. run checks
 * the task, opens a FittingMonitorDialog, starts the task and polls isDone with a Swing Timer;
 * finish then closes the monitor and calls postOptimisation. A non-null doneTimer marks a running
 * task, which locks the table cells and turns a second run into a no-op.
 */
package com.selrarex.gui;

import com.selrarex.fitting.Constraint;
import com.selrarex.fitting.FittingProperty;
import com.selrarex.fitting.FittingTask;
import com.selrarex.fitting.FittingTaskSolver;
import com.selrarex.fitting.FittingTemperatureDependence;
import com.selrarex.plot.Curve;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Card of a fitting task: the solver, the keep-solution flag, the fitted properties (include,
 * weight, error scale, experimental curve) and the constraints of the temperature dependence.
 * Run starts the task with a FittingMonitorDialog and applies the result when it is done.
 */
public class FittingTaskForm extends JPanel implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	protected static Logger log = Logger.getLogger(FittingTaskForm.class);

	/**
	 * Shown in the curve column and listed first by its editor for a property without a curve;
	 * setValueAt turns any value that is not a Curve, this string included, into a null curve.
	 */
	private static final String NO_CURVE = "(none)";

	private final FittingTask fittingTask;
	private final JLabel nameLabel = new JLabel();
	private final JComboBox<FittingTaskSolver> solverComboBox = new JComboBox<FittingTaskSolver>();
	private final JCheckBox keepCheckBox = new JCheckBox("Keep solver solution");
	private final PropertiesTableModel propertiesModel = new PropertiesTableModel();
	private final JTable propertiesTable = new JTable(propertiesModel);
	private final JComboBox<Object> curveEditorComboBox = new JComboBox<Object>();
	private final JLabel temperatureDependenceLabel = new JLabel();
	private final JComboBox<Constraint> constraintComboBox = new JComboBox<Constraint>();
	private final FittingConstraintEditor constraintEditor = new FittingConstraintEditor();
	private final JButton runButton = new JButton("Run");
	private final JLabel messageLabel = new JLabel(" ");

	/**
	 * Set together by run and cleared together by finish; doneTimer being non-null is all that
	 * isRunning checks.
	 */
	private FittingMonitorDialog monitor = null;
	private Timer doneTimer = null;
	/**
	 * True while values are copied from the task into the widgets; setting a combo box selection
	 * fires its action listeners, which would otherwise write the same value back to the task or
	 * change the selected constraint.
	 */
	private boolean updating = false;

	public FittingTaskForm(FittingTask fittingTask) {
		this.fittingTask = fittingTask;
		initComponents();
		// The widgets must exist before formSelected fills them; the listener then keeps the
		// temperature dependence and the keep flag in step with the task.
		fittingTask.addPropertyChangeListener(this);
		formSelected();
	}

	public FittingTask getFittingTask() {
		return fittingTask;
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 5, 3, 5);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		add(nameLabel, c);

		c.gridwidth = 1;
		c.gridy = 1;
		add(new JLabel("Solver"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(solverComboBox, c);
		solverComboBox.addActionListener(e -> {
			// An empty solver list gives a null selection, which is not passed to the task.
			if (!updating && solverComboBox.getSelectedItem() != null) {
				fittingTask.setSelectedSolver((FittingTaskSolver) solverComboBox.getSelectedItem());
			}
		});

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		add(keepCheckBox, c);
		keepCheckBox.addActionListener(e -> {
			if (!updating) {
				fittingTask.setKeepSolverSolution(keepCheckBox.isSelected());
			}
		});

		propertiesTable.setRowHeight(22);
		// Error scale is picked from ErrorScale.TYPES; setValueAt casts the chosen value to
		// String.
		propertiesTable.getColumnModel().getColumn(3).setCellEditor(
				new DefaultCellEditor(new JComboBox<String>(FittingProperty.ErrorScale.TYPES)));
		propertiesTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(curveEditorComboBox) {
			private static final long serialVersionUID = 1L;

			// curves may have been imported or deleted since the form was selected
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
					int row, int column) {
				// A fresh model each time editing starts, so the choices match the experimental
				// curves at that moment, with NO_CURVE first.
				curveEditorComboBox.setModel(experimentalCurves());
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		});
		propertiesTable.getColumnModel().getColumn(1).setPreferredWidth(180);
		propertiesTable.getColumnModel().getColumn(4).setPreferredWidth(160);
		JScrollPane scrollPane = new JScrollPane(propertiesTable);
		scrollPane.setBorder(BorderFactory.createTitledBorder("Properties"));
		scrollPane.setPreferredSize(new java.awt.Dimension(400, 140));
		c.gridy = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		add(scrollPane, c);

		JPanel tdPanel = new JPanel(new GridBagLayout());
		tdPanel.setBorder(BorderFactory.createTitledBorder("Temperature dependence"));
		GridBagConstraints t = new GridBagConstraints();
		t.insets = new Insets(2, 2, 2, 2);
		t.anchor = GridBagConstraints.WEST;
		t.gridx = 0;
		t.gridy = 0;
		tdPanel.add(temperatureDependenceLabel, t);
		t.gridx = 1;
		t.fill = GridBagConstraints.HORIZONTAL;
		t.weightx = 1;
		tdPanel.add(constraintComboBox, t);
		t.gridx = 0;
		t.gridy = 1;
		t.gridwidth = 2;
		t.fill = GridBagConstraints.BOTH;
		tdPanel.add(constraintEditor, t);
		constraintComboBox.setRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				// Lists constraints by getName instead of their toString.
				Object shown = value instanceof Constraint ? ((Constraint) value).getName() : value;
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
		constraintComboBox.addActionListener(e -> {
			if (!updating) {
				// The index is stored in the task's temperature dependence, so the same constraint
				// is selected again the next time the form is filled.
				selectConstraint(constraintComboBox.getSelectedIndex());
			}
		});
		c.gridy = 4;
		c.weighty = 0;
		add(tdPanel, c);

		JPanel runPanel = new JPanel(new GridBagLayout());
		GridBagConstraints r = new GridBagConstraints();
		r.insets = new Insets(2, 2, 2, 2);
		runPanel.add(runButton, r);
		r.gridx = 1;
		r.weightx = 1;
		r.fill = GridBagConstraints.HORIZONTAL;
		runPanel.add(messageLabel, r);
		runButton.addActionListener(e -> run());
		c.gridy = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(runPanel, c);
	}

	/**
	 * Refreshes every part from the task; the curve editor lists the experimental curves each time
	 * it opens.
	 */
	public void formSelected() {
		updating = true;
		try {
			nameLabel.setText("Fitting: " + fittingTask.getName());
			solverComboBox.setModel(new DefaultComboBoxModel<FittingTaskSolver>(
					fittingTask.getAvailableSolvers().toArray(new FittingTaskSolver[0])));
			solverComboBox.setSelectedItem(fittingTask.getSelectedSolver());
			keepCheckBox.setSelected(Boolean.TRUE.equals(fittingTask.getKeepSolverSolution()));

			// The table rereads the task's property list, which may have changed while another
			// form was shown.
			propertiesModel.fireTableDataChanged();
			showTemperatureDependence();
		} finally {
			updating = false;
		}
	}

	/**
	 * Lists every curve from Curve.getExperimentalCurves, not only those of one plot.
	 */
	private static DefaultComboBoxModel<Object> experimentalCurves() {
		DefaultComboBoxModel<Object> curves = new DefaultComboBoxModel<Object>();
		curves.addElement(NO_CURVE);
		for (Curve curve : Curve.getExperimentalCurves()) {
			curves.addElement(curve);
		}
		return curves;
	}

	private void showTemperatureDependence() {
		FittingTemperatureDependence ftd = fittingTask.getFittingTemperatureDependence();
		DefaultComboBoxModel<Constraint> model = new DefaultComboBoxModel<Constraint>();
		// Without a temperature dependence the combo box gets an empty model and the editor is
		// cleared.
		if (ftd == null) {
			temperatureDependenceLabel.setText("None");
			constraintComboBox.setModel(model);
			constraintEditor.setConstraint(null);
			return;
		}
		temperatureDependenceLabel.setText(ftd.getTemperatureDependence().toString());
		for (Constraint constraint : ftd.getConstraints()) {
			model.addElement(constraint);
		}
		constraintComboBox.setModel(model);
		// A stored index outside the list, such as -1 or one left from a longer constraint list,
		// leaves nothing selected and the editor empty.
		int selected = ftd.getCurrentlySelectedConstraint();
		if (selected >= 0 && selected < model.getSize()) {
			constraintComboBox.setSelectedIndex(selected);
			constraintEditor.setConstraint(model.getElementAt(selected));
		} else {
			constraintEditor.setConstraint(null);
		}
	}

	private void selectConstraint(int index) {
		FittingTemperatureDependence ftd = fittingTask.getFittingTemperatureDependence();
		// An empty combo box reports index -1, which ends here with an empty editor.
		if (ftd == null || index < 0 || index >= ftd.getConstraints().size()) {
			constraintEditor.setConstraint(null);
			return;
		}
		ftd.setCurrentlySelectedConstraint(index);
		constraintEditor.setConstraint(ftd.getConstraints().get(index));
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (FittingTask.FITTING_TEMPERATURE_DEPENDENCE_PROPERTY.equals(evt.getPropertyName())) {
			// Refilled later on the event thread, with updating set so the combo box listener does
			// not call selectConstraint and rewrite the stored index while the model is replaced.
			SwingUtilities.invokeLater(() -> {
				updating = true;
				try {
					showTemperatureDependence();
				} finally {
					updating = false;
				}
			});
		} else if (FittingTask.PROPERTYNAME_KEEP_SOLVER_SOLUTION.equals(evt.getPropertyName())) {
			// JCheckBox.setSelected fires no action event, so this does not write the value back
			// through the check box listener.
			keepCheckBox.setSelected(Boolean.TRUE.equals(fittingTask.getKeepSolverSolution()));
		}
	}

	/**
	 * The reason the task cannot run, or null.
	 */
	private String checkRunnable() {
		// The checks run in this order and the first failing one is reported.
		if (fittingTask.getIncludedFittingTaskPropertyCount() == 0) {
			return "No property is included in the fitting";
		}
		for (FittingProperty fittingProperty : fittingTask.getFittingProperties()) {
			// Only included properties need a curve; a null include flag counts as excluded.
			if (Boolean.TRUE.equals(fittingProperty.getIncludeInFitting()) && fittingProperty.getCurve() == null) {
				return "Experimental Curve is not defined for the property " + fittingProperty.getProperty();
			}
		}
		if (fittingTask.getFluidModel().getModes().isEmpty()) {
			return "The model has no mode to fit";
		}
		return null;
	}

	/**
	 * Starts the task and shows its monitor; when the task is done, postOptimisation keeps or
	 * restores the values. A task that cannot run shows why.
	 */
	public void run() {
		if (isRunning()) {
			return;
		}
		if (propertiesTable.isEditing()) {
			// Commits a value still in an open cell editor to its FittingProperty, so the checks
			// and the run see it.
			propertiesTable.getCellEditor().stopCellEditing();
		}
		String problem = checkRunnable();
		if (problem != null) {
			showMessage(problem);
			return;
		}
		messageLabel.setText("Running...");
		runButton.setEnabled(false);
		// Clears the done flag of an earlier run; otherwise the first timer tick could find the
		// task done and call finish at once.
		fittingTask.resetStatus();
		fittingTask.setDone(false);
		Window owner = SwingUtilities.getWindowAncestor(this);
		// The dialog becomes the current monitor before the task starts, so progress reported from
		// the start reaches it.
		monitor = FittingMonitorDialog.open(owner, fittingTask);
		fittingTask.start();
		// Polls every 100 ms on the event thread, so finish and its widget changes run there too.
		doneTimer = new Timer(100, e -> {
			if (fittingTask.isDone()) {
				finish();
			}
		});
		doneTimer.start();
	}

	private void finish() {
		// The timer is stopped and cleared first, which ends isRunning and keeps a later tick from
		// calling finish twice.
		doneTimer.stop();
		doneTimer = null;
		if (monitor != null) {
			monitor.close();
			monitor = null;
		}
		// A RuntimeException from postOptimisation is logged and shown; the Run button is enabled
		// again in both cases.
		try {
			fittingTask.postOptimisation();
			messageLabel.setText("Done");
		} catch (RuntimeException ex) {
			log.error(ex.getMessage(), ex);
			showMessage(ex.getMessage());
		}
		runButton.setEnabled(true);
	}

	public boolean isRunning() {
		return doneTimer != null;
	}

	/** Shows a message that does not block: the form's line, the log and a modeless box. */
	private void showMessage(String message) {
		log.warn(message);
		messageLabel.setText(message);
		// Built as a non-modal dialog so neither run nor the timer callback that calls finish
		// blocks on it.
		JOptionPane pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
		JDialog dialog = pane.createDialog(SwingUtilities.getWindowAncestor(this), "Fitting");
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	/** The fitted properties: include, name, weight, error scale and experimental curve. */
	private class PropertiesTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] names = { "Include", "Property", "Weight", "Error scale", "Experimental curve" };

		private List<FittingProperty> rows() {
			return fittingTask.getFittingProperties();
		}

		public int getRowCount() {
			return rows().size();
		}

		public int getColumnCount() {
			return names.length;
		}

		@Override
		public String getColumnName(int column) {
			return names[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
			case 0:
				return Boolean.class;
			case 2:
				return Double.class;
			default:
				return Object.class;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// The property name never changes here, and no cell can be edited while the task runs.
			return column != 1 && !isRunning();
		}

		public Object getValueAt(int row, int column) {
			FittingProperty p = rows().get(row);
			switch (column) {
			case 0:
				// A null include flag shows as an unchecked box.
				return Boolean.TRUE.equals(p.getIncludeInFitting());
			case 1:
				return p.getProperty().toString();
			case 2:
				return p.getWeight();
			case 3:
				return p.getErrorScale();
			default:
				return p.getCurve() != null ? p.getCurve() : NO_CURVE;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			FittingProperty p = rows().get(row);
			switch (column) {
			case 0:
				p.setIncludeInFitting((Boolean) value);
				break;
			case 2:
				// Clearing the weight cell leaves the previous weight in place.
				if (value != null) {
					p.setWeight((Double) value);
				}
				break;
			case 3:
				p.setErrorScale((String) value);
				break;
			case 4:
				// Picking NO_CURVE stores a null curve, which checkRunnable later reports for an
				// included property.
				p.setCurve(value instanceof Curve ? (Curve) value : null);
				break;
			default:
				break;
			}
			// Repaints the edited row from the property, which may hold a value different from the
			// one entered.
			fireTableRowsUpdated(row, row);
		}
	}
}
