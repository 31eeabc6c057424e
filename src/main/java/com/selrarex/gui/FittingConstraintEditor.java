/*
 * A Swing panel that edits one fitting Constraint through a state combo box, a min row and a max
 * row (each with a set toggle, a number field and a strict checkbox) and an HTML summary pane.
 * Most user events write the new value straight into the constraint and then call
 * installConstraint(true), which copies every constraint property back into the widgets, enables
 * rows by state and set flags, and refreshes the summary. setConstraint swaps the edited object,
 * and null disables and clears all widgets. A summary with an icon is rendered later on the event
 * queue, coordinated through the updateSummary and summaryHtml fields that the queued task shares.
 */
package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.fitting.Constraint;
import com.selrarex.gui.swing.HTMLEditorPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class FittingConstraintEditor
    extends JPanel {
  protected static Logger log =
      Logger.getLogger(FittingConstraintEditor.class);
  private Constraint constraint;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JPanel jPanel1;
  private JCheckBox maxStrictCheckBox;
  private NumberFormatterTextField maxTextField;
  private JToggleButton maxToggleButton;
  private JCheckBox minStrictCheckBox;
  private NumberFormatterTextField minTextField;
  private JToggleButton minToggleButton;
  private JLabel nameLabel;
  private JComboBox stateComboBox;
  private JEditorPane summaryEditorPane;
  /**
   * Summary layout with an icon: {0} prefix text, {1}/{2} the image path built from the constraint
   * type and name, {3} suffix text; for type T and name N the src is "T/N".
   */
  private static MessageFormat msgFormat = new MessageFormat(
      "<html><body><table>"
      + "<tr><td>{0}</td><td><img src=\"{1}/{2}\"></img></td>"
      + "<td>{3}</td></tr></table></body></html>");
  /**
   * True while no summary render is waiting on the event queue; the queued task sets it back to
   * true when it runs.
   */
  private boolean updateSummary = true;
  /**
   * The HTML that the queued summary render writes, the latest one formatted; null when a later
   * plain or empty summary replaced it.
   */
  private String summaryHtml;
  /**
   * Widgets start in their default state, because nothing calls installConstraint until
   * setConstraint does.
   */
  public FittingConstraintEditor() {
    initComponents();
    initSummaryDocument();
  }

  private void initSummaryDocument() {
    summaryEditorPane.setDoubleBuffered(true);
  }

  private void initComponents() {
    // The field is still null here, so this yields a fresh Constraint that is not stored back; it
    // gives nameLabel a name without dereferencing null.
    constraint = getConstraint();
    jLabel2 = new JLabel();
    minToggleButton = new JToggleButton();
    minTextField = new NumberFormatterTextField(0);
    minStrictCheckBox = new JCheckBox();
    jLabel3 = new JLabel();
    maxToggleButton = new JToggleButton();
    maxTextField = new NumberFormatterTextField(0);
    maxStrictCheckBox = new JCheckBox();
    // The queued summary render casts this field back to HTMLEditorPane, so it must keep that
    // type.
    summaryEditorPane = new HTMLEditorPane(getBackground());
    jPanel1 = new JPanel();
    nameLabel = new JLabel();
    stateComboBox = new JComboBox();

    // ======== this ========
    setLayout(new GridBagLayout());

    // ---- jLabel2 ----
    jLabel2.setText("Min");
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 2, 2, 5);
    add(jLabel2, gridBagConstraints);

    // ---- minToggleButton ----
    minToggleButton.setIcon(SelraRex.getIconFromResources("ChainOpen24"));
    minToggleButton.setBorder(null);
    minToggleButton.setFocusPainted(false);
    minToggleButton.setSelectedIcon(SelraRex.getIconFromResources(
        "ChainClosed24"));
    minToggleButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        OnMinimumSetToggleButton(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 0, 1, 0);
    add(minToggleButton, gridBagConstraints);

    // ---- minTextField ----
    minTextField.setPreferredSize(new Dimension(120, 22));
    minTextField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        OnTextFieldFocusLost(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    // Only the min field has vertical weight, so extra height goes to the min row rather than the
    // summary pane.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 2, 0);
    add(minTextField, gridBagConstraints);

    // ---- minStrictCheckBox ----
    minStrictCheckBox.setText("Strict");
    minStrictCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        OnMinStrictCheckBox(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 5, 1, 0);
    add(minStrictCheckBox, gridBagConstraints);

    // ---- jLabel3 ----
    jLabel3.setText("Max");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(2, 2, 5, 5);
    add(jLabel3, gridBagConstraints);

    // ---- maxToggleButton ----
    maxToggleButton.setIcon(SelraRex.getIconFromResources("ChainOpen24"));
    maxToggleButton.setBorder(null);
    maxToggleButton.setFocusPainted(false);
    maxToggleButton.setSelectedIcon(SelraRex.getIconFromResources(
        "ChainClosed24"));
    maxToggleButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        OnMaximumSetToggleButton(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 0, 1, 0);
    add(maxToggleButton, gridBagConstraints);

    // ---- maxTextField ----
    maxTextField.setPreferredSize(new Dimension(120, 22));
    maxTextField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        OnTextFieldFocusLost(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(2, 5, 5, 0);
    add(maxTextField, gridBagConstraints);

    // ---- maxStrictCheckBox ----
    maxStrictCheckBox.setText("Strict");
    maxStrictCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        OnMaxStrictCheckBox(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(1, 5, 1, 0);
    add(maxStrictCheckBox, gridBagConstraints);

    // ---- summaryEditorPane ----
    summaryEditorPane.setBorder(BorderFactory.createLineBorder(new Color(0, 0,
        0)));
    summaryEditorPane.setEditable(false);
    // Minimum and preferred size match, so the layout keeps the summary about 25 pixels high.
    summaryEditorPane.setMinimumSize(new Dimension(10, 25));
    summaryEditorPane.setPreferredSize(new Dimension(10, 25));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(2, 0, 2, 0);
    add(summaryEditorPane, gridBagConstraints);

    // ======== jPanel1 ========
    jPanel1.setLayout(new GridBagLayout());

    // ---- nameLabel ----
    nameLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    nameLabel.setLabelFor(stateComboBox);
    nameLabel.setText(constraint.getName());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(nameLabel, gridBagConstraints);

    // ---- stateComboBox ----
    stateComboBox.setModel(new DefaultComboBoxModel(new Object[] {
        Constraint.State.CONSTANT, Constraint.State.CONSTRAINED,
        Constraint.State.FREE}));
    stateComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stateComboBoxActionPerformed(e);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 5, 2, 0);
    jPanel1.add(stateComboBox, gridBagConstraints);

    // ---- jPanel1 ----
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    add(jPanel1, gridBagConstraints);
  }

  /**
   * Changing the state re-runs installConstraint, which enables the bound rows only for
   * CONSTRAINED.
   */
  private void stateComboBoxActionPerformed(ActionEvent e) {
    Constraint.State newState = (Constraint.State) stateComboBox.
        getSelectedItem();
    constraint.setState(newState);
    installConstraint(true);
  }

  /**
   * The checkbox state is copied into the constraint before the refresh, so installConstraint
   * reselects the same value and fires no further change.
   */
  private void OnMaxStrictCheckBox(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      constraint.setMaxStrict(true);
    }
    else {
      constraint.setMaxStrict(false);
    }
    installConstraint(true);
  }

  private void OnMinStrictCheckBox(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      constraint.setMinStrict(true);
    }
    else {
      constraint.setMinStrict(false);
    }
    installConstraint(true);
  }

  /**
   * Shared by both number fields; the event source decides whether the max or min is being edited.
   * A value is checked only against the other bound when that bound is set. Example: min set to 5
   * and the user enters max 3, so 5 > 3 and the field reverts to the stored max with an error;
   * entering max 5 passes because equality is allowed.
   */
  private void OnTextFieldFocusLost(FocusEvent e) {
    Number number = null;
    JFormattedTextField ftf = (JFormattedTextField) e.getSource();
    if (ftf == null) {
      log.warn("Null textfield");
      return;
    }
    String value = ftf.getText();
    // Upper-case the exponent marker so the formatter can parse it
    if (value != null) {
      // Only lower-case 'e' is replaced, and every occurrence in the text, before commitEdit
      // parses it.
      if (value.contains("e")) {
        value = value.replace('e', 'E');
        ftf.setText(value);
      }
    }
    String errorMsg = null;
    try {
      // commitEdit throws ParseException on text the formatter rejects, which skips all constraint
      // updates below.
      ftf.commitEdit();
      number = (Number) ftf.getValue();
      // An empty value leaves the constraint untouched and shows no dialog.
      if (number == null) {
        return;
      }
      if (ftf.equals(maxTextField)) {
        // Validation
        if ( (constraint.getMin() > number.doubleValue()) && constraint.isMinSet()) {
          errorMsg = "The maximum should be greater than the minimum";
          ftf.setValue(Double.valueOf(this.constraint.getMax()));
        }
        else { // Set the max
          this.constraint.setMax(number.doubleValue());
        }
      }
      else {
        // When no max is set, the stored max is ignored and any minimum is accepted.
        if ( (number.doubleValue() > this.constraint.getMax()) && constraint.isMaxSet()) {
          errorMsg = "The minimum should be smaller than the maximum";
          ftf.setValue(Double.valueOf(this.constraint.getMin()));
        }
        else {
          this.constraint.setMin(number.doubleValue());
        }
      }
      // Runs after a rejected value too, so both fields are rewritten from the constraint.
      installConstraint(true);
    }
    catch (ParseException ex) {
      String errorPostfix = " has an invalid format";
      if (ftf.equals(maxTextField)) {
        errorMsg = "The maximum " + errorPostfix;
      }
      else {
        errorMsg = "The minimum " + errorPostfix;
      }
    }
    // The modal dialog appears only after the constraint and widgets have been updated.
    if (errorMsg != null) {
      JOptionPane.showMessageDialog(this,
                                    errorMsg,
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  } // OnTextFieldFocusLost

  /**
   * The set flag decides in installConstraint whether the max field and strict box are enabled
   * under CONSTRAINED.
   */
  private void OnMaximumSetToggleButton(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      constraint.setMaxSet(true);
    }
    else {
      constraint.setMaxSet(false);
    }
    installConstraint(true);
  }

  /**
   * Same as the max toggle, for the lower bound.
   */
  private void OnMinimumSetToggleButton(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      constraint.setMinSet(true);
    }
    else {
      constraint.setMinSet(false);
    }
    installConstraint(true);
  }

  /**
   * Returns a reference to the constraint
   * @return Constraint
   */
  private Constraint getConstraint() {
    if (constraint == null) {
      return new Constraint();
    }
    return constraint;
  }

  /**
   * Set the constraint to be displayed
   * @param constraint Constraint
   */
  public void setConstraint(Constraint constraint) {
    // Null leads to installConstraint(false), which clears and disables every widget.
    this.constraint = constraint;
    if (constraint != null) {
      installConstraint(true);
    }
    else {
      installConstraint(false);
    }
  }

  /**
   * With true, copies every constraint property into the widgets and then sets enablement. With
   * false, disables and blanks them. In both cases the summary is then updated when a constraint
   * exists. Setting a checkbox or toggle here to a different state fires its item listener, which
   * writes that same state back into the constraint and re-enters this method once more.
   */
  private void installConstraint(boolean bInstall) {
    if (bInstall) {
      stateComboBox.setEnabled(true);
      // With an icon the label shows only the icon; otherwise only the name.
      if (constraint.getIcon() != null) {
        nameLabel.setText("");
        nameLabel.setIcon(constraint.getIcon());
      }
      else {
        nameLabel.setIcon(null);
        nameLabel.setText(constraint.getName());
      }
      if (constraint.isMaxStrict()) {
        maxStrictCheckBox.setSelected(true);
      }
      else {
        maxStrictCheckBox.setSelected(false);
      }
      if (constraint.isMinStrict()) {
        minStrictCheckBox.setSelected(true);
      }
      else {
        minStrictCheckBox.setSelected(false);
      }
      // Field values are written even when the rows are then disabled, so they still show the
      // stored bounds.
      this.maxTextField.setValue(this.constraint.getMax());
      this.minTextField.setValue(this.constraint.getMin());
      stateComboBox.setSelectedItem(constraint.getState());
      // CONSTANT and FREE disable all six bound widgets but keep their selections and values as
      // set above.
      if ( (constraint.getState() == Constraint.State.CONSTANT) ||
          (constraint.getState() == Constraint.State.FREE)) {
        this.minTextField.setEnabled(false);
        this.minToggleButton.setEnabled(false);
        this.minStrictCheckBox.setEnabled(false);
        this.maxTextField.setEnabled(false);
        this.maxToggleButton.setEnabled(false);
        this.maxStrictCheckBox.setEnabled(false);
      }
      else { // Only for the state constrained
        // Under CONSTRAINED the toggles are always usable, while each bound's field and strict box
        // follow its set flag.
        minToggleButton.setEnabled(true);
        maxToggleButton.setEnabled(true);
        if (!constraint.isMaxSet()) {
          this.maxTextField.setEnabled(false);
          this.maxStrictCheckBox.setEnabled(false);
          this.maxToggleButton.setSelected(false);
        }
        else {
          this.maxToggleButton.setSelected(true);
          this.maxTextField.setEnabled(true);
          this.maxStrictCheckBox.setEnabled(true);
        }
        if (!constraint.isMinSet()) {
          this.minTextField.setEnabled(false);
          this.minStrictCheckBox.setEnabled(false);
          this.minToggleButton.setSelected(false);
        }
        else {
          minTextField.setEnabled(true);
          minStrictCheckBox.setEnabled(true);
          minToggleButton.setSelected(true);
        }
      }
    }
    else { // Disable all components
      stateComboBox.setEnabled(false);
      minToggleButton.setEnabled(false);
      maxToggleButton.setEnabled(false);
      minTextField.setEnabled(false);
      maxTextField.setEnabled(false);
      minStrictCheckBox.setEnabled(false);
      maxStrictCheckBox.setEnabled(false);
      nameLabel.setIcon(null);
      nameLabel.setText("");
      minTextField.setText("");
      maxTextField.setText("");
      // Clearing summaryHtml makes any render already queued write nothing, so the blank pane
      // stays blank.
      summaryHtml = null;
      summaryEditorPane.setText("");
    }
    // After the disable branch the constraint is null, so the summary step is skipped.
    if (constraint != null) {
      if (constraint.getIcon() != null) {
        // Stored in the shared field rather than passed to the task, so a render already queued
        // picks up this newest HTML.
        summaryHtml = msgFormat.format(new Object[] {
                                             constraint.getPrefixSummaryText(),
                                             constraint.getType(),
                                             constraint.getName(),
                                             constraint.getSuffixSummaryText()
        });
        try {
          // Only one summary render is queued at a time. Calls that arrive while one is pending
          // schedule nothing, and the queued task writes the latest HTML formatted.
          if (updateSummary) {
            // The task reads summaryHtml when it runs, not when queued; if a later plain summary
            // set it to null, the plain text is left in place.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                if (summaryHtml != null) {
                  ( (HTMLEditorPane) summaryEditorPane).setHTMLText(summaryHtml);
                }
                updateSummary = true;
              }
            });
            // Set after queuing; when this runs on the event thread, the queued task cannot run
            // before this line, so it always finds the flag false and resets it.
            updateSummary = false;
          }
        }
        catch (Exception e) {
          // Any failure while queuing is logged at debug level only; the pane keeps its previous
          // summary.
          log.debug(e);
        }
      }
      else {
        // The plain summary is written at once, and clearing summaryHtml stops a pending HTML
        // render from overwriting it.
        summaryHtml = null;
        summaryEditorPane.setText(constraint.getSummaryText());
      }
    }
  } // installConstraint()
}
