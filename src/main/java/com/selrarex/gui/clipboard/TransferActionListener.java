package com.selrarex.gui.clipboard;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Routes the Copy and Paste menu items to the component that has the focus: the item's action
 * command names the action ("copy", "paste") in that component's action map, which hands it to
 * the component's transfer handler. Menus take no permanent focus, so the focused component is
 * the one that had it before the menu opened. An item of a popup menu of the models tree goes to
 * the menu's invoker.
 */
public class TransferActionListener implements ActionListener {

	public static final TransferActionListener INSTANCE = new TransferActionListener();

	private TransferActionListener() {
	}

	public void actionPerformed(ActionEvent e) {
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// an item of a popup menu acts on the component that opened the menu, whatever has the focus;
		// a menu bar's menu opens its own popup, and its items go to the focused component
		if (e.getSource() instanceof JMenuItem && ((JMenuItem) e.getSource()).getParent() instanceof JPopupMenu) {
			Component invoker = ((JPopupMenu) ((JMenuItem) e.getSource()).getParent()).getInvoker();
			if (!(invoker instanceof JMenu))
				focused = invoker;
		}
		if (!(focused instanceof JComponent))
			return;
		JComponent target = (JComponent) focused;
		Action action = target.getActionMap().get(e.getActionCommand());
		if (action != null)
			action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
	}
}
