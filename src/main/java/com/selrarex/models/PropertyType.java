/*
 * Defines a fixed set of property types as static constants, each with a display name, a steady
 * flag, a KINEMATIC_TYPE and a linear flag, plus an NcPropertyType built from the same four
 * values. Each constructor call registers its instance in an insertion-ordered map keyed by
 * display name, which gives lookup by name and listings in declaration order. All types share one
 * list of the six output types.
 */
package com.selrarex.models;

import com.selrarex.wrapper.KINEMATIC_TYPE;
import com.selrarex.wrapper.NcPropertyType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PropertyType {

    /**
     * Must stay declared above the constants: static fields initialise in text order, and each
     * constant's constructor puts itself into this map, which would still be null otherwise.
     */
    private static LinkedHashMap<String, PropertyType> PROPERTY_TYPES = new LinkedHashMap<String, PropertyType>();

    // SHEAR_OSC
    public static final PropertyType SHEAR_STORAGE_MODULUS = new PropertyType("Shear Storage Modulus", false, KINEMATIC_TYPE.SHEAR_LINEAR_KINEMATIC, true);
    public static final PropertyType SHEAR_LOSS_MODULUS = new PropertyType("Shear Loss Modulus", false, KINEMATIC_TYPE.SHEAR_LINEAR_KINEMATIC, true);
    // OTHER
    public static final PropertyType STEADY_SHEAR_VISCOSITY = new PropertyType("Steady Shear Viscosity", true, KINEMATIC_TYPE.SHEAR_KINEMATIC, false);
    public static final PropertyType FIRST_NORMAL_STRESS_COEFFICIENT = new PropertyType("First Normal Stress Coefficient", true, KINEMATIC_TYPE.SHEAR_KINEMATIC, false);
    public static final PropertyType SECOND_NORMAL_STRESS_COEFFICIENT = new PropertyType("Second Normal Stress Coefficient", true, KINEMATIC_TYPE.SHEAR_KINEMATIC, false);
    public static final PropertyType SHEAR_STRESS_GROWTH_COEFFICIENT = new PropertyType("Shear Stress Growth Coefficient", false, KINEMATIC_TYPE.SHEAR_KINEMATIC, false);
    public static final PropertyType FIRST_NORMAL_STRESS_GROWTH_COEFFICIENT = new PropertyType("First Normal Stress Growth Coefficient", false, KINEMATIC_TYPE.SHEAR_KINEMATIC, false);
    public static final PropertyType SECOND_NORMAL_STRESS_GROWTH_COEFFICIENT = new PropertyType("Second Normal Stress Growth Coefficient", false, KINEMATIC_TYPE.SHEAR_KINEMATIC, false);

    public static final PropertyType TENSILE_STRESS_GROWTH_COEFFICIENT = new PropertyType("Tensile Stress Growth Coefficient", false, KINEMATIC_TYPE.UNIAXIAL_EXTENSION_KINEMATIC, false);
    public static final PropertyType TENSILE_VISCOSITY = new PropertyType("Tensile Viscosity", true, KINEMATIC_TYPE.UNIAXIAL_EXTENSION_KINEMATIC, false);

    public static final PropertyType BIAXIAL_EXTENSIONAL_VISCOSITY = new PropertyType("Biaxial Extensional Viscosity", true, KINEMATIC_TYPE.BIAXIAL_EXTENSION_KINEMATIC, false);
    public static final PropertyType BIAXIAL_STRESS_GROWTH_COEFFICIENT = new PropertyType("Biaxial Stress Growth Coefficient", false, KINEMATIC_TYPE.BIAXIAL_EXTENSION_KINEMATIC, false);

    public static final PropertyType PLANAR_EXTENSIONAL_VISCOSITY = new PropertyType("Planar Extensional Viscosity", true, KINEMATIC_TYPE.PLANAR_EXTENSION_KINEMATIC, false);
    public static final PropertyType PLANAR_STRESS_GROWTH_COEFFICIENT = new PropertyType("Planar Stress Growth Coefficient", false, KINEMATIC_TYPE.PLANAR_EXTENSION_KINEMATIC, false);

    public static final PropertyType SHEAR_STRESS_IN_LAOS = new PropertyType("Shear Stress in LAOS", false, KINEMATIC_TYPE.SHEAR_LAOS, false);
    public static final PropertyType MULTI_RAMP_SHEAR_STRESS = new PropertyType("Multi-Ramp Shear Stress", false, KINEMATIC_TYPE.SHEAR_MULTI_RAMP_RATE_KINEMATIC, false);
    public static final PropertyType MULTI_RAMP_SHEAR_RATE = new PropertyType("Multi-Ramp Shear Rate", false, KINEMATIC_TYPE.SHEAR_MULTI_RAMP_STRESS_KINEMATIC, false);

    private NcPropertyType cppPropertyType;

    String name;

    private boolean steady;
    private KINEMATIC_TYPE flowType;
    private boolean linear;

    /**
     * Private, so the constants above are the only instances; a second type reusing a name would
     * replace the earlier one in the map.
     */
    private PropertyType(String aName, boolean steady, KINEMATIC_TYPE flowType, boolean linear) {

        this.name = aName;
        this.steady = steady;
        this.flowType = flowType;
        this.linear = linear;
        cppPropertyType = new NcPropertyType(aName, steady, flowType, linear);

        PROPERTY_TYPES.put(this.name, this);
    }

    public static PropertyType getPropertyType(String key) {
        // Returns null for an unknown name, and valueOf does the same, unlike an enum's valueOf,
        // which throws.
        return PROPERTY_TYPES.get(key);
    }

    public static PropertyType valueOf(String key) {
        return getPropertyType(key);
    }
    public static PropertyType[] getPropertyTypes() {
        // A new array on each call, in declaration order.
        return PROPERTY_TYPES.values().toArray(new PropertyType[PROPERTY_TYPES.size()]);
    }

    public static List<PropertyType> getPropertyTypesInList () {
        // A new mutable copy, so adding or removing entries does not change the registry.
        return new ArrayList<PropertyType>(PROPERTY_TYPES.values());
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public NcPropertyType getCppPropertyType() {
        return this.cppPropertyType;
    }

    public boolean isSteady() {
        return this.steady;
    }

    public KINEMATIC_TYPE getFlowType() {
        return this.flowType;
    }

    public boolean isLinear() {
        return this.linear;
    }

    /**
     * One list shared by every type and returned as is, so a change made through any
     * getPropertyOutputsTypes result is seen by all types; Property copies and reports output
     * selections over this list.
     */
    private static List<PropertyOutputsType> defaultPropertyOutputsTypes =  new ArrayList<PropertyOutputsType>() {{
        add(PropertyOutputsType.T11);
        add(PropertyOutputsType.T12);
        add(PropertyOutputsType.T13);
        add(PropertyOutputsType.T22);
        add(PropertyOutputsType.T23);
        add(PropertyOutputsType.T33);
    }};
    public List<PropertyOutputsType> getPropertyOutputsTypes() {
        return defaultPropertyOutputsTypes;
    }
}
