/*
 * Shows a model's name in bold with an icon and, below it, an HTML summary: the temperature
 * dependence, then the modes, properties and fittings, each list with its count and one item per
 * line. setFluidModel moves both listener registrations from the previous model to the new one and
 * then refreshes. After that, refresh runs on every model change event, on a property change only
 * when it names the temperature dependence, and each time the panel is shown. Until a model is
 * set, refresh does nothing and both labels stay empty.
 */
package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelChangeEvent;
import com.selrarex.event.FluidModelChangeListener;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Card of a model node: the model's name and a summary of its modes, properties, fittings and
 * temperature dependence, kept current on the model's events (and on showing, for renames).
 */
public class FluidModelNodeForm extends JPanel implements FluidModelChangeListener, PropertyChangeListener {

    /**
     * The model on show; it is null until setFluidModel is called, and refresh returns early while
     * it is.
     */
    private FluidModel fluidModel;
    private JLabel nameLabel = new JLabel();
    private JLabel summaryLabel = new JLabel();

    public FluidModelNodeForm() {
        setLayout(new GridBagLayout());

        nameLabel.setIcon(SelraRex.getIconFromResources("FluidModelSmallIcon"));
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        add(nameLabel, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        // Only the summary cell takes weight, so all spare width and height go to it and the name
        // cell stays at the top-left. NORTHWEST keeps the summary text at the top-left of that
        // space.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(2, 5, 5, 5);
        add(summaryLabel, c);

        // Refreshing on each show picks up changes made while the card was hidden, whether or not
        // a handled event reported them.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refresh();
            }
        });
    }

    public void setFluidModel(FluidModel fluidModel) {
        // The card unregisters from the previous model first, so that model no longer refreshes
        // this card.
        if (this.fluidModel != null) {
            this.fluidModel.removeFluidModelChangedListener(this);
            this.fluidModel.removePropertyChangeListener(this);
        }
        this.fluidModel = fluidModel;
        // The argument must not be null, since it is dereferenced here.
        fluidModel.addFluidModelChangedListener(this);
        fluidModel.addPropertyChangeListener(this);
        refresh();
    }

    private void refresh() {
        if (fluidModel == null) {
            return;
        }
        nameLabel.setText(fluidModel.getName());
        // a list, one item a line below its title, so long names do not squeeze into a narrow column
        StringBuilder sb = new StringBuilder("<html>");
        sb.append("Temperature dependence: ")
                .append(fluidModel.getTemperatureDependence() == null ? "None" : fluidModel.getTemperatureDependence().toString());
        row(sb, "Modes", fluidModel.getModes());
        row(sb, "Properties", fluidModel.getProperties());
        row(sb, "Fittings", fluidModel.getFittingTasks());
        sb.append("</html>");
        summaryLabel.setText(sb.toString());
    }

    /**
     * The two breaks leave a blank line before each title, and the title carries the list's size.
     * For two modes this gives "Modes (2):", then each item's toString on its own line, indented
     * by four non-breaking spaces. An empty list shows only its title, with (0).
     */
    private static void row(StringBuilder sb, String title, List<?> items) {
        sb.append("<br><br>").append(title).append(" (").append(items.size()).append("):");
        for (Object o : items) {
            sb.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append(o);
            // The mode type's string form is added in brackets only when the mode's text does not
            // already start with the type's name. This keeps the type from being shown twice.
            if (o instanceof Mode && !o.toString().startsWith(((Mode) o).getModeType().getName())) {
                sb.append(" (").append(((Mode) o).getModeType()).append(")");
            }
        }
    }

    public void fluidModelChanged(FluidModelChangeEvent e) {
        refresh();
    }

    /**
     * Property changes with any other name are ignored here.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (FluidModel.TEMPERATURE_DEPENDENCE_PROPERTY.equals(evt.getPropertyName())) {
            refresh();
        }
    }
}
