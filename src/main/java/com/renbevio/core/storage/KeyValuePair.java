/*
 * One settings row as a text key and text value. Equality, hash and ordering use only the key, so
 * pairs with equal keys but different values count as the same entry.
 */
package com.renbevio.core.storage;

public class KeyValuePair implements Comparable {

	private String key;
	private String value;

	public KeyValuePair() {
		key = "";
		value = "";
	}

	/**
	 * The cast means comparing against any other type throws ClassCastException.
	 */
	public int compareTo(Object another) {
		return compareEntries((KeyValuePair) another);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return "key: " + key + "value: " + value;
	}

	public int hashCode() {
		return key.hashCode();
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
		KeyValuePair other = (KeyValuePair) obj;
		if (!key.equals(other.key))
			return false;
		return true;
	}

	/**
	 * Orders by key, the same identity that equals uses.
	 */
	public int compareEntries(KeyValuePair other) {
		return key.compareTo(other.key);
	}

}
