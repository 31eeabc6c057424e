/*
 * Stand-in for org.jdesktop.jdic.filetypes.AssociationAlreadyRegisteredException of JDIC (JDesktop Integration
 * Components), which no registry serves. Only what com.selrarex.settings.SettingsManager uses.
 */
package org.jdesktop.jdic.filetypes;

public class AssociationAlreadyRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public AssociationAlreadyRegisteredException(String message) {
        super(message);
    }
}
