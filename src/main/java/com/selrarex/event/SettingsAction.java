/*
 * A single shared action that opens the settings dialog. It sets a wait cursor on the main frame,
 * then uses invokeLater to build and show the dialog after the current event has been handled. The
 * dialog edits the object returned by SettingsManager.getInstanceForEdit().
 */
package com.selrarex.event;

import com.selrarex.gui.SettingsDialog;
import com.selrarex.settings.SettingsManager;
import com.selrarex.util.Access;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class SettingsAction extends BaseAction
{
	public final static SettingsAction SETTINGS_DIALOG =
		new SettingsAction("Settings", "advanced16", "Advanced Settings" );

	private SettingsAction(String inText, String inImage, String inToolTip)
	{
		super(inText, inImage, inToolTip);
	}

	/**Opens the settings dialog, showing a wait cursor until it is displayed
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent inEvent)
	{
		Access.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					SettingsDialog dlg = new SettingsDialog(Access.getFrame(), SettingsManager.getInstanceForEdit());
					dlg.setVisible(true);
				}
				finally
				{
					// Because this runs in finally, the default cursor comes back even if building
					// or showing the dialog throws.
					Access.getFrame().setCursor(Cursor.getDefaultCursor());
				}
			}
		});
	}
}
