package com.selrarex.event;

import com.selrarex.SelraRex;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/** Base of the program's Swing Actions: a text, an icon from the resources and a tooltip.
 * A missing icon leaves the action with its text only.
 */
public abstract class BaseAction extends AbstractAction
{
	public BaseAction(String inText, String inImage, String inToolTip)
	{
		super(inText);
		if (inImage != null)
		{
			ImageIcon icon = SelraRex.getIconFromResources(inImage);
			if (icon != null)
			{
				putValue(Action.SMALL_ICON, icon);
			}
		}
		putValue(Action.SHORT_DESCRIPTION, inToolTip);
	}
}
