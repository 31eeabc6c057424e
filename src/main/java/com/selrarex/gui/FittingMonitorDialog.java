package com.selrarex.gui;

import javax.swing.JDialog;

public class FittingMonitorDialog extends JDialog {
	public static void setProgressInfo(int taskId, double percent, double gain) {
	}
}
