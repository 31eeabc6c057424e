package com.selrarex.common;

/**
 * Name and version of the application, used for window titles, the update check and the
 * Windows application user model id.
 */
public class Version {

	private static final String APPLICATION_NAME = "SelraRex";
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;
	private static final long BUILD_NO = 0;

	private Version() {
	}

	public static String getApplicationName() {
		return APPLICATION_NAME;
	}

	public static int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public static int getMinorVersion() {
		return MINOR_VERSION;
	}

	public static long getBuildNo() {
		return BUILD_NO;
	}

	/**
	 * @return the version in the form the update check shows, e.g. "1.0 (build 0)"
	 */
	public static String getApplicationVersion() {
		return MAJOR_VERSION + "." + MINOR_VERSION + " (build " + BUILD_NO + ")";
	}

	/**
	 * @return the name and the major.minor version, e.g. "SelraRex 1.0"
	 */
	public static String getShortApplicationTitle() {
		return APPLICATION_NAME + " " + MAJOR_VERSION + "." + MINOR_VERSION;
	}
}
