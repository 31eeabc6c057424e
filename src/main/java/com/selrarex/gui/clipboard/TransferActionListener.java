package com.selrarex.gui.clipboard;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Routes the Copy and Paste menu items to the component that has the focus: the item's action
 * command names the action ("copy", "paste") in that component's action map, which hands it to
 * the component's transfer handler. Menus take no permanent focus, so the focused component is
 * the one that had it before the menu opened.
 */
public class TransferActionListener implements ActionListener {

	public static final TransferActionListener INSTANCE = new TransferActionListener();

	private TransferActionListener() {
	}

	public void actionPerformed(ActionEvent e) {
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (!(focused instanceof JComponent))
			return;
		JComponent target = (JComponent) focused;
		Action action = target.getActionMap().get(e.getActionCommand());
		if (action != null)
			action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
	}
}
