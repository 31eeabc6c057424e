/*
 * Swing panel that lets the user pick a fitting task from a combo box and then one of the model
 * mode's material parameters as the constraint to edit. setModelMode builds one radio button per
 * material parameter, in collapsible group panels when there is more than one group and with an
 * icon label when one exists. It then fills the combo box from the fluid model's fitting tasks and
 * listens for later task additions and removals. Choosing a task resolves its fitting mode for the
 * model mode and enables only the buttons that mode names. Choosing a button, or its icon, sends
 * that constraint to the constraint editor and stores it as the fitting mode's current selection.
 */
package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelChangeEvent;
import com.selrarex.event.FluidModelChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.fitting.Constraint;
import com.selrarex.fitting.FittingMode;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.swing.StackedBox;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.util.LabelValueBean;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class FittingModeEditor extends javax.swing.JPanel implements FluidModelChangeListener {
  
  protected Logger  log = Logger.getLogger (FittingModeEditor.class);
  
  /**
   * Null until setModelMode runs; being non-null is also what makes a second setModelMode call
   * throw.
   */
  private Mode                          modelMode        = null;
  /**
   * The fitting mode currently shown, or null when no task is chosen; selectNewConstraint
   * dereferences it, which works because buttons are enabled only while it is set.
   */
  private FittingMode                   fittingMode      = null;
  /**
   * Keyed by material parameter name, which setFittingMode matches against constraint names.
   */
  private HashMap<String, ConstraintRadioButton> constraintsMap   = null;
  private javax.swing.ButtonGroup       buttonGroup;
  private FittingConstraintEditor       constraintEditor;
  private javax.swing.JComboBox         fittingsComboBox;
  private javax.swing.JLabel            jLabel1;
  private javax.swing.JPanel            jPanel1;
  private javax.swing.JPanel            jPanel2;
  private javax.swing.JScrollPane       jScrollPane1;
  private javax.swing.JPanel            radioButtonPanel;
  private javax.swing.JPanel            valuesPanel;

  /**
   * Radio button bound to one constraint; the constraint is null while the button is disabled and
   * no fitting mode names it.
   */
  private static class ConstraintRadioButton extends JRadioButton implements ActionListener {
    
    private Constraint constraint;
    private FittingModeEditor editor;
    
    public ConstraintRadioButton (FittingModeEditor editor, Constraint constraint) {
      
      this.editor = editor;
      setConstraint (constraint);
      this.addActionListener (this);
      
    }
    
    /**
     * Forwards whatever constraint the button holds at click time, so it follows the fitting mode
     * set most recently.
     */
    public void actionPerformed (java.awt.event.ActionEvent e) {
      
      editor.selectNewConstraint (constraint);
      
    }

    public Constraint getConstraint () {
      return constraint;
    }

    public void setConstraint (Constraint constraint) {
      this.constraint = constraint;
    }
    
  }
  
  /** Creates new form FittingModeEditor */
  public FittingModeEditor () {
    initComponents ();
  }

  
  /**
   * Builds the parameter buttons for the mode, then loads the fitting tasks, in that order,
   * because selecting a task resolves its fitting mode from modelMode.
   */
  public void setModelMode (Mode mode)
  throws CPPException {
    
    if (modelMode != null)
      throw new IllegalStateException ("Model mode can only be set once");
    
    modelMode = mode;
    
    constraintsMap = new HashMap<String, ConstraintRadioButton> ();
    
    buttonGroup = new ButtonGroup ();
    
    int num = modelMode.getMaterialParameterCount ();
    
    Map<String, JPanel>     groupRadioButtonPanels  = new HashMap<String, JPanel> ();
    boolean                 addToGroupedPanels      = false;
    ConstraintRadioButton   button                  = null;
    String                  parameter               = null;
    String                  group                   = null;
    // Holds each parameter's group at the same index as the parameter, so the second loop can
    // count rows from it.
    List<String>            groups                  = new ArrayList<String> (num);
    
    for (int i = 0; i < num; i++)
      groups.add (modelMode.getMaterialParameterGroup (modelMode.getMaterialParameterName (i)));
    
    // add to grouped panels if we have more than one group
    
    if ((new HashSet<String> (groups)).size () > 1)
      addToGroupedPanels = true;
    
    // With two or more distinct groups, the radio panel switches to a vertical BoxLayout of
    // StackedBoxes, one per group; otherwise buttons go straight into the GridBagLayout from
    // initComponents.
    if (addToGroupedPanels) {
      
      radioButtonPanel.setLayout (new BoxLayout (radioButtonPanel, BoxLayout.Y_AXIS));
      
      // The list repeats groups, so the map check creates one panel per distinct group in order of
      // first appearance; groups A, B, A give boxes A then B.
      for (String theGroup : groups) {
        
        JPanel theGroupPanel = groupRadioButtonPanels.get (theGroup);
        
        if (theGroupPanel == null) { // we haven't made a panel yet
          
          StackedBox box = new StackedBox ();
          JPanel panel = new JPanel ();
          groupRadioButtonPanels.put (theGroup, panel);
          
          panel.setLayout (new GridBagLayout ());
          
          radioButtonPanel.add (box);
          box.addBox (theGroup, panel);
          
        }
        
      }
      
    }
    
    
    
    for (int i = 0; i < num; i++) {
      
      // Created without a constraint; setFittingMode supplies one when a fitting mode names this
      // parameter.
      button = new ConstraintRadioButton (this, null);
      
      parameter = modelMode.getMaterialParameterName (i);
      group = modelMode.getMaterialParameterGroup (parameter);
      
      // the row in the group's panel: the number of earlier parameters of the same group, so rows
      // restart in each group panel however the groups are ordered (with one group, it is i)
      int row = Collections.frequency (groups.subList (0, i), group);
      
      // Looked up by mode type name and parameter name; null selects the text-only layout below.
      ImageIcon imageIcon = SelraRex.getIconForParameter (modelMode.getModeType ().getName (), parameter);
      
      // Text case: the parameter name is the button's label, in column 0 anchored west.
      if (imageIcon == null) { // we didn't find the image
        
        button.setText (parameter);
        
        GridBagConstraints c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets (2, 2, 2, 2);
        
        if (addToGroupedPanels)
          groupRadioButtonPanels.get (group).add (button, c);
        else
          radioButtonPanel.add (button,c );
        
      } else {
        
        // Icon case: the button has no text and is anchored east in column 0, so it sits against
        // the icon label placed in column 1.
        button.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        button.setMargin (new Insets (2, 2, 2, 2));
        
        GridBagConstraints c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets (2, 2, 2, 2);
        
        if (addToGroupedPanels)
          groupRadioButtonPanels.get (group).add (button, c);
        else
          radioButtonPanel.add (button,c );
        
        // An effectively final copy is needed for the anonymous listener, since button is
        // reassigned on every iteration.
        ConstraintRadioButton theSelf = button;
        JLabel label = new JLabel (imageIcon);
        label.addMouseListener (
        new MouseAdapter() {
          
          // Makes a click on the icon act like a click on the button; setSelected fires no action
          // event, so selectNewConstraint is called directly, and only while the button is
          // enabled.
          public void mouseClicked (MouseEvent me) {
            
            if (theSelf.isEnabled ()) {
              
              theSelf.setSelected (true);
              selectNewConstraint (theSelf.getConstraint ());
              
            }
            
          }
          
        }
        );
        
        c = new GridBagConstraints ();
        c.gridx = 1;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets (2, 2, 2, 2);
        
        if (addToGroupedPanels)
          groupRadioButtonPanels.get (group).add (label, c);
        else
          radioButtonPanel.add (label,c );
        
      }
      
      constraintsMap.put (parameter, button);
      buttonGroup.add (button);
      
      // Stays disabled until a fitting mode names this parameter.
      button.setEnabled (false);
      
    }
    
    constraintEditor.setConstraint (null);
    
    
    // set the fluid model fitting tasks
    
    FluidModel fm = modelMode.getFluidModel ();

    // Adding the first task to an empty DefaultComboBoxModel selects it, which fires the item
    // listener and shows that task's fitting mode at once.
    for (FittingTask ft : fm.getFittingTasks ())
      addFittingTask (ft);
    
    // Registered after the initial fill, so events from here on keep the combo box in step with
    // the model's tasks.
    fm.addFluidModelChangedListener (this);
    
  }  


  /**
   * A null mode clears and disables every button and the constraint editor. Otherwise they are
   * cleared first, so nothing of the previous fitting mode stays, and every constraint name must
   * match a material parameter name, or b is null.
   */
  private void setFittingMode (FittingMode mode) {
    
    // Clearing first leaves disabled every button that the new mode does not name.
    if (mode != null)
      setFittingMode (null);
    
    fittingMode = mode;
    
    if (mode != null) {
      
      for (Constraint c : fittingMode.getConstraints ()) {
        
        ConstraintRadioButton b = constraintsMap.get (c.getName ());
        
        b.setConstraint (c);
        b.setEnabled (true);
        
        // Only the constraint equal to the mode's remembered selection is selected and edited; if
        // none matches, the selection and editor stay cleared.
        if (c.equals (fittingMode.getCurrentlySelectedConstraint ())) {
          constraintEditor.setConstraint (c);
          b.setSelected (true);
        }
        
      }
      
    } else {
      
      for (ConstraintRadioButton b : constraintsMap.values ()) {
        
        b.setConstraint  (null);
        b.setEnabled     (false);
        
      }
      
      buttonGroup.clearSelection ();
      constraintEditor.setConstraint (null);
      
    }
    
  }

  
  /**
   * Wraps the task with its name as the display label; the item listener later reads the task back
   * from the bean's value.
   */
  private void addFittingTask (FittingTask ft) {
    
    DefaultComboBoxModel model = (DefaultComboBoxModel) fittingsComboBox.getModel ();
    
    if (model == null) {
      model = new DefaultComboBoxModel ();
      fittingsComboBox.setModel (model);
    }
    
    model.addElement (new LabelValueBean (ft.getName (), ft));
    
  }
  
  
  /**
   * Removes only the first entry that isSameAs matches by name and task, then returns.
   */
  public void removeFittingTask (String name, FittingTask ft) {
    
    DefaultComboBoxModel model = (DefaultComboBoxModel) fittingsComboBox.getModel ();
    
    if (model == null)
      return;
    
    for (int i = 0; i < model.getSize (); i++) {
      
      LabelValueBean lvb = (LabelValueBean) model.getElementAt (i);
      
      if (lvb.isSameAs (name, ft)) {
        
        // Clearing first stops the buttons from holding constraints of a task being removed;
        // removing the selected element then makes DefaultComboBoxModel select a neighbouring
        // entry, which fires the item listener for it.
        if (lvb.equals (model.getSelectedItem ())) // we are about to remove our selected fitting
          setFittingMode (null);
        
        model.removeElement (lvb);
        
        return;
        
      }
      
    }
    
  }
  
  
  /**
   * Also stores the choice in the fitting mode, so that when this task is selected again
   * setFittingMode restores the same button and editor contents.
   */
  private void selectNewConstraint (Constraint constraint) {
    
    constraintEditor.setConstraint (constraint);
    fittingMode.setCurrentlySelectedConstraint (constraint);
    
  }
  
  
  /**
   * Event types other than 7 and 8 are ignored, and for these two the event source is expected to
   * be the FittingTask itself.
   */
  public void fluidModelChanged (FluidModelChangeEvent evt) {
    
    // 7: fitting task added, 8: fitting task removed
    if (evt.getType () == 7)
      addFittingTask ((FittingTask) evt.getSource ());
    else if (evt.getType () == 8) {
      
      FittingTask ft = (FittingTask) evt.getSource ();
      removeFittingTask (ft.getName (), ft);
      
    }
    
  }
  
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    // Lays out row 0 as the label and task combo box, and row 1 as valuesPanel, where the
    // scrolling parameter list sits beside the constraint editor.
    jLabel1 = new javax.swing.JLabel();
    fittingsComboBox = new javax.swing.JComboBox();
    valuesPanel = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    jPanel1 = new javax.swing.JPanel();
    radioButtonPanel = new javax.swing.JPanel();
    jPanel2 = new javax.swing.JPanel();
    constraintEditor = new com.selrarex.gui.FittingConstraintEditor();

    setLayout(new java.awt.GridBagLayout());

    jLabel1.setText("Fitting");
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
    add(jLabel1, gridBagConstraints1);

    fittingsComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        fittingsComboBoxItemStateChanged(evt);
      }
    });

    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.insets = new java.awt.Insets(5, 5, 5, 5);
    add(fittingsComboBox, gridBagConstraints2);

    valuesPanel.setLayout(new java.awt.GridBagLayout());

    jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder("Parameters"));
    // No horizontal scroll bar, so the parameter list scrolls only vertically.
    jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPane1.setViewportBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jScrollPane1.setMinimumSize(new java.awt.Dimension(150, 6));
    jPanel1.setLayout(new java.awt.GridBagLayout());

    radioButtonPanel.setMinimumSize(new java.awt.Dimension(80, 0));
    radioButtonPanel.setLayout(new java.awt.GridBagLayout());

    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints3.weightx = 1.0;
    jPanel1.add(radioButtonPanel, gridBagConstraints3);

    // jPanel2 is an empty filler with all the vertical weight, so radioButtonPanel stays at the
    // top of the viewport.
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 1;
    gridBagConstraints5.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints5.weightx = 1.0;
    gridBagConstraints5.weighty = 1.0;
    jPanel1.add(jPanel2, gridBagConstraints5);

    jScrollPane1.setViewportView(jPanel1);

    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints6.weighty = 1.0;
    valuesPanel.add(jScrollPane1, gridBagConstraints6);

    constraintEditor.setBorder(javax.swing.BorderFactory.createTitledBorder("Constraint type"));
    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints4.weightx = 0.5;
    gridBagConstraints4.weighty = 1.0;
    valuesPanel.add(constraintEditor, gridBagConstraints4);

    java.awt.GridBagConstraints gridBagConstraints3_1 = new java.awt.GridBagConstraints();
    gridBagConstraints3_1.gridx = 0;
    gridBagConstraints3_1.gridy = 1;
    gridBagConstraints3_1.gridwidth = 2;
    gridBagConstraints3_1.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints3_1.weightx = 1.0;
    gridBagConstraints3_1.weighty = 1.0;
    add(valuesPanel, gridBagConstraints3_1);

  }

  /**
   * A selection change fires a DESELECTED event for the old item and a SELECTED event for the new
   * one; ignoring the first handles each change once.
   */
  private void fittingsComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    
    if (evt.getStateChange () == java.awt.event.ItemEvent.DESELECTED)
      return;
    
    LabelValueBean lvb = (LabelValueBean) evt.getItem ();
    
    // The task gives the fitting mode that belongs to this editor's model mode; a null item clears
    // and disables everything.
    if (lvb != null)
      setFittingMode (((FittingTask) lvb.getValue ()).getFittingModeFromMode (modelMode));
    else
      setFittingMode (null);
    
  }
  
}
