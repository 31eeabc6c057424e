/*
 * Wraps a native temperature dependence object (NcTemperatureDependence) so Java code can read and
 * write its parameters, fitting bounds and text descriptions. Nearly every method delegates to
 * cppDependence, which must first be set through setType, setCppDependence or
 * getAllTemperatureDependences. Parameter writes can notify PropertyChangeListeners under the
 * single property name PARAMETER_PROPERTY. getParameters and addParameter let data binding read
 * and write parameters by name. The constraint methods move fitting bounds between the native
 * object and a Constraint, in either direction.
 */
package com.selrarex.models;

import com.selrarex.databinding.ParameterMapItem;
import com.selrarex.exceptions.CPPException;
import com.selrarex.fitting.Constraint;
import com.selrarex.fitting.FittingTask;
import com.selrarex.fitting.FittingTemperatureDependence;
import com.selrarex.wrapper.IntegratorInterface;
import com.selrarex.wrapper.NcArrheniusApproximateShearStressTemperatureDependence;
import com.selrarex.wrapper.NcArrheniusApproximateTemperatureDependence;
import com.selrarex.wrapper.NcArrheniusShearStressTemperatureDependence;
import com.selrarex.wrapper.NcArrheniusTemperatureDependence;
import com.selrarex.wrapper.NcFulcherTemperatureDependence;
import com.selrarex.wrapper.NcNoTemperatureDependence;
import com.selrarex.wrapper.NcTemperatureDependence;
import com.selrarex.wrapper.NcWLFShearStressTemperatureDependence;
import com.selrarex.wrapper.NcWLFTemperatureDependence;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class TemperatureDependence {


    /**
     * Listeners get every parameter event under PARAMETER_PROPERTY, so the event does not say
     * which parameter changed.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
    public static final String PARAMETER_PROPERTY = "parameter";
    public static final String NONE_TYPE = "None";
    /**
     * Universally Unique Identifier
     */
    private String uuid;
    protected static Logger log = Logger.getLogger(TemperatureDependence.class);
    /**
     * Stays null until setType or setCppDependence is called, and toString, getType and the
     * parameter methods all read it.
     */
    protected NcTemperatureDependence cppDependence = null;

    public TemperatureDependence() {
        log.debug("Building default temperature dependence ");
    }

    @Override
    public String toString() {
        return cppDependence.toString();
    }

    /**
     *
     * @return the UUID.
     */
    public String getUuid() {
        // A random UUID is made on the first call, so calling getUuid before setUuid makes the
        // later setUuid throw IllegalStateException.
        if (uuid == null) {
            setUuid(UUID.randomUUID().toString());
        }
        return uuid;
    }

    /**
     *Sets the UUID of this object. <b>Can be set once</b>.
     * @param uuid the UUID to set
     * @throws IllegalStateException if UUID is already set.
     */
    public void setUuid(String uuid) {
        if (this.uuid != null) {
            throw new IllegalStateException("UUID can only be set once");
        }
        this.uuid = uuid;
    }

    public void setType(String s) {

        // Replaces the wrapped native object with a new one of the named type, so parameter values
        // held by the old object are not carried over.
        cppDependence = IntegratorInterface.buildTemperatureDependenceFromType(s);

    }

    public String getType() {
        // The native object's toString serves as the type key: copy compares types with it and
        // initialiseFittingConstraint stores it in the Constraint.
        return cppDependence.toString();
    }

    /**
     * Each call builds fresh instances, one per kind, eight in all, always in this order starting
     * with "none". Callers get separate objects and do not share state.
     */
    public static List<TemperatureDependence> getAllTemperatureDependences() {
        List<TemperatureDependence> result = new ArrayList<TemperatureDependence>();
        TemperatureDependence temperatureDependence;
        NcTemperatureDependence cppDependence;
        //None
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcNoTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //Arrhenius
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcArrheniusTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //Arrhenius with shear stress enhancement
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcArrheniusShearStressTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //Arrhenius approximate
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcArrheniusApproximateTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //Arrhenius approximate with shear stress enhancement
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcArrheniusApproximateShearStressTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //WLF
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcWLFTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //WLF with shear stress enhancement
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcWLFShearStressTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);
        //Fulcher
        temperatureDependence = new TemperatureDependence();
        cppDependence = new NcFulcherTemperatureDependence();
        temperatureDependence.setCppDependence(cppDependence);
        result.add(temperatureDependence);

        return result;
    }

    public NcTemperatureDependence getCppDependence() {
        return cppDependence;
    }

    public void setCppDependence(NcTemperatureDependence cppDependence) {
        this.cppDependence = cppDependence;
    }

    public void setParameter(String name, double value, boolean fire) throws CPPException {

        // The old value is read before the write so the event can carry both values. With equal
        // non-null old and new values, PropertyChangeSupport sends no event.
        double oldValue=this.cppDependence.getParameter(name);
        cppDependence.setParameter(name, value);
        if(fire) {
            this.propertyChangeSupport.firePropertyChange(PARAMETER_PROPERTY, oldValue, value);            
        }
    }

    public void setParameter(int index, double value, boolean fire) throws CPPException {
        // Works like the name-based overload but picks the parameter by its position, from 0 to
        // getParameterCount() - 1.
        double oldValue=this.cppDependence.getParameter(index);
        cppDependence.setParameter(index, value);
        if(fire) {
            this.propertyChangeSupport.firePropertyChange(PARAMETER_PROPERTY, oldValue, value);
           
        }
    }

    public void fireParametersChanged() throws CPPException {
        double value = -1;
        for (int i = 0; i < this.getParameterCount(); i++) {
            value = cppDependence.getParameter(i);
            // Passing null as the old value makes PropertyChangeSupport always deliver the event,
            // even when the value did not change.
            this.propertyChangeSupport.firePropertyChange(PARAMETER_PROPERTY, null, value);
        }
    }

    public double getParameter(String name) {
        return cppDependence.getParameter(name);
    }

    public double getParameter(int index) {
        return cppDependence.getParameter(index);
    }

    public int getParameterCount() {
        return cppDependence.getParamaterCount();
    }

    public String getParameterName(int index) throws CPPException {
        return cppDependence.getParameterName(index);
    }

    public double getParameterMinValue(int index) {
        return cppDependence.getParameterMinimum(index);
    }

    public boolean isValidForGNOnly() {
        // Reports whether the wrapped dependence applies its shift factor to the shear rate.
        return cppDependence.applyShiftFactorToShearRate();
    }

    public Map<String, ParameterMapItem> getParameters() {
        log.debug("Getting temperature parameters map for mode " + toString());
        Map<String, ParameterMapItem> fill = new HashMap<String, ParameterMapItem>();
        try {
            int size = getParameterCount();
            for (int j = 0; j < size; j++) {
                // Keys are parameter names, so a repeated name keeps only the last value.
                fill.put(getParameterName(j), new ParameterMapItem(getParameterName(j), getParameter(j)));
            }
        } catch (CPPException ex) {
            log.error(ex);
            // Any native failure empties the map, so callers get no parameters rather than a
            // partial set.
            fill.clear();
        }
        return fill;
    }

    public void addParameter(ParameterMapItem item) throws CPPException {
            if (log.isDebugEnabled())  {
             log.debug("Setting temperature parameters for mode " + toString() + " [" + item.getKey() + ", " + item.getValue() + "]");
            }
            // Always sends a change event, so bound views see values that arrive through data
            // binding.
            setParameter(item.getKey(), item.getValue(), true);                       
    }

    public double getParameterMaxValue(int index) {
        return cppDependence.getParameterMaximum(index);
    }

    public void setParameterForOptimisationCount(int n) {
        cppDependence.setParameterForOptimisationCount(n);
    }

    public int getParameterForOptimisationCount() {
        return cppDependence.getParameterForOptimisationCount();
    }

    public void addParameterForOptimisation(int i, Constraint c) throws CPPException {

        boolean IsMinConstrained = c.isMinSet();
        boolean IsMaxConstrained = c.isMaxSet();
        double FitMinimum = c.getMin();
        double FitMaximum = c.getMax();
        boolean minStrict = c.isMinStrict();
        boolean maxStrict = c.isMaxStrict();
        // The Constraint's flags and bounds are passed in min-then-max order, each bound followed
        // by its strictness flag.
        cppDependence.addParameterForOptimisation(i, IsMinConstrained, FitMinimum,
                minStrict, IsMaxConstrained, FitMaximum, maxStrict);

    }

    public double setParameterForOptimisationValue(int i, double d) throws CPPException {
        return cppDependence.setParameterForOptimisationValue(i, d);
    }

    public void initialiseFittingConstraint(Constraint c,int i) throws CPPException
    {

            Boolean HasMaxLimit    = Boolean.FALSE;
            Boolean HasMinLimit    = Boolean.FALSE;


            // For each bound the native constraint is copied into c, or the bound is marked unset,
            // so stale limits from an earlier use of c do not survive.
            if (cppDependence.hasParameterMaximumConstraint(i))
            {
                HasMaxLimit     = Boolean.TRUE;
                c.setMaxSet(Boolean.TRUE );
                c.setMax( cppDependence.getParameterMaximum(i));
                c.setMaxStrict( cppDependence.isParameterMaximumStrict(i));
            }
            else
                c.setMaxSet(Boolean.FALSE );

            if (cppDependence.hasParameterMinimumConstraint(i))
            {
                HasMinLimit     = Boolean.TRUE;
                c.setMinSet(Boolean.TRUE);
                c.setMin( cppDependence.getParameterMinimum(i) );
                c.setMinStrict( cppDependence.isParameterMinimumStrict(i) );
            }
            else
                c.setMinSet(Boolean.FALSE );


            // c's state is changed only when at least one bound exists. With no bounds it keeps
            // whatever state it had.
            if(HasMaxLimit || HasMinLimit)
                c.setState(Constraint.State.CONSTRAINED);

            c.setName(getParameterName(i));            
            c.setType(getType());

    }

    public String getInfo() {
        try {
            int size = getParameterCount();
            StringBuilder result = new StringBuilder("\tTemperature Dependence: ");
            result.append(getCppDependence().toString()).append("\n");
            for (int i = 0; i < size; i++) {
                result.append("\t\t").append(getParameterName(i)).append(": ").append(getParameter(i)).append("\n");
            }
            return result.toString();
        } catch (Exception e) {
            log.warn("A minor problem occured while generating info for temperature dependence");
            log.debug(e);
        }
        return "\tUnknown Temperature Dependence";
    }

    public String getHtmlInfo() {
        // No parameters are shown for the "none" dependence, so it gives an empty string.
        if (getCppDependence() instanceof NcNoTemperatureDependence) {
            return "";
        }

        StringBuilder result = new StringBuilder("<table>");

        try {
            int size = getParameterCount();
            for (int i = 0; i < size; i++) {
                result.append("<tr><td><img src=\"");
                // Each image source is the dependence name, a slash and the parameter name, for
                // example "WLF/C1" for a dependence whose toString is "WLF".
                result.append(toString());
                result.append("/");
                result.append(getParameterName(i));
                result.append("\"></img>:</td><td>");
                result.append(getParameter(i));
                result.append("</td></tr>");
            }

            result.append("</table>");
        } catch (Exception e) {
            // The error text is added after any rows already written.
            result.append("Error while getting parameters");
            log.debug(e);
        }
        return result.toString();
    }

    public void copy(TemperatureDependence temperatureDependence) {
        // Parameters are copied by position, so both objects must have the same type to give the
        // same parameter order.
        if (!this.getType().equals(temperatureDependence.getType())) {
            throw new IllegalArgumentException("Can not copy temperature dependence of type " + temperatureDependence.getType() + " to a " + this.getType());
        }

        int parameterCount = this.getParameterCount();
        for (int i = 0; i < parameterCount; i++) {
            try {
                // Each copied parameter sends a change event. A parameter that fails is logged and
                // skipped, and the loop goes on with the next one.
                this.setParameter(i, temperatureDependence.getParameter(i),true);
            } catch (CPPException ex) {
                log.error(ex.getMessage(), ex);

            }
        }
    }

    /**
     * Uses no state of this instance. Fitting tasks are paired by name, and a target task with no
     * source task of the same name is left as it is.
     */
    public void copyFittingInfo(FluidModel source, FluidModel target) {

        for (FittingTask targetFittingTask : target.getFittingTasks()) {
            for (FittingTask sourceFittingTask : source.getFittingTasks()) {
                if (sourceFittingTask.getName().equals(targetFittingTask.getName())) {
                    FittingTemperatureDependence sourceFittingTemperatureDependence = sourceFittingTask.getFittingTemperatureDependence();
                    FittingTemperatureDependence targetFittingTemperatureDependence = targetFittingTask.getFittingTemperatureDependence();
                    targetFittingTemperatureDependence.copy(sourceFittingTemperatureDependence);
                }
            }
        }
    }
}
