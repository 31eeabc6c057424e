/*
 * Shows and edits a FluidModel's temperature dependence. The combo box lists the model's available
 * dependences, and the panel below it has one row per parameter of the dependence currently shown.
 * The form listens to the model and to that dependence. A change of dependence rebuilds the rows,
 * a change of the available list refills the combo box, and a parameter change refreshes the field
 * texts. The updating flag stops selections made by the code from being sent back to the model.
 * Apply, or Enter in any field, writes all the fields at once.
 */
package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.exceptions.CPPException;
import com.selrarex.models.FluidModel;
import com.selrarex.models.TemperatureDependence;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Card of the Temperature Dependence node: chooses the model's temperature dependence among the
 * available ones and edits its parameters. It follows the model, so a dependence set elsewhere
 * (a file, a copy, or the reset of a GN-only kind on a viscoelastic model) is shown.
 */
public class TemperatureDependenceNodeForm extends JPanel implements PropertyChangeListener {

    protected static Logger log = Logger.getLogger(TemperatureDependenceNodeForm.class);

    /**
     * The model is set only through setFluidModel, which moves the form's listener from the
     * previous model to the new one.
     */
    private FluidModel fluidModel;
    /** The dependence whose parameters are shown. */
    private TemperatureDependence shown;
    /** True while the combo box is set from the model, so that its selection is not sent back. */
    private boolean updating = false;

    /**
     * A raw combo box: its items are whatever objects getAvailableTemperatureDependences returns.
     */
    private JComboBox typeComboBox = new JComboBox();
    private JPanel parametersPanel = new JPanel(new GridBagLayout());
    private JLabel messageLabel = new JLabel(" ");
    private JButton applyButton = new JButton("Apply");
    /**
     * parameterFields.get(i) holds parameter i of shown; the list is cleared and refilled with the
     * rows, so the indexes stay matched.
     */
    private List<JTextField> parameterFields = new ArrayList<JTextField>();
    /** Enter in a field and the Apply button write the fields into the dependence. */
    private ActionListener apply = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateParameters();
        }
    };

    public TemperatureDependenceNodeForm() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        JLabel label = new JLabel("Temperature dependence", SelraRex.getIconFromResources("temperature16"), JLabel.LEADING);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        add(label, c);

        typeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only the SELECTED half of a change counts; the DESELECTED event for the old item
                // is ignored.
                if (evt.getStateChange() == ItemEvent.SELECTED && !updating && fluidModel != null) {
                    // The model then fires its temperature-dependence change back to this form,
                    // which rebuilds the parameter rows through propertyChange.
                    fluidModel.setTemperatureDependence((TemperatureDependence) evt.getItem());
                }
            }
        });
        // below its label: the longest names would not fit beside it in the card's width
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(0, 5, 5, 5);
        add(typeComboBox, c);

        parametersPanel.setBorder(BorderFactory.createTitledBorder("Parameters"));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(2, 5, 2, 5);
        add(parametersPanel, c);

        // The same listener serves the button and every field's Enter key.
        applyButton.addActionListener(apply);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 3;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 5, 2, 5);
        add(applyButton, c);

        messageLabel.setForeground(Color.RED);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        // weighty 1 on the last row takes the spare height, so the rows above stay packed at the
        // top.
        c.weighty = 1.0;
        c.insets = new Insets(2, 5, 2, 5);
        add(messageLabel, c);
    }

    public void setFluidModel(FluidModel fluidModel) {
        // The form stops listening to the previous model, so it follows only one model at a time.
        if (this.fluidModel != null) {
            this.fluidModel.removePropertyChangeListener(this);
        }
        this.fluidModel = fluidModel;
        fillComboBox();
        showTemperatureDependence(fluidModel.getTemperatureDependence());
        // The listener is added only after the combo box and rows are in place.
        fluidModel.addPropertyChangeListener(this);
    }

    private void fillComboBox() {
        // setModel and setSelectedItem fire selection events. The flag keeps the item listener
        // from writing the current dependence back into the model.
        updating = true;
        typeComboBox.setModel(new DefaultComboBoxModel(fluidModel.getAvailableTemperatureDependences().toArray()));
        typeComboBox.setSelectedItem(fluidModel.getTemperatureDependence());
        updating = false;
    }

    /**
     * Selects the dependence in the combo box and rebuilds its parameter rows.
     */
    private void showTemperatureDependence(TemperatureDependence td) {
        updating = true;
        // The selection is set even when the combo box already matches, for example after
        // fillComboBox; the flag keeps it from reaching the model.
        typeComboBox.setSelectedItem(td);
        updating = false;

        // The form moves its listener from the old dependence to the new one, so only the shown
        // dependence can refresh the fields.
        if (shown != null) {
            shown.removePropertyChangeListener(this);
        }
        shown = td;
        parametersPanel.removeAll();
        parameterFields.clear();
        messageLabel.setText(" ");
        if (td != null) {
            // One row is built per parameter, from index 0 to getParameterCount() - 1; a
            // dependence with no parameters gets no rows.
            for (int i = 0; i < td.getParameterCount(); i++) {
                String name = td.getParameterName(i);
                // The icon is looked up by the dependence's toString and the parameter name, so
                // dependences with the same parameter name can show different icons.
                JTextField field = ModeEditForm.addParameterRow(parametersPanel, i,
                        SelraRex.getIconForParameter(td.toString(), name), name);
                field.addActionListener(apply);
                parameterFields.add(field);
            }
            td.addPropertyChangeListener(this);
            // Fields exist only when td is not null, so refreshValues always finds shown set when
            // it has fields to fill.
            refreshValues();
        }
        // With a null dependence, or one with no parameters, the list is empty and Apply is
        // disabled, so updateParameters is never reached without a dependence.
        applyButton.setEnabled(!parameterFields.isEmpty());
        // The rows change after the card is already on screen, so the panel has to be laid out and
        // painted again.
        parametersPanel.revalidate();
        parametersPanel.repaint();
    }

    private void refreshValues() {
        for (int i = 0; i < parameterFields.size(); i++) {
            // Each field shows the stored value's String.valueOf text, for example 0.5 as 0.5 and
            // 0.00001 as 1.0E-5.
            parameterFields.get(i).setText(String.valueOf(shown.getParameter(i)));
        }
    }

    /**
     * Writes the fields into the shown dependence with TemperatureDependence.setParameter. All
     * fields are read first, so an entry that is not a number changes nothing.
     */
    private void updateParameters() {
        double[] values = new double[parameterFields.size()];
        for (int i = 0; i < values.length; i++) {
            try {
                // Surrounding spaces are ignored. For example, " 2.5 " parses to 2.5, while "2,5"
                // fails and stops the whole update.
                values[i] = Double.parseDouble(parameterFields.get(i).getText().trim());
            } catch (NumberFormatException e) {
                // Only the first field that fails is named, and the method returns before any
                // parameter is written.
                messageLabel.setText(shown.getParameterName(i) + " must be a number");
                return;
            }
        }
        // Parsing has succeeded, so the message is cleared before the writes.
        messageLabel.setText(" ");
        TemperatureDependence td = shown;
        for (int i = 0; i < values.length; i++) {
            try {
                // Parameters are written in index order, and each is looked up by its name.
                td.setParameter(td.getParameterName(i), values[i], true);
            } catch (CPPException e) {
                log.error(e.getMessage(), e);
                // A rejected parameter is logged and reported, and the loop goes on with the rest,
                // so the message names the last rejected one.
                messageLabel.setText(td.getParameterName(i) + ": " + e.getMessage());
            }
        }
        // The fields are rewritten from the dependence, so a rejected entry shows the value the
        // dependence still holds.
        refreshValues();
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // a fitting sets the parameters from its own thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The same event is handled again on the event thread; a parameter refresh
                    // then reads the values current at that moment.
                    propertyChange(evt);
                }
            });
            return;
        }
        String name = evt.getPropertyName();
        // The new value may be null; showTemperatureDependence then clears the rows.
        if (FluidModel.TEMPERATURE_DEPENDENCE_PROPERTY.equals(name)) {
            showTemperatureDependence((TemperatureDependence) evt.getNewValue());
        } else if (FluidModel.AVAILABLE_TEMPERATURE_DEPENDENCES_PROPERTY.equals(name)) {
            // Refilling also reselects the model's current dependence, but the parameter rows are
            // left as they are.
            fillComboBox();
        } else if (TemperatureDependence.PARAMETER_PROPERTY.equals(name) && evt.getSource() == shown) {
            refreshValues();
        }
    }
}
