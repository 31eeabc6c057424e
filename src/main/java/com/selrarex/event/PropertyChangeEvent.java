package com.selrarex.event;

import com.selrarex.models.Property;

import java.util.EventObject;

/** Event of a change to a property; the notification type tells the kind of change.
 */
public class PropertyChangeEvent extends EventObject
{
	private Property property;
	private int notificationType;

	public PropertyChangeEvent(Object inSource, Property inProperty, int inNotificationType)
	{
		super(inSource);
		property = inProperty;
		notificationType = inNotificationType;
	}

	public Property getProperty()
	{
		return property;
	}

	public int getNotificationType()
	{
		return notificationType;
	}
}
