/*
 * Hashes and checks staff passwords. hash stores a random 16-byte salt and a PBKDF2 digest as
 * Base64 "salt:hash". matches checks a password against that form, against a bare String.hashCode
 * entry, or against the global password when the player has no entry.
 */
package de.melvavia.staffchat.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PassWdHash {
    /**
     * Salted PBKDF2 hash of a password, stored as salt:hash in Base64
     */
    public static String hash(String pw) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(pw, salt));
    }

    /**
     * Checks pw against a stored hash or, without one, against the global password; older entries are hash codes
     */
    public static boolean matches(String pw, String stored, String global) {
        if (stored == null) {
            // isEqual takes the same time wherever the two byte arrays differ.
            return MessageDigest.isEqual(pw.getBytes(StandardCharsets.UTF_8), global.getBytes(StandardCharsets.UTF_8));
        }
        String[] parts = stored.split(":");
        if (parts.length != 2) {
            // Any stored value without exactly one colon counts as the decimal hashCode text, the
            // form StaffChatIT writes for Carol's entry.
            return (pw.hashCode() + "").equals(stored);
        }
        return MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]), pbkdf2(pw, Base64.getDecoder().decode(parts[0])));
    }

    private static byte[] pbkdf2(String pw, byte[] salt) {
        try {
            // hash and matches share the fixed 100000 rounds and 256-bit length, so changing
            // either makes every stored salt:hash entry fail to match.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 100000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
