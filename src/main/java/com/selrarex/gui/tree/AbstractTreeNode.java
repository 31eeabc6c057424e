package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.util.Beep;

import java.awt.CardLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a generic node in a tree 
 *
 */
public abstract class AbstractTreeNode extends DefaultMutableTreeNode {
	
	/*--------------------    VARIABLE SECTION    ---------------------*/
	/**
	 * logging facility
	 */
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Unique name of node, also used as its property panel card name
	 */
    protected String name;
	/**
	 * leaf node icon
	 */
    private Icon leafIcon = null;
	/**
	 * opened node icon
	 */
    private Icon openIcon = null;
	/**
	 * closed node icon
	 */
    private Icon closedIcon = null;
	/**
	 * The {@link ModelsTreeForm} containing the current tree node
	 */
	public ModelsTreeForm treeForm;
	
	
	/*--------------------    METHOD SECTION    ---------------------*/
	/**
	 * Constructs node assigning it {@link ModelsTreeForm}
	 * <code>treeForm</code> containing the current tree node
	 * @param treeForm
	 * @param userObject
	 */
	public AbstractTreeNode(ModelsTreeForm treeForm, Object userObject) {
		// The user object becomes the node's tree label source.
		super(userObject);
		this.treeForm = treeForm;
		
	    // Every node bumps the form's counter, so names are unique within one form. Subclasses
	    // must register their property card under this name.
	    treeForm.incrementCurrentId();
	    
	    name = "Node id: " + Integer.toString(treeForm.getCurrentId());
	}
	
	/**
	 * Perform an action specified by the {@link FluidModelAction} 
	 * on the current tree node 
	 * @param action an action to perform 
	 */
	public abstract void performAction(FluidModelAction action);
	
	/**
	 * This method is executed every time current node is selected in a tree
	 */
	public void selectedAction() {
	    // The property panel must use a CardLayout.
	    CardLayout cl = (CardLayout)(treeForm.propertyPanel.getLayout());
	    cl.show(treeForm.propertyPanel, name);
	}
	
	/**
	 * This method is called whenever {@link ModelForm} associated with current node 
	 * is selected in a properties panel. It is necessary to initialize form's variables.
	 */
	public void formSelected() {
		
		
	}

	/**
	 * This method removes current node and all its descendants from under their parents,
	 * properties panel and corresponding model object in the model tree.
	 */
	public abstract void delete();
	
	/**
	 * This method returns {@link JPopupMenu} specialized for the current tree node 
	 * @return a popup menu specialized for current tree node
	 */
	protected abstract JPopupMenu getPopupMenu();
	
	public String getUniqueName()
	{
		return name;
	}
	
	public Icon getLeafIcon() {
		return leafIcon;
	}

	public Icon getOpenIcon() {
		return openIcon;
	}

	public Icon getClosedIcon() {
		return closedIcon;
	}
	
    public void setLeafIcon(Icon ico) {
        leafIcon = ico;
    }
    
    public void setOpenIcon(Icon ico) {
        openIcon = ico;
    }

    public void setClosedIcon(Icon ico) {
        closedIcon = ico;
    }
    
    public boolean isEditable()
    {
    	// Subclasses that return true here must also override rename.
    	return false;
    }
    
    public void rename(String name)
    {
    	throw new IllegalStateException("Rename should implemented in class " + getClass().getName());
    }
	
    public boolean paste(AbstractTreeNode abstractTreeNode)
    {
    	FluidModelNode node = getFluidModelNode();
    	try {
			// getMethod matches the exact parameter type, so it picks the pasteAsChild overload
			// for the pasted node's runtime class. A class without its own overload lands in
			// NoSuchMethodException: beep, warn and return false.
			Method m = FluidModelNode.class.getMethod("pasteAsChild",abstractTreeNode.getClass());
			return (Boolean)m.invoke(node, abstractTreeNode);
		} catch (IllegalAccessException e) {
			log.error(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			log.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			log.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			new Beep();
			log.warn("It is not possible to copy the clipboard here.");
		} catch (SecurityException e) {
			log.error(e.getMessage(), e);
		}
		// Any failure ends here, so the paste reports false.
		return false;
    }
    
    public abstract FluidModelNode getFluidModelNode();
    
	
}
