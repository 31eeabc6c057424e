/*
 * Stand-in for org.jdesktop.jdic.filetypes.AssociationNotRegisteredException of JDIC (JDesktop Integration
 * Components), which no registry serves. Only what com.selrarex.settings.SettingsManager uses.
 */
package org.jdesktop.jdic.filetypes;

public class AssociationNotRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public AssociationNotRegisteredException(String message) {
        super(message);
    }
}
