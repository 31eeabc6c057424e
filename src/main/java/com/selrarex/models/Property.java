/*
 * Wraps one NcProperty object and keeps Java-side state around it: a property type, an owning
 * FluidModel, a lazily created UUID, a display name and a listener list. Nearly every getter and
 * setter forwards straight to cppProp, so kinematic parameters, temperature, mixed parameters and
 * output selections are read from and written to that object. setPropertyType must run before any
 * of these calls, because it is what creates cppProp and the listener list. Kinematic parameter
 * setters can notify registered PropertyChangeListeners, and solve and solveCoupled pass Mode and
 * TemperatureDependence wrappers to cppProp.
 */
package com.selrarex.models;

import com.selrarex.databinding.MixedParameterMapItem;
import com.selrarex.databinding.ParameterMapItem;
import com.selrarex.databinding.PropertyOutputsTypeMapItem;
import com.selrarex.event.PropertyChangeEvent;
import com.selrarex.event.PropertyChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIllegalArgumentException;
import com.selrarex.fitting.FittingProperty;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.MixedParametersUpdate;
import com.selrarex.plot.Curve;
import com.selrarex.util.tuples.Pair;
import com.selrarex.util.tuples.TupleFactory;
import com.selrarex.wrapper.NcMixedParameters;
import com.selrarex.wrapper.NcModeVector;
import com.selrarex.wrapper.NcProperty;
import com.selrarex.wrapper.NcPropertyOutputsType;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Acts as the MixedParametersUpdate and OutputsTypeUpdate target, so code typed to those
 * interfaces reads and writes mixed parameters and output selections straight through to cppProp.
 */
public class Property implements MixedParametersUpdate, OutputsTypeUpdate {

    protected static Logger log = Logger.getLogger(Property.class);

    /**
     * Null until getUuid or setUuid assigns it; after that it never changes.
     */
    private String uuid = null;
    private String name = null;

    private FluidModel fluidModel;
    /**
     * Null only for an instance built with the no-argument constructor and not yet given a type;
     * isUsable tests exactly this.
     */
    private NcProperty cppProp = null;

    private PropertyType propertyType = null;

    /**
     * Created together with cppProp in setPropertyType, so listeners added before a later
     * setPropertyType call are dropped with the old list.
     */
    private EventListenerList propertyListeners;

    /**
     * Leaves cppProp and propertyListeners null, so setPropertyType must be called before any
     * method that dereferences them, or they throw NullPointerException.
     */
    public Property() {
    }

    /**
     * Type comes first because setPropertyType builds the new NcProperty and listener list; the
     * model is only stored here, and this constructor does not add the property to it.
     */
    public Property(PropertyType pType, FluidModel aModel) throws CPPIllegalArgumentException {
        setPropertyType(pType);
        setFluidModel(aModel);
    }

    /**
     * Copies prop into a new property owned by aModel: kinematic parameters, temperature, mixed
     * parameters and output selections go into the new cppProp, then the copy is added to aModel
     * and fitting settings are copied between tasks that share a name.
     */
    public Property(Property prop, FluidModel aModel) throws CPPIllegalArgumentException {
        this(prop.getPropertyType(), aModel);


        // The count is taken from prop only when the new object reports a negative count; the
        // notify flag below reaches no one, since the listener list was just created empty.
        if (getKinematicParameterCount() < 0) {
            this.setKinematicParameterCount(prop.getKinematicParameterCount());
        }
        Map<String, ParameterMapItem> parameters = prop.getKinematicParameters();
        for (Entry<String, ParameterMapItem> entry: parameters.entrySet()) {
            try {
                // A parameter the new object rejects is logged and skipped, and the copy goes on
                // with the rest.
                this.setKinematicParameter(entry.getKey(), entry.getValue().getValue(), true);
            } catch (CPPException e) {
                log.error(e.getMessage(), e);
            }
        }

        this.setTemperature(prop.getTemperature());

        for (Entry<String, MixedParameterMapItem> en: prop.getMixedParameters().entrySet()) {
            // Keys here are the def.toString() strings built by getMixedParameters, and find maps
            // them back to definitions.
            MixedParameterDefinition def = MixedParameterDefinition.find(en.getKey());
            this.setMixedParameterValue(def, prop.getMixedParameterValue(def));
        }

        // Walks the type's full output list, so unselected flags are copied as well as selected
        // ones.
        for (PropertyOutputsType outputType: prop.getPropertyType().getPropertyOutputsTypes()) {
            this.setOutputTypeSelected(outputType, prop.isOutputTypeSelected(outputType));
        }

        // Added to the model before the fitting-task loop, which asks aModel's tasks for a
        // FittingProperty of this new instance.
        aModel.addProperty(this);

        // Pairs tasks across the two models by equal name; every such pair copies prop's fitting
        // settings into this property's.
        for (FittingTask f: aModel.getFittingTasks()) {
            for (FittingTask f2: prop.getFluidModel().getFittingTasks()) {
                if (f2.getName().equals(f.getName())) {
                    FittingProperty fp = f2.getFittingPropertyFromProperty(prop);
                    FittingProperty fp2 = f.getFittingPropertyFromProperty(this);
                    fp2.copy(fp);
                }
            }
        }
    }

    public String getUuid() {
        // Generated on first request, and routed through setUuid so the set-once rule still holds.
        if (uuid == null) {
            setUuid(UUID.randomUUID().toString());
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        // A stored UUID, whether set explicitly or generated by getUuid, can't be replaced, so
        // restoring a saved UUID must happen before the first getUuid call.
        if (this.uuid != null) {
            throw new IllegalStateException("UUID can only be set once");
        }
        this.uuid = uuid;
    }

    public void setFluidModel(FluidModel aModel) {
        this.fluidModel = aModel;
    }

    /**
     * Replaces cppProp and the listener list with new objects, so values set on the previous
     * cppProp and every registered listener no longer apply to this property.
     */
    public void setPropertyType(PropertyType pType) {

        this.propertyType = pType;
        this.cppProp = new NcProperty();
        this.propertyListeners = new EventListenerList();
        cppProp.setType(pType.getCppPropertyType());

    }

    /**
     * Solves against a single mode with the caller's recompute flag, unlike solveCoupled, which
     * gathers all of a model's modes.
     */
    public void solve(Mode aMode, TemperatureDependence aTempDep, boolean recompute) throws CPPException {
        cppProp.solve(aMode.getCppMode(), aTempDep.getCppDependence(), recompute);
    }

    public FluidModel getFluidModel() {
        return this.fluidModel;
    }

    public NcProperty getCppProperty() {
        return this.cppProp;
    }

    public PropertyType getPropertyType() {
        return this.propertyType;
    }

    public int getCount() {
        return this.cppProp.getCount();
    }

    public double getPropertyX(int index) {
        return this.cppProp.getPropertyX(index);
    }

    public double getPropertyY(int index) {
        return this.cppProp.getPropertyY(index);
    }

    public double getOutputX(PropertyOutputsType outType, int index) {
        return this.cppProp.getOutputX(outType.getCppType(), index);
    }

    public double getOutputY(PropertyOutputsType outType, int index) {
        return this.cppProp.getOutputY(outType.getCppType(), index);
    }

    public void setKinematicParameterCount(int count) {
        this.cppProp.setKinematicParametersCount(count);
    }

    /**
     * Code 1 marks a kinematic-parameter change; the event goes out only after cppProp accepts the
     * value, so a CPPException means no listener is told.
     */
    public void setKinematicParameter(String keyName, double value, boolean notify) throws CPPException {
        cppProp.setKinematicParameter(keyName, value);
        if (notify) notifyListeners(this, 1);
    }

    /**
     * Index form of the setter above, with the same notification rule.
     */
    public void setKinematicParameter(int index, double value, boolean notify) throws CPPException {
        cppProp.setKinematicParameter(index, value);
        if (notify) notifyListeners(this, 1);
    }

    public double getKinematicParameter(String keyName) throws Exception {
        return cppProp.getKinematicParameter(keyName);
    }

    public double getKinematicParameter(int index) throws CPPException {
        return cppProp.getKinematicParameter(index);
    }

    /**
     * Builds a name-to-item map over indexes 0 to count-1; any CPPException empties the map, so
     * callers get every parameter or none, and two indexes with the same name leave only the later
     * one.
     */
    public Map<String, ParameterMapItem> getKinematicParameters() {
        log.debug("Getting material parameters map for property " + toString());
        Map<String, ParameterMapItem> hash = new HashMap<String, ParameterMapItem>();


        try {
            int n = getKinematicParameterCount();
            for (int i = 0; i < n; i++) {
                hash.put(getKinematicParameterName(i), new ParameterMapItem(getKinematicParameterName(i), getKinematicParameter(i)));
            }
        } catch (CPPException e) {
            log.error(e);
            hash.clear();
        }

        return hash;
    }

    /**
     * Sets by name and notifies listeners; a rejected key or value is only logged, so the caller
     * sees no error.
     */
    public void addKinematicParameter(ParameterMapItem map) {
        log.debug("Setting kinematic parameters for property " + toString() + " [" + map.getKey() + ", " + map.getValue() + "]");

        try {
            setKinematicParameter(map.getKey(), map.getValue(), true);
        } catch (CPPException e) {
            log.error(e);
        }
    }

    public double getKinematicParameterMinValue(int index) {
        return this.cppProp.getKinematicParameterMinValue(index);
    }

    public double getKinematicParameterMaxValue(int index) {
        return this.cppProp.getKinematicParameterMaxValue(index);
    }

    public int getKinematicParameterCount() throws CPPException {
        return cppProp.getNbrKinematicParameter();
    }

    public String getKinematicParameterName(int index) throws CPPException {
        return cppProp.getKinematicParameterName(index);
    }

    public double getTemperature() {
        return this.cppProp.getTemperature();
    }

    public void setTemperature(double d) {
        this.cppProp.setTemperature(d);
    }

    @Override
    public String toString() {
        if (this.name == null) {
            // With no name set, falls back to Object's default text, which getInfo and getHtmlInfo
            // then display.
            return super.toString();
        } else {
            return this.name;
        }
    }

    public boolean isUsable() {
        // True once setPropertyType has created cppProp; delete does not reset it.
        if (cppProp != null) {
            return true;
        } else {
            return false;
        }
    }

    public void delete() {
        cppProp.delete();
    }

    /**
     * Plain-text summary: the name, a Parameters header, one tab-indented "name: value" line per
     * kinematic parameter or "None" when the count is zero, then the temperature. On an exception
     * the error text follows whatever lines were already written.
     */
    public String getInfo () {
        StringBuilder s = new StringBuilder();
        s.append(toString());
        s.append("\n" + "\tParameters:"+"\n");

        try {
            int n = this.getKinematicParameterCount();
            if (n > 0) {
                for (int i=0; i < n; i++) {
                    s.append("\t\t"+this.getKinematicParameterName(i)+": "+this.getKinematicParameter(i)+"\n");
                }
            } else {
                s.append("\t\tNone"+"\n");
            }
            s.append("\t"+"Temperature: "+getTemperature()+"\n");

        } catch (Exception e) {
            s.append("Error while getting parameters");
        }

        return s.toString();
    }


    /**
     * The first cell shows an icon keyed by the first character of toString(), so that text must
     * not be empty; an optional temperature row follows, then a nested table of parameter rows
     * that is opened and closed only when the count is above zero.
     */
    public String getHtmlInfo (boolean showTemperature) {
        StringBuilder s = new StringBuilder();
        s.append("<table width=\"100%\"><tr><td>");
        s.append("<img src=\""+"SINGLE_LETTER_ICON"+"/"+toString().charAt(0)+"/false/red\"></img>"+"&nbsp;");
        s.append(toString());
        s.append("</td></tr>");

        if (showTemperature) {
            s.append("<tr><td><img src=\""+"RESOURCE_ICON"+"/"+"temperature16"+"\"></img>"+"&nbsp;"+"Temperature: "+getTemperature()+"</td></tr>");
        }

        try {
            int n = this.getKinematicParameterCount();
            if (n>0) {
                s.append("<tr><td><table>");
            }
            for (int i=0; i < n; i++) {
                s.append("<tr><td>"+"<img src=\""+"property_parameter"+"/"+this.getKinematicParameterName(i)+"\"></img>"+":"+"</td><td>"+this.getKinematicParameter(i)+"</td>"+"</tr>");
            }
            if (n>0) {
                s.append("</table></td></tr>");
            }
        } catch (Exception e) {
            // The error text lands inside the outer table, and if it comes mid-loop the nested
            // table stays unclosed; the outer table is still closed below.
            s.append("Error while getting parameters");
            log.debug(e);
        }
        s.append("</table>");

        return s.toString();
    }

    public void resetY() {
        cppProp.ResetY();
    }

    /**
     * Copies points index by index into parallel arrays; a three-point curve fills x[0..2] and
     * y[0..2] and passes n = 3 along.
     */
    public void setExperimentalCurve(Curve crv) {
        double[] x,y;
        int n = crv.getItemCount();

        x = new double[n];
        y = new double[n];

        for (int i=0; i< n; i++) {
            x[i] = crv.getX(i);
            y[i] = crv.getY(i);
        }

        cppProp.setExperimentalCurve(x, y, n);
    }

    @Override
    public Object getMixedParameterValue(MixedParameterDefinition key) {
        // Each definition reads its own entry from the NcMixedParameters held by cppProp, so the
        // runtime type of the returned Object depends on the definition.
        return key.getValue(cppProp.getNcMixedParameters());
    }

    @Override
    public void setMixedParameterValue(MixedParameterDefinition key, Object aValue) {
        key.setValue(cppProp.getNcMixedParameters(), aValue);
    }

    /**
     * Covers every definition, keeping only those present in the parameter set and with a non-null
     * value; keys and values are strings from def.toString() and value.toString().
     */
    public Map<String, MixedParameterMapItem> getMixedParameters() {
        log.debug("Getting mixed parameters map for property " + toString());
        Map<String, MixedParameterMapItem> result = new HashMap<String, MixedParameterMapItem>();

        NcMixedParameters mixedParams = cppProp.getNcMixedParameters();

        for (MixedParameterDefinition def: MixedParameterDefinition.values()) {
            if (mixedParams.exists(def.getKey())) {
                Object value = getMixedParameterValue(def);

                if (value != null) {
                    result.put(def.toString(), new MixedParameterMapItem(def.toString(), value.toString()));
                }
            }
        }
        return result;
    }

    public void addMixedParameter(MixedParameterMapItem mapItem) {
        if (log.isDebugEnabled()) {
            log.debug("Setting Mixed Parameter " + mapItem.getKey() + " to value " + mapItem.getStringValue());
        }
        // The string becomes a typed value through the definition's toValue before it is stored,
        // the reverse of what getMixedParameters does.
        MixedParameterDefinition def = MixedParameterDefinition.find(mapItem.getKey());
        setMixedParameterValue(def, def.toValue(mapItem.getStringValue()));
    }

    /**
     * Check consistency of current mixed parameters
     * @return the error messages, or an empty string if consistent
     */
    @Override
    public String checkMixedParametersConsistency() {
        // Formats are checked first and ranges only if every format check passed, so the three
        // defaults never reach the range checks.
        String errorMessage = "";

        double x0 = 0;
        double Xf = 1;
        int NbrPts = 1;

        try {
            // A null value fails at doubleValue and a non-Number value fails at the cast; both are
            // reported as a format error.
            x0 = ((Number)getMixedParameterValue(MixedParameterDefinition.X0)).doubleValue();
        } catch (Exception e) {
            errorMessage="x0 has an invalid format" + "\n";
        }

        try {
            Xf = ((Number)getMixedParameterValue(MixedParameterDefinition.XF)).doubleValue();
        } catch (Exception e) {
            errorMessage = errorMessage + "xf has an invalid format" + "\n";
        }

        try {
            NbrPts = ((Number)getMixedParameterValue(MixedParameterDefinition.NBR_PTS)).intValue();
        } catch (Exception e) {
            errorMessage = errorMessage + "Number of points must be a positive integer" + "\n";
        }

        if (errorMessage.equals("")) {
            // Only the first failing x check is reported, while the point count is checked on its
            // own; for x0 = 2, xf = 1 and 1 point, the xf-versus-x0 message and the point-count
            // message are both returned.
            if (x0 < 0) {
                errorMessage = errorMessage + "x0 must be positive or zero" + "\n";
            } else if (Xf < 0) {
                errorMessage = errorMessage + "xf must be positive or zero" + "\n";
            } else if (Xf <= x0) {
                errorMessage = errorMessage + "xf (" + Xf +")must be strictly superior to x0(" + x0 + ")"+"\n";
            }

            if (NbrPts < 2) {
                errorMessage = errorMessage + "Number of points must be equal or superior to 2" + "\n";
            }
        }

        return errorMessage;
    }

    /**
     * Adds a listener to the collection.
     *
     * @param listener
     *      the listener.
     *
     * @throws IllegalArgumentException if <code>listener</code> is
     * <code>null</code>.
     */
    public void addPropertyListener(PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Null \'listener\' argument.");
        }
        this.propertyListeners.add(PropertyChangeListener.class, listener);
    }

    /**
     * Removes a listener from the collection.
     *
     * @param listener
     *      the listener.
     *
     * @throws IllegalArgumentException if <code>listener</code> is
     * <code>null</code>.
     */
    public void removePropertyListener(PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Null \'listener\' argument.");
        }
        this.propertyListeners.remove(PropertyChangeListener.class, listener);
    }

    /**
     * Sends a {@link PropertyChangeEvent} to all registered listeners.
     *
     * @param receiver
     *      The receiver.
     * @param notificationType
     *      The notification code.
     */
    public void notifyListeners(Object receiver, int notificationType) {
        PropertyChangeEvent event = new PropertyChangeEvent(receiver, this, notificationType);

        // EventListenerList keeps class and listener in alternating slots; walking the pairs from
        // the end calls listeners in reverse order of registration.
        Object[] listeners = propertyListeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                ((PropertyChangeListener) listeners[i + 1]).propertyChanged(event);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * name must be non-null. This method never assigns the name itself; it hands the requested
     * name to the model's calculatePropertyName.
     */
    public void rename(String name,boolean showMessage) {
        log.debug("Renaming property to "+name);
        if (name.equals(this.name)) {
            return;
        }
        this.getFluidModel().calculatePropertyName(this, name, showMessage);
    }

    public boolean requiresCoupledSolver() {
        return cppProp.getKinematic().requiresCoupledSolver();
    }

    /**
     * Packs aModel's modes into one NcModeVector in the model's order and solves with recompute
     * set to true, using the model's temperature dependence.
     */
    public void solveCoupled(FluidModel aModel) {
        NcModeVector mdVect = new NcModeVector();
        for (Mode aMode : aModel.getModes()) {
            mdVect.add(aMode.getCppMode());
        }
        cppProp.solveCoupled(mdVect, aModel.getTemperatureDependence().getCppDependence(), true);
    }

    @Override
    public boolean isOutputTypeSelected(PropertyOutputsType outType) {
        return cppProp.getOutputTypeSelected(outType.getCppType());
    }

    @Override
    public void setOutputTypeSelected(PropertyOutputsType outType, boolean outTypeSelected) {
        cppProp.setOutputTypeSelected(outType.getCppType(), outTypeSelected);
    }


    /**
     * Only selected outputs appear, keyed by the NcPropertyOutputsType constant name, the same
     * text addOutputsTypeSelected parses back.
     */
    public Map<String, PropertyOutputsTypeMapItem> getOutputsTypeSelected() {
        Map<String, PropertyOutputsTypeMapItem> outTypes = new HashMap<String,PropertyOutputsTypeMapItem>();
        for (PropertyOutputsType pType : this.propertyType.getPropertyOutputsTypes()) {
            NcPropertyOutputsType npType = pType.getCppType();
            if (this.cppProp.getOutputTypeSelected(npType)) {
                outTypes.put(npType.name(), new PropertyOutputsTypeMapItem(npType.name()));
            }
        }
        return outTypes;
    }

    public void addOutputsTypeSelected(PropertyOutputsTypeMapItem mapItem) {
        NcPropertyOutputsType nType = null;
        try {
            // Only ever sets flags to true, so loading items never clears a selection already
            // made.
            nType = NcPropertyOutputsType.valueOf(mapItem.getType());
            this.cppProp.setOutputTypeSelected(nType, true);
        } catch (IllegalArgumentException e) {
            // unknown output type names are ignored
        }

    }

    /**
     * Invalid only when the property needs the coupled solver and the owning model has at least
     * one mode whose type reports isGN; every other case, including a model with no modes, is
     * valid with an empty message.
     */
    public Pair<Boolean, String> isValid () {
        String message = "";
        if (this.requiresCoupledSolver()) {
            boolean noGNMode = true;
            for (Mode mode : this.fluidModel.getModes()) {
                if (mode.getModeType().isGN()) {
                    noGNMode = false;
                }

            }
            if (!noGNMode) {
                message = "This property can not be used with Generalised Newtonian mode.";
                return TupleFactory.create(Boolean.FALSE, message);

            }

        }
        return TupleFactory.create(Boolean.TRUE, message);
    }

}
