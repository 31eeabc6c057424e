package com.selrarex.models;

/**
 * An interface that is to be implemented by objects capable of updating the outputs of a model.
 */
interface OutputsTypeUpdate
{
   public boolean isOutputTypeSelected(PropertyOutputsType outputType);

   /**
    * Selects or deselects one output type for the model.
    */
   public void setOutputTypeSelected(PropertyOutputsType outputType, boolean select);
}
