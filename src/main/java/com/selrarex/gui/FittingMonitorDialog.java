package com.selrarex.gui;

import com.selrarex.fitting.FittingTask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Shows the progress of the running fitting task, with Pause, Restart and Stop. It is not modal:
 * the form that opens it closes it when the task is done.
 */
public class FittingMonitorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected static Logger log = Logger.getLogger(FittingMonitorDialog.class);

	/** The dialog of the running task; progress from the messenger goes to it. */
	private static volatile FittingMonitorDialog current = null;

	private final FittingTask fittingTask;
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel gainLabel = new JLabel(" ");
	private final JLabel statusLabel = new JLabel("Running");
	private final JButton pauseButton = new JButton("Pause");
	private final JButton restartButton = new JButton("Restart");
	private final JButton stopButton = new JButton("Stop");

	public FittingMonitorDialog(Window owner, FittingTask fittingTask) {
		super(owner, "Fitting " + fittingTask.getName(), ModalityType.MODELESS);
		this.fittingTask = fittingTask;
		initComponents();
		pack();
		setLocationRelativeTo(owner);
	}

	private void initComponents() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(statusLabel, c);
		c.gridy = 1;
		progressBar.setStringPainted(true);
		panel.add(progressBar, c);
		c.gridy = 2;
		panel.add(gainLabel, c);

		c.gridy = 3;
		c.gridwidth = 1;
		c.weightx = 0;
		c.gridx = 0;
		panel.add(pauseButton, c);
		c.gridx = 1;
		panel.add(restartButton, c);
		c.gridx = 2;
		panel.add(stopButton, c);
		restartButton.setEnabled(false);

		pauseButton.addActionListener(e -> pause());
		restartButton.addActionListener(e -> restart());
		stopButton.addActionListener(e -> stop());

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				stop();
			}
		});
		setContentPane(panel);
	}

	private void pause() {
		fittingTask.pause();
		statusLabel.setText("Paused");
		pauseButton.setEnabled(false);
		restartButton.setEnabled(true);
	}

	private void restart() {
		fittingTask.restart();
		statusLabel.setText("Running");
		pauseButton.setEnabled(true);
		restartButton.setEnabled(false);
	}

	private void stop() {
		fittingTask.stop();
		statusLabel.setText("Stopping");
		pauseButton.setEnabled(false);
		restartButton.setEnabled(false);
		stopButton.setEnabled(false);
	}

	/** Shows the dialog for a task that starts; progress goes to it until close(). */
	public static FittingMonitorDialog open(Window owner, FittingTask task) {
		FittingMonitorDialog dialog = new FittingMonitorDialog(owner, task);
		current = dialog;
		dialog.setVisible(true);
		return dialog;
	}

	/** Called when the task is done. */
	public void close() {
		if (current == this) {
			current = null;
		}
		setVisible(false);
		dispose();
	}

	public static FittingMonitorDialog getCurrent() {
		return current;
	}

	/**
	 * Called by the messenger on the worker thread; the display is updated on the event thread.
	 */
	public static void setProgressInfo(final int taskId, final double percent, final double gain) {
		if (log.isDebugEnabled()) {
			log.debug("Fitting task " + taskId + ": " + percent + " %, gain " + gain);
		}
		SwingUtilities.invokeLater(() -> {
			FittingMonitorDialog dialog = current;
			if (dialog != null) {
				dialog.showProgress(percent, gain);
			}
		});
	}

	private void showProgress(double percent, double gain) {
		progressBar.setValue((int) Math.round(percent));
		gainLabel.setText(String.format("Estimated gain: %.4g", gain));
	}
}
