package com.selrarex.plot;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom class that extends {@link org.jfree.data.xy.XYSeriesCollection}.
 * This is done in order to ensure the uniqueness of
 * the paint for each data series, using the
 * {@link #getNextPaintIndex()} method. The index keeps
 * growing when series are added and is not decremented
 * when some are removed, unlike the index of a series
 * within the collection.
 */
public class XYSeriesCollection extends org.jfree.data.xy.XYSeriesCollection {
     
    /**
     * Starts at -1 so the first added series gets paint index 0.
     */
    private int nextPaintIndex = -1;
    
    private List<Curve> curves = new ArrayList<Curve>(); 
    
    public int getNextPaintIndex() {
        return nextPaintIndex;
    }
    
    public XYSeriesCollection() {
        super();
    }
    
    public void addSeries(Curve s) {
        // Grows on every addition and never shrinks: after three additions and one removal the
        // index is 2, and the next addition makes it 3.
        nextPaintIndex++;
        curves.add(s);
        super.addSeries(s.getData());
    }

    public List<Curve> getCurves() {
        return curves;
    }
    
    public void removeSeries(Curve curve) {
        super.removeSeries(curve.getData());
        curves.remove(curve);
    }

}
