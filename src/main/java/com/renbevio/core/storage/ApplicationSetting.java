/*
 * In-memory row of the applications table: a bundle id with a wifi flag and profile text.
 * Identity, hash and ordering all rest on the bundle id alone, so two settings differing only in
 * wifi or profile count as the same entry.
 */
package com.renbevio.core.storage;

public class ApplicationSetting implements Comparable {

	private String bundleId;
	private boolean wifiOn;
	private String profile;

	/**
	 * Fields start as empty strings rather than null, so hashCode, equals and compareEntries work
	 * on a fresh object before any setter runs.
	 */
	public ApplicationSetting() {
		bundleId = "";
		wifiOn = false;
		profile = "";
	}

	/**
	 * The cast means comparing against anything that is not an ApplicationSetting throws
	 * ClassCastException.
	 */
	public int compareTo(Object another) {
		return compareEntries((ApplicationSetting) another);
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getProfile() {
		return profile;
	}

	public boolean isWifiOn() {
		return wifiOn;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setWifiOn(boolean wifiOn) {
		this.wifiOn = wifiOn;
	}

	public String toString() {
		return " bid: " + bundleId + " wifi: " + wifiOn + " profile: " + profile;
	}

	/**
	 * Hashes only bundleId, matching equals, so the object behaves consistently as a hash key.
	 */
	public int hashCode() {
		return bundleId.hashCode();
	}

	/*
	 * Only keys are checked for equality
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplicationSetting other = (ApplicationSetting) obj;
		if (!bundleId.equals(other.bundleId))
			return false;
		return true;
	}

	/**
	 * Orders by bundle id, the same identity that equals uses.
	 */
	public int compareEntries(ApplicationSetting other) {
		return bundleId.compareTo(other.bundleId);
	}

}
