package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Card of the Fittings node: says what the node holds and offers New Fitting.
 */
public class FittingRootNodeForm extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JButton newFittingButton = new JButton(FluidModelAction.FITTING_NEW);

	public FittingRootNodeForm() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		// the label takes the card's width, and the button stays at the top left under it
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		add(new JLabel("<html><b>Fittings</b><br>A fitting task adjusts the parameters of the modes "
				+ "and of the temperature dependence so that the included properties match "
				+ "their experimental curves.<br>Constraints of a mode's parameters are edited in "
				+ "the mode's form.</html>"), c);
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 1.0;
		// the action asks the selected Fittings node for a new fitting, as its popup menu does
		add(newFittingButton, c);
	}
}
