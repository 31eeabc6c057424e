/*
 * Builds an editing panel for one property, in a fixed order of sections. The conditions section
 * has the temperature, a ramp-count spinner for the two multi-ramp kinematic types only, and the
 * kinematic rows. The curve section has one field per MixedParameterDefinition; then come one
 * check box per output type, a red message line and Apply. refreshValues copies the property into
 * the widgets and rebuilds the kinematic rows whenever their number differs from the property's.
 * It runs at construction and on every propertyChanged event. updateParameters goes the other way:
 * it parses every entry before writing any of them, then writes, checks consistency and optionally
 * notifies the property's listeners, among which this form registered itself.
 */
package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.event.PropertyChangeEvent;
import com.selrarex.event.PropertyChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.models.MixedParameterDefinition;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyOutputsType;
import com.selrarex.wrapper.KINEMATIC_TYPE;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Edits one property: its temperature, its kinematic parameters (for the multi-ramp types, the
 * number of ramps first, then a time and a value per ramp), the mixed parameters of its curve
 * (x0, xf, number of points, scale, axis labels) and the stress components it outputs.
 * Values are written on Enter or Apply. An inconsistent range is reported with the message of
 * checkMixedParametersConsistency(), and the property cannot be drawn until it is corrected.
 */
public class PropertyEditForm extends JPanel implements PropertyChangeListener {

    protected static Logger log = Logger.getLogger(PropertyEditForm.class);

    /**
     * These are the items of the SCALE combo box. refreshValues selects the property's scale value
     * directly, and updateParameters passes the selected item's string to toValue.
     */
    private static final String[] SCALES = {"Linear", "Logarithmic"};

    private Property property;

    /**
     * One listener is shared by Enter in every text field and by Apply, and it always notifies.
     */
    private ActionListener apply = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateParameters(true);
        }
    };

    JTextField temperatureField = new JTextField(10);
    /**
     * The spinner exists only for multi-ramp types and stays null otherwise, which refreshValues
     * checks.
     */
    JSpinner rampCountSpinner;
    /**
     * Holds the kinematic rows. Entry i of kinematicFields edits kinematic parameter i, and
     * buildKinematicRows rebuilds both together.
     */
    JPanel kinematicPanel = new JPanel(new GridBagLayout());
    List<JTextField> kinematicFields = new ArrayList<JTextField>();
    /**
     * A LinkedHashMap keeps the order of MixedParameterDefinition.values(), so values are parsed
     * and written in the order the rows are shown.
     */
    Map<MixedParameterDefinition, JComponent> mixedFields = new LinkedHashMap<MixedParameterDefinition, JComponent>();
    Map<PropertyOutputsType, JCheckBox> outputCheckBoxes = new LinkedHashMap<PropertyOutputsType, JCheckBox>();
    JLabel messageLabel = new JLabel(" ");
    JButton applyButton = new JButton("Apply");

    public PropertyEditForm(Property property) {
        this.property = property;
        initComponents();
        refreshValues();
        property.addPropertyListener(this);
    }

    public Property getProperty() {
        return property;
    }

    private boolean isMultiRamp() {
        KINEMATIC_TYPE flow = property.getPropertyType().getFlowType();
        return flow == KINEMATIC_TYPE.SHEAR_MULTI_RAMP_RATE_KINEMATIC
                || flow == KINEMATIC_TYPE.SHEAR_MULTI_RAMP_STRESS_KINEMATIC;
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        int row = 0;

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row++;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        add(new JLabel(property.getPropertyType().getName()), c);

        JPanel conditionsPanel = new JPanel(new GridBagLayout());
        conditionsPanel.setBorder(BorderFactory.createTitledBorder("Conditions"));
        JLabel temperatureLabel = new JLabel("Temperature (K)", SelraRex.getIconFromResources("temperature16"), JLabel.LEADING);
        ModeEditForm.addRow(conditionsPanel, 0, temperatureLabel, temperatureField, 1);
        temperatureField.addActionListener(apply);
        if (isMultiRamp()) {
            // The spinner allows 0 to 100 ramps in steps of 1 and starts at 0; refreshValues then
            // sets it to half the kinematic parameter count.
            rampCountSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
            ModeEditForm.addRow(conditionsPanel, 1, new JLabel("Number of ramps"), rampCountSpinner, 1);
            // Every value change calls setRampCount, including one made by refreshValues. For an
            // even count, say 6, refreshValues sets 3, and setRampCount finds 2 × 3 equal to 6 and
            // returns at once.
            rampCountSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setRampCount(((Number) rampCountSpinner.getValue()).intValue());
                }
            });
        }
        c = new GridBagConstraints();
        c.gridx = 0;
        // Row 2 places the kinematic rows below the temperature (row 0) and the spinner (row 1);
        // spanning two columns covers both the label and the field columns.
        c.gridy = 2;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        conditionsPanel.add(kinematicPanel, c);
        addPanel(conditionsPanel, row++);

        JPanel curvePanel = new JPanel(new GridBagLayout());
        curvePanel.setBorder(BorderFactory.createTitledBorder("Curve"));
        int mixedRow = 0;
        // Each definition gets one row. SCALE gets a combo box, which has no Enter action; every
        // other definition gets a text field that applies on Enter.
        for (MixedParameterDefinition def : MixedParameterDefinition.values()) {
            JComponent field;
            if (def == MixedParameterDefinition.SCALE) {
                field = new JComboBox(SCALES);
            } else {
                field = new JTextField(10);
                ((JTextField) field).addActionListener(apply);
            }
            mixedFields.put(def, field);
            ModeEditForm.addRow(curvePanel, mixedRow++, new JLabel(def.getLabel()), field, 1);
        }
        addPanel(curvePanel, row++);

        JPanel outputsPanel = new JPanel(new GridBagLayout());
        outputsPanel.setBorder(BorderFactory.createTitledBorder("Stress components"));
        int column = 0;
        // The check boxes sit in a single row, left to right, each labelled with its enum
        // constant's name.
        for (PropertyOutputsType type : property.getPropertyType().getPropertyOutputsTypes()) {
            JCheckBox checkBox = new JCheckBox(type.name());
            outputCheckBoxes.put(type, checkBox);
            c = new GridBagConstraints();
            c.gridx = column++;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            outputsPanel.add(checkBox, c);
        }
        addPanel(outputsPanel, row++);

        messageLabel.setForeground(Color.RED);
        addPanel(messageLabel, row++);

        applyButton.addActionListener(apply);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.NORTHEAST;
        // The weighty on Apply's row takes all spare height. With NORTHEAST, the button stays at
        // the right just below the message line, and the sections above stay at the top.
        c.weighty = 1.0;
        c.insets = new Insets(2, 5, 5, 5);
        add(applyButton, c);
    }

    private void addPanel(JComponent panel, int row) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(2, 5, 2, 5);
        add(panel, c);
    }

    /**
     * Rebuilds one row per kinematic parameter of the property.
     */
    private void buildKinematicRows(int count) {
        // Emptying the panel and the list together keeps them in step. revalidate and repaint are
        // needed because rows can change after the panel is on screen.
        kinematicPanel.removeAll();
        kinematicFields.clear();
        for (int i = 0; i < count; i++) {
            String name = property.getKinematicParameterName(i);
            // Icons for these rows are looked up under the group name property_parameter.
            JTextField field = ModeEditForm.addParameterRow(kinematicPanel, i,
                    SelraRex.getIconForParameter("property_parameter", name), name);
            field.addActionListener(apply);
            kinematicFields.add(field);
        }
        kinematicPanel.revalidate();
        kinematicPanel.repaint();
    }

    /**
     * Sets the number of ramps n of a multi-ramp property: its kinematic parameters become n
     * (time, value) pairs. The values of the ramps that remain are kept.
     */
    private void setRampCount(int n) {
        // A negative count is treated as 0.
        int oldCount = Math.max(property.getKinematicParameterCount(), 0);
        // n ramps take 2n parameters, a time and a value for each. For example, going from 2 ramps
        // to 3 resizes 4 parameters to 6 and writes back the first 4. Going from 2 to 1 keeps the
        // first 2.
        if (oldCount == 2 * n) {
            return;
        }
        // The values are copied before the resize so that they can be written back after it.
        double[] old = new double[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = property.getKinematicParameter(i);
        }
        property.setKinematicParameterCount(2 * n);
        for (int i = 0; i < Math.min(oldCount, 2 * n); i++) {
            // Passing false sends no event per value; a single notification follows once all
            // values are written.
            property.setKinematicParameter(i, old[i], false);
        }
        property.notifyListeners(this, 1);
    }

    /**
     * Shows the property's current values.
     */
    private void refreshValues() {
        // The rows follow the property's count, so a count changed elsewhere rebuilds them here.
        int count = Math.max(property.getKinematicParameterCount(), 0);
        if (count != kinematicFields.size()) {
            buildKinematicRows(count);
        }
        // The spinner is set only when it differs, so an unchanged count fires no change event.
        // For example, a count of 6 shows 3 ramps.
        if (rampCountSpinner != null && ((Number) rampCountSpinner.getValue()).intValue() != count / 2) {
            rampCountSpinner.setValue(count / 2);
        }
        temperatureField.setText(String.valueOf(property.getTemperature()));
        for (int i = 0; i < count; i++) {
            kinematicFields.get(i).setText(String.valueOf(property.getKinematicParameter(i)));
        }
        for (Map.Entry<MixedParameterDefinition, JComponent> entry : mixedFields.entrySet()) {
            Object value = property.getMixedParameterValue(entry.getKey());
            // The scale value is selected as it stands in the combo box; for text fields, a null
            // value shows as an empty field.
            if (entry.getValue() instanceof JComboBox) {
                ((JComboBox) entry.getValue()).setSelectedItem(value);
            } else {
                ((JTextField) entry.getValue()).setText(value == null ? "" : value.toString());
            }
        }
        for (Map.Entry<PropertyOutputsType, JCheckBox> entry : outputCheckBoxes.entrySet()) {
            entry.getValue().setSelected(property.isOutputTypeSelected(entry.getKey()));
        }
    }

    /**
     * A NumberFormatException is turned into an IllegalArgumentException that names the field, so
     * a single catch in updateParameters reports every bad entry.
     */
    private static double parseDouble(JTextField field, String name) {
        try {
            return Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a number");
        }
    }

    /**
     * Writes the form into the property. Every entry is read first, so one that is not a number
     * changes nothing and is named in the form's message line. When the mixed parameters are not
     * consistent, the message of checkMixedParametersConsistency() is shown; the property keeps
     * them, so that Draw refuses it until they are corrected.
     * @param notify whether the property's listeners are told of the change
     */
    public void updateParameters(boolean notify) {
        // Everything is parsed into locals first; nothing reaches the property until every entry
        // has parsed.
        double temperature;
        double[] kinematic = new double[kinematicFields.size()];
        Map<MixedParameterDefinition, Object> mixed = new LinkedHashMap<MixedParameterDefinition, Object>();
        try {
            temperature = parseDouble(temperatureField, "Temperature");
            for (int i = 0; i < kinematic.length; i++) {
                kinematic[i] = parseDouble(kinematicFields.get(i), property.getKinematicParameterName(i));
            }
            for (Map.Entry<MixedParameterDefinition, JComponent> entry : mixedFields.entrySet()) {
                MixedParameterDefinition def = entry.getKey();
                String text = entry.getValue() instanceof JComboBox
                        ? String.valueOf(((JComboBox) entry.getValue()).getSelectedItem())
                        : ((JTextField) entry.getValue()).getText().trim();
                try {
                    // The inner catch gives NBR_PTS its own message. Any other
                    // IllegalArgumentException from toValue reaches the outer catch with its own
                    // message.
                    mixed.put(def, def.toValue(text));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(def == MixedParameterDefinition.NBR_PTS
                            ? "Number of points must be a positive integer" : def.getLabel() + " must be a number");
                }
            }
        } catch (IllegalArgumentException e) {
            // Returning here leaves the property exactly as it was.
            ModeEditForm.refuse(this, messageLabel, e.getMessage());
            return;
        }

        // Temperature and kinematic values are written first. A CPPException stops before the
        // mixed parameters and outputs are written, but any values set before the exception stay
        // set.
        try {
            property.setTemperature(temperature);
            for (int i = 0; i < kinematic.length; i++) {
                // No event is sent per value; notify below covers the whole update.
                property.setKinematicParameter(i, kinematic[i], false);
            }
        } catch (CPPException e) {
            log.error(e.getMessage(), e);
            ModeEditForm.refuse(this, messageLabel, e.getMessage());
            return;
        }
        for (Map.Entry<MixedParameterDefinition, Object> entry : mixed.entrySet()) {
            property.setMixedParameterValue(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<PropertyOutputsType, JCheckBox> entry : outputCheckBoxes.entrySet()) {
            property.setOutputTypeSelected(entry.getKey(), entry.getValue().isSelected());
        }

        // Consistency is checked after writing, so inconsistent values stay in the property. An
        // empty string means they are consistent, and the message line is cleared.
        String consistency = property.checkMixedParametersConsistency();
        if (!consistency.equals("")) {
            ModeEditForm.refuse(this, messageLabel, consistency);
        } else {
            messageLabel.setText(" ");
        }
        // Listeners are told once, after all writes; Enter and Apply always pass true.
        if (notify) {
            property.notifyListeners(this, 1);
        }
    }

    /**
     * Any property event refreshes every widget from the property.
     */
    public void propertyChanged(PropertyChangeEvent event) {
        refreshValues();
    }
}
