/*
 * Pairs each output constant T11 to T33 with the NcPropertyOutputsType of the same name;
 * getCppType is package-private, for use within models such as Property.
 */
package com.selrarex.models;

import com.selrarex.wrapper.NcPropertyOutputsType;

public enum PropertyOutputsType {

    T11(NcPropertyOutputsType.T11),
    T12(NcPropertyOutputsType.T12),
    T13(NcPropertyOutputsType.T13),
    T22(NcPropertyOutputsType.T22),
    T23(NcPropertyOutputsType.T23),
    T33(NcPropertyOutputsType.T33),
    ;

    private NcPropertyOutputsType cppType;

    PropertyOutputsType (NcPropertyOutputsType cppType) {
        this.cppType = cppType;
    }

    NcPropertyOutputsType getCppType () { return cppType; }
}
