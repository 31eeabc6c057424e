/*
 * A Swing action that holds an action type and a weak reference to some user data. Clicking it
 * passes that data to the type's doAction. Instances come from the static create, which hands off
 * to the enum constant so each constant can choose its own button text, icon key and tooltip.
 */
package com.selrarex.event;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

/** Swing Actions acting on the user data of a property
 *
 */
public class PropertyAction extends BaseAction
{
	private ActionType type;
	/**
	 * Because the reference is weak, this action does not keep the user data alive. Once the data
	 * is collected, getUserData returns null and doAction receives null.
	 */
	private WeakReference<Object> userDataRef;
	public enum ActionType
	{
		EDIT_ADVANCED_SETTINGS
		{
			@Override
			public PropertyAction create(ActionType inType, Object inUserData)
			{
				return new PropertyAction(inType, inUserData, "Advanced...", "advanced24", "Advanced Settings");
			}
			@Override
			public void doAction(Object inUserData)
			{
			}
		};
		public abstract PropertyAction create(ActionType inType, Object inUserData);
		public abstract void doAction(Object inUserData);
	}
	public PropertyAction(ActionType inType, Object inUserData, String inText, String inImage, String inToolTip)
	{
		super(inText, inImage, inToolTip);
		userDataRef = new WeakReference<Object>(inUserData);
		type = inType;
	}


    private Object getUserData()
    {
    	return userDataRef.get();
    }

	/**Passes the user data to the action type
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent inEvent)
	{
		type.doAction(getUserData());
	}



	public static PropertyAction create(ActionType inType, Object inUserData)
	{
		// The type is passed back into its own create so that the constant can store itself in the
		// new action.
		return inType.create(inType, inUserData);
	}
}
