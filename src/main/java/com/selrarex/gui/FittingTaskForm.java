package com.selrarex.gui;

import com.selrarex.fitting.FittingTask;

import javax.swing.JPanel;

public class FittingTaskForm extends JPanel {
	private final FittingTask fittingTask;

	public FittingTaskForm(FittingTask fittingTask) {
		this.fittingTask = fittingTask;
	}

	public FittingTask getFittingTask() {
		return fittingTask;
	}

	public void formSelected() {
	}

	public void run() {
	}
}
