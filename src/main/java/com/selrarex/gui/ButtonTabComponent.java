package com.selrarex.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Tab header showing this tab's title and a close button. Call initialize before showing it; until
 * then pane is a private placeholder JTabbedPane.
 */
public class ButtonTabComponent extends JPanel {

	private JTabbedPane pane;

	public ButtonTabComponent() {
		initComponents();
	}

	/**
	 * The id is only the label's starting text, because getText reads the live title from the
	 * pane. A null pane is rejected.
	 */
	public void initialize(String id, final JTabbedPane pane) {
		if (pane == null)
			throw new NullPointerException("TabbedPane is null");
		this.pane = pane;
		setOpaque(false);
		// make JLabel read titles from JTabbedPane
		JLabel label = new JLabel(id) {
			public String getText() {
				// The index is looked up on every call, so the label follows title changes and
				// index shifts after removals. It is null while this component is not a tab
				// component of the pane.
				int i = pane.indexOfTabComponent(ButtonTabComponent.this);
				if (i != -1)
					return pane.getTitleAt(i);
				return null;
			}
		};
		add(label);
		// add more space between the label and the button
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(new TabButton());
		// add more space to the top of the component
		setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
	}

	private class TabButton extends JButton implements ActionListener {
		public TabButton() {
			setPreferredSize(new Dimension(17, 17));
			setToolTipText("close this tab");
			// Make the button look the same for all Laf's
			setUI(new BasicButtonUI());
			// Make it transparent
			setContentAreaFilled(false);
			// No need to be focusable
			setFocusable(false);
			setBorder(BorderFactory.createEtchedBorder());
			// The border shows only while the mouse hovers; buttonMouseListener turns it on and
			// off.
			setBorderPainted(false);
			// Making nice rollover effect
			addMouseListener(buttonMouseListener);

			setRolloverEnabled(true);
			// Close the proper tab by clicking the button
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			int i = pane.indexOfTabComponent(ButtonTabComponent.this);
			// The last remaining tab is never removed; clicking then does nothing.
			if (i != -1 && pane.getTabCount() > 1) {
				pane.remove(i);
			}
		}

		/**
		 * Left empty so a look-and-feel change cannot replace the BasicButtonUI set in the
		 * constructor.
		 */
		public void updateUI() {
			// we don't want to update UI for this button
		}

		// paint the cross
		protected void paintComponent(Graphics g) {
			// No need to draw cross for single tab
			if (pane.getTabCount() == 1)
				return;
			super.paintComponent(g);
			// Draws on a copy so the translate, stroke and colour stay off the caller's Graphics;
			// the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			// shift the image for pressed buttons
			if (getModel().isPressed()) {
				g2.translate(1, 1);
			}
			g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.setColor(Color.BLACK);
			if (getModel().isRollover()) {
				g2.setColor(Color.RED);
			}
			// With the 17x17 size, each line of the cross runs from 4 to 12 px on both axes.
			int delta = 4;
			g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
			g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
			g2.dispose();
		}
	}

	/**
	 * Hover feedback, skipped when only one tab is left, as the cross is hidden then.
	 */
	private final MouseListener buttonMouseListener = new MouseAdapter() {
		public void mouseEntered(MouseEvent event) {
			// No need to add border for single tab
			if (pane.getTabCount() == 1)
				return;
			Component component = event.getComponent();
			if (component instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) component;
				button.setBorderPainted(true);
			}
		}

		public void mouseExited(MouseEvent event) {
			// No need to remove border for single tab
			if (pane.getTabCount() == 1)
				return;
			Component component = event.getComponent();
			if (component instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) component;
				button.setBorderPainted(false);
			}
		}
	};

	private void initComponents() {
		pane = new JTabbedPane();
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
	}
}
