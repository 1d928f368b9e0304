/*
 * Immutable holder for one key record: the constructor sets four final fields once and the getters
 * only read them back, with no check on null or empty values.
 */
package cn.lorvolia.keepsecret.model;

/**
 * One row of ENC_KEY: the key id, its uid, the salted password hash and the encoded salt.
 */
public final class KeyEntry {

	private final long id;
	private final String uid;
	private final String encKey;
	private final String salt;

	public KeyEntry(long id, String uid, String encKey, String salt) {
		this.id = id;
		this.uid = uid;
		this.encKey = encKey;
		this.salt = salt;
	}

	public final long getId() {
		return id;
	}

	public final String getUid() {
		return uid;
	}

	public final String getEncKey() {
		return encKey;
	}

	public final String getSalt() {
		return salt;
	}
}
