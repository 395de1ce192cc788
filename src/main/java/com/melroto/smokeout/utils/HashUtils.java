package com.melroto.smokeout.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Unknown types fall back to MD5.
     */
    private static String getAlgoString(final HashType type) {
        switch (type) {
            case MD5:
                return "MD5";
            case SHA_1:
                return "SHA-1";
            case SHA_256:
                return "SHA-256";
            default:
                return "MD5";
        }
    }

    /**
     * Gets the hash of the specified string using the given algorithm
     * @param txt the string input
     * @param type the hash algorithm to use
     * @return a lowercase hex hash of the string, or an empty string if the algorithm is unavailable
     */
    public static String calculateHash(final String txt, final HashType type) {
        String hash = "";
        String algoString = getAlgoString(type);
        try {
            MessageDigest digest = MessageDigest.getInstance(algoString);
            digest.reset();
            // Uses the platform default charset, so non-ASCII input may hash differently across
            // devices. A null txt throws.
            digest.update(txt.getBytes());
            byte[] bytes = digest.digest();
            for (byte aByteArray : bytes) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading one,
                // keeping a leading zero. Example: byte 0x0a gives "10a" then "0a".
                hash += Integer.toString(
                        (aByteArray & 0xff) + 0x100, 16
                ).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public enum HashType {
        MD5, SHA_1, SHA_256
    }

}
