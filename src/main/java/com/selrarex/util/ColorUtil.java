package com.selrarex.util;

import java.awt.Color;
import java.util.HashMap;

public class ColorUtil {
	/**
	 * Named colors accepted by getColor and getColorAsHex. Keys must stay lower case.
	 */
	private final static HashMap<String, Color> colorsMap = new HashMap<String, Color>();
	static {
		colorsMap.put("black", Color.BLACK);
		colorsMap.put("white", Color.WHITE);
		colorsMap.put("red", Color.RED);
		colorsMap.put("yellow", Color.YELLOW);
		// Color(int) reads 0xRRGGBB and ignores the alpha bits, so the result is opaque. For
		// example, "00FF00" parses to 65280, which is green only.
		colorsMap.put("lime", new Color(Integer.parseInt("00FF00", 16)));
		colorsMap.put("aqua", new Color(Integer.parseInt("00FFFF", 16)));
		colorsMap.put("blue", Color.BLUE);
		colorsMap.put("fuchsia", new Color(Integer.parseInt("FF00FF", 16)));
		colorsMap.put("gray", Color.GRAY);
		colorsMap.put("silver", new Color(Integer.parseInt("C0C0C0", 16)));
		colorsMap.put("maroon", new Color(Integer.parseInt("800000", 16)));
		colorsMap.put("olive", new Color(Integer.parseInt("808000", 16)));
		colorsMap.put("green", Color.GREEN);
		colorsMap.put("teal", new Color(Integer.parseInt("008080", 16)));
		colorsMap.put("navy", new Color(Integer.parseInt("000080", 16)));
		colorsMap.put("purple", new Color(Integer.parseInt("800080", 16)));
		colorsMap.put("brown", new Color(Integer.parseInt("5C3317", 16)));
		colorsMap.put("darkgreen", new Color(Integer.parseInt("006400", 16)));
		colorsMap.put("cyan", Color.CYAN);
		// keys are lower case because lookups lower-case the requested name
		colorsMap.put("darkgray", Color.DARK_GRAY);
		colorsMap.put("lightgray", Color.LIGHT_GRAY);
		colorsMap.put("magenta", Color.MAGENTA);
		colorsMap.put("orange", Color.ORANGE);
		colorsMap.put("pink", Color.PINK);
	}

	/**
	 *
	 * @param colorToString
	 *            constant colors :
	 *            http://www.w3.org/TR/REC-html40/types.html#h-6.5 or string
	 *            # representation such as #FF00FF (not case sensitive)
	 * @return the color, or null if the name is not known
	 * @throws NumberFormatException
	 */
	public static Color getColor(String colorToString) {
		// A null argument throws NullPointerException here.
		if (colorToString.startsWith("#")) {
			String hexColor = colorToString.substring(1).toLowerCase();
			// Only strings longer than 6 are rejected. A shorter string parses as a smaller
			// number, so "#FF" gives 0x0000FF, which is blue. An empty or non-hex string makes
			// parseInt throw NumberFormatException.
			if (hexColor.length() > 6) {
				throw new NumberFormatException(hexColor + " is not a 24 bit representation of the color, string too long");
			}
			return new Color(Integer.parseInt(hexColor, 16));
		} else {
			// An unknown name returns null rather than throwing.
			return colorsMap.get(colorToString.toLowerCase());
		}
	}
	/**
	 *
	 * @param colorToString
	 *            constant colors :
	 *            http://www.w3.org/TR/REC-html40/types.html#h-6.5 or string
	 *            # representation such as #FF00FF (not case sensitive)
	 * @return the color as a hex string without the leading #
	 * @throws NumberFormatException
	 */
	public static String getColorAsHex(String colorToString) {
		if (colorToString.startsWith("#")) {
			String hexColor = colorToString.substring(1).toLowerCase();
			if (hexColor.length() > 6) {
				throw new NumberFormatException(hexColor + " is not a 24 bit representation of the color, string too long");
			}
			// Hex input is returned lower-cased, unpadded and unparsed, so "#FF" returns "ff".
			return hexColor;
		} else {
			Color color = colorsMap.get(colorToString.toLowerCase());
			// For example, "maroon" gives "800000".
			if (color == null) {
				throw new NumberFormatException(colorToString + " is not a known color name");
			}
			return String.format("%1$02x%2$02x%3$02x",color.getRed(), color.getGreen(),color.getBlue());
		}
	}
}
