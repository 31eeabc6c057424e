package com.selrarex.plot;

import java.awt.Paint;

import org.jfree.chart.plot.DrawingSupplier;

/**
 * Implementation of this <a href="http://www.jfree.org/jfreechart/api/javadoc/org/jfree/chart/renderer/xy/XYLineAndShapeRenderer.html"> class </a>
 */
public class XYLineAndShapeRenderer extends org.jfree.chart.renderer.xy.XYLineAndShapeRenderer {
	
	private XYSeriesCollection dataset;
	
	XYLineAndShapeRenderer(XYSeriesCollection dataset) {
		this.dataset = dataset;
	}
	
	
	/**
	 * Check if we defined a paint for the curve; if yes get it, if no we select it from the default DrawingSupplier
	 * and save it for further use
	 * @param series
	 * @return the paint of the series, or null if none is available
	 */
    public Paint getSeriesPaint(int series) {
    	Paint p = null;
    	Paint defaultPaint = null;
    	Curve curve = dataset.getCurves().get(series);
    	if (curve != null)
    		p = curve.getPaint();
        if (p != null) {
            return p;
        }
        DrawingSupplier supplier = getDrawingSupplier();
        if (supplier != null) {
        	defaultPaint = supplier.getNextPaint();
        	// The paint is stored without notification and also on the curve, so later calls
        	// return it rather than taking another paint from the supplier.
        	super.setSeriesPaint(series, defaultPaint, false);
        	curve.setPaint(defaultPaint);
        }
         // This is null when no supplier is available.
         return defaultPaint;
    }    
}
