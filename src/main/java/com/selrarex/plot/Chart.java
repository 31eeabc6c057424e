/*
 * Builds a JFreeChart around a log-log plot and makes sure the application is initialised before
 * the chart is used. Under a student or demo licence it adds a small bottom subtitle showing the
 * licence type, placed to the right.
 */
package com.selrarex.plot;

import com.selrarex.SelraRex;
import com.selrarex.licensing.LicenseManager;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.EmptyBlock;
import org.jfree.chart.title.CompositeTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class Chart extends JFreeChart {

    private static Logger log = Logger.getLogger(Chart.class);

    public Chart() {
        super(Plot.createLogLogPlotInstance());
        if (!SelraRex.isInitialised()) {
            SelraRex.initialise();
        }
        // Registers the chart for plot change events so that it redraws when the plot changes.
        getPlot().addChangeListener(this);

        if (LicenseManager.getInstance().isStudentLicense() || LicenseManager.getInstance().isDemoLicense()) {
            TextTitle tt = new TextTitle(LicenseManager.getInstance().getLicense().getType().toString());
            // Makes the licence label two points smaller than the default title font.
            tt.setFont(tt.getFont().deriveFont( (float) (tt.getFont().getSize() - 2)));
            tt.setPadding(RectangleInsets.ZERO_INSETS);
            tt.setMargin(RectangleInsets.ZERO_INSETS);
            BlockContainer bc = new BlockContainer(new BorderArrangement());
            bc.setPadding(RectangleInsets.ZERO_INSETS);
            bc.setMargin(RectangleInsets.ZERO_INSETS);
            // A wide, empty centre block in the border arrangement pushes the licence label to the
            // right edge.
            EmptyBlock eb = new EmptyBlock(2000, 0);
            eb.setPadding(RectangleInsets.ZERO_INSETS);
            eb.setMargin(RectangleInsets.ZERO_INSETS);
            bc.add(eb);
            bc.add(tt, RectangleEdge.RIGHT);
            CompositeTitle titleContainer = new CompositeTitle(bc);
            titleContainer.setPosition(RectangleEdge.BOTTOM);
            addSubtitle(titleContainer);
        }
         
    }
}
