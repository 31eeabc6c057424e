package com.selrarex.databinding;

/**
 * A named numeric parameter, as written to and read from a project file
 * (material, kinematic and temperature dependence parameters).
 */
public class ParameterMapItem {

    private String key;
    private Double value;

    public ParameterMapItem() {
    }

    public ParameterMapItem(String key, Double value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
