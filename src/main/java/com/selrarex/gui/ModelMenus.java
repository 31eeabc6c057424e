package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

import com.selrarex.gui.clipboard.TransferActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

/**
 * The popup menus of the models tree. Index: 0 empty space, 1 model, 2 material, 3 mode,
 * 4 properties, 5 property, 6 fittings, 7 fitting. Each holds the actions that the performAction
 * of its node handles.
 */
public class ModelMenus {

    private static JPopupMenu[] menus = null;

    private ModelMenus() {
    }

    /**
     * Builds the eight menus anew.
     */
    public static void buildModelMenus() {
        menus = new JPopupMenu[] {
            createMenu(FluidModelAction.FLUIDMODEL_NEW),
            createMenu(FluidModelAction.FLUIDMODEL_DELETE),
            createMenu(FluidModelAction.MODE_NEW),
            createMenu(FluidModelAction.MODE_EDIT, FluidModelAction.MODE_DELETE),
            createMenu(FluidModelAction.PROPERTY_NEW),
            createMenu(FluidModelAction.PROPERTY_DRAW, FluidModelAction.PROPERTY_EDIT, FluidModelAction.PROPERTY_DELETE),
            createMenu(FluidModelAction.FITTING_NEW),
            createMenu(FluidModelAction.FITTING_RUN, FluidModelAction.FITTING_TASK_DELETE)
        };
        // Copy and Paste go to the tree's transfer handler, as the Edit menu's do; on empty space
        // only Paste, as there is no node to copy.
        menus[0].addSeparator();
        addClipboardItem(menus[0], "Paste", TransferHandler.getPasteAction());
        for (int i = 1; i < menus.length; i++) {
            menus[i].addSeparator();
            addClipboardItem(menus[i], "Copy", TransferHandler.getCopyAction());
            addClipboardItem(menus[i], "Paste", TransferHandler.getPasteAction());
        }
    }

    private static void addClipboardItem(JPopupMenu menu, String text, Action transferAction) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand((String) transferAction.getValue(Action.NAME));
        item.addActionListener(TransferActionListener.INSTANCE);
        menu.add(item);
    }

    private static JPopupMenu createMenu(Action... actions) {
        JPopupMenu menu = new JPopupMenu();
        for (Action action : actions) {
            menu.add(action);
        }
        return menu;
    }

    /**
     * @param index 0 to 7, see the class comment
     * @return the popup menu; the menus are built on first use
     */
    public static JPopupMenu get(int index) {
        if (menus == null) {
            buildModelMenus();
        }
        return menus[index];
    }
}
