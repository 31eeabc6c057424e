package com.selrarex.licensing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A license of the program: who holds it, until when, for which product and of which type.
 * The signature signs the text returned by {@link #getLicenseKey()}.
 */
public class License {

	/** Format of the expiration date in the preferences, the license key and license files. */
	public static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

	/** Separates the fields of the license key. */
	private static final String KEY_SEPARATOR = "|";

	/** The kinds of license; toString is the text shown to the user. */
	public enum LicenseType {
		DEMO("Demo License"), STUDENT("Student License"), COMMERCIAL("Commercial License");

		private final String text;

		LicenseType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private String name;
	private String companyName;
	private String email;
	private Date expirationDate;
	private String product;
	private String licenseType;
	private String signature;

	/** Empty license, as XML binding creates it before it sets the fields. */
	public License() {
	}

	public License(String name, String companyName, String email, Date expirationDate, String product,
			String licenseType) {
		this.name = name;
		this.companyName = companyName;
		this.email = email;
		this.expirationDate = expirationDate;
		this.product = product;
		this.licenseType = licenseType;
	}

	/**
	 * Builds the license that a license key describes.
	 *
	 * @return the license, or null when the key does not hold all fields
	 */
	static License fromLicenseKey(String licenseKey) {
		if (licenseKey == null)
			return null;
		String[] fields = licenseKey.split("\\" + KEY_SEPARATOR, -1);
		if (fields.length != 6)
			return null;
		Date date;
		try {
			date = parseDate(fields[3]);
		} catch (ParseException e) {
			return null;
		}
		return new License(fields[0], fields[1], fields[2], date, fields[4], fields[5]);
	}

	/** @return the date, or null for an empty text */
	public static Date parseDate(String text) throws ParseException {
		if (text == null || text.trim().length() == 0)
			return null;
		synchronized (DATE_FORMATTER) {
			return DATE_FORMATTER.parse(text.trim());
		}
	}

	/**
	 * @return the text the signature signs, built from all fields but the signature
	 */
	public String getLicenseKey() {
		return value(name) + KEY_SEPARATOR + value(companyName) + KEY_SEPARATOR + value(email) + KEY_SEPARATOR
				+ getExpirationDateString() + KEY_SEPARATOR + value(product) + KEY_SEPARATOR + value(licenseType);
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	/** @return the expiration date as DATE_FORMATTER writes it, or "" with no date */
	public String getExpirationDateString() {
		if (expirationDate == null)
			return "";
		synchronized (DATE_FORMATTER) {
			return DATE_FORMATTER.format(expirationDate);
		}
	}

	/** @return true when the expiration date is missing or has passed */
	public boolean isExpired() {
		return expirationDate == null || expirationDate.before(new Date());
	}

	/**
	 * @return the type named by the license type text (its name or shown text); DEMO for any other
	 */
	public LicenseType getType() {
		for (LicenseType type : LicenseType.values()) {
			if (type.name().equalsIgnoreCase(value(licenseType).trim())
					|| type.toString().equalsIgnoreCase(value(licenseType).trim()))
				return type;
		}
		return LicenseType.DEMO;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public String toString() {
		return "Name: " + value(name) + "\nCompany: " + value(companyName) + "\nEmail: " + value(email)
				+ "\nExpiration date: " + getExpirationDateString() + "\nProduct: " + value(product)
				+ "\nLicense type: " + getType();
	}
}
