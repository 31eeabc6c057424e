package com.selrarex.plot;

import com.selrarex.event.CurveLifeEvent;
import com.selrarex.event.CurveLifeListener;
import com.selrarex.util.NameFactory;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

/**
 * A curve registers itself in a static list for its type once the type is set. It stays there
 * until deleteCurve or removeCurve is called. The lists are not synchronized, and name suffixes
 * are computed from them.
 */
public class Curve {

    protected static Logger log = Logger.getLogger(Curve.class);
    /**
     * Static, so every listener hears about the creation and deletion of every curve.
     */
    private static EventListenerList curveLifeListeners = new EventListenerList();
    public static final Integer EXPERIMENTAL_TYPE = 0;
    public static final Integer MODEL_TYPE = 1;
    private String htmlInfo = "";
    private String name = null;
    //Suffix used for distinguishing similar curves
    private int suffix = 0;
    private String fullName = null;
    private String XLabel = "X";
    private String YLabel = "Y";
    private Paint paint = null;
    private XYSeries data = null;
    private Integer curveType = null;
    /**
     * Universally Unique Identifier
     */
    private String uuid;
    private static List<Curve> EXPERIMENTAL_CURVES = new ArrayList<Curve>();
    private static List<Curve> MODEL_CURVES = new ArrayList<Curve>();

     public Curve(Integer type) {
        setCurveType(type);
        // Listeners are called during construction, after the type is set but while name, fullName
        // and data are still null.
        notifyCurveCreatedListeners(new CurveLifeEvent(this, this));
    }

    public Curve() {
        notifyCurveCreatedListeners(new CurveLifeEvent(this, this));
    }

    /**
     * 
     * @return the UUID.
     */
    public String getUuid() {
        if (uuid == null) {
            setUuid(UUID.randomUUID().toString());
        }
        return uuid;
    }

    /**
     *Sets the UUID of this object. <b>Can be set once</b>.
     * @param uuid the UUID to set
     * @throws IllegalStateException if UUID is already set.
     */
    public void setUuid(String uuid) {
        if (this.uuid != null) {
            throw new IllegalStateException("UUID can only be set once");
        }
        this.uuid = uuid;
    }

    public static void deleteCurve(Curve curve) {
        // Listeners are notified before the curve leaves its list. A curve with no type is only
        // announced.
        notifyCurveDeletedListeners(new CurveLifeEvent(curve, curve));
        if(EXPERIMENTAL_TYPE.equals(curve.getCurveType())) {
            EXPERIMENTAL_CURVES.remove(curve);
        }else if(MODEL_TYPE.equals(curve.getCurveType())) {
            MODEL_CURVES.remove(curve);
        }
    }

    /**
     * The name can be set only once. Setting it also fixes the suffix and creates a fresh empty
     * series, so it must come before initData, add or any data read, which all use data.
     */
    public void setName(String name) {
        if (this.name!= null) {
            throw new IllegalStateException("Name can only be defined once");
        }
        this.name = name;

        setSuffix(calculateSuffix(name));
        fullName = NameFactory.buildName(this.name, getSuffix());

        data = new XYSeries(fullName);

    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Initialises the curve at fixed predefined points. Deletes all previous
     * data
     *
     * @param LOG_INC : log increment true of false
     * @param numpoint : number of point
     * @param min : minimum in X
     * @param max : maximum in X
     * @return final number of points
     */
    public int initData(boolean LOG_INC, int numpoint, double min, double max) {

        data.clear();

        // Fewer than two points, a negative min (or a zero min on a log scale), or max not above
        // min all leave the series empty and return 0.
        if (numpoint <= 1) {
            log.warn("Data initialisation with " + numpoint + " point");
            return data.getItemCount();
        } else if (min < 0 || (LOG_INC && min == 0) || (max - min) <= 0) {
            log.error("Error data initialisation with: XMin:" + min + " XMax: " + max);
            return data.getItemCount();
        }

        // With two points, only the endpoints are stored.
        if (numpoint == 2) {
            data.add(min, 0, false);
            data.add(max, 0, false);
            return data.getItemCount();
        }

        // The exponents are rounded outward to whole decades. Candidates outside (min, max) are
        // dropped, so fewer than numpoint points can result. Example: min=2, max=500, numpoint=5
        // gives exponents 0 and 3, candidates 1, 10 and 100; 1 is skipped, giving 2, 10, 100, 500.
        if (LOG_INC) {

            double exp1 = min;
            double exp2 = max;

            exp1 = 1.0 * Math.floor(1.0 * Math.log10(1.0 * exp1));
            exp2 = 1.0 * Math.ceil(1.0 * Math.log10(1.0 * exp2));

            double d = min;
            // false suppresses a series change event for each point.
            data.add(d, 0, false);
            int i = 0;
            for (i = 1; i <= numpoint - 2; i++) {
                d = Math.pow(10.0, 1.0 * exp1 + (1.0 * i - 1) * (1.0 * exp2 - 1.0 * exp1) / (1.0 * numpoint - 2));
                if (d <= min) {
                    continue;
                } else if (d >= max) {
                    break;
                } else {
                    data.add(d, 0, false);
                }
            }
            d = max;
            data.add(d, 0, false);

        } else {

            double p1 = min;
            double p2 = max;

            double d = min;
            data.add(d, 0, false);
            int i = 0;
            for (i = 1; i <= numpoint - 2; i++) {
                // At i=1 the candidate equals min and is skipped, so the step is
                // (max-min)/(numpoint-2). Example: 0 to 10 with numpoint=5 gives 0, 3.33, 6.67,
                // 10, which is four points.
                d = p1 + (1.0 * i - 1) * (p2 - p1) / (1.0 * numpoint - 2);
                if (d <= min) {
                    continue;
                } else if (d >= max) {
                    break;
                } else {
                    data.add(d, 0, false);
                }

            }
            d = max;
            data.add(d, 0, false);

        }

        return data.getItemCount();
    }

    /**
     * Returned in series order. A series built from just a key keeps its items sorted by x and
     * allows duplicate x values.
     */
    public double[] getX() {
        int n = data.getItemCount();
        double[] tab = new double[n];
        for (int i = 0; i < n; i++) {
            tab[i] = data.getX(i).doubleValue();
        }
        return tab;
    }

    public double[] getY() {
        int n = data.getItemCount();
        double[] tab = new double[n];
        for (int i = 0; i < n; i++) {
            tab[i] = data.getY(i).doubleValue();
        }
        return tab;
    }

    public double getX(int i) {
        return data.getX(i).doubleValue();
    }

    public double getY(int i) {
        return data.getY(i).doubleValue();
    }

    public int getItemCount() {
        return data.getItemCount();
    }

    public void add(double x, double y, boolean notify) {
        data.add(x, y, notify);
    }

    public XYSeries getData() {
        return data;
    }

    public void setHtmlInfo(String HtmlInfo) {
        this.htmlInfo = HtmlInfo;
    }

    public String getHtmlInfo() {
        return htmlInfo;
    }

    @Override
    public String toString() {
        return fullName;
    }

    /**
     *
     * @return the XLabel
     */
    public String getXLabel() {
        return XLabel;
    }

    /**
     *
     * @param xLabel the XLabel to set
     */
    public void setXLabel(String xLabel) {
        XLabel = xLabel;
    }

    /**
     *
     * @return the YLabel
     */
    public String getYLabel() {
        return YLabel;
    }

    /**
     *
     * @param yLabel the YLabel to set
     */
    public void setYLabel(String yLabel) {
        YLabel = yLabel;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getSuffix() {
        return suffix;
    }

    public void setSuffix(int suffix) {
        this.suffix = suffix;
    }

    /**
     * The target must not have a name yet, or setName throws. The target computes its own suffix,
     * so if this curve is registered with the same name the copy gets a higher one. Paint, type
     * and UUID are not copied.
     */
    public void copyTo(Curve anotherCurve) {
        anotherCurve.setName(this.getName());
        anotherCurve.setHtmlInfo(this.getHtmlInfo());
        anotherCurve.setXLabel(this.getXLabel());
        anotherCurve.setYLabel(this.getYLabel());
         for (int i = 0; i < this.getItemCount(); i++)  {
             anotherCurve.add(this.getX(i), this.getY(i),false);
        }
    }

    /**
     * <p>
     * Returns <code>true</code> if this <code>Curve</code> is equal to the
     * specified object,
     * <code>false</code> otherwise.
     * <p>
     *
     * @param o the object (<code>null</code> permitted)
     * @return <code>true</code> if this <code>Curve</code> is equal to the
     * specified object,
     * <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Curve)) {
            return false;
        }
        Curve that = (Curve) o;
        // A curve made with the no-argument constructor has no type yet.
        if (!Objects.equals(this.getCurveType(), that.getCurveType())) {
            return false;
        }
        // Only named curves can be equal: an unnamed curve has no full name.
        if (this.getFullName() != null && that.getFullName() != null) {
            if (!this.getFullName().equals(that.getFullName())) {
                return false;
            }
            if (this.getSuffix() != that.getSuffix()) {
                return false;
            }
            if (!this.getPoints().equals(that.getPoints())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a hash code for this <code>Curve</code> instance.
     *
     * @return A hash code
     */
    @Override
    public int hashCode() {
        int result = 0;
        // super.hashCode is identity-based. htmlInfo, name and fullName must be non-null, so the
        // name must be set first.
        result = 29 * result + super.hashCode();
        result = 29 * result + this.htmlInfo.hashCode();
        result = 29 * result + this.name.hashCode();        
        result = 29 * result + this.fullName.hashCode();
        result = 29 * result + this.XLabel.hashCode();
        result = 29 * result + this.YLabel.hashCode();
        return result;
    }

    /**
     * Finds the highest suffix among other curves of either type with the same name and adds one.
     * It starts at -1, so a first use gives 0. Example: with "A" at suffixes 0 and 2, the new
     * curve gets 3.
     */
    private int calculateSuffix(String curveName) {
        int suffix = -1;
        for (Curve curve: EXPERIMENTAL_CURVES) {
            String existingCurveName = curve.getName();
            if (!this.equals(curve) && curveName.equals(existingCurveName) && curve.getSuffix() > suffix) {
                suffix = curve.getSuffix();
            }
        }
        for (Curve curve: MODEL_CURVES) {
            String existingCurveName = curve.getName();
            if (!this.equals(curve) && curveName.equals(existingCurveName) && curve.getSuffix() > suffix) {
                suffix = curve.getSuffix();
            }
        }
        suffix++;
        return suffix;
    }

    public static void addCurveLifeListener(CurveLifeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Null 'listener' argument.");
        }
        curveLifeListeners.add(CurveLifeListener.class, listener);
    }

    public static void removeCurveLifeListener(CurveLifeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Null 'listener' argument.");
        }
        curveLifeListeners.remove(CurveLifeListener.class, listener);
    }

    private static void notifyCurveCreatedListeners(CurveLifeEvent event) {
        Object[] listeners = curveLifeListeners.getListenerList();
        //loop thru listeners and fire events on each one
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The listener array holds class and instance pairs. Walking it from the end notifies
            // the most recently added listener first.
            if (listeners[i] == CurveLifeListener.class) {
                ((CurveLifeListener) listeners[i + 1]).curveCreated(event);
            }
        }
    }

    private static void notifyCurveDeletedListeners(CurveLifeEvent event) {

        Object[] listeners = curveLifeListeners.getListenerList();
        //loop thru listeners and fire events on each one
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CurveLifeListener.class) {
                ((CurveLifeListener) listeners[i + 1]).curveDeleted(event);
            }
        }
    }

    /**
     * Returns curve data as a List of {@link org.jfree.data.xy.XYDataItem}
     * @return Curve data as {@link java.util.List} of {@link org.jfree.data.xy.XYDataItem}
     */
    public List<XYDataItem> getXYDataItems() {
        return data.getItems();
    }

    /**
     * Returns curve data as a {@link java.util.List} of {@link com.selrarex.plot.Point}
     * @return Curve data as {@link java.util.List} of {@link com.selrarex.plot.Point}
     */
    public List<Point> getPoints() {
        List<XYDataItem> items = data.getItems();
        List<Point> result = new ArrayList<Point>(items.size());
        for (XYDataItem item: items) {
            result.add(new Point(item));
        }
        return result;
    }

    /**
     * Adds a point to curve data
     * @param point Point to add
     */
    public void addPoint(Point point) {
        // Unlike add(x, y, false), this notifies series listeners for every point.
        data.add(new XYDataItem(point.getDummyX(), point.getY()));
    }

    public Integer getCurveType() {
        return curveType;
    }

    /**
     * Sets curve type. <b>Can only be set once</b>
     * @param curveType
     */
    public final void setCurveType(Integer curveType) {
        // Registers the curve in the matching static list. A value other than the two type
        // constants is stored but not registered.
        if (this.curveType!= null) {
            throw new IllegalStateException("Curve type can only be set once");
        }
        this.curveType = curveType;
        if (EXPERIMENTAL_TYPE.equals(curveType)) {
            EXPERIMENTAL_CURVES.add(this);
        }else if(MODEL_TYPE.equals(curveType)) {
            MODEL_CURVES.add(this);
        }

    }

    /**
     * Removes curve from a curve list based on its type
     * @param curve Curve to remove
     */
    public static void removeCurve(Curve curve) {
        // Unlike deleteCurve, no listener is notified, and an untyped curve throws.
        if (curve.curveType == null) {
            throw new IllegalStateException("Curve type was not set. Can't remove curve");
        }
        if (EXPERIMENTAL_TYPE.equals(curve.curveType)) {
            EXPERIMENTAL_CURVES.remove(curve);
        }else if (MODEL_TYPE.equals(curve.curveType)) {
            MODEL_CURVES.remove(curve);
        }
    }

    /**
     * Gets an unmodifiable view of experimental curves list 
     * @return an unmodifiable view of experimental curves
     */
    public static List<Curve> getExperimentalCurves() {
        // A live view that reflects curves added or removed later.
        return Collections.unmodifiableList(EXPERIMENTAL_CURVES);
    }

    /**
     * Gets an unmodifiable view of model curves list 
     * @return an unmodifiable view of model curves
     */
    public static List<Curve> getModelCurves() {
        return Collections.unmodifiableList(MODEL_CURVES);
    }
}
