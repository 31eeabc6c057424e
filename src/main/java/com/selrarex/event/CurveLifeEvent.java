package com.selrarex.event;

import com.selrarex.plot.Curve;

import java.util.EventObject;

/** Event of the creation or deletion of a curve.
 */
public class CurveLifeEvent extends EventObject
{
	private Curve curve;

	public CurveLifeEvent(Object inSource, Curve inCurve)
	{
		super(inSource);
		curve = inCurve;
	}

	public Curve getCurve()
	{
		return curve;
	}
}
