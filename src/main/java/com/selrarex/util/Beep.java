/*
 * Sounds the default toolkit's system beep as a side effect of construction.
 */
package com.selrarex.util;

import java.awt.Toolkit;

public class Beep {

	public Beep() {
		Toolkit.getDefaultToolkit().beep();
	}

}
