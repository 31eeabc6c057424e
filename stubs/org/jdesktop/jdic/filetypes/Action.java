/*
 * Stand-in for org.jdesktop.jdic.filetypes.Action of JDIC (JDesktop Integration Components),
 * which no registry serves. Only what com.selrarex.settings.SettingsManager uses: a verb
 * ("open"), the command run on a file (%1 stands for the file) and a description.
 */
package org.jdesktop.jdic.filetypes;

public class Action {

    private final String verb;
    private final String command;
    private final String description;

    public Action(String verb, String command, String description) {
        this.verb = verb;
        this.command = command;
        this.description = description;
    }

    public String getVerb() {
        return verb;
    }

    public String getCommand() {
        return command;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return verb + ": " + command;
    }
}
