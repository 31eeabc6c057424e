package com.selrarex.plot;

import org.jfree.data.xy.XYDataItem;

/**
 * Implementation of this <a href="http://www.jfree.org/jfreechart/api/javadoc/org/jfree/data/xy/XYDataItem.html"> class </a>
 */
public class Point extends XYDataItem {
	/**
	 * XYDataItem keeps its own x; this field holds a separate x-value, which stays null after the
	 * no-arg constructor.
	 */
	private Double dummyX;
	
    /**
     * Constructs a new XY data pair representing the point (0, 0).
     */
    public Point() {
        super(0, 0);
    }
   
    
    public Point(XYDataItem item) {
    	super(item.getX(), item.getY());
    	dummyX = item.getX().doubleValue();
    }
    
    /**
     * Sets the dummy x-value.
     * @param x
     */
    public void setX(Double x) {
    	dummyX = x;
    }
    
    /**
     * Returns the dummy x-value of the data item.
     * Actual value can be retrieved by getX().
     */
    public Number getDummyX() {
        return dummyX;
    }

}
