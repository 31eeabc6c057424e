package com.selrarex.plot;

import org.jfree.chart.axis.NumberAxis;

/**
 * Extension of this <a href="http://www.jfree.org/jfreechart/api/javadoc/org/jfree/chart/axis/NumberAxis.html"> class </a>
 * used as the linear scale of a {@link Plot}, the counterpart of {@link LogarithmicAxis}.
 */
public class LinearAxis extends NumberAxis {

    /**
     * Creates a linear axis, using default settings where auto-range is concerned.
     * @param label  the axis label (<code>null</code> permitted).
     */
    public LinearAxis(String label) {
        super(label);
    }
}
