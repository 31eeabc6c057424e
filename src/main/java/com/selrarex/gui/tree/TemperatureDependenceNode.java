/*
 * Tree node labelled Temperature Dependence that owns a TemperatureDependenceNodeForm for one
 * fluid model and registers that form in the shared property panel. It has no popup menu and
 * ignores both actions and model change events. Delete removes its children, then its form, then
 * the node itself.
 */
package com.selrarex.gui.tree;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelAction;
import com.selrarex.event.FluidModelChangeEvent;
import com.selrarex.event.FluidModelChangeListener;
import com.selrarex.gui.TemperatureDependenceNodeForm;
import com.selrarex.models.FluidModel;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/** 
 * Node which object is TemperatureDependenceNodeForm. 
 */
public class TemperatureDependenceNode extends AbstractTreeNode implements FluidModelChangeListener{
  

    private TemperatureDependenceNodeForm m_temperatureDependenceNodeForm;
    
    /**
     * Creates a new instance of TemperatureDependenceNode.
     * @param treeForm 
     * @param fluidModel 
     */
    public TemperatureDependenceNode(ModelsTreeForm treeForm, FluidModel fluidModel) {       
        super(treeForm, "Temperature Dependence");
                
        /// Set icons:
        ImageIcon icon = SelraRex.getIconFromResources("temperature16");
        setLeafIcon(icon);
        setOpenIcon(icon);
        setClosedIcon(icon);    
        
        /// Set fluid model:
        m_temperatureDependenceNodeForm = new TemperatureDependenceNodeForm();
        m_temperatureDependenceNodeForm.setFluidModel(fluidModel);
        // Added under the node's name field, so the panel can show this form by that key.
        treeForm.propertyPanel.add(m_temperatureDependenceNodeForm, name);
    }
    
    
    @Override
    protected JPopupMenu getPopupMenu() {
        return null;
    }   
    

    @Override
    public void performAction(FluidModelAction action) { }

    @Override
    public void fluidModelChanged(FluidModelChangeEvent fluidModelChangeEvent) { }


    @Override
    public void delete() {
        while (getChildCount() > 0) {
            ((AbstractTreeNode) getFirstChild()).delete();
        }
        
        // The form leaves the panel before the reference is cleared, because once the field is
        // null the form can no longer be found to remove it.
        treeForm.propertyPanel.remove(m_temperatureDependenceNodeForm);
        
        m_temperatureDependenceNodeForm=null;
        treeForm.m_treeModel.removeNodeFromParent(this);
    }

    @Override
    public FluidModelNode getFluidModelNode() {
        // The fluid model node is the grandparent, one level above this node's parent.
        return (FluidModelNode) getParent().getParent();
    }

}
