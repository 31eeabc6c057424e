package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.event.ModeChangeEvent;
import com.selrarex.event.ModeChangeListener;
import com.selrarex.exceptions.CPPException;
import com.selrarex.models.Mode;
import com.selrarex.util.Access;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Edits the material parameters of one mode: one row per parameter (its icon, or its name when
 * there is no icon, and its value), and below them the fitting constraints of the mode.
 * Values are written on Enter or Apply; values changed elsewhere (a fitting) are shown at once.
 */
public class ModeEditForm extends JPanel implements ModeChangeListener {

    protected static Logger log = Logger.getLogger(ModeEditForm.class);

    private Mode mode;
    private List<String> parameterNames = new ArrayList<String>();
    private List<JTextField> parameterFields = new ArrayList<JTextField>();
    private JLabel messageLabel = new JLabel(" ");
    private JButton applyButton = new JButton("Apply");
    private FittingModeEditor fittingModeEditor = new FittingModeEditor();

    public ModeEditForm(Mode mode) {
        this.mode = mode;
        initComponents();
        refreshValues();
        mode.addModeListener(this);
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        JLabel title = new JLabel(mode.getModeType().getName() + " mode");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        add(title, c);

        JPanel parametersPanel = new JPanel(new GridBagLayout());
        parametersPanel.setBorder(BorderFactory.createTitledBorder("Parameters"));
        ActionListener apply = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateParameters(true);
            }
        };
        int count = mode.getMaterialParameterCount();
        for (int i = 0; i < count; i++) {
            String name = mode.getMaterialParameterName(i);
            ImageIcon icon = SelraRex.getIconForParameter(mode.getModeType().getName(), name);
            JTextField field = addParameterRow(parametersPanel, i, icon, name);
            field.addActionListener(apply);
            parameterNames.add(name);
            parameterFields.add(field);
        }
        applyButton.addActionListener(apply);
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = count;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 2, 2, 2);
        parametersPanel.add(applyButton, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.insets = new Insets(2, 5, 2, 5);
        add(parametersPanel, c);

        messageLabel.setForeground(Color.RED);
        c.gridy = 2;
        add(messageLabel, c);

        fittingModeEditor.setBorder(BorderFactory.createTitledBorder("Fitting"));
        try {
            fittingModeEditor.setModelMode(mode);
        } catch (CPPException e) {
            log.error(e.getMessage(), e);
        }
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(2, 5, 2, 5);
        add(fittingModeEditor, c);
    }

    /**
     * Adds a parameter row (name, its icon where one exists, then a value field) to a
     * GridBagLayout panel and returns the field, whose tooltip is the name.
     */
    static JTextField addParameterRow(JPanel panel, int row, ImageIcon icon, String name) {
        JTextField field = new JTextField(10);
        field.setToolTipText(name);
        addRow(panel, row, new JLabel(name), field, 2);
        if (icon != null) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = row;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 2, 2, 2);
            panel.add(new JLabel(icon), c);
        }
        return field;
    }

    /**
     * Adds a row to a GridBagLayout panel: the label in the first column, the field filling the
     * given column.
     */
    static void addRow(JPanel panel, int row, JComponent label, JComponent field, int fieldColumn) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        panel.add(label, c);
        c = new GridBagConstraints();
        c.gridx = fieldColumn;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(2, 2, 2, 2);
        panel.add(field, c);
    }

    /**
     * Shows why an entry is refused: in the form's message line, or in a message box when the form
     * is no longer on screen (its Edit dialog was closed with OK).
     */
    static void refuse(JComponent form, final JLabel messageLabel, String message) {
        if (form.isShowing()) {
            messageLabel.setText("<html>" + message.trim().replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\n", "<br>") + "</html>");
            // the card may be scrolled: bring the message into view once it is laid out
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    messageLabel.scrollRectToVisible(new Rectangle(messageLabel.getSize()));
                }
            });
        } else {
            JOptionPane.showMessageDialog(Access.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows the mode's current values in the fields.
     */
    private void refreshValues() {
        for (int i = 0; i < parameterFields.size(); i++) {
            parameterFields.get(i).setText(String.valueOf(mode.getMaterialParameter(parameterNames.get(i))));
        }
    }

    /**
     * Writes the values of the fields into the mode with Mode.setMaterialParameter. Every field is
     * read first, so a value that is not a number changes nothing; it is named in the form's
     * message line. Only the values that differ from the mode's are written.
     * @param notify whether the mode's listeners are told of each change
     */
    public void updateParameters(boolean notify) {
        double[] values = new double[parameterFields.size()];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = Double.parseDouble(parameterFields.get(i).getText().trim());
            } catch (NumberFormatException e) {
                refuse(this, messageLabel, parameterNames.get(i) + " must be a number");
                return;
            }
        }
        messageLabel.setText(" ");
        for (int i = 0; i < values.length; i++) {
            String name = parameterNames.get(i);
            if (values[i] == mode.getMaterialParameter(name)) {
                continue;
            }
            try {
                mode.setMaterialParameter(name, values[i], notify);
            } catch (CPPException e) {
                log.error(e.getMessage(), e);
                refuse(this, messageLabel, name + ": " + e.getMessage());
            }
        }
        refreshValues();
    }

    /**
     * A fitting changes the parameters from its own thread; the fields are set on the event
     * thread.
     */
    public void modeChanged(ModeChangeEvent event) {
        if (SwingUtilities.isEventDispatchThread()) {
            refreshValues();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshValues();
                }
            });
        }
    }
}
