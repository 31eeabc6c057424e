package com.selrarex.gui.clipboard;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Routes the Copy and Paste menu items to the component that has the focus: the item's action
 * command names the action ("copy", "paste") in that component's action map, which hands it to
 * the component's transfer handler.
 */
public class TransferActionListener implements ActionListener, PropertyChangeListener {

	public static final TransferActionListener INSTANCE = new TransferActionListener();

	/** The component that last held the permanent focus; a menu takes no permanent focus. */
	private JComponent focusOwner;

	private TransferActionListener() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		Object o = e.getNewValue();
		focusOwner = o instanceof JComponent ? (JComponent) o : null;
	}

	public void actionPerformed(ActionEvent e) {
		JComponent target = focusOwner;
		if (target == null)
			return;
		Action action = target.getActionMap().get(e.getActionCommand());
		if (action != null)
			action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
	}
}
