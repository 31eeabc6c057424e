package com.selrarex.plot;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Extension of this <a href="http://www.jfree.org/jfreechart/api/javadoc/org/jfree/chart/axis/LogarithmicAxis.html"> class </a>
 * which falls back on the smallest positive values of the plot when the data contains zero or negative values.
 */
public class LogarithmicAxis extends org.jfree.chart.axis.LogarithmicAxis {
    protected static Logger log = Logger.getLogger(LogarithmicAxis.class);

    
    /** Specifies the value for the lower bound of the logarithmic axis. */
    public final static double DEFAULT_LOG_LOWER_BOUND = 1.0E-2;

    /** Specifies a value for the upper bound of the logarithmic axis. */
    public final static double DEFAULT_LOG_UPPER_BOUND = 100.0;

    private boolean isXAxis;

    
    /**
     * Creates a logarithmic axis, using default settings where auto-range is concerned.
     * @param label  the axis label (<code>null</code> permitted).
     * @param isXAxis  true for the X axis, false for the Y axis.
     */
    public LogarithmicAxis(String label, boolean isXAxis) {
        // The flag decides which plot minimum replaces a non-positive lower bound in
        // autoAdjustRange: X uses getMinPositiveX, Y uses getMinPositiveY.
        super(label);
        this.isXAxis = isXAxis;
        if (this.isXAxis) {
            log.debug("Creating X Axis");
        } else {
            log.debug("Creating Y Axis");
        }
    }

  
    /**
     * Adjusts the axis range to the data of the plot. When negative or zero values are
     * present, the lower bound is taken from the smallest positive value known by the plot.
     */
    public void autoAdjustRange() {
        // getPlot() must return this package's Plot, or the cast throws ClassCastException.
        Plot plot = (Plot) getPlot();
        if (plot == null) {
            return;  // no plot, no data
        }

        // Other plot types leave the range as it is.
        if (plot instanceof ValueAxisPlot) {
            ValueAxisPlot vap = (ValueAxisPlot) plot;

            Range r = vap.getDataRange(this);
            double lbound, ubound;
            // With no data the axis shows the default range of 0.01 to 100.
            if (r == null) {
                ubound = DEFAULT_LOG_UPPER_BOUND;
                lbound = DEFAULT_LOG_LOWER_BOUND;
                r = new Range(lbound, ubound);
            }
            else {
                // ensure the lower bound is set appropriately...
                lbound = r.getLowerBound();
                // The plot minimum replaces the data minimum only when strict values are on,
                // negatives are disallowed and the data reaches 0 or below.
                if (strictValuesFlag  &&  ! allowNegativesFlag  &&
                    lbound <= 0.0) {
                	if (this.isXAxis) {
	                    lbound = plot.getMinPositiveX();
	                    log.warn("Negatives or zero values are not represented with a logarithmic scale (X Axis)");
                	} else {
	                    lbound = plot.getMinPositiveY();
	                    log.warn("Negatives or zero values are not represented with a logarithmic scale (Y Axis)");
                	}
	                // The plot keeps 0 when it has no positive minimum, so the default lower bound
	                // of 0.01 is used instead.
	                if (lbound <= 0.0) {
	                    lbound = DEFAULT_LOG_LOWER_BOUND;
	                }
                }
            }
            // computeLogFloor rounds down to a power of ten (0.037 becomes 0.01) and returns
            // values at or below 0 unchanged.
            double logLBound = computeLogFloor(lbound);
            // A result in [0, 1e-100) counts as zero and is replaced by the raw data lower bound.
            if ((! allowNegativesFlag)  &&
                logLBound >= 0.0  &&  logLBound < 1.0E-100)
            {
                logLBound = r.getLowerBound();
            }

            // ensure the upper bound includes some padding, there is no maximum for the axis...
            ubound = r.getUpperBound();
            double logUBound ;
            // An upper bound between 0 and 1 is rounded up on its leading decimal digit instead of
            // to the next power of ten. For 0.037, log10 is -1.43, value3 = ceil(1.431) = 2 and
            // scale1 = 100, so the bound becomes ceil(3.7) / 100 = 0.04.
            if (! allowNegativesFlag  &&
                ubound < 1.0  &&  ubound > 0.0  &&
                logLBound > 0.0)
            {
                double value2 = Math.log(ubound) / LOG10_VALUE;
                // The 1.0E-3 nudge keeps one more digit for an exact power of ten: 0.1 gives
                // scale1 = 100, and the bound stays 0.1.
                double value3 = Math.ceil(- value2 + 1.0E-3);
                double scale1 = Math.pow(10.0, value3);

                if (scale1 > 0.0) {
                    logUBound = Math.ceil(ubound * scale1) / scale1;
                }
                else {
                    logUBound = Math.ceil(ubound);
                }
            }
            else {
                // computeLogCeil rounds up to a power of ten; 37 becomes 100.
                logUBound = computeLogCeil(ubound);
            }
            // widen the range when it is smaller than the auto-range minimum size
            double aRangeMinSize = getAutoRangeMinimumSize();
            // logLBound is computed from the widened upper bound, so one pass can leave the width
            // under the minimum. With both bounds at 1 and a minimum size of 0.1, the pass gives
            // 0.975 to 1.05 (width 0.075), which is why the width is checked again.
            if ((logUBound - logLBound) < aRangeMinSize) {
                logUBound = (logUBound + logLBound + aRangeMinSize) / 2.0;
                logLBound = (logUBound + logLBound - aRangeMinSize) / 2.0;
                if ((logUBound - logLBound) < aRangeMinSize) {
                	// The second pass widens by 1% of the absolute upper bound, or by 0.01 when
                	// that value is not above SMALL_LOG_VALUE. With an upper bound of 50 it adds
                	// 0.5 in total, split around the middle.
                	double lowerBoundAbs = Math.abs(logUBound);
                    double scaleRatio = 1.0E-2;
                    if (lowerBoundAbs > SMALL_LOG_VALUE) {
                        scaleRatio = lowerBoundAbs * 1.0E-2;
                    }
                    logUBound = (logUBound + logLBound + scaleRatio) / 2.0;
                    logLBound = (logUBound + logLBound - scaleRatio) / 2.0;
                }
            }
            
            // If the bounds end up crossed, the range falls back to the 0.01 to 100 default.
            if (logLBound > logUBound) {
            	logLBound = DEFAULT_LOG_LOWER_BOUND;
            	logUBound = DEFAULT_LOG_UPPER_BOUND;            	
            }
            
            // The two false arguments keep auto-range on and send no change event.
            setRange(new Range(logLBound, logUBound), false, false);
            // This must follow setRange, because the tick methods read smallLogFlag for the new
            // range.
            setupSmallLogFlag();
        }
    }

    /** <p>Refreshes the ticks for horizontal axes.</p> <p>This method is called
     * by <code>LogarithmicAxis.refreshTicks()</code> if the plot is horizontal.</p>
     * @param g2  the graphics device for drawing on.
     * @param dataArea  the data area.
     * @param edge  the edge that the axis belongs to (TOP or BOTTOM).
     * @return  A List of <code>NumberTick</code> objects.
     */
    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea,
                                          RectangleEdge edge) {

        List ticks = new ArrayList();
        TextAnchor textAnchor;
        TextAnchor rotationAnchor;

        // get lower bound value:
        double lowerBoundVal = getRange().getLowerBound();
        // Clamping keeps switchedLog10 away from tiny values when smallLogFlag is set.
        if (smallLogFlag  &&  lowerBoundVal < SMALL_LOG_VALUE) {
            lowerBoundVal = SMALL_LOG_VALUE;
        }

        // get upper bound value:
        double upperBoundVal = getRange().getUpperBound();

        int minorTickMarkCount = 10; //0-9 for 0.1 - 0.9
        int tickMarkDecades = 1;

        // Get the upper and lower powers to display
        int minPower = (int) Math.rint(switchedLog10(lowerBoundVal));
        int maxPower = (int) Math.rint(switchedLog10(upperBoundVal));
        // When both bounds round to the same power, the loop starts one decade lower if the lower
        // bound lies below that power. A range of 40 to 60 rounds both ends to 2, so ticks start
        // from 10.
        if (minPower == maxPower  &&  minPower > 0) {
            if (Math.pow(10.0, minPower) > lowerBoundVal) {
                minPower = minPower - 1;
            }
        }
        
        // Loop through the powers
        boolean zeroTickMarkExists = false;

        for (int power = minPower; power <= maxPower; power += tickMarkDecades) {

            for (int tickMark = 0; tickMark < minorTickMarkCount; tickMark++) {
                double val = 0.0;
                double currentTickValue = 0.0;
                NumberTick e = null;
                String tickLabel = "";
                if (smallLogFlag) {   // smallLogFlag is true
                    // Ticks run from 1x to 10x of the decade, so power 1 gives 10, 20, ... 100.
                    // The 10x tick equals the next decade's first tick.
                    val = Math.pow(10.0, power) + Math.pow(10.0, power) * tickMark;

                    // With exponent labels, or in a decade below 1, only the first tick of each
                    // decade is labelled; power -2 formats 0.01 with two fraction digits.
                    if (expTickLabelsFlag  ||
                        (power < 0  &&  val > 0.0  &&  val < 1.0))
                    {
                        if (tickMark == 0) {
                            numberFormatterObj.setMaximumFractionDigits( -power);
                            tickLabel = makeTickLabel(val, true);
                        }
                        else {
                            tickLabel = "";
                        }
                    }
                    else if (    tickMark >= 1  &&
                                 (power >= 1  ||  tickMark >= 5)  &&
                                 tickMark >= 4 - power  &&
                                 ! (val >= upperBoundVal)  // upper bound
                            ) {
                        tickLabel = "";
                    }
                    else {
                        tickLabel = makeTickLabel(val);
                    }
                    currentTickValue = val;
                }
                else {   // smallLogFlag is false
                    if (zeroTickMarkExists) {
                        // step back one tick after the zero tick so that the value
                        // it replaced is still drawn
                        tickMark = tickMark - 1;
                    }

                    if (power >= 0) {
                        val = Math.pow(10.0, power) +
                              Math.pow(10.0, power) * tickMark;
                    }
                    else {
                        // Negative powers stand for negative values. Power -1 gives -10, -9, ...
                        // -1, counting up toward -1.
                        val = - (Math.pow(10.0, -power) -
                                 Math.pow(10.0, -power - 1) * tickMark);
                    }

                    // A tick equal to 1 becomes 0 when the range spans zero, so 0 is drawn at most
                    // once per pass.
                    if (! zeroTickMarkExists) {
                        // This tick is right
                        if ((Math.abs(val - 1.0)  < 1.0E-4)  &&
                            (lowerBoundVal <= 0.0)  &&
                            (upperBoundVal >= 0.0))
                        {
                            val = 0.0;
                            zeroTickMarkExists = true; // 0 is displayed, and only once
                        }
                    }
                    else {
                        // The tick is off, so move on
                        zeroTickMarkExists = false;
                    }

                    // The label rule keeps the first one to five ticks of each decade, plus any
                    // tick at or above the upper bound.
                    if (  (expTickLabelsFlag  &&  tickMark < 2)  ||
                          tickMark < 1  ||
                          (power < 1  &&  tickMark < 5)  ||
                          tickMark < 4 - power  ||
                          val >= upperBoundVal) {
                        tickLabel = makeTickLabel(val);
                    } else {
                        tickLabel = "";
                    }
                }

                // Values rise within the loop, so the first tick past the upper bound ends the
                // method and skips the remaining decades.
                if (val > upperBoundVal) {
                    return ticks;         // If past top of axis, leave.
                }

                currentTickValue = val;
                
                textAnchor = null;
                rotationAnchor = null;
                double angle = 0.0;
                // Vertical labels turn +90 degrees on the top edge and -90 degrees otherwise.
                if (isVerticalTickLabels()) {
                    textAnchor = TextAnchor.CENTER_RIGHT;
                    rotationAnchor = TextAnchor.CENTER_RIGHT;
                    if (edge == RectangleEdge.TOP) {
                        angle = Math.PI / 2.0;
                    }
                    else {
                        angle = -Math.PI / 2.0;
                    }
                }
                else {
                    if (edge == RectangleEdge.TOP) {
                        textAnchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                    }
                    else {
                        textAnchor = TextAnchor.TOP_CENTER;
                        rotationAnchor = TextAnchor.TOP_CENTER;
                    }
                }

                e = new NumberTick(new Double(currentTickValue), tickLabel,
                                   textAnchor, rotationAnchor, angle);
                // A tick below the lower bound lies outside the axis and is not drawn.
                if (currentTickValue >= lowerBoundVal - SMALL_LOG_VALUE) {
                    ticks.add(e);
                }
                
            }
        }
        return ticks;
    }

    /** <p>Refreshes the ticks on the vertical axis.</p> <p>This method is called
     * by <code>LogarithmicAxis.refreshTicks</code> if the plot is vertical.</p>
     * @param g2  the graphics device for drawing on.
     * @param dataArea  info on the area in which the plot should be drawn.
     * @param edge  the edge that the axis belongs to (LEFT or RIGHT).
     * @return  A List of <code>NumberTick</code> objects.
     */
    protected List refreshTicksVertical(Graphics2D g2, Rectangle2D dataArea,
                                        RectangleEdge edge) {

        List ticks = new ArrayList();
        TextAnchor textAnchor;
        TextAnchor rotationAnchor;

        // get lower bound value:
        double lowerBoundVal = getRange().getLowerBound();
        if (smallLogFlag  &&  lowerBoundVal < SMALL_LOG_VALUE) {
            lowerBoundVal = SMALL_LOG_VALUE;
        }

        // get upper bound value:
        double upperBoundVal = getRange().getUpperBound();

        int minorTickMarkCount = 10; //0-9 for 0.1 - 0.9
        int tickMarkDecades = 1;

        // Get the upper and lower powers to display
        int minPow = (int) Math.rint(switchedLog10(lowerBoundVal));
        int maxPow = (int) Math.rint(switchedLog10(upperBoundVal));
        if (minPow == maxPow  &&  minPow > 0) {
            if (Math.pow(10.0, minPow) > lowerBoundVal) {
                minPow = minPow - 1;
            }
        }

        // Loop through the powers
        boolean zeroTickMarkExists = false;

        for (int pow = minPow; pow <= maxPow; pow += tickMarkDecades) {
            // the last decade only gets its major tick
            int tickMarkCount = minorTickMarkCount;
            if (pow == maxPow) {
                tickMarkCount = 1;
            }
            for (int tickMark = 0; tickMark < tickMarkCount; tickMark++) {
                double val = 0.0;
                double currentTickValue = 0.0;
                String tickLabel = "";
                NumberTick e = null;

                if (smallLogFlag) {   // smallLogFlag is true
                    val = Math.pow(10.0, pow) + Math.pow(10.0, pow) * tickMark;

                    if (tickMark == 0) {
                        if (log10TickLabelsFlag) {
                            tickLabel = "10^" + pow;
                        }
                        else {
                            if (expTickLabelsFlag) {
                                tickLabel = "1e" + pow;
                            }
                            else {
                                // Values from non-negative powers are whole numbers, so rounding
                                // to long prints "100" instead of "100.0".
                                if (pow >= 0) {
                                    NumberFormat f = getNumberFormatOverride();
                                    if (f != null) {
                                        tickLabel = f.format(val);
                                    }
                                    else {
                                        tickLabel = Long.toString(
                                                    (long) Math.rint(val));
                                    }
                                }
                                else {
                                    // Fraction digits follow the power, so pow -2 prints 0.01.
                                    numberFormatterObj.setMaximumFractionDigits(
                                            -pow);
                                    tickLabel = numberFormatterObj.format(val);
                                }
                            }
                        }
                    }
                    else {
                        tickLabel = "";
                    }
                    currentTickValue = val;
                }
                else {                    // smallLogFlag is false
                    if (zeroTickMarkExists) {
                        // step back one tick after the zero tick so that the value
                        // it replaced is still drawn
                        tickMark = tickMark - 1;
                    }

                    if (pow >= 0) {
                        val = Math.pow(10.0, pow) +
                              Math.pow(10.0, pow) *
                              tickMark;
                    }
                    else {
                        val = - (Math.pow(10.0, -pow) -
                                 Math.pow(10.0, -pow - 1) * tickMark);
                    }

                    if (tickMark == 0) {
                        if (! zeroTickMarkExists) {
                            // This tick is right
                            if (pow > minPow  &&  pow < maxPow  &&
                                Math.abs(val - 1.0)  < 1.0E-4) {
                                val = 0.0;
                                zeroTickMarkExists = true;
                                tickLabel = "0"; // 0 is displayed, and only once
                            }
                            else if (log10TickLabelsFlag) {
                                // Negative powers stand for negative values, so pow -2 is labelled
                                // "-10^2" for the value -100.
                                tickLabel = (pow < 0 ? "-" : "") + "10^" +
                                            Math.abs(pow);
                            }
                            else if (expTickLabelsFlag) {
                                tickLabel = (pow < 0 ? "-" : "") + "1e" +
                                            Math.abs(pow);
                            }
                            else {
                                NumberFormat f = getNumberFormatOverride();
                                if (f != null) {
                                    tickLabel = f.format(val);
                                }
                                else {
                                    tickLabel = Long.toString((long) Math.rint(
                                            val));
                                }
                            }
                        }
                        else {
                            // The tick is off, so move on
                            zeroTickMarkExists = false;
                            tickLabel = "";
                        }
                    }
                    else {
                        tickLabel = "";
                        // A minor tick clears the flag, so the step-back happens at most once.
                        zeroTickMarkExists = false;
                    }

                    currentTickValue = val;
                }

                if (val > upperBoundVal) {
                    return ticks;         // If past top of axis, leave.
                }

                textAnchor = null;
                rotationAnchor = null;
                double angle = 0.0;
                if (isVerticalTickLabels()) {
                    if (edge == RectangleEdge.LEFT) {
                        textAnchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                        angle = -Math.PI / 2.0;
                    }
                    else {
                        textAnchor = TextAnchor.BOTTOM_CENTER;
                        rotationAnchor = TextAnchor.BOTTOM_CENTER;
                        angle = Math.PI / 2.0;
                    }
                }
                else {
                    if (edge == RectangleEdge.LEFT) {
                        textAnchor = TextAnchor.CENTER_RIGHT;
                        rotationAnchor = TextAnchor.CENTER_RIGHT;
                    }
                    else {
                        textAnchor = TextAnchor.CENTER_LEFT;
                        rotationAnchor = TextAnchor.CENTER_LEFT;
                    }
                }

                e = new NumberTick(new Double(currentTickValue), tickLabel,
                                   textAnchor, rotationAnchor, angle);
                // A tick below the lower bound lies outside the axis and is not drawn.
                if (currentTickValue >= lowerBoundVal - SMALL_LOG_VALUE) {
                    ticks.add(e);
                }

            }
        }
        return ticks;
    }

    /**
     * Zooms the axis around the middle of its logarithmic range.
     *
     * @param lowerMargin  the zoom factor; a value &lt;= 0 switches back to auto-range.
     * @param upperMargin  not used.
     */
    public void resizeRange(double lowerMargin, double upperMargin) {

        if (lowerMargin > 0.0) {
            // Both bounds must be positive; a zero lower bound gives -Infinity here.
            double lowerBound = Math.log10(getRange().getLowerBound());
            double upperBound = Math.log10(getRange().getUpperBound());
            double length = upperBound - lowerBound;
            // With factor 2 on 1 to 100, the logs 0 to 2 have length 2 and change 1, giving 0.1 to
            // 1000. A factor of 0.5 gives about 3.16 to 31.6. The range holds data values, so an
            // inverted axis, drawn the other way round, zooms the same way.
            double change = length * (lowerMargin  - 1.0)/2.0;
            Range range = null;
            if (isInverted()) {
                lowerBound = lowerBound - change;
                upperBound = upperBound + change;
            }
            else {
                lowerBound = lowerBound - change;
                upperBound = upperBound + change;
            }
            lowerBound = Math.pow(10, lowerBound);
            upperBound = Math.pow(10, upperBound);
            range = new Range(lowerBound, upperBound);
            // setRange(Range) turns auto-range off until a factor <= 0 turns it back on.
            setRange(range);
        }
        else {
            // a non-positive factor lets the range be recalculated automatically
            setAutoRange(true);
        }
    }
}
