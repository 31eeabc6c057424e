package com.selrarex.gui;

import com.selrarex.settings.Settings;
import com.selrarex.settings.SettingsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * The recent project files, listed at the end of the File menu just above its last item (Exit).
 * At most Settings.getMaxFileHistory() entries are kept, newest first, and none are shown while
 * Settings.getFileHistoryEnabled() is false. The entries are kept in the user's Preferences
 * between runs; clicking one hands its path to IFileHistory.loadFile.
 */
public class FileHistory {

    /** What the window holding the File menu provides. */
    public interface IFileHistory {
        /** @return the name under which the history is kept in the Preferences */
        String getApplicationName();

        /** @return the window of the menu */
        JFrame getCurrentFrame();

        /** @return the menu the entries are listed in */
        JMenu getFileMenu();

        /** Opens the file of a history entry. */
        void loadFile(String pathname);
    }

    private static Logger log = Logger.getLogger(FileHistory.class);

    private static final String KEY = "fileHistory.";

    private final IFileHistory owner;
    private final List<String> pathnames = new ArrayList<String>();
    private final List<JComponent> menuEntries = new ArrayList<JComponent>();

    public FileHistory(IFileHistory owner) {
        this.owner = owner;
    }

    private java.util.prefs.Preferences preferences() {
        return java.util.prefs.Preferences.userRoot().node("com/selrarex/" + owner.getApplicationName().replace('/', '_'));
    }

    private static Settings settings() {
        return SettingsManager.getInstance();
    }

    /** Reads the entries kept from the last run and lists them in the File menu. */
    public void initFileMenuHistory() {
        pathnames.clear();
        java.util.prefs.Preferences prefs = preferences();
        for (int i = 0; i < settings().getMaxFileHistory(); i++) {
            String pathname = prefs.get(KEY + i, null);
            if (pathname == null) {
                break;
            }
            if (!pathnames.contains(pathname)) {
                pathnames.add(pathname);
            }
        }
        updateMenu();
    }

    /** Puts a path at the top of the history, dropping its older entry and the oldest beyond the limit. */
    public void insertPathname(String pathname) {
        if (!settings().getFileHistoryEnabled()) {
            return;
        }
        pathnames.remove(pathname);
        pathnames.add(0, pathname);
        updateMenu();
    }

    /** Writes the entries to the Preferences, for the next run. */
    public void saveHistoryEntries() {
        java.util.prefs.Preferences prefs = preferences();
        try {
            for (String key : prefs.keys()) {
                if (key.startsWith(KEY)) {
                    prefs.remove(key);
                }
            }
            trim();
            for (int i = 0; i < pathnames.size(); i++) {
                prefs.put(KEY + i, pathnames.get(i));
            }
            prefs.flush();
        } catch (java.util.prefs.BackingStoreException e) {
            log.error("Could not save the file history: " + e.getMessage(), e);
        }
    }

    private void trim() {
        int max = settings().getFileHistoryEnabled() ? Math.max(0, settings().getMaxFileHistory()) : 0;
        while (pathnames.size() > max) {
            pathnames.remove(pathnames.size() - 1);
        }
    }

    private void updateMenu() {
        JMenu menu = owner.getFileMenu();
        for (JComponent entry : menuEntries) {
            menu.remove(entry);
        }
        menuEntries.clear();
        trim();
        if (pathnames.isEmpty()) {
            return;
        }
        // Entries go just above the last item (Exit), followed by their own separator.
        int index = Math.max(0, menu.getMenuComponentCount() - 1);
        for (int i = 0; i < pathnames.size(); i++) {
            final String pathname = pathnames.get(i);
            JMenuItem item = new JMenuItem((i + 1) + " " + new File(pathname).getName());
            if (i < 9) {
                item.setMnemonic('1' + i);
            }
            item.setToolTipText(pathname);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    owner.loadFile(pathname);
                }
            });
            menu.insert(item, index++);
            menuEntries.add(item);
        }
        menu.insertSeparator(index);
        menuEntries.add((JComponent) menu.getMenuComponent(index));
    }
}
