// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform;

/**
 * Digests, HMACs and AES encryption of text. Digests and HMACs are hex; digest names are those of
 * SHA: "SHA-1", "SHA-256", "SHA-512"...
 */
public interface CryptoApi {

    String md5(String message);

    String getHash(String message, String digest, String format);

    String hmac(String key, String message, String digest);

    String encrypt(String message, String password);

    String decrypt(String cipherText, String password);
}
