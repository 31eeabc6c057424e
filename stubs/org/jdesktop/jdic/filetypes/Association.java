/*
 * Stand-in for org.jdesktop.jdic.filetypes.Association of JDIC (JDesktop Integration
 * Components), which no registry serves. Only what com.selrarex.settings.SettingsManager uses:
 * the file extensions, a description, an icon file and the actions of a file type.
 */
package org.jdesktop.jdic.filetypes;

import java.util.ArrayList;
import java.util.List;

public class Association {

    private final List<String> fileExtensions = new ArrayList<String>();
    private final List<Action> actions = new ArrayList<Action>();
    private String description;
    private String iconFileName;

    /** Adds an extension such as ".rheo" (the dot is optional); a repeated one is kept once. */
    public void addFileExtension(String extension) {
        String ext = extension.startsWith(".") ? extension : "." + extension;
        if (!fileExtensions.contains(ext)) {
            fileExtensions.add(ext);
        }
    }

    public List<String> getFileExtensionList() {
        return fileExtensions;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    public List<Action> getActionList() {
        return actions;
    }
}
