// Stand-in for the host platform: PKCE values (RFC 7636) and random URL-safe values for OAuth.
package org.jkiss.utils.oauth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public final class OAuthUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private OAuthUtils() {
    }

    public static String generateRandomUrlSafeValue(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    public static String generateCodeVerifier() {
        return generateRandomUrlSafeValue(32);
    }

    /** S256: base64url of the SHA-256 of the verifier. */
    public static String generateCodeChallenge(String codeVerifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
