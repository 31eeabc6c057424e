package com.selrarex.databinding;

/**
 * A mixed parameter of a property, stored as text and turned back into its
 * value by the parameter definition.
 */
public class MixedParameterMapItem {

    private String key;
    private String stringValue;

    public MixedParameterMapItem() {
    }

    public MixedParameterMapItem(String key, String stringValue) {
        this.key = key;
        this.stringValue = stringValue;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
