/*
 * Encrypts and decrypts text with AES in CBC mode under a fixed key and IV, and exchanges the
 * ciphertext as lowercase hex. sign makes a keyed MD5 digest, which ABehavior.getSignedThumb puts
 * into thumbnail URLs.
 */
package ro.lorrerio.hotnewsro.behaviors.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher shared with the scraper service: the article URL travels to it encrypted, as hex.
 * Thumbnail requests are signed with a key shared with the thumbnail service.
 */
public class MCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String SIGN_KEY = "th4mbS1gn#hotnewsro";
    /**
     * AES takes only 16, 24 or 32 byte keys and the ASCII bytes are used as they are, so a string
     * of another length makes cipher.init throw.
     */
    private final SecretKeySpec keySpec = new SecretKeySpec("hRn3wsR0sCr4pEr!".getBytes(StandardCharsets.US_ASCII), "AES");
    /**
     * CBC needs a 16 byte IV. Because the IV is fixed, the same text always encrypts to the same
     * hex.
     */
    private final IvParameterSpec ivSpec = new IvParameterSpec("r34dab1l1tyIv#16".getBytes(StandardCharsets.US_ASCII));

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return bytesToHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String hex) throws Exception {
        // Each byte takes two hex digits. An odd trailing digit is dropped by the integer
        // division, and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /**
     * Hex MD5 of the signing key followed by text.
     */
    public static String sign(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The key comes before the text, and MD5 gives 16 bytes, so every signature is 32 hex
        // characters.
        return bytesToHex(md.digest(SIGN_KEY.concat(text).getBytes(StandardCharsets.UTF_8)));
    }

    private static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xff stops sign extension, so byte -1 prints as ff, and %02x pads 10 to
            // 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
