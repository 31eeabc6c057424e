/*
 * Tree leaf for one Mode, expected under a material root under a model node. The constructor
 * registers a ModeEditForm card under the node's name and sets a letter icon. Editing opens a
 * separate form in a dialog and applies it only on Yes. Deleting, after optional confirmation,
 * removes the mode from the model and then the card and the tree node.
 */
package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.ConfirmWithCheckboxDialog;
import com.selrarex.gui.ImageCreator;
import com.selrarex.gui.ModeEditForm;
import com.selrarex.gui.ModelMenus;
import com.selrarex.models.Mode;
import com.selrarex.settings.SettingsManager;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

	public class ModeNode extends AbstractTreeNode {

		private ModeEditForm editForm = null;
		private Mode mode = null;

		public ModeNode(ModelsTreeForm treeForm, Mode mode)
		{
			super(treeForm,mode);
			this.mode = mode;
			editForm = new ModeEditForm(this.mode);
			treeForm.propertyPanel.add(editForm, name);


			//Supply an icon
			ImageIcon icon = ImageCreator.getSingleLetterIcon(this.mode.getModeType().getName().charAt(0), false, Color.BLUE);
			// Only the leaf icon is set, from the first letter of the mode type's name; charAt(0)
			// needs that name to be non-empty.
			this.setLeafIcon(icon);
		}

		public Mode getMode()
		{
			return mode;
		}

		protected JPopupMenu getPopupMenu()
		{
			return ModelMenus.get(3);
		}


		public void performAction(FluidModelAction action)
		{
			if (action == FluidModelAction.MODE_EDIT)
			{
                                // This local form shadows the editForm field, so the dialog works
                                // on its own form instance, not the card's.
                                ModeEditForm editForm = new ModeEditForm(getMode());
                                int retValue = JOptionPane.showConfirmDialog(treeForm.propertyPanel, editForm,
                                                "Mode Parameters",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.PLAIN_MESSAGE);

                                // apply the parameters only on the Yes answer
                                if(retValue == JOptionPane.YES_OPTION){
                                        editForm.updateParameters(true);
                                }
			} else if (action == FluidModelAction.MODE_DELETE)
			{
                            boolean doRemove = true;
                            // With the confirmation setting off, the mode is deleted without
                            // asking.
                            if (SettingsManager.getInstance().getConfirmModeDelete()) {
                                String question = "Are you sure you want to delete the selected mode?";
                                String title = "Delete Mode " + getMode().getName();
                                ConfirmWithCheckboxDialog.ConfirmationType type = ConfirmWithCheckboxDialog.ConfirmationType.Mode;
                                doRemove = ConfirmWithCheckboxDialog.confirmDelete(type, title, question);
                            }
                            if (doRemove) {
                                this.delete();
                            }
			}
		}

		public void delete()
		{
			while(this.getChildCount()>0)
			{
				AbstractTreeNode node = (AbstractTreeNode)this.getFirstChild();
				node.delete();
			}
			((FluidModelNode)this.getParent().getParent()).getFluidModel().deleteMode(this.getMode());
			treeForm.propertyPanel.remove(editForm);
			editForm = null;
			// Detaching from the tree comes last, because the model lookup above walks up through
			// getParent(), which is null once the node is removed.
			treeForm.m_treeModel.removeNodeFromParent(this);
		}

		public boolean isEditable()
		{
			return true;
		}

		public void rename(String newName)
		{
			this.getMode().rename(newName, true);
		}

		public FluidModelNode getFluidModelNode()
		{
			// The double cast holds only while the node sits under a material root whose parent is
			// a FluidModelNode.
			return (FluidModelNode)this.getParent().getParent();
		}
	}
