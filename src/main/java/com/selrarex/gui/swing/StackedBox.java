package com.selrarex.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Boxes stacked vertically, each under a title bar. A click on a title bar hides or shows its
 * box.
 */
public class StackedBox extends JPanel {

    public StackedBox() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /**
     * Adds a box under a title bar, at the bottom of the stack. The box starts shown.
     * @param title the text of the title bar
     * @param component the content of the box
     */
    public void addBox(String title, final Component component) {
        JPanel titleAndBox = new JPanel(new BorderLayout());
        titleAndBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        JButton titleBar = new JButton(title);
        titleBar.setHorizontalAlignment(SwingConstants.LEFT);
        titleBar.setFocusable(false);
        titleBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        titleBar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                component.setVisible(!component.isVisible());
                revalidate();
                repaint();
            }
        });
        titleAndBox.add(titleBar, BorderLayout.NORTH);
        if (component instanceof JComponent) {
            ((JComponent) component).setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        }
        titleAndBox.add(component, BorderLayout.CENTER);
        add(titleAndBox);
    }
}
