package com.selrarex.gui;

import com.selrarex.models.MixedParameterDefinition;

/**
 * An interface that is to be implemented by objects whose mixed parameters can be read, set and
 * checked for consistency.
 */
public interface MixedParametersUpdate
{
   public Object getMixedParameterValue(MixedParameterDefinition key);

   public void setMixedParameterValue(MixedParameterDefinition key, Object aValue);

   /**
    * @return the error messages, or an empty string if the mixed parameters are consistent
    */
   public String checkMixedParametersConsistency();
}
