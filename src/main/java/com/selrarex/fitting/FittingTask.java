/*
 * Holds the fitting settings for one fluid model: one FittingMode per mode, one FittingProperty
 * per property, one FittingTemperatureDependence per available temperature dependence, and the
 * solver to use. It follows the model's current temperature dependence through property-change
 * events and, as a FluidModelChangeListener, mirrors modes and properties being added or removed.
 * A run calls preOptimisation, which builds the native task from the selected solver, attaches
 * every FREE or CONSTRAINED parameter and loads the included experimental curves, then minimise on
 * that task, then postOptimisation, which pushes results back when keepSolverSolution is true.
 * start runs the first two steps on a SwingWorker, and copy pulls settings from another task.
 */
package com.selrarex.fitting;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelChangeEvent;
import com.selrarex.event.FluidModelChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPInterruptFittingException;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.Property;
import com.selrarex.models.TemperatureDependence;
import com.selrarex.plot.Curve;
import com.selrarex.util.Access;
import com.selrarex.wrapper.NcOptimisationTask;
import com.selrarex.wrapper.NcProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public final class FittingTask implements FluidModelChangeListener,
	PropertyChangeListener {
	
	/**
	 * Notifies this task's own listeners of changes to fittingModes, the temperature dependence,
	 * the available dependences and keepSolverSolution.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public static final String FITTING_TEMPERATURE_DEPENDENCE_PROPERTY = "fittingTemperatureDependence";
	public static final String AVAILABLE_FITTING_TEMPERATURE_DEPENDENCES_PROPERTY = "availableFittingTemperatureDependences";
	public static final String PROPERTYNAME_KEEP_SOLVER_SOLUTION = "keepSolverSolution";
	
	protected static Logger log = Logger.getLogger(FittingTask.class);

	protected String name = null;

	/**
	 * Built anew on each preOptimisation; the previous native task is deleted first, and delete()
	 * releases the last one.
	 */
	protected NcOptimisationTask cppTask = null;
	private FittingTaskSolver selectedSolver = null;
	private List<FittingTaskSolver> availableSolvers = new ArrayList<FittingTaskSolver>();

	private List<FittingMode> fittingModes = new ArrayList<FittingMode>();
	private List<FittingProperty> fittingProperties = new ArrayList<FittingProperty>();

	protected FluidModel model = null;
	
	private FittingTemperatureDependence fittingTemperatureDependence = null;
	private List<FittingTemperatureDependence> availableFittingTemperatureDependences = new ArrayList<FittingTemperatureDependence>();

	/**
	 * Passed to the native postOptimisation; when true, postOptimisation also tells the
	 * temperature dependence and every mode that their parameters changed.
	 */
	private Boolean keepSolverSolution = true;

	/**
	 * Volatile because done() writes it on the event dispatch thread while other threads may poll
	 * isDone.
	 */
	protected volatile boolean done;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Leaves the model, solver and temperature dependence null and the lists empty; they must be
	 * filled through the setters before preOptimisation, which dereferences each of them.
	 */
	public FittingTask() {
	}

	public FittingTask(String name, FluidModel model) {
		this.name = name;
		// The model must be set before initialise, which reads its modes, properties and
		// temperature dependences.
		this.setFluidModel(model);
		initialise();
	}

	private void initialise() {

		for (Mode mode : model.getModes()) {
			FittingMode fittingMode = new FittingMode();
			fittingMode.setMode(mode);
			fittingMode.initialize();
			addFittingMode(fittingMode);
		}

		for (Property property : model.getProperties()) {
			FittingProperty fittingProperty = new FittingProperty();
			fittingProperty.setProperty(property);
			addFittingProperty(fittingProperty);
		}

		List<FittingTemperatureDependence> dependences = new ArrayList<FittingTemperatureDependence>();
		FittingTemperatureDependence current = null;
		
		for (TemperatureDependence td: model.getAvailableTemperatureDependences()) {
			FittingTemperatureDependence fitting = new FittingTemperatureDependence(td);
			dependences.add(fitting);
			// Matched by identity. If the model's current dependence is not in its available list,
			// current stays null and null is set as the fitting dependence.
			if (td == model.getTemperatureDependence()) {
				current = fitting;
			}
		}
		
		setAvailableFittingTemperatureDependences(dependences);
		setFittingTemperatureDependence(current);
		
		// The list order sets the default: index 0, the Migrad solver, is selected.
		// GAFittingSolver is not offered here.
		setAvailableSolvers(new ArrayList<FittingTaskSolver>(3));
		getAvailableSolvers().add(new MigradFittingSolver());
		getAvailableSolvers().add(new SimplexFittingSolver());
		getAvailableSolvers().add(new ScanFittingSolver());
		
		setSelectedSolver(getAvailableSolvers().get(0));

	}

	/**
	 * Only properties whose flag is Boolean.TRUE count; a null flag counts as excluded.
	 */
	public int getIncludedFittingTaskPropertyCount() {
		int count = 0;
		for (FittingProperty fittingProperty : fittingProperties) {
			if (Boolean.TRUE.equals(fittingProperty.getIncludeInFitting())) {
				count++;
			}
		}

		return count;
	}

	public void setFluidModel(FluidModel model) {
		this.model = model;
		// Registers for property changes only. A null model throws here.
		this.model.addPropertyChangeListener(this);
	}

	public FluidModel getFluidModel() {
		return model;
	}
	
	/**
	 * The task no longer listens to its model, which may live on.
	 */
	public void delete() {
		if (cppTask != null) {
			cppTask.delete();
		}
		model.removePropertyChangeListener(this);
		model.removeFluidModelChangedListener(this);
	}
	
	
	/**
	 * Requires a non-null selected solver and fitting temperature dependence. Example: mode 0 has
	 * constraint states FREE, some other state, CONSTRAINED, and mode 1 has FREE. That gives
	 * parameterCount 3. Mode 0 attaches its constraints 0 and 2 as global parameters 0 and 1, and
	 * mode 1 attaches its constraint 0 as global parameter 2. So setModeNoForOptimisationParameter
	 * receives (0,0), (1,0) and (2,1).
	 */
	public void preOptimisation() {
		setDone(false);
		if (cppTask != null) {
			cppTask.delete();
		}
		// Built from the model's current dependence, which propertyChange keeps in step with the
		// fitting one.
		cppTask = getSelectedSolver().buildCPPFittingTask(model.getTemperatureDependence());

		int parameterCount = 0;
		
		// count the parameters to optimise
		
		for (FittingMode fittingMode : fittingModes) {
			Mode mode = fittingMode.getMode();
			int modeParameterCount = 0;
			
			for (Constraint constraint : fittingMode.getConstraints()) {
				if (constraint.getState().equals(Constraint.State.CONSTRAINED)
						|| constraint.getState().equals(Constraint.State.FREE)) {
					modeParameterCount++;
					parameterCount++;
				}
			}

			// Each mode's count is set before its parameters are attached in the second pass.
			mode.setParameterForOptimisationCount(modeParameterCount);
		}
		
		int temperatureDependenceParameterCount = 0;
		FittingTemperatureDependence fittingTemperatureDependence = getFittingTemperatureDependence();
		List<Constraint> constraints = fittingTemperatureDependence.getConstraints();
		for (int i = 0; i < constraints.size(); i++) {
			Constraint constraint = constraints.get(i);

			if (constraint.getState().equals(Constraint.State.CONSTRAINED)
					|| constraint.getState().equals(Constraint.State.FREE)) {
				temperatureDependenceParameterCount++;
			}
		}
		
		fittingTemperatureDependence.getTemperatureDependence().setParameterForOptimisationCount(temperatureDependenceParameterCount);
		
		// Both totals go to the native task before any parameter or mode is attached.
		cppTask.setParameterForOptimisationCount(parameterCount, temperatureDependenceParameterCount);
		
		// ...inserting parameters...
		
		int allAttachedParameterCount = 0;
		for (int f = 0; f < fittingModes.size(); f++) {
			FittingMode fittingMode = fittingModes.get(f);
			Mode mode = fittingMode.getMode();
			List<Constraint> modeConstraints = fittingMode.getConstraints();
			for (int i = 0; i < modeConstraints.size(); i++) {
				Constraint constraint = modeConstraints.get(i);

				if (constraint.getState().equals(Constraint.State.CONSTRAINED)
						|| constraint.getState().equals(Constraint.State.FREE)) {
					// i is the constraint's position within the mode, so it doubles as the
					// parameter number.
					mode.addParameterForOptimisation(i, constraint);
					cppTask.setModeNoForOptimisationParameter(allAttachedParameterCount, f);
					allAttachedParameterCount++;
				}
			}
			// Every mode is added, even one with no optimised parameters, so f matches the mode's
			// position in the native task.
			cppTask.addMode(mode.getCppMode());
		}

		// and now temp dependence parameters
		
		for (int i = 0; i < constraints.size(); i++) {
			Constraint constraint = constraints.get(i);

			if (constraint.getState().equals(Constraint.State.CONSTRAINED)
					|| constraint.getState().equals(Constraint.State.FREE)) {
				try {
					fittingTemperatureDependence.getTemperatureDependence().addParameterForOptimisation(i, constraint);
					allAttachedParameterCount++;
				} catch (CPPException ex) {
					throw new IllegalStateException(ex.getMessage());
				}
			}
		}
		
		// add data

		int count = 0;
		for (FittingProperty fittingProperty : fittingProperties) {
			Property property = fittingProperty.getProperty();

			if (Boolean.TRUE.equals(fittingProperty.getIncludeInFitting())) {
				NcProperty cppProperty = property.getCppProperty();

				Curve curve = fittingProperty.getCurve();
				// A missing curve aborts here, leaving the native task partly filled.
				if (curve == null) {
					throw new IllegalStateException(
							"Experimental Curve is not defined for the property "
									+ property.toString());
				}
				cppProperty.setExperimentalCurve(curve.getX(), curve.getY(),
						curve.getItemCount());
				cppTask.addProperty(property.getCppProperty(),
						fittingProperty.getCppErrorScaleType());
				count++;
			}
		}

		// With no included property the native preOptimisation is skipped.
		if (count > 0) {
			cppTask.preOptimisation();
		}
	}

	public void postOptimisation() {
		
		// Does nothing if preOptimisation never built a native task.
		if (cppTask == null) {
			return;
		}
		
		cppTask.postOptimisation(keepSolverSolution);
		if (keepSolverSolution) {
			
			try {
				this.getFittingTemperatureDependence().getTemperatureDependence().fireParametersChanged();
				for (Mode mode : this.model.getModes()) {
					mode.notifyListeners(cppTask, 1);
				}
			} catch (CPPException ex) {
				// Failures here go to java.util.logging, not the log4j logger of this class.
				java.util.logging.Logger.getLogger(FittingTask.class.getName()).log(Level.SEVERE, null, ex);
			}
			
		}
		
	}

	/**
	 * These four act through the messenger from SelraRex, not through cppTask.
	 */
	public void resetStatus() {
		SelraRex.getCPPMessenger().resetFittingTaskStatus();
	}

	public void stop() {
		SelraRex.getCPPMessenger().stopFittingTask();
	}

	public void pause() {
		SelraRex.getCPPMessenger().pauseFittingTask();
	}

	public void restart() {
		SelraRex.getCPPMessenger().restartFittingTask();
	}
	

	/**
	 * Runs preOptimisation and minimise on a worker thread. done() runs on the event dispatch
	 * thread and reports failures in a dialog. An interruption is only logged. The done flag is
	 * cleared before the run starts and becomes true in every case. postOptimisation is not called
	 * here.
	 */
	public void start() {
		// Cleared on the calling thread so isDone is false right away, before the worker has
		// started.
		setDone(false);

		SwingWorker<Boolean, Object> sw =

				new SwingWorker<Boolean, Object>() {

					@Override
					protected void done() {

						
						try {
							// get() rethrows any exception from doInBackground, wrapped in
							// ExecutionException.
							this.get();
						} catch (InterruptedException ex) {
							JOptionPane.showMessageDialog(Access.getFrame(),
									ex.getMessage(), "Error",
									JOptionPane.ERROR_MESSAGE);
						} catch (ExecutionException ex) {
							// look inside for cpp error
							if (ex.getCause() != null) {
								Throwable cause = ex.getCause();

								// An interruption coming from the native side is treated as a
								// normal stop and gets no dialog.
								if (cause instanceof CPPInterruptFittingException) {
									log.info("Fitting was interrupted");
								} else {
									JOptionPane.showMessageDialog(Access
											.getFrame(), cause.getMessage(),
											"Error",
											JOptionPane.ERROR_MESSAGE);
								}
							} else {
								JOptionPane.showMessageDialog(Access.getFrame(),
										"Unexpected error:\n " + ex.getMessage(),
										"Error",
										JOptionPane.ERROR_MESSAGE);
								log.error(ex.getMessage(), ex);
							}
						}
						
						FittingTask.this.setDone(true);
					}


					@Override
					protected Boolean doInBackground() throws Exception {

						if (log.isDebugEnabled()) {
							log.debug("Going to preOptimisation: " + SelraRex.getCPPMessenger().getFittingTaskStatus());
						}
						
						preOptimisation();
						
						if (log.isDebugEnabled()) {
							log.debug("Going to minimise: " + SelraRex.getCPPMessenger().getFittingTaskStatus());
						}

						// cppTask is the task that preOptimisation has just built on this same
						// worker thread.
						cppTask.minimise();
						
						if (log.isDebugEnabled()) {
							log.debug("Minimisation done: " + SelraRex.getCPPMessenger().getFittingTaskStatus());
						}

						return Boolean.TRUE;
					}

					@Override
					protected void process(List<Object> chunks) {
						super.process(chunks);
					}
				};

		sw.execute();

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Fired with a null old value so the event is delivered even though the list object itself is
	 * unchanged.
	 */
	private void addFittingMode (FittingMode mode) {
		fittingModes.add(mode);
		propertyChangeSupport.firePropertyChange("fittingModes", null, this.fittingModes);
	}
	
	private void removeFittingMode (FittingMode mode) {
		fittingModes.remove(mode);
		propertyChangeSupport.firePropertyChange("fittingModes", null, this.fittingModes);
	}
	
	/**
	 * Property list changes fire no event, unlike mode changes.
	 */
	private void addFittingProperty (FittingProperty property) {
		fittingProperties.add(property);
	}
	
	private void removeFittingProperty (FittingProperty property) {
		fittingProperties.remove(property);
	}
	
	/**
	 * Linear search by equals; returns null when nothing matches.
	 */
	public FittingProperty getFittingPropertyFromProperty (Property p) {
		for (FittingProperty pp : fittingProperties) {
			if (pp.getProperty().equals(p)) {
				return pp;
			}
		}
			
		return null;
	}
	
	/**
	 * @return the fittingTemperatureDependence
	 */
	public FittingTemperatureDependence getFittingTemperatureDependence() {
		return fittingTemperatureDependence;
	}
	
	
	public List<FittingTemperatureDependence> getAvailableFittingTemperatureDependences() {
		return availableFittingTemperatureDependences;
	}

	public void setAvailableFittingTemperatureDependences(List<FittingTemperatureDependence> availableFittingTemperatureDependences) {
		List<FittingTemperatureDependence> oldValue = this.availableFittingTemperatureDependences;
		this.availableFittingTemperatureDependences = availableFittingTemperatureDependences;
		
		// Carries the old list, so PropertyChangeSupport fires nothing when the new list equals
		// the old one.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, AVAILABLE_FITTING_TEMPERATURE_DEPENDENCES_PROPERTY, oldValue, this.availableFittingTemperatureDependences);
		propertyChangeSupport.firePropertyChange(evt);
	}

	/**
	 * @param fittingTemperatureDependence the fittingTemperatureDependence to set
	 */
	public void setFittingTemperatureDependence(FittingTemperatureDependence fittingTemperatureDependence) {
		this.fittingTemperatureDependence = fittingTemperatureDependence;
		
		// The null old value makes every call fire an event, even when the same object is set
		// again.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, FITTING_TEMPERATURE_DEPENDENCE_PROPERTY, null, this.fittingTemperatureDependence);
		propertyChangeSupport.firePropertyChange(evt);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (FluidModel.TEMPERATURE_DEPENDENCE_PROPERTY.equals(evt.getPropertyName())) {
			TemperatureDependence td = (TemperatureDependence) evt.getNewValue();
			boolean found = false;
			// Matched by identity with the model's new dependence. If none matches, a wrapper is
			// created and appended directly, and no available-dependences event is fired for it.
			for (FittingTemperatureDependence ftd: getAvailableFittingTemperatureDependences()) {
				if (ftd.getTemperatureDependence() == td) {
					found = true;
					setFittingTemperatureDependence(ftd);
					break;
				}
			}
			if (!found) {
				FittingTemperatureDependence ftd = new FittingTemperatureDependence(td);
				this.availableFittingTemperatureDependences.add(ftd);
				setFittingTemperatureDependence(ftd);
			}
		} else if (FluidModel.AVAILABLE_TEMPERATURE_DEPENDENCES_PROPERTY.equals(evt.getPropertyName())) {
			// not handled
		}
	}
	
	@Override
	public void fluidModelChanged(FluidModelChangeEvent event) {

		int eventType = event.getType();

		// The event type number chooses the case; any other type is ignored.
		if (eventType == 3) {
			// mode added
			Mode mode = (Mode) event.getSource();
			FittingMode fittingMode = new FittingMode();
			fittingMode.setMode(mode);
			fittingMode.initialize();
			addFittingMode(fittingMode);
		} else if (eventType == 4) {
			// mode removed
			removeFittingMode(this.getFittingModeFromMode((Mode) event.getSource()));
		} else if (eventType == 5) {
			// property added
			Property property = (Property) event.getSource();
			FittingProperty fittingProperty = new FittingProperty();
			fittingProperty.setProperty(property);
			addFittingProperty(fittingProperty);
		} else if (eventType == 6) {
			// property removed
			removeFittingProperty(this.getFittingPropertyFromProperty((Property) event.getSource()));
		}
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
	
	
	public FittingTaskSolver getFittingTaskSolver() {
		return getSelectedSolver();
	}

	
	public void setFittingTaskSolver(FittingTaskSolver fittingTaskSolver) {
		this.setSelectedSolver(fittingTaskSolver);
	}
	
	public List<FittingMode> getFittingModes() {
		return fittingModes;
	}

	public List<FittingProperty> getFittingProperties() {
		return fittingProperties;
	}
	
	public FittingMode getFittingModeFromMode (Mode m) {
		for (FittingMode fm : fittingModes) {
			if (fm.getMode().equals(m)) {
				return fm;
			}
		}
		return null;
	}

	public void setFittingModes(List<FittingMode> fittingModes) {
		this.fittingModes = fittingModes;
	}

	public void setFittingProperties(List<FittingProperty> fittingProperties) {
		this.fittingProperties = fittingProperties;
	}
	
	private String uuid;


	/**
	 * Generated lazily on first read. setUuid throws once a value exists, so a stored id must be
	 * restored before the first getUuid.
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
	
	/**
	 * @return the selectedSolver
	 */
	public FittingTaskSolver getSelectedSolver() {
		return selectedSolver;
	}

	/**
	 * @param selectedSolver the selectedSolver to set
	 */
	public void setSelectedSolver(FittingTaskSolver selectedSolver) {
		this.selectedSolver = selectedSolver;
	}

	/**
	 * @return the availableSolvers
	 */
	public List<FittingTaskSolver> getAvailableSolvers() {
		return availableSolvers;
	}

	/**
	 * @param availableSolvers the availableSolvers to set
	 */
	public void setAvailableSolvers(List<FittingTaskSolver> availableSolvers) {
		this.availableSolvers = availableSolvers;
	}
	
	
	/**
	 * @return the keepSolverSolution
	 */
	public Boolean getKeepSolverSolution() {
		return keepSolverSolution;
	}

	/**
	 * @param keepSolverSolution the keepSolverSolution to set
	 */
	public void setKeepSolverSolution(Boolean keepSolverSolution) {
		Boolean oldValue = this.keepSolverSolution;
		this.keepSolverSolution = keepSolverSolution;
		
		// Carries the old value, so setting an equal value fires nothing.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, PROPERTYNAME_KEEP_SOLVER_SOLUTION, oldValue, this.keepSolverSolution);
		propertyChangeSupport.firePropertyChange(evt);
	}

	public void rename(String newName) {
		this.setName(newName);
	}

	/**
	 * Modes and properties match on type and name, temperature dependences on type alone. The
	 * first match wins. Entries with no match keep their settings and only log a warning.
	 * Constraint counts that differ for a matched dependence throw IllegalStateException partway
	 * through.
	 */
	public void copy(FittingTask ft) {
		
		for (FittingMode mCopyTo : fittingModes) {
			boolean matchFound = false;
			for (FittingMode mCopyFrom: ft.getFittingModes()) {
				if (
					(mCopyTo.getMode().getModeType() == mCopyFrom.getMode().getModeType())
					&&
					(mCopyTo.getMode().getName().equals(mCopyFrom.getMode().getName()))
				) {
					mCopyTo.copy(mCopyFrom);
					matchFound = true;
					
					break;
				}
			}
			if (!matchFound) {
				log.warn("Did not copy fitting information for mode " + mCopyTo.getMode().getName() + " as no mode of that type and name was found in copied fitting task (" + ft.getFluidModel().getName() + ")");
			}
		}

		for (FittingProperty pCopyTo : fittingProperties) {
			boolean matchFound = false;
			for (FittingProperty pCopyFrom: ft.getFittingProperties()) {
				if (
					(pCopyTo.getProperty().getPropertyType() == pCopyFrom.getProperty().getPropertyType())
					&&
					(pCopyTo.getProperty().getName().equals(pCopyFrom.getProperty().getName()))
				) {
					pCopyTo.copy(pCopyFrom);
					matchFound = true;
					
					break;
				}
			}
			if (!matchFound) {
				log.warn("Did not copy fitting information for property " + pCopyTo.getProperty().getName() + " as no property of that type and name was found in copied fitting task (" + ft.getFluidModel().getName() + ")");
			}
		}

		for (FittingTemperatureDependence ftdCopyTo: this.getAvailableFittingTemperatureDependences()) {
			boolean matchFound = false;
			for (FittingTemperatureDependence ftdCopyFrom: ft.getAvailableFittingTemperatureDependences()) {
				if (ftdCopyTo.getTemperatureDependence().getType().equals(ftdCopyFrom.getTemperatureDependence().getType())) {
					ftdCopyTo.copy(ftdCopyFrom);
					matchFound = true;
										
					break;
				}
			}
			if (!matchFound) {
				log.warn("Did not copy fitting information for temperature dependence " + ftdCopyTo.getTemperatureDependence().getType() + " as no temperature dependence of that type was found in copied fitting task (" + ft.getFluidModel().getName() + ")");
				
			}
		}
		
	}
	
}
