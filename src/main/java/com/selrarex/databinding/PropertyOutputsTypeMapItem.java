package com.selrarex.databinding;

/**
 * A selected output of a property, named by its native output type.
 */
public class PropertyOutputsTypeMapItem {

    private String type;

    public PropertyOutputsTypeMapItem() {
    }

    public PropertyOutputsTypeMapItem(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
