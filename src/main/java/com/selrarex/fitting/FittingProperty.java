/*
 * Pairs a model property with its fitting settings: a weight (default 1.0), an optional curve, an
 * include flag (default true) and an error scale (default linear). The error scale is kept as an
 * ErrorScale object but is read and set through its display string, and it maps to an
 * NcErrorScaleType. copy takes over another instance's settings, deep-copying its curve, but keeps
 * this instance's own property.
 */
package com.selrarex.fitting;

import com.selrarex.event.PropertyChangeEvent;
import com.selrarex.event.PropertyChangeListener;
import com.selrarex.models.Property;
import com.selrarex.plot.Curve;
import com.selrarex.wrapper.NcErrorScaleType;

import java.util.LinkedHashMap;

/**FittingProperty is a model property that can be fitted
 *
 *
 */
public class FittingProperty implements PropertyChangeListener{
	private Property property;
	private Double weight =  1.0;
	private Curve curve = null;
	private Boolean includeInFitting = Boolean.TRUE;
	private ErrorScale errorScale = ErrorScale.LINEAR;

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double inWeight) {
		weight = inWeight;
	}

	public Curve getCurve() {
		return curve;
	}

	public void setCurve(Curve inCurve) {
		curve = inCurve;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property inProperty) {
		property = inProperty;
	}

	public void propertyChanged(PropertyChangeEvent inPropertyChangeEvent){
	}

	public Boolean getIncludeInFitting() {
		return includeInFitting;
	}

	public void setIncludeInFitting(Boolean inIncludeInFitting) {
		includeInFitting = inIncludeInFitting;
	}
	
	public String getErrorScale()
	{
		return errorScale.toString();
	}
	public NcErrorScaleType getCppErrorScaleType()
	{
		return errorScale.getCppErrorScaleType();
	}
	/**
	 * An unknown string makes valueOf return null; getErrorScale and getCppErrorScaleType would
	 * then throw NullPointerException.
	 */
	public void setErrorScale(String inErrorScale)
	{
		errorScale = ErrorScale.valueOf(inErrorScale);
	}

	public void copy(FittingProperty inFittingProperty)
	{
		setWeight(inFittingProperty.getWeight());
		// If the source has no curve, this instance keeps its current curve instead of clearing
		// it.
		if (inFittingProperty.getCurve() != null)
		{
			Curve curve = new Curve(inFittingProperty.getCurve().getCurveType());
			inFittingProperty.getCurve().copyTo(curve);//deep-copy
			setCurve(curve);
		}
		setIncludeInFitting(inFittingProperty.getIncludeInFitting());
		// The scale goes through its display string, "Linear" or "Logarithmic", which the map
		// turns back into the same shared instance.
		setErrorScale(inFittingProperty.getErrorScale());
	}
	
	public static class ErrorScale
	{
		/**
		 * Static fields start in the order they are written, so the map exists before LOG and
		 * LINEAR. The static block that follows fills it with both constants, and TYPES then lists
		 * Linear before Logarithmic.
		 */
		private static LinkedHashMap<String,ErrorScale> ERROR_SCALE_MAP = new LinkedHashMap<String, ErrorScale>();

		public static ErrorScale LOG = new ErrorScale(true);
		public static ErrorScale LINEAR = new ErrorScale(false);
		static {
			ERROR_SCALE_MAP.put("Logarithmic", LOG);
			ERROR_SCALE_MAP.put("Linear",LINEAR);
		}
		public static String[] TYPES = new String[]{LINEAR.toString(), LOG.toString()};

		private boolean isLog;
		private NcErrorScaleType ncErrorScaleType;

		private ErrorScale(boolean inIsLog)
		{
			isLog = inIsLog;
			// Each of the two scales builds one NcErrorScaleType in its constructor, and
			// getCppErrorScaleType returns that same object every time.
			if (isLog) ncErrorScaleType = new NcErrorScaleType("logarithmic", false);
			else ncErrorScaleType = new NcErrorScaleType("linear", true);
		}
		public String toString()
		{
			if (isLog) return "Logarithmic";
			return "Linear";
		}
		
		public NcErrorScaleType getCppErrorScaleType()
		{
			return ncErrorScaleType;
		}

		public static ErrorScale valueOf(String inErrorScale)
		{
			return ERROR_SCALE_MAP.get(inErrorScale);
		}
	}
}
