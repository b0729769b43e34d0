// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.crypto;

import org.sprintapi.dhc.platform.CryptoApi;

/**
 * The public CryptoApi calls over the primitives that an implementation supplies.
 */
public abstract class AbstractCryptoImpl implements CryptoApi {

    private static final String HEX = "HEX";

    protected abstract String encryptAES(String message, String password);

    protected abstract String decryptAES(String cipherText, String password);

    protected abstract String getHMAC(String key, String message, String digest, String format);

    @Override
    public String hmac(String key, String message, String digest) {
        return getHMAC(key, message, digest, HEX);
    }

    @Override
    public String encrypt(String message, String password) {
        return encryptAES(message, password);
    }

    @Override
    public String decrypt(String cipherText, String password) {
        return decryptAES(cipherText, password);
    }
}
