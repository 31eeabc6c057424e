package com.selrarex.databinding;

import com.selrarex.Project;

/**
 * Phase-1 placeholder.
 */
public class XMLBinding {
    public static boolean isInitialised() { return false; }
    public static String getProjectAsTxt(Project project) { return ""; }
    public static void saveProject(String text, String path) { }
    public static Project openProject(String path) { return null; }
    public static void saveToXMLFile(Object o, String path) { }
    public static Object readFromXMLFile(String path) { return null; }
}
