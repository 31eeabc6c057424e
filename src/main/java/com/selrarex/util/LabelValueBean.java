package com.selrarex.util;

/**
 * A value shown under a label, e.g. as an entry of a combo box, which displays toString.
 */
public class LabelValueBean {
	private final String label;
	private final Object value;

	public LabelValueBean(String label, Object value) {
		this.label = label;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * @return true if this entry has the given label and holds the very same value
	 */
	public boolean isSameAs(String label, Object value) {
		return this.value == value && (this.label == null ? label == null : this.label.equals(label));
	}

	@Override
	public String toString() {
		return label;
	}
}
