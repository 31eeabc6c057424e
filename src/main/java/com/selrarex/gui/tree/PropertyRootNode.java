/*
 * Tree node that groups the property nodes of one fluid model and is the direct child of its
 * FluidModelNode. It appends a PropertyNode child for each property it is given, answers the
 * new-property action, and shows the property panel's root card when selected. On delete it
 * removes its children before removing itself. The copyAsChild methods build Property copies bound
 * to this node's fluid model.
 */
package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.AddPropertyDialog;
import com.selrarex.gui.ImageCreator;
import com.selrarex.gui.ModelMenus;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Property;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class PropertyRootNode extends AbstractTreeNode {

    
    /**
     * Creates a new instance of PropertyRootNode.
     * @param treeForm 
     * @param nodeName 
     */
    public PropertyRootNode(ModelsTreeForm treeForm, String nodeName) {       
        super(treeForm, nodeName);
        ImageIcon icon = ImageCreator.getSingleLetterIcon('P', true, Color.RED);
        setLeafIcon(icon);
        setOpenIcon(icon);
        setClosedIcon(icon);     
    }
    
    @Override
    protected JPopupMenu getPopupMenu() {
        return ModelMenus.get(4);
    }   
    
     public void addProperty(Property property){
         PropertyNode propNode = new PropertyNode(this.treeForm, property);
         // Inserting through the tree model at index getChildCount() appends the node as the last
         // child and lets the model report the insertion.
         treeForm.m_treeModel.insertNodeInto(propNode, this, this.getChildCount());
     }

    @Override
    public void performAction(FluidModelAction action) {
        if (action == FluidModelAction.PROPERTY_NEW){
            // The dialog is fetched for the fluid model of this node's parent.
            AddPropertyDialog.getInstance(  ((FluidModelNode)getParent()).getFluidModel());
        }  
    }

    @Override
    public void selectedAction() {
        CardLayout layout = (CardLayout)(treeForm.propertyPanel.getLayout());        
        // Shows the card registered as PropertyRootCard rather than any single property's form.
        layout.show(treeForm.propertyPanel, "PropertyRootCard");
    }

    @Override
    public void delete() {
        // Each child's delete removes that child from this node, so taking the first child again
        // and again empties the list.
        while (getChildCount() > 0) {
            ((AbstractTreeNode) getFirstChild()).delete();
        }
        treeForm.m_treeModel.removeNodeFromParent(this);
    }

    public void copyAsChild(PropertyRootNode rootNode) {
        FluidModelNode fluidModelNode = getFluidModelNode();
        FluidModel fluidModel = fluidModelNode.getFluidModel();
        FluidModel fluidModelOriginal = rootNode.getFluidModelNode().getFluidModel();
        // Iterates over a snapshot of the source model's list, so any change to that list during
        // the loop does not reach the iteration.
        List<Property> properties = new ArrayList<Property>(fluidModelOriginal.getProperties());
        for (Property property : properties){
            // Each copy is built against this node's fluid model; here it is otherwise only
            // logged.
            Property propertyCopy = new Property(property ,fluidModel);
            if (log.isDebugEnabled()) {
                log.debug("Copied " + propertyCopy);
            }
        }
    }


    public void copyAsChild(PropertyNode propNode) {
        Property property = propNode.getProperty();
        FluidModelNode fluidModelNode= (FluidModelNode)getParent();
        FluidModel fluidModel = fluidModelNode.getFluidModel();
        Property propertyCopy = new Property(property ,fluidModel);
        if (log.isDebugEnabled()) {
            log.debug("Copied " + propertyCopy);
        }
    }           
    

    /**
     * @return we know our parent is a fluid model node.
     */
    @Override
    public FluidModelNode getFluidModelNode() {
        return (FluidModelNode)getParent();
    }
}
