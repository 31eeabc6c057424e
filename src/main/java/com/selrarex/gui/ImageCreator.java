package com.selrarex.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Draws the icons that are not read from the resources.
 */
public class ImageCreator {

    /** Width and height of the single-letter icons. */
    private static final int SIZE = 16;

    private ImageCreator() {
    }

    /**
     * Draws a letter, centred, on a transparent 16x16 image.
     * @param letter the letter to draw
     * @param bold true for a bold letter
     * @param color the colour of the letter
     * @return the icon
     */
    public static ImageIcon getSingleLetterIcon(char letter, boolean bold, Color color) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, 14));
            g.setColor(color);
            FontMetrics fm = g.getFontMetrics();
            String text = String.valueOf(letter);
            int x = (SIZE - fm.stringWidth(text)) / 2;
            int y = (SIZE - fm.getHeight()) / 2 + fm.getAscent();
            g.drawString(text, x, y);
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }

    /**
     * Gives the standard icon of the look and feel under a UIManager key (see Constants, e.g.
     * "OptionPane.errorIcon") as an ImageIcon.
     * @param name the UIManager key
     * @return the icon, or null if the look and feel has none under this key
     */
    public static ImageIcon getStandardIconImage(String name) {
        Icon icon = UIManager.getIcon(name);
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return null;
        }
        if (icon instanceof ImageIcon) {
            return (ImageIcon) icon;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            icon.paintIcon(null, g, 0, 0);
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }
}
