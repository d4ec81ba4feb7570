package com.talribex.common;

import com.talribex.enums.LicenseInfoType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Result of a license check. Only a VALID result carries the license fields; the others hold just
 * the reason.
 */
public class LicenseInfo {

	/**
	 * Fixed at construction. The license fields are filled afterwards through the setters.
	 */
	private final LicenseInfoType licenseInfoType;
	private String name;
	private String company;
	/**
	 * Boxed types, so a result that is not VALID leaves these null rather than zero.
	 */
	private Double version;
	private Date supportExpiration;
	private Date expiration;
	private Long number;
	private Integer type;

	public LicenseInfo(LicenseInfoType licenseInfoType) {
		this.licenseInfoType = licenseInfoType;
	}

	public LicenseInfoType getLicenseInfoType() {
		return licenseInfoType;
	}

	public boolean isValid() {
		return LicenseInfoType.VALID == licenseInfoType;
	}

	/**
	 * True once the support date has passed, or when there is no support date at all.
	 */
	public boolean supportExpired() {
		return null == supportExpiration || new Date().after(supportExpiration);
	}

	/**
	 * The support date as "yyyy-MM-dd", the form used in the license file, or an empty string.
	 */
	public String getSupportDateStr() {
		// A new formatter on every call, since SimpleDateFormat is not thread-safe. It formats in
		// the default time zone.
		return null == supportExpiration ? "" : new SimpleDateFormat("yyyy-MM-dd").format(supportExpiration);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public Double getVersion() {
		return version;
	}

	public void setVersion(Double version) {
		this.version = version;
	}

	public Date getSupportExpiration() {
		return supportExpiration;
	}

	public void setSupportExpiration(Date supportExpiration) {
		this.supportExpiration = supportExpiration;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}

	public Long getNumber() {
		return number;
	}

	public void setNumber(Long number) {
		this.number = number;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
