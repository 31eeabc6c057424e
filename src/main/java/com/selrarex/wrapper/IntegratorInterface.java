package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPIllegalArgumentException;

/**
 * Global access to the solver: its settings, its messenger and the temperature dependences by name.
 */
public final class IntegratorInterface {

	private static NcSettings SETTINGS;
	private static NcMessage CPPMESSENGER;

	private IntegratorInterface() {
	}

	/** Hands the settings (integration method) to the solver. */
	public static void setSETTINGS(NcSettings settings) {
		SETTINGS = settings;
	}

	public static void setCPPMESSENGER(NcMessage messenger) {
		CPPMESSENGER = messenger;
	}

	/** The messenger, or null when none was set. */
	public static NcMessage getCPPMESSENGER() {
		return CPPMESSENGER;
	}

	/** The integration method of the settings, RungeKutta when no settings were handed over. */
	static IntegrationMethod getIntegrationMethod() {
		NcSettings s = SETTINGS;
		if (s == null || s.getIntegrationMethod() == null) {
			return IntegrationMethod.RungeKutta;
		}
		return s.getIntegrationMethod();
	}

	/** Only matters on Windows (taskbar grouping); does nothing here. */
	public static void setAppUserModelID(String id) {
	}

	/** The Windows application data folder (APPDATA), or the home folder when it is not set. */
	public static String getWindowApplicationDataFolder() {
		String folder = System.getenv("APPDATA");
		return folder != null ? folder : System.getProperty("user.home");
	}

	/** Builds the temperature dependence whose toString() is the given type name. */
	public static NcTemperatureDependence buildTemperatureDependenceFromType(String type) {
		if (type == null) {
			throw new CPPIllegalArgumentException("No temperature dependence type");
		}
		switch (type) {
		case "None":
			return new NcNoTemperatureDependence();
		case "Arrhenius":
			return new NcArrheniusTemperatureDependence();
		case "Arrhenius Shear Stress":
			return new NcArrheniusShearStressTemperatureDependence();
		case "Arrhenius Approximate":
			return new NcArrheniusApproximateTemperatureDependence();
		case "Arrhenius Approximate Shear Stress":
			return new NcArrheniusApproximateShearStressTemperatureDependence();
		case "WLF":
			return new NcWLFTemperatureDependence();
		case "WLF Shear Stress":
			return new NcWLFShearStressTemperatureDependence();
		case "Fulcher":
			return new NcFulcherTemperatureDependence();
		default:
			throw new CPPIllegalArgumentException("Unknown temperature dependence type " + type);
		}
	}
}
