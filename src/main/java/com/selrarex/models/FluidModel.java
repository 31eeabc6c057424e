package com.selrarex.models;

import com.selrarex.event.FluidModelChangeEvent;
import com.selrarex.event.FluidModelChangeListener;
import com.selrarex.event.FluidModelLifeEvent;
import com.selrarex.event.FluidModelLifeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.Frame;
import com.selrarex.licensing.License;
import com.selrarex.licensing.LicenseManager;
import com.selrarex.plot.Plot;
import com.selrarex.util.Access;
import com.selrarex.util.NameFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * A model of a fluid composed of a number of modes, linked together by a specific property model, a temperature
 * dependence and/or fitting tasks (experimental data).
 *
 */
public final class FluidModel {

    // property change support
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Logger for this class
     */
    protected static Logger log = Logger.getLogger(FluidModel.class);

    /**
     * The static list of {@link FluidModel} instances.
     */
    private static ArrayList<FluidModel> fluidModels = new ArrayList<FluidModel>();

    /**
     * Property name of the {@link TemperatureDependence} property.
     */
    public static final String TEMPERATURE_DEPENDENCE_PROPERTY = "temperatureDependence";

    /**
     * Property name of the available {@link TemperatureDependence}s property.
     */
    public static final String AVAILABLE_TEMPERATURE_DEPENDENCES_PROPERTY = "availableTemperatureDependences";

    /**
     * The name of this model. Can only be set once.
     */
    private String name = null;

    /**
     * The list of {@link Mode} objects modeling this {@link FluidModel}.
     */
    private List<Mode> modes = new ArrayList<Mode>();

    /**
     * The list of {@link Property} objects calculated/simulated by this {@link FluidModel}.
     */
    private List<Property> properties = new ArrayList<Property>();

    /**
     * The list of {@link FittingTask} objects to manage associated fittings with this {@link FluidModel}.
     */
    private List<FittingTask> fittingTasks = new ArrayList<FittingTask>();

    /**
     * The {@link TemperatureDependence} related to this model.
     */
    private TemperatureDependence temperatureDependence;

    /**
     * The list of available {@link TemperatureDependence}s.
     */
    private List<TemperatureDependence> availableTemperatureDependences =
            TemperatureDependence.getAllTemperatureDependences();

    /**
     * The list of {@link com.selrarex.event.FluidModelChangeListener}s.
     */
    private EventListenerList fluidModelChangedListeners = new EventListenerList();

    /**
     * The list of {@link com.selrarex.event.FluidModelLifeListener}s.
     */
    private static EventListenerList fluidModelCreatedListeners = new EventListenerList();

    /**
     * Add a {@link PropertyChangeListener}.
     *
     * @param listener the listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    } // addPropertyChangeListener(...)

    /**
     * Remove a {@link PropertyChangeListener}.
     *
     * @param listener the listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    } // removePropertyChangeListener(...)

    /**
     * Creates a new, empty {@link FluidModel} instance and adds it to the static {@link FluidModel} container list.
     */
    public FluidModel() {        
        // Every constructed model, copies included, joins the static list and stays there until
        // notifyFluidModelDeleted removes it; setName counts names in this list.
        fluidModels.add(this);
    } // constructor

    /**
     * Creates a new {@link FluidModel} as a copy of the fluidModel instance passed as argument. The new fluid model will
     * have the name "Copy of " + the name of the fluid model passed as argument.
     *
     * @param fluidModel the fluid model to be copied.
     */
    public FluidModel(FluidModel fluidModel) {
        this();
        // setName fires the created event here, before modes, properties and fitting tasks are
        // copied, so listeners see an empty model.
        this.setName("Copy of " + fluidModel.getName());

        for (Mode mode : fluidModel.getModes()) {
            // The loop never calls addMode, so no change events are fired and the demo-license
            // mode limit is not checked while copying.
            Mode modeCopy = new Mode(mode, this);
            if (log.isDebugEnabled()) {
                log.debug("Added mode: " + modeCopy.getName() + " to " + this.name);
            }
        }

        // Copying properties.
        for (Property property : fluidModel.properties) {
            // addProperty is not called either, so no property-added events are fired during the
            // copy.
            Property p = new Property(property, this);
            if (log.isDebugEnabled()) {
                log.debug("Added property: " + p.getName() + " to " + this.name);
            }

        }

        // Set before fitting tasks are copied; a same-type instance from
        // availableTemperatureDependences may be used instead, with the source values copied into
        // it.
        this.setTemperatureDependence(fluidModel.getTemperatureDependence());

        for (FittingTask fittingTask : fluidModel.getFittingTasks()) {
            FittingTask newFittingTask = new FittingTask(fittingTask.getName(), this);
            // The copy takes the source task's content after the new task is bound to this model.
            newFittingTask.copy(fittingTask);
            addFittingTask(newFittingTask);
            if (log.isDebugEnabled()) {
                log.debug("Added Fitting task: " + newFittingTask.getName() + " to " + this.name);
            }
        } // for

        // Requires the source model to have a temperature dependence; a null one throws
        // NullPointerException here.
        this.getTemperatureDependence().copyFittingInfo(fluidModel, this);
        // Re-setting the same instance fires TEMPERATURE_DEPENDENCE_PROPERTY again, since the
        // event's old value is null, so listeners see the copied fitting info.
        this.setTemperatureDependence(this.getTemperatureDependence());

    } // copy Constructor

    /**
     * Creates a new {@link FluidModel} instance with the given name and adds it to the static {@link FluidModel}
     * container list.
     *
     * @param name the name of this model.
     */
    public FluidModel(String name) {
        this();
        // The first available dependence is the default, so the list must not be empty; it is set
        // before the name so the created event already sees it.
        this.setTemperatureDependence(getAvailableTemperatureDependences().get(0));
        this.setName(name);
    }

    /**
     * Returns the name of this model.
     *
     * @return the name of this model.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this model. This can only be done once.
     *
     * @param name the name for this model.
     */
    public void setName(String name) {
        if (this.name != null) {
            throw new IllegalStateException("Name can only be defined once");
        } // if

        // number of occurrences of a model name
        int occurrence = 0;

        // The model is already in the list but its name is still null, so it never counts itself;
        // a null name argument throws NullPointerException. Stored names are final built names, so
        // the occurrence goes up until the built name is free, e.g. with "M" and "M (1)" taken the
        // model gets "M (2)".
        boolean found = true;
        while (found) {
            found = false;
            for (FluidModel fluidModel : fluidModels) {
                if (NameFactory.buildName(name, occurrence).equals(fluidModel.name)) {
                    occurrence++;
                    found = true;
                    break;
                }
            }
        }

        this.name = NameFactory.buildName(name, occurrence);
        // The created event fires only from setName, so a model built with the no-argument
        // constructor and never named never announces itself.
        notifyFluidModelCreated(new FluidModelLifeEvent(this, this));
    }

    /**
     * Replaces this model's name with the given one. Can only be called once the name has been set.
     *
     * @param name the name for this model.
     */
    public void rename(String name) {
        if (this.name == null) {
            throw new IllegalStateException("Rename can only be called when name has been set");
        } // if

        // Unlike setName, rename neither counts existing names nor fires any event.
        if (this.name.equals(name)) {
            return;
        }

        this.name = name;
    } // rename(...)

    /**
     * Adds a mode to the model. Mode's position in the list is the position it will have in plots.
     *
     * @param mode the mode to add.
     */
    public void addMode(Mode mode) {
        // With a demo license, adding a second mode shows an error dialog and exits the JVM.
        if (LicenseManager.getInstance().isDemoLicense()) {
            if (getModes().size() >= 1) {
                JOptionPane
                        .showMessageDialog(Access.getFrame(), "Only one mode can be added to a model with a " +
                                License.LicenseType.DEMO.toString() + "\nExiting!", "Fatal error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }

        // Give the mode a unique name if it has none
        if (mode.getName() == null) {
            // The generated name uses the mode type's name as prefix.
            calculateModeName(mode, mode.getModeType().getName(), false);
        }
        // The owner is set before the mode is listed and announced; event code 3 is only sent from
        // here.
        mode.setFluidModel(this);
        modes.add(mode);
        notifyFluidModelChanged(new FluidModelChangeEvent(mode, this, 3));
    }

    /**
     * Update a mode's name according to occurrences of different modes with the same prefix. The update apply to the
     * node name prefix.
     *
     * @param mode      the mode to rename
     * @param nodeType  the node type
     * @param addNumber if true, add a number to the prefix
     */
    public void calculateModeName(Mode mode, String nodeType, boolean addNumber) {

        // Starting at occurrence 0, each collision bumps the number and rescans all modes, e.g.
        // with occurrences 0 and 1 taken the mode gets occurrence 2. Every existing mode must
        // already have a non-null name.
        if (!addNumber) {
            int occurrence = 0;
            boolean found = false;
            String name = null;

            while (!found) {
                name = NameFactory.buildName(nodeType, occurrence);

                // should occurrences be updated?
                found = true;
                for (Mode m : modes) {
                    if (m.getName().equals(name)) {
                        occurrence++;
                        // forget search and try again
                        found = false;
                        break;
                    }
                    } // for
                } // while

                mode.setName(name);
            } else {
                // With addNumber true the name always uses occurrence 0 and is not checked against
                // existing modes.
                mode.setName(NameFactory.buildName(nodeType, 0));
            }
            log.debug("Mode renamed to " + mode.getName());
        }

    /**
     * Deletes a mode in this model. Its position in the list is freed up. 1 is subtracted to all positions.
     *
     * @param mode the mode to delete.
     */
    public void deleteMode(Mode mode) {
        // Delete the mode from the list.
        modes.remove(mode);

        // Listeners are notified after removal from the list but before mode.delete() runs.
        notifyFluidModelChanged(new FluidModelChangeEvent(mode, this, 4));

        mode.delete();
    }

    /**
     * Adds a fitting task to the model.
     *
     * @param fittingTask the fitting task to add.
     */
    public void addFittingTask(FittingTask fittingTask) {
        fittingTasks.add(fittingTask);
        fittingTask.setFluidModel(this);
        // The task is registered as a listener before the notification, so it also receives its
        // own added event (code 7).
        this.addFluidModelChangedListener(fittingTask);
        notifyFluidModelChanged(new FluidModelChangeEvent(fittingTask, this, 7));
    }

    /**
     * Removes a fitting task from the model.
     *
     * @param fittingTask the fitting task to remove.
     */
    public void deleteFittingTask(FittingTask fittingTask) {
        fittingTasks.remove(fittingTask);
        notifyFluidModelChanged(new FluidModelChangeEvent(fittingTask, this, 8));
        fittingTask.delete();
    }

    /**
     * Adds a property to this model.
     *
     * @param property the property to add.
     */
    public void addProperty(Property property) {
        if (property.getName() == null) {
            // Named before being listed, so the name search does not see the property itself.
            calculatePropertyName(property, property.getPropertyType().getName(), false);
        } // if
        properties.add(property);
        property.setFluidModel(this);
        notifyFluidModelChanged(new FluidModelChangeEvent(property, this, 5));
    }

    /**
     * Update a property's name according to occurrences of different properties with the same prefix.
     *
     * @param property     the property to rename
     * @param propertyName the name prefix
     * @param addNumber    if true, add a number to the prefix
     */
    public void calculatePropertyName(Property property, String propertyName, boolean addNumber) {
        // Same first-free-occurrence search as calculateModeName, over properties instead of
        // modes.
        if (!addNumber) {
            int occurrence = 0;
            boolean found = false;
            String name = null;

            while (!found) {
                name = NameFactory.buildName(propertyName, occurrence);

                // should occurrences be updated?
                found = true;
                for (Property p : properties) {
                    if (p.getName().equals(name)) {
                    occurrence++;
                    // forget search and try again
                    found = false;
                    break;
                }
            } // for
        } // while

        property.setName(name);
    } else {
            property.setName(NameFactory.buildName(propertyName, 0));
        }
        log.debug("Property renamed to " + property.getName());
}

    /**
     * Removes a property from this model.
     *
     * @param property the property to delete.
     */
    public void deleteProperty(Property property) {
        properties.remove(property);
        // As with modes, listeners run after removal but before property.delete().
        notifyFluidModelChanged(new FluidModelChangeEvent(property, this, 6));
        property.delete();
    }

    /**
     * Launches the solving process for the given property of this model according to the list of modes in this model.
     * The results will then be plotted.
     *
     * @param prop       the property to solve.
     * @param plot       the plot in which the results should be plotted.
     * @param background should the solving process be launched in background?
     */
    public synchronized void solveAndPlot(final Property prop, final Plot plot, boolean background) {

        // An empty mode list is only logged; nothing is solved or plotted.
        if (modes.isEmpty()) {
            FluidModel.log.info("Nothing to do: there is no mode defined for this model");
            return;
        }

        // The method lock covers only this call; background solving runs after the method has
        // returned, outside the lock.
        if (background) {

            /**
             * Launches the solving procedure in background while the UI is locked. Upon completion, the property is
             * then plotted.
             */
            class DelayedActionPerformer extends SwingWorker<Property, Property> {
                public Property doInBackground () throws Exception {
                    if (prop.requiresCoupledSolver()) {
                        FluidModel.log.debug("Solving coupled...");
                        // The coupled solver receives the whole model instead of solving mode by
                        // mode.
                        prop.solveCoupled(FluidModel.this);
                    } else {
                        FluidModel.log.debug("Solving decoupled...");
                        int i = 0;
                        for (Mode mode : FluidModel.this.modes) {
                            if (i == 0) {
                                // Only the first mode is solved with the flag true; every later
                                // mode gets false.
                                prop.solve(mode, FluidModel.this.getTemperatureDependence(), true);
                            } else {
                                prop.solve(mode, FluidModel.this.getTemperatureDependence(), false);
                            }
                            i++;
                        }
                    }
                    return prop;
                }

                public void done () {
                    super.done();
                    try {
                        // get() rethrows any failure from doInBackground wrapped in
                        // ExecutionException.
                        Property solvedProperty = get();
                        plot.addModelCurve(solvedProperty);
                    } catch (InterruptedException e) {
                        FluidModel.log.error(e.getMessage(), e);
                    } catch (ExecutionException e) {
                        // Unlocks before the modal dialog is shown; the finally block unlocks
                        // again on every path.
                        Access.getFrame().unlockUI();
                        JOptionPane.showMessageDialog(
                                Frame.getFrame(),
                                "An error occured while calculating this property:\n" +
                                        e.getCause().getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE
                    );
                    } finally {
                        Access.getFrame().unlockUI();
                    } // finally
                } // done()
            } // worker
            // The UI is locked before the worker starts and stays locked until done() runs on the
            // event thread.
            Access.getFrame().lockUI();

            DelayedActionPerformer worker = new DelayedActionPerformer();
            worker.execute();
        } else {
            // Only CPPException is caught here; any other exception reaches the caller, and
            // nothing is plotted after a failure.
            try {
                if (prop.requiresCoupledSolver()) {
                    FluidModel.log.debug("Solving coupled...");
                    prop.solveCoupled(this);
                } else {
                    int i = 0;
                    for (Mode mode : modes) {
                        if (i == 0) {
                            prop.solve(mode, this.getTemperatureDependence(), true);
                        } else {
                            prop.solve(mode, this.getTemperatureDependence(), false);
                        }
                        i++;
                    }
                }
                plot.addModelCurve(prop);
            } catch (CPPException e) {
                FluidModel.log.error(null, e);
            } // catch
        }

    } // solveAndPlot(...)

    /**
     * Returns the name of this fluid model if defined, or a default name.
     *
     * @return the name of this fluid model if defined, or a default name.
     */
    public String toString() {
        // Falls back to Object.toString() until a name has been set.
        if (name == null) {
            return super.toString();
        }
        return name;
    }

    /**
     * Returns a string containing information on the model state.
     *
     * @return a string containing information on the model state.
     */
    public String getInfo(Property property) {
        StringBuilder info = new StringBuilder("Temperature dependence:\n");
        // Requires a non-null temperature dependence.
        info.append(temperatureDependence.getInfo());
        info.append("\nMode(s) information:\n");

        for (Mode mode : modes) {
            info.append("\t");
            info.append(mode.getInfo());
        }

        info.append("\nProperty information:");
        info.append(property.getInfo());

        return info.toString();
    }

    /**
     * Returns a string containing HTML information on the model state.
     *
     * @return a string containing HTML information on the model state.
     */
    public String getHtmlInfo(Property property) {
        int counter = 0;
        boolean showTemperature = false;
        StringBuilder info = new StringBuilder("<table width=\"100%\"><tr><td>");
        info.append(property.getHtmlInfo(showTemperature));
        info.append("</td></tr>");
        info.append("<tr><td>");
        info.append(temperatureDependence.getHtmlInfo());
        info.append("</td></tr>");

        for (Mode mode : modes) {
            counter++;
            info.append("<tr><td><b>Mode&nbsp;");
            // The mode number is shown only when there is more than one mode, e.g. "Mode 1", "Mode
            // 2", but a single mode shows just "Mode".
            if (modes.size() > 1) {
                info.append(counter);
            }
            info.append("</b></td></tr>");

            info.append("<tr><td>");
            info.append(mode.getHtmlInfo());
            info.append("</td></tr>");
        }
        info.append("</table>");

        return info.toString();
    }

    /**
     * Unmodifiable list of a {@link ArrayList<FluidModel>}
     *
     * @return an unmodifiable view of all fluid models
     */
    public static List<FluidModel> getFluidModels() {
        // A read-only but live view: later additions and removals show through it.
        return Collections.unmodifiableList(fluidModels);
    } // getFluidModels(..)

    /**
     * Deletes all fluid models
     *
     * @param caller
     */
    public static void deleteAll(Object caller) {
        // Walks backwards because each delete removes the model from fluidModels; a forward index
        // would skip entries.
        for (int i = fluidModels.size() - 1; i >= 0; i--) {
            delete(caller, fluidModels.get(i));
        } // for 
    } // deleteAllFluidModels
    
    /**
     * Deletes the given fluid model from the list.
     *
     * @param caller
     * @param fluidModel
     */
    public static void delete(Object caller, FluidModel fluidModel) {
        // Notify listeners
        notifyFluidModelDeleted(new FluidModelLifeEvent(caller, fluidModel));
    } // delete
    
    /**
     * Register the specified object as a fluid model changed listeners.
     *
     * @param listener The listener.
     */
    public void addFluidModelChangedListener(FluidModelChangeListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("Null 'listener' argument.");
        }

        fluidModelChangedListeners.add(FluidModelChangeListener.class, listener);

    } // addFluidModelChangedListener

    /**
     * Remove the given fluid model changed listeners
     *
     * @param listener the listener
     */
    public void removeFluidModelChangedListener(FluidModelChangeListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("Null 'listener' argument.");
        }

        fluidModelChangedListeners.remove(FluidModelChangeListener.class, listener);

    } // removeFluidModelChangedListener(...)

    /**
     * Notify all listeners of the event {@code fluidModelChangeEvent}
     *
     * @param fluidModelChangeEvent
     */
    public void notifyFluidModelChanged(FluidModelChangeEvent fluidModelChangeEvent) {

        // Guaranteed to return a non-null array
        Object[] listeners = fluidModelChangedListeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // EventListenerList stores (class, listener) pairs, so the step is 2 and the last
            // registered listener is called first.
            if (listeners[i] == FluidModelChangeListener.class) {

                ((FluidModelChangeListener) listeners[i + 1]).fluidModelChanged(fluidModelChangeEvent);

            } // if

        } // for

    } // notifyFluidModelChanged

    /**
     * Register the specified object as a fluid model life listener.
     *
     * @param listener The listener.
     */
    public static void addFluidModelLifeListener(FluidModelLifeListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("Null 'listener' argument.");
        }

        fluidModelCreatedListeners.add(FluidModelLifeListener.class, listener);

    } // addFluidModelLifeListener

    /**
     * Remove the given fluid model life listener
     *
     * @param listener the listener
     */
    public static void removeFluidModelLifeListener(FluidModelLifeListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("Null 'listener' argument.");
        }

        fluidModelCreatedListeners.remove(FluidModelLifeListener.class, listener);

    } // removeFluidModelLifeListener(...)

    /**
     * Notify all listeners of the event {@code fluidModelLifeEvent} of the creation of this {@link FluidModel}.
     *
     * @param fluidModelLifeEvent
     */
    public static void notifyFluidModelCreated(FluidModelLifeEvent fluidModelLifeEvent) {

        // Guaranteed to return a non-null array
        Object[] listeners = fluidModelCreatedListeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FluidModelLifeListener.class) {

                ((FluidModelLifeListener) listeners[i + 1]).fluidModelCreated(fluidModelLifeEvent);

            } // if

        } // for

    } // notifyFluidModelCreated

    /**
     * Notify all listeners of the event {@code fluidModelLifeEvent} of the deletion of this {@link FluidModel}.
     *
     * @param fluidModelLifeEvent
     */
    public static void notifyFluidModelDeleted(FluidModelLifeEvent fluidModelLifeEvent) {

        // Guaranteed to return a non-null array
        Object[] listeners = fluidModelCreatedListeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Deletion listeners share the life-listener list and are called while the model is
            // still in fluidModels; it is removed only afterwards.
            if (listeners[i] == FluidModelLifeListener.class) {

                ((FluidModelLifeListener) listeners[i + 1]).fluidModelDeleted(fluidModelLifeEvent);

            } // if

        } // for

        // Delete fluid model from the list
        fluidModels.remove(fluidModelLifeEvent.getFluidModel());
    } // notifyFluidModelDeleted

    /**
     * @return the {@link #modes}
     */
    public List<Mode> getModes() {
        // Returns the live list; changes made through it bypass addMode, deleteMode and their
        // events.
        return modes;
    } // getModes()

    /**
     * @return the mode with the given uuid, or null if there is none
     */
    public Mode getMode(String uuid) {
        for (Mode mode : modes) {
            // Returns the first match; a null uuid argument never matches.
            if (mode.getUuid().equals(uuid)) {
                return mode;
            } // if
        } // for
        return null;
    } // getMode(...)

    /**
     * @return the {@link #properties}
     */
    public List<Property> getProperties() {
        return properties;
    } // getProperties()

    /**
     * Sets the {@link #properties}.
     *
     * @param properties the {@link #properties} to set.
     */
    public void setProperties(List<Property> properties) {
        // Iterate over a copy since deleteProperty removes from this.properties
        for (Property property : new ArrayList<Property>(this.properties)) {
            // Each deletion fires its own removal event and calls property.delete().
            deleteProperty(property);
        } // for

        for (Property property : properties) {
            // Each addProperty appends to the emptied internal list and fires an added event.
            addProperty(property);
        } // for

        // From here the model holds the caller's list object itself, so later edits to that list
        // change the model directly.
        this.properties = properties;
    } // setProperties(...)

    /**
     * @return the {@link #fittingTasks}
     */
    public List<FittingTask> getFittingTasks() {
        return fittingTasks;
    }

    public List<TemperatureDependence> getAvailableTemperatureDependences() {
        return availableTemperatureDependences;
    }

    public void addAvailableTemperatureDependence(TemperatureDependence temperatureDependence) {
        // A new list is built so the old and new values in the change event are distinct objects.
        List<TemperatureDependence> oldValue = this.availableTemperatureDependences;

        List<TemperatureDependence> newTemperatureDependenceList =
                new ArrayList<TemperatureDependence>(this.availableTemperatureDependences.size());

        for (TemperatureDependence td : this.availableTemperatureDependences) {
            // Entries are replaced by type in place, keeping order and size; a dependence whose
            // type is not already listed is not added.
            if (td.getType().equals(temperatureDependence.getType())) {
                newTemperatureDependenceList.add(temperatureDependence);
            } else {
                newTemperatureDependenceList.add(td);
            }
        }

        this.availableTemperatureDependences = newTemperatureDependenceList;

        // Tell everybody
        PropertyChangeEvent event =
                new PropertyChangeEvent(FluidModel.this, AVAILABLE_TEMPERATURE_DEPENDENCES_PROPERTY, oldValue,
                        this.availableTemperatureDependences);
        propertyChangeSupport.firePropertyChange(event);
    }

    public TemperatureDependence getTemperatureDependence() {
        return temperatureDependence;
    }

    public void setTemperatureDependence(TemperatureDependence newTemperatureDependence) {

        // See if the newTemperatureDependence, as passed in, is on the list of availableTemperatureDependences
        TemperatureDependence newAvailableTemperatureDependence = null;
        // When this exact instance is not listed, an available one of the same type is used
        // instead; null skips the lookup.
        if (newTemperatureDependence != null && ! availableTemperatureDependences.contains(newTemperatureDependence)) {
            // Fall back on checking if one of the available temperature dependences is of the same TYPE
            for (TemperatureDependence availableTemperatureDependence : availableTemperatureDependences) {
                if (availableTemperatureDependence.getType().equals(newTemperatureDependence.getType())) {
                    newAvailableTemperatureDependence = availableTemperatureDependence;
                    break;
                } // if
            } // for
        } // if

        // Try to reset the temperature dependence to previous value in cases where the user tries to set a
        // GN-only dependence when there are non-GN modes
        TemperatureDependence previousTemperatureDependence = this.temperatureDependence;
        boolean nonGNModesResetNeeded = false;
        // Setting a GN-only dependence while any mode is not GN schedules a reset below.
        if (newTemperatureDependence != null && newTemperatureDependence.isValidForGNOnly()) {
            boolean hasNonGNModes = false;
            for (Mode mode : this.getModes()) {
                if (!mode.getModeType().isGN()) {
                    hasNonGNModes = true;
                    break;
                } // if
            } // for
            if (hasNonGNModes) {
                nonGNModesResetNeeded = true;
            } // if
        } // if

        if (newAvailableTemperatureDependence != null) {
            this.temperatureDependence = newAvailableTemperatureDependence;
            // Values are copied into the listed instance, so the model keeps an object from
            // availableTemperatureDependences whenever a same-type entry exists.
            this.temperatureDependence.copy(newTemperatureDependence);
        } else {
            this.temperatureDependence = newTemperatureDependence;
        } // if

        // The old value is always null, so this event fires even when the dependence is unchanged.
        PropertyChangeEvent event = new PropertyChangeEvent(
                this,
                TEMPERATURE_DEPENDENCE_PROPERTY,
                null,
                this.temperatureDependence
        );

        propertyChangeSupport.firePropertyChange(event);

        // The invalid dependence stays set and announced until the queued reset runs on the event
        // thread.
        if (nonGNModesResetNeeded){
            if (previousTemperatureDependence == null) {
                for (TemperatureDependence td : getAvailableTemperatureDependences()) {
                    // With no previous dependence, the reset target is the available entry of type
                    // "None", so the list must contain one.
                    if (td.getType().equals(TemperatureDependence.NONE_TYPE)) {
                        previousTemperatureDependence = td;
                        break;
                    } // if
                } // for
            } // if

            // Inline code must have final variable for being used
            final TemperatureDependence resetTD = previousTemperatureDependence;
            final String msg = "Temperature dependence "
                    + newTemperatureDependence
                    + " is only available for Generalised Newtonian Models.\n\n"
                    + "Temperature dependence reset to "
                    + resetTD.toString();

            // The reset is queued rather than applied now, so it runs after the current property
            // change handling has finished.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FluidModel.this.setTemperatureDependence(resetTD);
                    // The message is queued again so it appears only after the reset and its
                    // events have been processed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(Access.getFrame(), msg);

                        } // run()
                    });
                } // run()
            });

        } // if
    } // setTemperatureDependence(...)
} // class FluidModel
