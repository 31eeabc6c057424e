package com.selrarex.gui;

import javax.swing.JPanel;

/**
 * Card of the Properties node.
 */
public class PropertyRootNodeForm extends JPanel {
}
