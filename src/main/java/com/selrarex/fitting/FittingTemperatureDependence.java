/*
 * Pairs a TemperatureDependence with one Constraint per parameter, each initialised by the
 * dependence itself, plus the index of the constraint currently selected. FittingTask counts and
 * attaches the FREE or CONSTRAINED ones. copy overwrites the constraints position by position.
 */
package com.selrarex.fitting;

import com.selrarex.exceptions.CPPException;
import com.selrarex.models.TemperatureDependence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class FittingTemperatureDependence {

	protected static Logger log = Logger.getLogger(FittingTemperatureDependence.class);

	private TemperatureDependence temperatureDependence = null;
	// settings...
	private List<Constraint> constraints = new ArrayList<Constraint>();
	/**
	 * Index into constraints. copy takes the source index only when it is zero or more.
	 */
	private int currentlySelectedConstraint = 0;

	private String uuid;

	public FittingTemperatureDependence() {
	}

	public FittingTemperatureDependence(TemperatureDependence d) {
		
		this.setTemperatureDependence(d);
		
		try {
			// If a CPPException occurs partway, the constraints built so far are kept and the
			// error is only logged.
			final int parameterCount = d.getParameterCount();
			constraints.clear();
			for (int parameterNo = 0; parameterNo < parameterCount; parameterNo++) {
				Constraint constraint = new Constraint();
				d.initialiseFittingConstraint(constraint, parameterNo);
				addConstraint(constraint);
			}
		} catch (CPPException ex) {
			log.error(ex);
		}
	}

	/**
	 * @return the temperatureDependence
	 */
	public TemperatureDependence getTemperatureDependence() {
		return temperatureDependence;
	}

	/**
	 * @param temperatureDependence the temperatureDependence to set
	 */
	public final void setTemperatureDependence(TemperatureDependence temperatureDependence) {
		this.temperatureDependence = temperatureDependence;
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}

	public final void addConstraint(Constraint constraint) {
		this.constraints.add(constraint);
	}

	public int getCurrentlySelectedConstraint() {
		return currentlySelectedConstraint;
	}

	public void setCurrentlySelectedConstraint(int currentlySelectedConstraint) {
		this.currentlySelectedConstraint = currentlySelectedConstraint;
	}

	/**
	 * Lazily generated; a later setUuid throws.
	 */
	public String getUuid() {
		if (uuid == null) {
			this.setUuid(UUID.randomUUID().toString());
		}

		return uuid;
	}

	public void setUuid(String uuid) {
		if (this.uuid != null) {
			throw new IllegalStateException("UUID can only be set once");
		}
		this.uuid = uuid;
	}

	public void copy(FittingTemperatureDependence ft) {
		// copy values to existing constraints
		if (this.getConstraints().size() != ft.getConstraints().size()) {
			throw new IllegalStateException("Trying to copy constraints with different sizes");
		}

		int i = 0;
		for (Constraint cThis : this.getConstraints()) {
			Constraint cOther = ft.getConstraints().get(i);
			
			// A name mismatch only warns; the values are copied anyway.
			if (!cThis.getName().equals(cOther.getName())) {
				log.warn("Copying wrong constraint");
			}
			
			cThis.copy(cOther);
			
			i++;
		}
		
		// currently selected constraint...
		if (ft.currentlySelectedConstraint >= 0) {
			this.currentlySelectedConstraint = ft.currentlySelectedConstraint;
		}
	}
}
