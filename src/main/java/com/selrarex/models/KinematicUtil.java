/*
 * Tells whether a kinematic type is a shear type: the five shear constants listed give true, while
 * uniaxial, biaxial and planar extension give false.
 */
package com.selrarex.models;

import com.selrarex.wrapper.KINEMATIC_TYPE;

public class KinematicUtil {
   
     public static boolean isShear (KINEMATIC_TYPE kinematic) {

        // A null argument throws NullPointerException at this switch, before any case is tested.
        switch (kinematic){
            case SHEAR_LINEAR_KINEMATIC:
                return true;
            case SHEAR_KINEMATIC:
                return true;
            case UNIAXIAL_EXTENSION_KINEMATIC:
                return false;
            case BIAXIAL_EXTENSION_KINEMATIC:
                return false;
            case PLANAR_EXTENSION_KINEMATIC:
                return false;
            case SHEAR_MULTI_RAMP_RATE_KINEMATIC:
                return true;
            case SHEAR_LAOS:
                return true;
            case SHEAR_MULTI_RAMP_STRESS_KINEMATIC:
                return true;
            // Any constant not listed above throws RuntimeException here instead of returning
            // false.
            default:
                throw new RuntimeException("KinematicUtil.isShear: Kinematic type "+kinematic+ " is not Implemented");
        } //switch
   }

}//CLASS
