/*
 * Holds application options as pairs of fields, a default value and a current value that starts as
 * a copy of it, and reports changes to current values as PropertyChangeEvents through one shared
 * PropertyChangeSupport. Setters of current values fire events, while setters of defaults fire
 * none and leave the current value alone. resetToDefault uses reflection to find every getDefault
 * method on the runtime class and its direct superclass, pairs each one with its set and get
 * methods by name, and copies the default into the current value. main initialises the application
 * and writes a freshly built instance to an XML file.
 */
package com.selrarex.settings;

import com.selrarex.SelraRex;
import com.selrarex.databinding.XMLBinding;
import com.selrarex.util.ArrayUtil;
import com.selrarex.wrapper.NcSettings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * This class handles the settings of the application. It mainly
 * stores a list of default values for different parameters.
 */
public class Settings extends NcSettings {

	private static Logger log = Logger.getLogger(Settings.class);
    
    /**
     * Each default field is declared before its current field, so the current field's initialiser
     * copies the default at construction; a later change to a default reaches the current value
     * only through resetToDefault.
     */
    protected boolean defaultFileHistoryEnabled = true;
    protected boolean fileHistoryEnabled = defaultFileHistoryEnabled;
    
    /**
     * The setter for this value applies no range check, so zero or a negative count is stored and
     * announced as given.
     */
    private int defaultMaxFileHistory = 4;
    protected int maxFileHistory = defaultMaxFileHistory;
    
    protected boolean defaultRheoFileAssociation = false;
    protected boolean rheoFileAssociation = defaultRheoFileAssociation;
    
    protected boolean defaultCompressProjectFile = true;
    protected boolean compressProjectFile = defaultCompressProjectFile;
    
    protected boolean defaultConfirmCurveDelete = true;
    protected boolean confirmCurveDelete = defaultConfirmCurveDelete;

    protected boolean defaultConfirmModelDelete = true;
    protected boolean confirmModelDelete = defaultConfirmModelDelete;

    protected boolean defaultConfirmModeDelete = true;
    protected boolean confirmModeDelete = defaultConfirmModeDelete;

    protected boolean defaultConfirmFittingTaskDelete = true;
    protected boolean confirmFittingTaskDelete = defaultConfirmFittingTaskDelete;

    protected boolean defaultConfirmPropertyDelete = true;
    protected boolean confirmPropertyDelete = defaultConfirmPropertyDelete;

    protected boolean defaultShowMarkerOnModelCurves = false;
    protected boolean showMarkerOnModelCurves = defaultShowMarkerOnModelCurves;
    
    /**
     * Each constant equals its field name and is used as the event's property name; resetToDefault
     * derives the same strings from method names, so listeners see one name whichever path made
     * the change.
     */
    public final static String PROP_CONFIRMMODELDELETE = "confirmModelDelete";
    public final static String PROP_CONFIRMMODEDELETE = "confirmModeDelete";
    public final static String PROP_CONFIRMCURVEDELETE = "confirmCurveDelete";
    public final static String PROP_CONFIRMFITTINGTASKDELETE = "confirmFittingTaskDelete";
    public final static String PROP_CONFIRMPROPERTYDELETE = "confirmPropertyDelete";
    public final static String PROP_RHEOFILEASSOCIATION = "rheoFileAssociation";
    public final static String PROP_COMPRESSPROJECTFILE = "compressProjectFile";
    public final static String PROP_FILEHISTORYENABLED = "fileHistoryEnabled";
    public final static String PROP_DEFAULTFILEHISTORYENABLED = "defaultFileHistoryEnabled";
    public final static String PROP_MAXFILEHISTORY = "maxFileHistory";
    public final static String PROP_DEFAULTMAXFILEHISTORY = "defaultMaxFileHistory";
    public final static String PROP_SHOWMARKERONMODELCURVES = "showMarkerOnModelCurves";

    public boolean getFileHistoryEnabled() {
        return fileHistoryEnabled;
    }

    /**
     * PropertyChangeSupport drops the event when the old and new values are equal, so setting the
     * value it already has notifies no one.
     */
    public void setFileHistoryEnabled(boolean fileHistoryEnabled) {
        boolean oldFileHistoryEnabled = this.fileHistoryEnabled;
        this.fileHistoryEnabled = fileHistoryEnabled;
        propertyChangeSupport.firePropertyChange(PROP_FILEHISTORYENABLED, oldFileHistoryEnabled, fileHistoryEnabled);
    }
    
    public boolean getDefaultFileHistoryEnabled() {
        return defaultFileHistoryEnabled;
    }

    /**
     * Changes only the default value: no event is fired and fileHistoryEnabled keeps its present
     * value.
     */
    public void setDefaultFileHistoryEnabled(boolean defaultFileHistoryEnabled) {
        this.defaultFileHistoryEnabled = defaultFileHistoryEnabled;
    }

    /**
     * @return the maxFileHistory
     */
    public int getMaxFileHistory() {
        return maxFileHistory;
    }

    /**
     * @param maxFileHistory the maxFileHistory to set
     */
    public void setMaxFileHistory(int maxFileHistory) {
        int oldMaxFileHistory = this.maxFileHistory;
        this.maxFileHistory = maxFileHistory;
        propertyChangeSupport.firePropertyChange(PROP_MAXFILEHISTORY, oldMaxFileHistory, maxFileHistory);
    }

    /**
     * @return the defaultMaxFileHistory
     */
    public int getDefaultMaxFileHistory() {
        return defaultMaxFileHistory;
    }
    
    public void setDefaultMaxFileHistory(int defaultMaxFileHistory) {
        this.defaultMaxFileHistory = defaultMaxFileHistory;
    }
    
    public boolean getDefaultRheoFileAssociation() {
        return defaultRheoFileAssociation;
    }

    public void setDefaultRheoFileAssociation(boolean defaultRheoFileAssociation) {
        this.defaultRheoFileAssociation = defaultRheoFileAssociation;
    }
    
    public boolean getRheoFileAssociation() {
        return rheoFileAssociation;
    }
    
    public void setRheoFileAssociation(boolean rheoFileAssociation) {
        boolean oldRheoFileAssociation = this.rheoFileAssociation;
        this.rheoFileAssociation = rheoFileAssociation;
        propertyChangeSupport.firePropertyChange(PROP_RHEOFILEASSOCIATION, oldRheoFileAssociation, rheoFileAssociation);
    }

    public boolean getDefaultCompressProjectFile() {
        return defaultCompressProjectFile;
    }

    public void setDefaultCompressProjectFile(boolean defaultCompressProjectFile) {
        this.defaultCompressProjectFile = defaultCompressProjectFile;
    }
    
    public boolean getCompressProjectFile() {
        return compressProjectFile;
    }
    
    public void setCompressProjectFile(boolean compressProjectFile) {
        boolean oldCompressProjectFile = this.compressProjectFile;
        this.compressProjectFile = compressProjectFile;
        // Reads the field after the assignment, so the new value matches the parameter, as in the
        // other setters.
        propertyChangeSupport.firePropertyChange(PROP_COMPRESSPROJECTFILE, oldCompressProjectFile, this.compressProjectFile);
    }

    public boolean getConfirmCurveDelete() {
        return confirmCurveDelete;
    }

    public void setConfirmCurveDelete(boolean confirmCurveDelete) {
        boolean oldConfirmCurveDelete = this.confirmCurveDelete;
        this.confirmCurveDelete = confirmCurveDelete;
        propertyChangeSupport.firePropertyChange(PROP_CONFIRMCURVEDELETE, oldConfirmCurveDelete, confirmCurveDelete);
    }
    
    public boolean getDefaultConfirmCurveDelete() {
        return defaultConfirmCurveDelete;
    }

    public void setDefaultConfirmCurveDelete(boolean defaultConfirmCurveDelete) {
        this.defaultConfirmCurveDelete = defaultConfirmCurveDelete;
    }

    public boolean getDefaultConfirmModelDelete() {
        return defaultConfirmModelDelete;
    }

    public boolean getConfirmModelDelete() {
        return confirmModelDelete;
    }

    public void setConfirmModelDelete(boolean confirmModelDelete) {
        boolean oldConfirmModelDelete = this.confirmModelDelete;
        this.confirmModelDelete = confirmModelDelete;
        propertyChangeSupport.firePropertyChange(PROP_CONFIRMMODELDELETE, oldConfirmModelDelete, confirmModelDelete);
    }

    public boolean getDefaultConfirmModeDelete() {
        return defaultConfirmModeDelete;
    }

    public boolean getConfirmModeDelete() {
        return confirmModeDelete;
    }

    public void setConfirmModeDelete(boolean confirmModeDelete) {
        boolean oldConfirmModeDelete = this.confirmModeDelete;
        this.confirmModeDelete = confirmModeDelete;
        propertyChangeSupport.firePropertyChange(PROP_CONFIRMMODEDELETE, oldConfirmModeDelete, confirmModeDelete);
    }

    public boolean getDefaultConfirmFittingTaskDelete() {
        return defaultConfirmFittingTaskDelete;
    }

    public boolean getConfirmFittingTaskDelete() {
        return confirmFittingTaskDelete;
    }

    public void setConfirmFittingTaskDelete(boolean confirmFittingTaskDelete) {
        boolean oldConfirmFittingTaskDelete = this.confirmFittingTaskDelete;
        this.confirmFittingTaskDelete = confirmFittingTaskDelete;
        propertyChangeSupport.firePropertyChange(PROP_CONFIRMFITTINGTASKDELETE, oldConfirmFittingTaskDelete, confirmFittingTaskDelete);
    }

    public boolean getDefaultConfirmPropertyDelete() {
        return defaultConfirmPropertyDelete;
    }

    public boolean getConfirmPropertyDelete() {
        return confirmPropertyDelete;
    }

    public void setConfirmPropertyDelete(boolean confirmPropertyDelete) {
        boolean oldConfirmPropertyDelete = this.confirmPropertyDelete;
        this.confirmPropertyDelete = confirmPropertyDelete;
        propertyChangeSupport.firePropertyChange(PROP_CONFIRMPROPERTYDELETE, oldConfirmPropertyDelete, confirmPropertyDelete);
    }

    public boolean getDefaultShowMarkerOnModelCurves() {
        return defaultShowMarkerOnModelCurves;
    }

    public boolean getShowMarkerOnModelCurves() {
        return showMarkerOnModelCurves;
    }

    public void setShowMarkerOnModelCurves(boolean showMarkerOnModelCurves) {
        boolean oldShowMarkerOnModelCurves = this.showMarkerOnModelCurves;
        this.showMarkerOnModelCurves = showMarkerOnModelCurves;
        propertyChangeSupport.firePropertyChange(PROP_SHOWMARKERONMODELCURVES, oldShowMarkerOnModelCurves, showMarkerOnModelCurves);
    }

    /**
     * The event source is this instance; the field is private, so superclass setters cannot fire
     * through it, and resetToDefault fires their events on their behalf.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    
    /**
     * Listeners added here receive events from the current-value setters and from resetToDefault.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * This method resets all the properties to their defaults values,
     * and fires the corresponding change events.
     */
    public void resetToDefault() {
                
        // Find all the getDefaultXXXX methods, in order to call them
        Method[] superclassMethods = getClass().getSuperclass().getDeclaredMethods();
        // getDeclaredMethods returns only the methods declared in that one class, so the
        // superclass is scanned separately, and only one level up.
        Method[] classMethods = getClass().getDeclaredMethods();
        // Superclass methods come first, so when a setter name exists in both classes the inner
        // loop reaches the superclass Method first. Method.invoke still dispatches to the override
        // on this object.
        Method[] methods = ArrayUtil.concatAll(superclassMethods, classMethods);
        
        for (Method method : methods) {
            // getDeclaredMethods returns methods in no fixed order, so the order in which
            // properties are reset and events are fired can vary.
            if (method.getName().startsWith("getDefault")) {
                try {
                    // For example, getDefaultMaxFileHistory gives MaxFileHistory.
                    String propertyName = method.getName().substring("getDefault".length(), method.getName().length());
                    // The first letter is lowered only when the second letter is not upper case,
                    // so MaxFileHistory becomes maxFileHistory, while a name such as URLPath keeps
                    // its capitals.
                    if (! Character.isUpperCase(propertyName.charAt(1))) {
                    	propertyName = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1, propertyName.length());
                    }
                    // For getDefaultMaxFileHistory these become setMaxFileHistory and
                    // getMaxFileHistory; a default getter with no matching setter is skipped
                    // without any message.
                    String setterName = "set" + method.getName().substring("getDefault".length(), method.getName().length());
                    String getterName = "get" + method.getName().substring("getDefault".length(), method.getName().length());
                    // Find setter
                    for (Method setter : methods) {
                        if (setter.getName().equals(setterName)) {
                            // got the setter, set the default value and fire an event
                            Object oldValue = getClass().getMethod(getterName).invoke(this);
                            // The default comes back boxed and invoke unboxes it for the setter's
                            // primitive parameter.
                            Object newValue = method.invoke(this);
                            // A setter declared in this class fires its own event at this point,
                            // with the same old and new values.
                            setter.invoke(this, newValue);
                            if (log.isDebugEnabled()) {
                                log.debug("Firing change event for " + propertyName + " from " + oldValue + " to " + newValue);
                            }
                            // The setters of this class fire their own event; only those of the
                            // superclass, which fire none, get one here. firePropertyChange sends
                            // nothing when the old and new values are equal and non-null, so a
                            // property already at its default produces no event.
                            if (setter.getDeclaringClass() != Settings.class) {
                                propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
                            }
                            // Only the first setter with the matching name is used, so any
                            // overload after it is ignored.
                            break;
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // The try sits inside the loop, so a failure is logged for that one property
                    // and the loop goes on to the next getDefault method.
                    log.error(e.getMessage(), e);
                } catch (SecurityException e) {
                    log.error(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    log.error(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    log.error(e.getMessage(), e);
                } catch (InvocationTargetException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        
    }

    public static void main(String[] args) {
        // Runs the same initialisation as the application before any settings object is built.
        SelraRex.initialise();
        // The output path is fixed and is not taken from args.
        String settingsFile = "/tmp/settings.xml";
        // Exits with -1 before any Settings is created when initialisation fails.
        if (!SelraRex.isInitialised()) {
			System.out.println("Selrarex coult not be initialised");
			System.exit(-1);
		}
        // A new instance holds only the default values, so the file written describes the
        // defaults.
        Settings settings = new Settings(); 
        try {
            // When XML binding is not initialised, nothing is written and no message is logged.
            if(XMLBinding.isInitialised()) {
                XMLBinding.saveToXMLFile(settings, settingsFile);
            }
        } catch (Exception e) {
            // A failed save is logged and main then returns normally without setting an exit
            // status.
            log.error(e.getMessage(), e);
        }
    }

}
