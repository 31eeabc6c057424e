/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls.
 */
package org.javabuilders;

/**
 * What SwingJavaBuilder.build(Object) returns. The project keeps it but reads nothing from it: the
 * built components are in the object's fields.
 */
public class BuildResult {
}
