package com.selrarex.fitting;

import com.selrarex.event.FittingModeChangeEvent;
import com.selrarex.event.FittingModeChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.models.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/** FittingMode is a mode, that can be fitted
 * 
 *
 */
public class FittingMode
{
	protected static Logger log = Logger.getLogger(FittingMode.class);
	private Mode mode;
	private List<Constraint> constraints = null;
	private Constraint currentlySelectedConstraint = null;
	private EventListenerList fittingModeListeners = new EventListenerList();
	private String uuid;

	/**
	 * Constructor
	 */
	public FittingMode()
	{
		constraints = new ArrayList<Constraint>();
	}

	/**
	 * Initializes the fitting mode according to the mode
	 */
	public void initialize()
	{
			// setMode must be called first. A null mode throws NullPointerException, which the
			// catch below does not handle.
			initConstraints();
	}

	public Mode getMode()
	{
		return mode;
	}
	public void setMode(Mode inMode)
	{
		mode = inMode;
	}

	/**
	 * Init model constraints
	 */
	private void initConstraints()
	{
		try
		{
			// Builds one constraint per material parameter, in index order.
			int materialParamCount = mode.getMaterialParameterCount();
			for (int i = 0; i < materialParamCount; i++)
			{
				Constraint cons = new Constraint();
				mode.initialiseFittingConstraint(cons, i);
				addConstraint(cons);
			}
		}
		catch (CPPException e)
		{
			// Constraints added before the failure are kept, so the list may be partial.
			log.error(e);
		}
	}

	/**
	 * Get list of constraints
	 * @return List<Constraint>
	 */
	public List<Constraint> getConstraints()
	{
		// Returns the live list, so changes made by callers affect this mode.
		return constraints;
	}

	/**
	 * Adds a constraint to the list; the first one added becomes the selected one
	 * @param inConstraint
	 */
	public void addConstraint(Constraint inConstraint)
	{
		constraints.add(inConstraint);
		// Only the first constraint added becomes selected; later additions leave the selection
		// unchanged.
		if (constraints.size() == 1) currentlySelectedConstraint = inConstraint;
	}

	/**
	 * Get the currently selected constraint
	 * @return
	 */
	public Constraint getCurrentlySelectedConstraint()
	{
		return currentlySelectedConstraint;
	}

	/**
	 * Set the currently selected constraint
	 * @param inCurrentlySelectedConstraint
	 */
	public void setCurrentlySelectedConstraint(Constraint inCurrentlySelectedConstraint)
	{
		currentlySelectedConstraint = inCurrentlySelectedConstraint;
	}

	/**
	 * Add an listener to the fitting mode
	 * @param inListener
	 */
	public void addFittingModeListener(FittingModeChangeListener inListener)
	{
		if (inListener == null)
		{
			throw new IllegalArgumentException("Null 'listener' argument.");
		}
		fittingModeListeners.add(FittingModeChangeListener.class, inListener);
	}

	/**
	 * Remove an listener from the fitting mode
	 * @param inListener
	 */
	public void removeFittingModeListener(FittingModeChangeListener inListener)
	{
		if (inListener == null)
		{
			throw new IllegalArgumentException("Null 'listener' argument.");
		}
		fittingModeListeners.remove(FittingModeChangeListener.class, inListener);
	}

	public void notifyListeners(Object inSource, int inProperty)
	{
		FittingModeChangeEvent modeEvent = new FittingModeChangeEvent(inSource, this, inProperty);
		Object[] listeners = fittingModeListeners.getListenerList();
		// EventListenerList stores class and listener pairs, so the walk steps by two from the
		// end. Listeners are notified in reverse order of adding.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == FittingModeChangeListener.class)
			{
				((FittingModeChangeListener)listeners[i + 1]).fittingModeChanged(modeEvent);
			}
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		if (mode != null)
		{
			return mode.toString();
		}
		return super.toString();
	}

	/**
	 * Unique identifier of the fitting mode, generated on first access
	 * @return
	 */
	public String getUuid()
	{
		// Generated lazily on first access; after that, setUuid throws.
		if (uuid == null) setUuid(UUID.randomUUID().toString());
		return uuid;
	}
	/**
	 * Sets the unique identifier; it can only be set once
	 * @param inUuid
	 */
	public void setUuid(String inUuid)
	{
		// Once set, including by getUuid, the identifier cannot change. Passing null leaves it
		// unset.
		if (uuid != null) throw new IllegalStateException("UUID can only be set once");
		uuid = inUuid;
	}

	/**
	 * Copy the fittingmode with another one
	 * @param inFittingMode
	 */
	public void copy (FittingMode inFittingMode)
	{
		// Constraints are matched by position, so both modes must hold the same count.
		if (getConstraints().size() != inFittingMode.getConstraints().size())
		{
			throw new IllegalStateException("Trying to copy constraints with different sizes");
		}
		int count = 0;
		for (Constraint c1 : getConstraints())
		{
			Constraint c2 = inFittingMode.getConstraints().get(count++);
			// The selection follows the matching position. If the source's selection is not in its
			// list, this mode's selection stays unchanged.
			if (inFittingMode.currentlySelectedConstraint == c2) currentlySelectedConstraint = c1;
			c1.copy(c2);			
		}
	}
}
