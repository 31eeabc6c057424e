package com.selrarex.gui;

import javax.swing.JPanel;

/**
 * Card of the Material node.
 */
public class ModeRootForm extends JPanel {
}
