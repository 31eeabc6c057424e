package com.selrarex.plot;

import javax.swing.DefaultListModel;

public class CurveListModel extends DefaultListModel<Curve>{

    /**
     * Adds curve to list model if model does not contain it
     * @param curve curve to add
     */
    public void addCurve(Curve curve) {
        // Skips curves already present, so each curve appears at most once.
        if (!contains(curve)) {
            addElement(curve);
        }
    }

    /**
     * Removes curve if it exists in model.
     * Removes it from origin list associated with curve type (delegates removal to Curve class)
     * @param curve curve to delete
     */
    public void deleteCurve(Curve curve) {
        // Only curves held by this model are removed globally, which also notifies the curve life
        // listeners.
        if (contains(curve)) {
            removeElement(curve);
            Curve.deleteCurve(curve);
        }
    }
}
