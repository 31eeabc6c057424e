/*
 * Stand-in for org.jdesktop.jdic.filetypes.RegisterFailedException of JDIC (JDesktop Integration
 * Components), which no registry serves. Only what com.selrarex.settings.SettingsManager uses.
 */
package org.jdesktop.jdic.filetypes;

public class RegisterFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegisterFailedException(String message) {
        super(message);
    }
}
