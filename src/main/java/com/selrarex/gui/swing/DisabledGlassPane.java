package com.selrarex.gui.swing;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXBusyLabel;

/**
 * Glass pane that blocks mouse and keyboard input and shows a busy
 * indicator while active
 *
 */
public class DisabledGlassPane extends JComponent implements KeyListener
{
    // ==========================================================================
    // Instance Variables
    // ==========================================================================
    
    /**
     * Label holding the busy indicator image
     */
    private JXBusyLabel busyLabel; 
    
    // ==========================================================================
    // Constructors
    // ==========================================================================
    
    /**
     * Creates the glass pane with the busy indicator in the top right corner
     */
    public DisabledGlassPane() 
    {
        // The GridBag anchor NORTHEAST with full weights pushes the label into the top-right
        // corner, 30 pixels down and 15 pixels in from the right.
        busyLabel = new JXBusyLabel();
        
        setLayout(new GridBagLayout());
        
        final GridBagConstraints g = new GridBagConstraints();
        g.anchor = GridBagConstraints.NORTHEAST;
        g.weightx = 1.0;
        g.weighty = 1.0;
        g.insets = new Insets(30, 0, 0, 15);
        
        add(busyLabel, g);

        // These empty listeners make the visible pane take mouse events so components beneath do
        // not get them.
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(this);
        
        // Without this, Tab and Shift+Tab would be handled as focus traversal instead of reaching
        // this key listener.
        setFocusTraversalKeysEnabled(false);
    }

    // ==========================================================================
    // Public Methods for the GlassPane
    // ==========================================================================
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void keyPressed(KeyEvent e)
    {
        e.consume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void keyTyped(KeyEvent e) {}

    /**
     * {@inheritDoc}
     */
    @Override
	public void keyReleased(KeyEvent e)
    {
        e.consume();
    }
    
    /**
     * Activates this locked InternalFrame glass pane
     */
    public void activate() {
        // The message argument is not used.
        activate(null);
    }

    /**
     * Activates this locked InternalFrame glass pane
     * @param msg ignored
     */
    public void activate(final String msg)
    {
        busyLabel.setEnabled(true);
        busyLabel.setBusy(true);
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        setVisible(true);
        // Focus is requested after setVisible, since a hidden component cannot take focus; key
        // blocking depends on the pane holding focus.
        requestFocusInWindow();
    }

    /**
     * DeActivates this locked InternalFrame glass pane
     */
    public void deactivate()
    {
        busyLabel.setBusy(false);        
        busyLabel.setEnabled(false);
                
        // A null cursor falls back to the parent's cursor.
        setCursor(null);
        setVisible(false);
    }
}
