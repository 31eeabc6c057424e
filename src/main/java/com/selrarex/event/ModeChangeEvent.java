package com.selrarex.event;

import com.selrarex.models.Mode;

import java.util.EventObject;

/** Event of a change to a mode; the flag tells the kind of change.
 */
public class ModeChangeEvent extends EventObject
{
	private Mode mode;
	private int flag;

	public ModeChangeEvent(Object inSource, Mode inMode, int inFlag)
	{
		super(inSource);
		mode = inMode;
		flag = inFlag;
	}

	public Mode getMode()
	{
		return mode;
	}

	public int getFlag()
	{
		return flag;
	}
}
