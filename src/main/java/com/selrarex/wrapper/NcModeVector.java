package com.selrarex.wrapper;

import java.util.ArrayList;

/**
 * The modes of a model, handed together to the coupled solver.
 */
public class NcModeVector extends ArrayList<NcMode> {
	private static final long serialVersionUID = 1L;
}
