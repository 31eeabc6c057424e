/*
 * Holds one model parameter's constraint: its name and type, its State, and an optional lower and
 * upper bound, each with a strict flag. The summary methods turn these into display text; the
 * bounds count only when the state is CONSTRAINED. The icon is looked up lazily, and copy
 * transfers every field except the cached icon.
 */
package com.selrarex.fitting;

import com.selrarex.SelraRex;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/** Information of parameter constraints from the model applied  
 * 
 *
 */
public class Constraint
{
	protected static Logger log = Logger.getLogger(Constraint.class);
	private String type;
	private String name = "name";
	/**
	 * By default a constraint is constant, both bounds are unset but strict, and the range is 0.0
	 * to 1.0.
	 */
	private State state = State.CONSTANT;
	private Boolean minSet = Boolean.FALSE;
	private Boolean minStrict = Boolean.TRUE;
	private Double min = 0.0;
	private Boolean maxSet = Boolean.FALSE;
	private Boolean maxStrict = Boolean.TRUE;
	private Double max = 1.0;
	private ImageIcon icon = null;
	/**
	 * This flag separates "never looked up" from "looked up and got null", so a null icon is not
	 * requested again.
	 */
	private boolean iconInitialised = false;

	public Constraint()
	{
	}

	public Boolean isMinSet() {
		return minSet;
	}
	public void setMinSet(Boolean inMinSet) {
		minSet = inMinSet;
	}
	public Boolean isMinStrict() {
		return minStrict;
	}
	public void setMinStrict(Boolean inMinStrict) {
		minStrict = inMinStrict;
	}
	public Double getMin() {
		return min;
	}
	public void setMin(Double inMin) {
		min = inMin;
	}
	public Boolean isMaxSet() {
		return maxSet;
	}
	public void setMaxSet(Boolean inMaxSet) {
		maxSet = inMaxSet;
	}
	public Boolean isMaxStrict() {
		return maxStrict;
	}
	public void setMaxStrict(Boolean inMaxStrict) {
		maxStrict = inMaxStrict;
	}
	public Double getMax() {
		return max;
	}
	public void setMax(Double inMax) {
		max = inMax;
	}
	public String getName() {
		return name;
	}
	public void setName(String inName) {
		name = inName;
	}

	/**
	 * Prefix and suffix split the summary around the parameter name. For example, a strict min of
	 * 0.0 and a non-strict max of 1.0 give "0.0 &#60; " and " &#8804; 1.0 ".
	 */
	public String  getPrefixSummaryText() {
		if (state == State.CONSTANT) return "";
		if (state == State.FREE) return "";
		// For constrained state, determine further type of constraints
		if (!isMaxSet() && !isMinSet()) return "";//free
		StringBuilder sb = new StringBuilder("");
		if (isMinSet()) {
			sb.append(getMin());
			if (isMinStrict()) sb.append(" &#60; ");
			else sb.append(" &#8804; ");
		}
		return sb.toString();
	}

	public String  getSuffixSummaryText() {
		if (state == State.CONSTANT) return " is constant ";
		if (state == State.FREE)  return " can vary freely ";
		// For constrained state, determine further type of constraints
		if (!isMaxSet() && !isMinSet()) return " can vary freely"; //free
		StringBuilder sb = new StringBuilder("");
		if (isMaxSet())
		{
			if (isMaxStrict()) sb.append(" &#60; ");
			else sb.append(" &#8804; ");
			sb.append(getMax());
		}
		// The trailing space is added even without a max. With only a strict min of 0.0 the prefix
		// is "0.0 &#60; " and the suffix is " ".
		sb.append(" ");
		return sb.toString();
	}

	public String getSummaryText(){
		if (state == State.CONSTANT) return " "+name+" is constant ";
		if (state == State.FREE)  return " "+name+" can vary freely ";
		// For constrained state, determine further type of constraints
		if (!isMaxSet() && !isMinSet()) return " "+name+" can vary freely"; //free
		// Only the constrained case is wrapped in HTML, so the entities show as < and ≤. For
		// example, name k, strict min 0.0 and non-strict max 1.0 give "<html><center>&nbsp; 0.0
		// &#60; k &#8804; 1.0 </center></html>".
		StringBuilder sb = new StringBuilder("<html><center>");
		sb.append("&nbsp; ");
		if (isMinSet()) {
			sb.append(getMin());
			if (isMinStrict()) sb.append(" &#60; ");
			else sb.append(" &#8804; ");
		}
		sb.append(name);
		if (isMaxSet())
		{
			if (isMaxStrict()) sb.append(" &#60; ");
			else sb.append(" &#8804; ");
			sb.append(getMax());
		}
		sb.append(" ");
		sb.append("</center></html>");
		return sb.toString();
	}

	public void setStateAsString(String s)	{
		// getState returns null for an unrecognised name, which sets state to null;
		// getStateAsString then throws NullPointerException.
		state = State.getState(s);
	}
	public void setState(State s) {state = s;}
	public State getState() {return state;}
	public String getStateAsString(){return state.getName();}
	public ImageIcon getIcon()
	{
		if ( icon == null && !iconInitialised )
		{
			// The icon is looked up with the type and name in place at the first call. Later calls
			// to setType or setName do not refresh it.
			icon = SelraRex.getIconForParameter(type, name);
			iconInitialised = true;
		}
		return icon;
	}
	public String getType() {
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * icon and iconInitialised are not copied, so the target keeps whatever icon it has already
	 * cached.
	 */
	public void copy(Constraint inConstraint)
	{
		type = inConstraint.type;
		name = inConstraint.name;
		state = inConstraint.state;
		minSet = inConstraint.minSet;
		minStrict = inConstraint.minStrict;
		min = inConstraint.min;
		maxSet = inConstraint.maxSet;
		maxStrict = inConstraint.maxStrict;
		max = inConstraint.max;
	}

	/**
	 * A fixed set of three constants. getName gives the key used by setStateAsString and
	 * getStateAsString; toString gives the readable description.
	 */
	public static class State
	{
		public static final State CONSTANT = new State( "CONSTANT", "is constant" );
		public static final State FREE = new State( "FREE", "can vary freely" );
		public static final State CONSTRAINED = new State( "CONSTRAINED", "is constrained" );
		
		private static final State[] STATES = new State[] { CONSTANT, FREE, CONSTRAINED };
		
		private final String name;
		private final String description;
		
		private State( String inName, String inDescription )
		{
			name = inName;
			description = inDescription;
		}
		
		public static State getState( String inName )
		{
			State retval = null;
			// The match is exact and case-sensitive, and null input finds nothing; in either case
			// the method returns null.
			for ( State state : STATES )
			{
				if ( state.name.equals( inName ) )
				{
					retval = state;
					break;
				}
			}
			return retval;
		}
		
		@Override
		public String toString( )
		{
			return description;
		}
		
		public String getName( )
		{
			return name;
		}
	}
}
