/*
 * Names the Swing UIManager keys for the three standard option-pane icons.
 */
package com.selrarex;

public interface Constants {

    public final String ERROR_ICON = "OptionPane.errorIcon";
    public final String QUESTION_ICON = "OptionPane.questionIcon";
    public final String WARNING_ICON = "OptionPane.warningIcon";
}
