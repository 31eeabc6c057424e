package com.selrarex.gui;

import javax.swing.JPanel;

public class FittingRootNodeForm extends JPanel {
	public FittingRootNodeForm() {
	}
}
