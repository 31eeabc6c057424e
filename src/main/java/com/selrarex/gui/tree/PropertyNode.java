/*
 * Tree leaf that stands for one Property of a fluid model and sits under a PropertyRootNode, two
 * levels below its FluidModelNode. The constructor builds a PropertyEditForm and adds it to the
 * shared property panel, and the node reads its property back through that form. Popup-menu
 * actions draw, delete or edit the property. Delete tears down the children, the model entry, the
 * panel card and the tree node, in that order.
 */
package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.ConfirmWithCheckboxDialog;
import com.selrarex.gui.Frame;
import com.selrarex.gui.ImageCreator;
import com.selrarex.gui.ModelMenus;
import com.selrarex.gui.PropertyEditForm;
import com.selrarex.models.Property;
import com.selrarex.plot.Plot;
import com.selrarex.settings.SettingsManager;
import com.selrarex.util.Access;
import com.selrarex.util.tuples.Pair;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PropertyNode extends AbstractTreeNode {

    /** Form for editing the property. */
    private PropertyEditForm editForm;

    /**
     * Creates a new instance of PropertyNode.
     * @param treeForm  
     * @param property
     */   
    public PropertyNode(ModelsTreeForm treeForm, Property property) {
        super(treeForm, property);
        // The form holds the property, and getProperty reads it from here, so the node has no
        // property left once delete clears this field.
        editForm = new PropertyEditForm(property);
        // Added under the node's name, the key that the CardLayout on propertyPanel uses to show
        // this form.
        treeForm.propertyPanel.add(editForm, name);
        setLeafIcon(ImageCreator.getSingleLetterIcon(property.toString().charAt(0), false, Color.RED));
    }
    
    @Override
    protected JPopupMenu getPopupMenu() {
        return ModelMenus.get(5);
    }

    public Property getProperty(){
        return this.editForm.getProperty();
    }
    
    
    /**
     * Perform the action entered in parameter (for the popup menu). 
     */
    @Override
    public void performAction(FluidModelAction action){
        if (action == FluidModelAction.PROPERTY_DRAW){            
            Property property = getProperty();
            // An empty message means the mixed parameters are consistent; any other text is shown
            // and stops the draw before the validity check runs.
            String consistencyMessage = property.checkMixedParametersConsistency();
            if (!consistencyMessage.equals("")){
                String fullConsistencyMessage = "You need to first correct the inconsistency in the outputs parameters of this property:\n" + consistencyMessage;                
                JOptionPane.showMessageDialog(Frame.getFrame(), fullConsistencyMessage, "Error", JOptionPane.ERROR_MESSAGE);  
                return;
            }
            
            // t1 holds the Boolean verdict, and t2 holds the message shown when that verdict is
            // false.
            Pair result = property.isValid();
            if (!(Boolean) result.t1){
                JOptionPane.showMessageDialog(Frame.getFrame(), result.t2, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            Plot plot = Access.getCurrentPlot();
            // Reached only when both checks pass; the property is solved and plotted on the plot
            // that Access reports as current.
            property.getFluidModel().solveAndPlot(getProperty(), plot, true);

        } else if (action == FluidModelAction.PROPERTY_DELETE){
            
            boolean ok = true;
            
            // With confirmation switched off in the settings, ok stays true and the property is
            // deleted without asking.
            if (SettingsManager.getInstance().getConfirmPropertyDelete()){
                String message = "Are you sure you want to delete the selected property?";
                String title = "Delete Property " + getProperty().getName();             
                ok = ConfirmWithCheckboxDialog.confirmDelete(ConfirmWithCheckboxDialog.ConfirmationType.Property, title, message);
            }
                        
            if (ok){
                delete();             
            }
            
        } else if (action == FluidModelAction.PROPERTY_EDIT){
            
            Frame frame = (Frame)SwingUtilities.getRoot(treeForm.m_tree);
            // A second form, separate from the one in the panel, so cancelling the dialog leaves
            // the property untouched; only OK applies its values.
            PropertyEditForm editFormDialog = new PropertyEditForm(getProperty());    
        
            if(JOptionPane.showConfirmDialog(frame, editFormDialog, "Property Parameters", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)  == JOptionPane.OK_OPTION){
                editFormDialog.updateParameters(true);
            }
        }
    }

    @Override
    public void delete() {
        
        while (getChildCount() > 0) {
            ((AbstractTreeNode) getFirstChild()).delete();
        }
        
        // The grandparent is the fluid model node, because this node sits under a
        // PropertyRootNode.
        FluidModelNode fluidModelNode =(FluidModelNode)getParent().getParent();
        // getProperty still reads editForm here, so this call must come before the field is set to
        // null below.
        fluidModelNode.getFluidModel().deleteProperty(getProperty()); 
        
        treeForm.propertyPanel.remove(editForm);
        editForm = null;
        treeForm.m_treeModel.removeNodeFromParent(this);
    }
    
    @Override
    public boolean isEditable(){
        return true;
    }        
    
    @Override
    public void rename(String newName){
        getProperty().rename(newName, true);
    }

    @Override
    public FluidModelNode getFluidModelNode() {
        return (FluidModelNode)getParent().getParent();
    }
}
