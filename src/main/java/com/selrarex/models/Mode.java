/*
 * Mode wraps a native mode object whose class is chosen by its ModeType: NcGNMode when the type is
 * GN, otherwise NcViscoelasticMode. It also holds its fluid model, a name, a once-only UUID and a
 * list of change listeners. Material parameters are read and written by name or index through that
 * native object, and writes can notify listeners with flag 1. setModeType creates both the native
 * object and the listener list, so the no-argument constructor leaves a mode unusable until it is
 * called. The copy constructor adds the new mode to a model and then copies parameters and
 * per-task fitting modes. Fitting constraints are moved into and out of the native bounds here.
 */
package com.selrarex.models;

import com.selrarex.databinding.ParameterMapItem;
import com.selrarex.event.ModeChangeEvent;
import com.selrarex.event.ModeChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.fitting.Constraint;
import com.selrarex.fitting.FittingMode;
import com.selrarex.fitting.FittingTask;
import com.selrarex.wrapper.NcGNMode;
import com.selrarex.wrapper.NcMode;
import com.selrarex.wrapper.NcViscoelasticMode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public final class Mode
{
   protected static Logger log = Logger.getLogger(Mode.class);

   /**
    * Created lazily by getUuid, or assigned once through setUuid.
    */
   private String uuid;
   private String name = null;
   private ModeType modeType = null;
   /**
    * Null until setModeType runs; every parameter method dereferences it.
    */
   private NcMode cppMode = null;
   private FluidModel fluidModel = null;
   /**
    * Replaced on each setModeType call, so changing the type drops every registered listener.
    */
   private EventListenerList modeListeners;

   /**
    * Leaves cppMode and modeListeners null; setModeType is needed before parameters or listeners
    * are used.
    */
   public Mode()
   {
   }

   /**
    * Public Mode constructor. It needs the mode type attribute to modify the number of parameters of
    * the default NcMode Object created on C++ side
    * 
    * @param modeType The mode type
    * @param model the fluid model
    */
   public Mode(ModeType modeType, FluidModel model)
   {
      // The type is set before addMode, so the model receives a mode whose native object already
      // exists.
      setFluidModel(model);
      setModeType(modeType);

      model.addMode(this);
   }

   /**
    * Creates a copy of the given mode in the given fluid model, including its material parameters
    * and fitting modes.
    * 
    * @param modelMode the mode to copy
    * @param model the fluid model
    */
   public Mode(Mode modelMode, FluidModel model)
   {
      // The delegated constructor has already added the new mode to the model before any parameter
      // is copied.
      this(modelMode.getModeType(), model);

      Map<String, ParameterMapItem> materialParameters = modelMode.getMaterialParameters();
      // Each copied parameter posts its own change event.
      boolean isNotify = true;
      for (Map.Entry<String, ParameterMapItem> entry : materialParameters.entrySet())
      {
         // A failing parameter is logged and skipped, and the remaining ones are still copied.
         try
         {
            this.setMaterialParameter(entry.getKey(), entry.getValue().getValue().doubleValue(), isNotify);
         } catch (CPPException e)
         {
            log.error(e.getMessage(), e);
         }
      }

      // And now update fitting modes if any
      for (FittingTask task : model.getFittingTasks())
      {
         // Tasks are paired by equal name between the target model and the source mode's model.
         // For each pair, the source task's fitting mode for modelMode is copied into the target
         // task's fitting mode for this mode. When several tasks share a name, each pairing copies
         // again, so the last one wins.
         for (FittingTask ftask : modelMode.getFluidModel().getFittingTasks())
         {
            if (ftask.getName().equals(task.getName()))
            {
               FittingMode fittingMode = ftask.getFittingModeFromMode(modelMode);
               task.getFittingModeFromMode(this).copy(fittingMode);
            }
         }
      }
   }

   /**
    * UUID accessor used as each mode have a unique id
    * 
    * @return the uuid
    */
   public String getUuid()
   {
      // After this first call stores a random UUID, any later setUuid call throws.
      if (uuid == null)
      {
         this.setUuid(UUID.randomUUID().toString());
      }
      return uuid;
   }

   /**
    * Setter for UUID that mainly need to be set only once and on creation
    * 
    * @param uuid the uuid to set
    */
   public void setUuid(String uuid)
   {
      // A second call throws even when it passes the value already stored.
      if (this.uuid == null)
      {
         this.uuid = uuid;
      } else
      {
         throw new IllegalStateException("UUID can only be set once");
      }
   }

   public String getName()
   {
      return this.name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public void setModeType(ModeType modeType)
   {
      this.modeType = modeType;
      this.modeListeners = new EventListenerList();

      // The GN flag alone chooses the native class; the native type is then set from the same
      // ModeType.
      if (modeType.isGN())
      {
         this.cppMode = new NcGNMode();
      } else
      {
         this.cppMode = new NcViscoelasticMode();
      }

      this.cppMode.setType(modeType.getCppModeType());
   }

   public void setFluidModel(FluidModel fluidModel)
   {
      this.fluidModel = fluidModel;
   }

   public FluidModel getFluidModel()
   {
      return this.fluidModel;
   }

   public NcMode getCppMode()
   {
      return this.cppMode;
   }

   public ModeType getModeType()
   {
      return modeType;
   }

   @Override
   public String toString()
   {
      // An unnamed mode falls back to Object's identity string, which then appears in logs and
      // getInfo.
      if (this.name == null)
      {
         return super.toString();
      }

      return this.name;
   }

   /**
    * The by-name variant may throw CPPException, while the by-index variant below declares none;
    * both notify with flag 1.
    */
   public void setMaterialParameter(String parameterName, double value, boolean isNotify) throws CPPException
   {
      this.cppMode.setMaterialParameter(parameterName, value);

      // Post a model changed event
      if (isNotify)
      {
         this.notifyListeners(this, 1);
      }
   }

   public void setMaterialParameter(int index, double value, boolean isNotify)
   {
      this.cppMode.setMaterialParameter(index, value);

      // Post a model changed event
      if (isNotify)
      {
         this.notifyListeners(this, 1);
      }
   }

   public int getRelaxationTimeParameterIndex()
   {
      return this.cppMode.getRelaxationTimeParameterIndex();
   }

   public double getMaterialParameter(String parameterName)
   {
      return this.cppMode.getMaterialParameter(parameterName);
   }

   public double getMaterialParameter(int index)
   {
      return this.cppMode.getMaterialParameter(index);
   }

   /**
    * Wraps CPPException in an unchecked exception, so callers such as getMaterialParameters need
    * not declare it.
    */
   public int getMaterialParameterCount()
   {
      try
      {
         return this.cppMode.getMaterialParametersCount();
      } catch (CPPException e)
      {
         throw new RuntimeException(e);
      }
   }

   public String getMaterialParameterGroup(String parameter)
   {
      return this.cppMode.getMaterialParameterGroup(parameter);
   }

   public String getMaterialParameterName(int index) throws CPPException
   {
      return this.cppMode.getMaterialParameterName(index);
   }

   public double getMaterialParameterMinValue(int index)
   {
      return this.cppMode.getMaterialParameterMinValue(index);
   }

   /**
    * Builds a new map keyed by parameter name, with one entry per native index. If two indices
    * share a name, the later index overwrites the earlier one. Any CPPException clears the map, so
    * the result is either complete or empty.
    */
   public Map<String, ParameterMapItem> getMaterialParameters()
   {

      log.debug("Getting material parameters map for mode " + this.toString());

      Map<String, ParameterMapItem> parameters = new HashMap<String, ParameterMapItem>();
      try
      {
         int count = getMaterialParameterCount();
         for (int i = 0; i < count; i++)
         {
            parameters.put(getMaterialParameterName(i), new ParameterMapItem(
                  getMaterialParameterName(i), Double.valueOf(getMaterialParameter(i))));
         }
      } catch (CPPException e)
      {
         log.error(e);
         parameters.clear();
      }

      return parameters;
   }

   /**
    * Always notifies listeners; a CPPException is logged and not passed on to the caller.
    */
   public void addMaterialParameter(ParameterMapItem parameter)
   {

      log.debug("Setting material parameters for mode " + this.toString() + " ["
            + parameter.getKey() + ", " + parameter.getValue() + "]");
      try
      {
         this.setMaterialParameter(parameter.getKey(), parameter.getValue().doubleValue(), true);
      } catch (CPPException e)
      {
         log.error(e);
      }
   }

   public double getMaterialParameterMaxValue(int index)
   {
      return this.cppMode.getMaterialParameterMaxValue(index);
   }

   public void setParameterForOptimisationCount(int count)
   {
      this.cppMode.setParameterForOptimisationCount(count);
   }

   public int getParameterForOptimisationCount()
   {
      return this.cppMode.getParameterForOptimisationCount();
   }

   /**
    * A FREE constraint has both bound flags forced off, so its min and max values are sent but not
    * applied. For example, a FREE constraint with min 0 set reaches the native call with minSet
    * false.
    */
   public void addParameterForOptimisation(int index, Constraint constraint)
   {
      boolean minSet = constraint.isMinSet();
      boolean maxSet = constraint.isMaxSet();
      double min = constraint.getMin();
      double max = constraint.getMax();
      boolean minStrict = constraint.isMinStrict();
      boolean maxStrict = constraint.isMaxStrict();

      if (constraint.getState().equals(Constraint.State.FREE))
      {
         minSet = false;
         maxSet = false;
      }
      this.cppMode.addParameterForOptimisation(index, minSet, min, minStrict, maxSet, max, maxStrict);
   }

   public void delete()
   {
      this.cppMode.delete();
   }

   /**
    * Any exception appends an error line after whatever parameter lines were already written.
    */
   public String getInfo()
   {

      StringBuilder sb = new StringBuilder();
      sb.append(this.toString());
      sb.append("\n\tParameters:\n");
      try
      {
         int count = this.getMaterialParameterCount();
         for (int i = 0; i < count; i++)
         {
            sb.append("\t\t");
            sb.append(getMaterialParameterName(i));
            sb.append(": ");
            sb.append(getMaterialParameter(i));
            sb.append("\n");
         }
         sb.append("\n");
      } catch (Exception e)
      {
         sb.append("Error while getting parameters");
         log.debug(e);
      }

      return sb.toString();
   }

   /**
    * The header icon path uses the first character of the type name, so a Maxwell mode gives
    * "SINGLE_LETTER_ICON/M/false/blue". Each parameter row's image path is
    * "typeName/parameterName". On error, the message is appended where the loop stopped.
    */
   public String getHtmlInfo()
   {

      StringBuilder sb = new StringBuilder();
      sb.append("<table width=\"100%\">");
      sb.append("<tr><td width=\"100px\">");
      sb.append("<img src=\"");
      sb.append("SINGLE_LETTER_ICON");
      sb.append("/");
      sb.append(this.getModeType().getName().charAt(0));
      sb.append("/false/blue\"></img>&nbsp;");
      sb.append(this.getName());
      sb.append("</td><td >");
      sb.append("</td></tr>");
      sb.append("<tr><td valign=\"top\">");
      sb.append("<table>");

      try
      {
         int count = this.getMaterialParameterCount();
         for (int i = 0; i < count; i++)
         {
            sb.append("<tr><td>");
            sb.append("<img src=\"");
            sb.append(this.getModeType().getName());
            sb.append("/");
            sb.append(this.getMaterialParameterName(i));
            sb.append("\"></img>:");
            sb.append("</td><td>");
            sb.append(this.getMaterialParameter(i));
            sb.append("</td></tr>");
         }

         sb.append("</table>");
         sb.append("</td><td valign=\"top\">");
         sb.append("&nbsp");
         sb.append("</td></tr>");
         sb.append("</table>");
      } catch (Exception e)
      {
         sb.append("Error while getting parameters");
         log.debug(e);
      }

      return sb.toString();
   }

   public void addModeListener(ModeChangeListener listener)
   {
      // Null is rejected; modeListeners must already exist, so setModeType has to have run.
      if (listener == null)
      {
         throw new IllegalArgumentException("Null 'listener' argument.");
      }
      modeListeners.add(ModeChangeListener.class, listener);
   }

   public void removeModeListener(ModeChangeListener listener)
   {
      if (listener == null)
      {
         throw new IllegalArgumentException("Null 'listener' argument.");
      }
      modeListeners.remove(ModeChangeListener.class, listener);
   }

   /**
    * Notifies the listeners of a change to this Mode.
    * 
    * @param source the source of the change.
    * @param flag the kind of change.
    */
   public void notifyListeners(Object source, int flag)
   {
      ModeChangeEvent event = new ModeChangeEvent(source, this, flag);
      Object[] listeners = modeListeners.getListenerList();
      // The list stores class and listener in pairs, so stepping back by two visits listeners from
      // the last one registered to the first, all sharing one event object.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
         if (listeners[i] == ModeChangeListener.class)
         {
            ((ModeChangeListener) listeners[i + 1]).modeChanged(event);
         }
      }
   }

   /**
    * Copies the native bounds for one parameter into the constraint and clears the set flag of any
    * bound that is absent. If getMaterialParameterName throws at the end, the bounds and state
    * have already been written.
    */
   public void initialiseFittingConstraint(Constraint fittingConstraint, int parameterId) throws CPPException
   {
      Boolean foundMaxDefinedConstraint = Boolean.FALSE;
      Boolean foundMinDefinedConstraint = Boolean.FALSE;

      // Check if maximum constraint is defined
      if (this.cppMode.hasMaterialParameterMaximumConstraint(parameterId))
      {
         foundMaxDefinedConstraint = Boolean.TRUE;
         fittingConstraint.setMaxSet(Boolean.TRUE);
         fittingConstraint.setMax(this.cppMode.getMaterialParameterMaxValue(parameterId));
         fittingConstraint.setMaxStrict(this.cppMode.isMaterialParameterMaximumStrict(parameterId));
      } else
      {
         fittingConstraint.setMaxSet(Boolean.FALSE);
      }

      // Check if minimum constraint is defined
      if (this.cppMode.hasMaterialParameterMinimumConstraint(parameterId))
      {
         foundMinDefinedConstraint = Boolean.TRUE;
         fittingConstraint.setMinSet(Boolean.TRUE);
         fittingConstraint.setMin(this.cppMode.getMaterialParameterMinValue(parameterId));
         fittingConstraint.setMinStrict(this.cppMode.isMaterialParameterMinimumStrict(parameterId));
      } else
      {
         fittingConstraint.setMinSet(Boolean.FALSE);
      }

      // With no bound found, the constraint keeps whatever state it already had.
      if (foundMaxDefinedConstraint || foundMinDefinedConstraint)
      {
         // By default, set to constrained
         fittingConstraint.setState(Constraint.State.CONSTRAINED);
      }

      fittingConstraint.setName(this.getMaterialParameterName(parameterId));
      fittingConstraint.setType(this.getModeType().getName());
   }

   /**
    * A null newName throws NullPointerException; an unchanged name returns without calling the
    * model. This method never assigns name itself but hands newName and shouldEvaluate to the
    * fluid model.
    */
   public void rename(String newName, boolean shouldEvaluate)
   {
      log.debug("Renaming mode to " + newName);
      if (newName.equals(name))
      {
         return;
      }

      getFluidModel().calculateModeName(this, newName, shouldEvaluate);
   }
}
