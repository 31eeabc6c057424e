package com.selrarex.plot;

import com.selrarex.models.MixedParameterDefinition;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyOutputsType;
import com.selrarex.settings.SettingsManager;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataItem;

/**
 * Implementation of this <a href="http://www.jfree.org/jfreechart/api/javadoc/org/jfree/chart/plot/XYPlot.html"> class </a>
 */
public class Plot extends XYPlot {
	
    private static Logger log = Logger.getLogger(Plot.class);

    // Scales
    private boolean xAxisLogScale = false;
    private boolean yAxisLogScale = false;
    private NumberAxis xAxis = null;
    private NumberAxis yAxis = null;
    private LogarithmicAxis xLogAxis = null;
    private LogarithmicAxis yLogAxis = null;
    private LinearAxis xLinAxis = null;
    private LinearAxis yLinAxis = null;

    private String xAxisLabel = "X";
    private String yAxisLabel = "Y";

    private CurveListModel modelCurves = null;
    private CurveListModel expCurves = null;
    
    private String name = "Chart";

    /**
     * LogarithmicAxis reads these as the replacement lower bound; a value of 0 or below makes it
     * use 0.01.
     */
    private double minPositiveX = 0;
    private double minPositiveY = 0;
    
    /**
     * Instances come only from the factory methods, which create the axes, renderers and datasets.
     */
    private Plot() {
        super();
        modelCurves = new CurveListModel();
        expCurves = new CurveListModel();
    }
    
    /**
     * Creates a new Plot instance with logarithmic scales for the X and Y axes.
     * @return new Plot instance
     */
    public static Plot createLogLogPlotInstance() {	
	    // createAxes must run first, because the scale setters install the axes it creates.
	    Plot plot = new Plot();
	    plot.createAxes();
	    plot.setXLogarithmicScale();
	    plot.setYLogarithmicScale();
	    plot.createDefaultRendererAndDataSet();
	    return plot;
    }

    /**
     * Creates a new Plot instance with linear scales for the X and Y axes.
     * @return new Plot instance
     */
    public static Plot createLinLinPlotInstance() {
	    Plot plot = new Plot();
	    plot.createAxes();
	    // Both flags start false, so they are set true here to get past the early return in
	    // setXLinearScale and setYLinearScale.
	    plot.xAxisLogScale = true;
	    plot.yAxisLogScale = true;
	    plot.setXLinearScale();
	    plot.setYLinearScale();
	    plot.createDefaultRendererAndDataSet();
	    return plot;
    }
    
    /**
     * Create axes for the plot
     */
    private void createAxes() {
		//logarithmic axes
        xLogAxis = new LogarithmicAxis(xAxisLabel, true);
        // This range is shown until auto-range finds data.
        xLogAxis.setRange(new Range(LogarithmicAxis.DEFAULT_LOG_LOWER_BOUND, LogarithmicAxis.DEFAULT_LOG_UPPER_BOUND));
        xLogAxis.setExpTickLabelsFlag(true); 
        // Negatives disallowed together with strict values is the combination that makes
        // LogarithmicAxis replace a non-positive lower bound.
        xLogAxis.setAutoRangeIncludesZero(false);
        xLogAxis.setAllowNegativesFlag(false);
        xLogAxis.setStrictValuesFlag(true);
        xLogAxis.setAutoRange(true);  
        xLogAxis.setLabel(null);
        

        
        yLogAxis = new LogarithmicAxis(yAxisLabel, false);
        yLogAxis.setRange(new Range(LogarithmicAxis.DEFAULT_LOG_LOWER_BOUND, LogarithmicAxis.DEFAULT_LOG_UPPER_BOUND));
        yLogAxis.setExpTickLabelsFlag(true); 
        yLogAxis.setAutoRangeIncludesZero(false);  
        yLogAxis.setAllowNegativesFlag(false);
        yLogAxis.setStrictValuesFlag(true);
        yLogAxis.setAutoRange(true);
        yLogAxis.setLabel(null);
        

        //linear axes
        xLinAxis = new LinearAxis(xAxisLabel);
        xLinAxis.setRange(xLinAxis.getDefaultAutoRange());
        xLinAxis.setAutoRange(true);
        xLinAxis.setLabel(null);

        
        
        yLinAxis = new LinearAxis(xAxisLabel);
        yLinAxis.setRange(xLinAxis.getDefaultAutoRange());
        yLinAxis.setAutoRange(true);
        yLinAxis.setLabel(null);
        
        
    }
    
    /**
     * Create a default renderer and dataset for this plot.
     */
    private void createDefaultRendererAndDataSet() {      
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        setDomainGridlinesVisible(false);
        setRangeGridlinesVisible(false);
        setOrientation(orientation);
   
        //add model renderer and dataset
        XYSeriesCollection datasetModel = new XYSeriesCollection();
        // Index 0 holds model curves and index 1 holds experimental curves; every getDataset(0) or
        // getDataset(1) call relies on this.
        setDataset(0, datasetModel);
        
        // The renderer keeps its dataset so it can find the Curve for each series when choosing
        // paint.
        XYLineAndShapeRenderer rendererModel = new XYLineAndShapeRenderer(datasetModel);
        rendererModel.setBaseShapesVisible(SettingsManager.getInstance().getShowMarkerOnModelCurves());
        rendererModel.setBaseLinesVisible(true);
        StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator();
        rendererModel.setBaseToolTipGenerator(generator);
        setRenderer(0, rendererModel);
     
        //add experimental renderer and data set
        XYSeriesCollection datasetExps = new XYSeriesCollection();
        setDataset(1, datasetExps);
                
        XYLineAndShapeRenderer rendererExps = new XYLineAndShapeRenderer(datasetExps);
        rendererExps.setBaseLinesVisible(false);
        rendererExps.setBaseShapesVisible(true);
        setRenderer(1, rendererExps);
        StandardXYToolTipGenerator generator2 = new StandardXYToolTipGenerator();
        rendererExps.setBaseToolTipGenerator(generator2);

    }

    /**
     * Add a new model curve to the plot
     * @param property - model to plot, add all outputs
     */
    public void addModelCurve(Property property) {
	    
    // A property with no points adds nothing, not even an output curve.
    if (property.getCount() > 0) {
		String title = property.getFluidModel().getName() + " - " + property.getPropertyType().getName();
		Curve curve = new Curve(Curve.MODEL_TYPE); 
		curve.setName(title);
	
		curve.setHtmlInfo("<h2>" + curve.getFullName() + "</h2>" + 
        					   	property.getFluidModel().getHtmlInfo(property));
		 
		// Double.MIN_VALUE is the smallest positive double. Only consecutive repeated points are
		// dropped; non-adjacent duplicates stay.
		double oldX = Double.MIN_VALUE;
		double oldY = Double.MIN_VALUE;
		
		for (int i=0; i< property.getCount(); i++) {			
		    double x = property.getPropertyX(i);        
		    double y = property.getPropertyY(i);
		    if ((x != oldX) || (y != oldY)) {
				curve.add (x, y, false);	
   			    oldX = x;
			    oldY = y;
		    }
		}  
		XYSeriesCollection dataset = (XYSeriesCollection) getDataset(0);
		dataset.addSeries(curve);
		checkMinimasPositive(curve);
		
		//retrieve axis labels given by the property
		String xLabel = (String) property.getMixedParameterValue(MixedParameterDefinition.XLABEL);
		if (xLabel != null) {
		    curve.setXLabel(xLabel);
		}
		    
		String yLabel = (String) property.getMixedParameterValue(MixedParameterDefinition.YLABEL);
		if (yLabel != null) {
		    curve.setYLabel(yLabel);
		}
		modelCurves.addCurve(curve);
        
		//Create an independant curve for each selected type of output.
		for (PropertyOutputsType outputType : PropertyOutputsType.values()) {

            if (property.isOutputTypeSelected(outputType)){		
        		Curve outputCurve = new Curve(Curve.MODEL_TYPE);   
        		outputCurve.setName(property.getFluidModel().getName() + " - " +property.getPropertyType().getName() +" - "+outputType.name());  
        		outputCurve.setHtmlInfo("<h2>" + outputCurve.getFullName() + "</h2>" + 
        					   	property.getFluidModel().getHtmlInfo(property));
        		double oldOutputX = Double.MIN_VALUE;
        		double oldOutputY = Double.MIN_VALUE; 
        		for (int i=0; i< property.getCount(); i++) {			
        		    double xOut = property.getOutputX(outputType, i);        
        		    double yOut = property.getOutputY(outputType, i);
        		    if ((xOut != oldOutputX) || (yOut != oldOutputY)) {
        		        outputCurve.add (xOut, yOut, false);	
           			    oldOutputX = xOut;
        			    oldOutputY = yOut;
        		    }
        		}      		
        		XYSeriesCollection datasetOut = (XYSeriesCollection) getDataset(0);
        		datasetOut.addSeries(outputCurve);
              
        		checkMinimasPositive(outputCurve);

        		xLabel = (String) property.getMixedParameterValue(MixedParameterDefinition.XLABEL);
        		if (xLabel != null) {
        		    outputCurve.setXLabel(xLabel);
        		}
        		outputCurve.setYLabel(outputType.name());
        		modelCurves.addCurve(outputCurve);
            }
		}
	}	
	}
    
    /**
     * Add a new experimental curve to the plot
     * @param curve - a curve read from a file
     */
    public void addExperimentalCurve(Curve curve) {
		XYSeriesCollection dataset = (XYSeriesCollection) getDataset(1);
		dataset.addSeries(curve);
		checkMinimasPositive(curve);
		expCurves.addCurve(curve);	    	
    }
    
    /**
     * Get minimum value of the X axis (in the chart's scale).
     * @return minimum value of the X axis
     */
    public double getXMin () {
		return getDomainAxis().getLowerBound();
    }

    /**
     * Get maximum value of the X axis (in the chart's scale).
     * @return maximum value of the X axis
     */
    public double getXMax () {
		return getDomainAxis().getUpperBound();
    }
    
    /**
     * Change to X logarithmic scale
     */
    public void setXLogarithmicScale() {
		// The guard avoids reinstalling the same axis.
		if (xAxisLogScale) {
		    return;
		}
		xAxisLogScale = true;
		xAxis = xLogAxis; 
		setDomainAxis(xAxis);
    }
    
    /**
     * Change to Y logarithmic scale
     */
    public void setYLogarithmicScale() {
		if (yAxisLogScale) {
		    return;
		}
		yAxisLogScale = true;
		yAxis = yLogAxis; 
		setRangeAxis(yAxis);
    }
    
    /**
     * Change to X linear scale
     */
    public void setXLinearScale() {
		if (!xAxisLogScale) {
		    return;
		}
		xAxisLogScale = false;
		xAxis = xLinAxis;
		setDomainAxis(xAxis);
    }
    
    /**
     * Change to Y linear scale
     */
    public void setYLinearScale() {
		if (!yAxisLogScale) {
		    return;
		}
		yAxisLogScale = false;
		yAxis = yLinAxis;
		setRangeAxis(yAxis);
    }
    
    /**
     * Check mode of x axis of the plot.  
     * @return true if X axis scale is logarithmic
     */
    public boolean isXAxisLogScale() {
		return xAxisLogScale;
    }
    
    /**
     * Check mode of y axis of the plot.  
     * @return true if Y axis scale is logarithmic
     */
    public boolean isYAxisLogScale() {
		return yAxisLogScale;
    }
   
    /**
     * Not implemented, always returns 0.
     * @param coord - abscissa of the pixel, in screen coordinates
     * @return 0
     */
    public double getXFromViewCoord(int coord) {     
		return 0;
	}

    /**
     * Not implemented, always returns 0.
     * @param coord - ordinate of the pixel, in screen coordinates
     * @return 0
     */
    public double getYFromViewCoord(int coord) {
		return 0;
	}
    /**
     * Get the list of model curves.  
     * @return list of model curves, by order of insertion in the plot.
     */
    public CurveListModel getModelCurves() {
		return modelCurves;
    }
    
    /**
     * Set the list of model curves.  
     */
    public void setModelCurves (CurveListModel lModel) {
		this.modelCurves = lModel;
    }

    /**
     * Get the list of experimental curves.  
     * @return list of experimental curves, by order of insertion in the plot.
     */
    public CurveListModel getExpCurves() {
		return expCurves;
    }
    
    /**
     * Set the list of experimental curves.  
     */
    public void setExpCurves (CurveListModel lExp) {
		this.expCurves = lExp;
    }
    
    
    /**
     * Delete a curve from the plot
     * @param curve - curve to delete
     * @param modelType - true for a model curve, false for an experimental curve
     */
    public void deleteCurve (Curve curve, boolean modelType) {
		CurveListModel curves = null;
		XYSeriesCollection dataset = null;
		if (modelType) {
		    dataset = ((XYSeriesCollection) getDataset(0));
		    curves = modelCurves;
		} else {
		    curves = expCurves;
		    dataset = ((XYSeriesCollection) getDataset(1));
		}
		// The flag must match where the curve was added, or it is removed from the wrong dataset
		// and list.
		dataset.removeSeries(curve);
		curves.deleteCurve(curve);
		
    }
    
    /**
     * Get the number of model plots in the chart. By default, there
     * is no plot.
     * @return  number of model plots in the chart
     */
    public int getModelCurvesCount () {
    	// The count includes the per-output curves.
    	return ((XYSeriesCollection) getDataset(0)).getSeriesCount();  	
    }
    
    /**
     * Get the number of experimental plots in the chart. By default, there
     * is no plot.
     * @return  number of experimental plots in the chart
     */
    public int getExperimentalCurvesCount () {
		return ((XYSeriesCollection) getDataset(1)).getSeriesCount();
    }
    
    /**
     * Check the presence of positive values in the series
     */
    private void checkMinimasPositive(Curve s) {

	    List l = s.getXYDataItems(); 
	    // Every point is looked at: the smallest positive x and y may come anywhere in the series.
	    for (Iterator itr = l.iterator(); itr.hasNext();) {
		XYDataItem item = (XYDataItem) itr.next();
		double x = item.getX().doubleValue();
        double y = item.getY().doubleValue();
        if (x > 0) {
        	if (getMinPositiveX() <= 0 || x < getMinPositiveX()) {
        	    setMinPositiveX(x);
        	}
        }
        if (y > 0) {
        	if (getMinPositiveY() <= 0 || y < getMinPositiveY()) {
        	    setMinPositiveY(y);
        	}
        }      
	    }
    }
    
    public double getMinPositiveX() {
		return minPositiveX;
    }
    
    public void setMinPositiveX(double minPositiveX) {
	this.minPositiveX = minPositiveX;
    }

    public double getMinPositiveY() {
	return minPositiveY;
    }
    
    public void setMinPositiveY(double minPositiveY) {
	this.minPositiveY = minPositiveY;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
