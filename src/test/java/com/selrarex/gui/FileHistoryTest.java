/*
 * Drives FileHistory through an owner whose File menu starts as Open and Exit and whose loadFile
 * records the paths it gets. setUp turns history on with a limit of three in the shared settings,
 * saving the old values for tearDown to restore. A new FileHistory reads back, in
 * initFileMenuHistory, the entries saved by saveHistoryEntries. tearDown removes the Preferences
 * node named after this test's application name.
 */
package com.selrarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrarex.settings.Settings;
import com.selrarex.settings.SettingsManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The recent-projects list of the File menu: its order and limit, the disabled setting, clicks and
 * the Preferences that keep it between runs.
 */
public class FileHistoryTest {

    /**
     * The nanoTime suffix gives each test instance its own application name, and so its own
     * Preferences node.
     */
    private final String application = "FileHistoryTest" + System.nanoTime();
    private final List<String> loaded = new ArrayList<String>();
    /**
     * Shared instance: setUp changes it and tearDown puts back the two values it found.
     */
    private final Settings settings = SettingsManager.getInstance();
    private boolean enabled;
    private int max;

    /**
     * Inner class, so loadFile records into this test's list and getApplicationName gives its
     * unique name.
     */
    private class Owner implements FileHistory.IFileHistory {
        final JMenu menu = new JMenu("File");

        Owner() {
            menu.add(new JMenuItem("Open"));
            menu.add(new JMenuItem("Exit"));
        }

        @Override
        public String getApplicationName() {
            return application;
        }

        @Override
        public JFrame getCurrentFrame() {
            return null;
        }

        @Override
        public JMenu getFileMenu() {
            return menu;
        }

        @Override
        public void loadFile(String pathname) {
            loaded.add(pathname);
        }

        /** The paths listed, top to bottom; checks that Exit stays last, after a separator. */
        List<String> listed() {
            Component[] components = menu.getMenuComponents();
            assertEquals("Exit", ((JMenuItem) components[components.length - 1]).getText());
            List<String> paths = new ArrayList<String>();
            for (Component component : components) {
                // In this menu only history items carry a tooltip, which holds the full path;
                // their text holds the number and file name.
                if (component instanceof JMenuItem && ((JMenuItem) component).getToolTipText() != null) {
                    paths.add(((JMenuItem) component).getToolTipText());
                }
            }
            if (!paths.isEmpty()) {
                // With entries present, a separator sits between the last entry and Exit.
                assertTrue(components[components.length - 2] instanceof JPopupMenu.Separator);
            }
            return paths;
        }
    }

    @Before
    public void setUp() {
        enabled = settings.getFileHistoryEnabled();
        max = settings.getMaxFileHistory();
        settings.setFileHistoryEnabled(true);
        settings.setMaxFileHistory(3);
    }

    @After
    public void tearDown() throws Exception {
        settings.setFileHistoryEnabled(enabled);
        settings.setMaxFileHistory(max);
        java.util.prefs.Preferences.userRoot().node("com/selrarex/" + application).removeNode();
    }

    @Test
    public void newestFirstAtMostMaxEntriesAndAClickLoadsTheFile() {
        Owner owner = new Owner();
        FileHistory history = new FileHistory(owner);
        history.initFileMenuHistory();
        assertEquals(2, owner.menu.getMenuComponentCount());
        // Limit 3: a, b, c, d leaves d, c, b; b again moves to the top instead of adding a copy,
        // giving b, d, c.
        for (String path : new String[] {"/p/a.rheo", "/p/b.rheo", "/p/c.rheo", "/p/d.rheo", "/p/b.rheo"}) {
            history.insertPathname(path);
        }
        assertEquals(Arrays.asList("/p/b.rheo", "/p/d.rheo", "/p/c.rheo"), owner.listed());
        // Index 0 is Open, so entries start at index 1 and are numbered from 1 in their text.
        assertEquals("1 b.rheo", owner.menu.getItem(1).getText());
        // Index 2 is the second entry, /p/d.rheo.
        owner.menu.getItem(2).doClick();
        assertEquals(Arrays.asList("/p/d.rheo"), loaded);
    }

    @Test
    public void entriesAreKeptForTheNextRunWithinTheLimitThen() {
        FileHistory history = new FileHistory(new Owner());
        history.initFileMenuHistory();
        history.insertPathname("/p/a.rheo");
        history.insertPathname("/p/b.rheo");
        history.saveHistoryEntries();

        Owner next = new Owner();
        new FileHistory(next).initFileMenuHistory();
        assertEquals(Arrays.asList("/p/b.rheo", "/p/a.rheo"), next.listed());

        // The two saved entries are trimmed to the newest one when the limit drops to 1.
        settings.setMaxFileHistory(1);
        Owner smaller = new Owner();
        new FileHistory(smaller).initFileMenuHistory();
        assertEquals(Arrays.asList("/p/b.rheo"), smaller.listed());
    }

    @Test
    public void disabledHistoryListsAndKeepsNothing() {
        Owner owner = new Owner();
        FileHistory history = new FileHistory(owner);
        history.initFileMenuHistory();
        history.insertPathname("/p/a.rheo");
        // With history off by save time, not even /p/a.rheo, inserted while it was on, reaches the
        // next run.
        settings.setFileHistoryEnabled(false);
        history.insertPathname("/p/b.rheo");
        history.saveHistoryEntries();
        Owner next = new Owner();
        new FileHistory(next).initFileMenuHistory();
        assertTrue(next.listed().isEmpty());
        // Open and Exit only, with no separator.
        assertEquals(2, next.menu.getMenuComponentCount());
    }
}
