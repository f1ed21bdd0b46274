/*
 * Derives a key from a pass phrase by password-based encryption and turns strings into uppercase
 * hex ciphertext and back. The constructor builds the key once and initialises one cipher for
 * encryption and one for decryption. Both ciphers use the same salt and iteration count. encrypt
 * goes UTF-8 bytes, then cipher, then hex through bytesToHex; decrypt runs the same path in
 * reverse through hexToBytes. Failures come back as message text in the returned string rather
 * than as an exception.
 */
package com.mellevex.smrt.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Symmetric key encryption class using password based encryption.
 */
public class PasswordCipher
{
    /**
     * Created and initialised once in the constructor and reused by every encrypt call; doFinal
     * leaves a cipher back in its initialised state, so repeated calls work.
     */
    Cipher ecipher;
    /**
     * Counterpart of ecipher, initialised with the same key and parameters so it reverses what
     * ecipher produced.
     */
    Cipher dcipher;

    // Salt
    byte[] salt = new byte[]
    { 0, 0, 0, 0, 0, 0, 0, 0 };

    // Iteration count
    int iterations = 1979;

    /**
     * Constructor using the password string to key
     *
     * @param passPhrase
     *            passPhrase
     */
    public PasswordCipher( String passPhrase )
    {
        try {
            // The key depends only on the pass phrase, salt and iteration count, so another
            // instance built from the same pass phrase can decrypt this one's output.
            PBEKeySpec keySpec = new PBEKeySpec( passPhrase.toCharArray(), salt, iterations );
            // The algorithm name must be registered by an installed security provider.
            SecretKey key =
                    SecretKeyFactory.getInstance( "PBEWITHSHA256AND128BITAES-CBC-BC" ).generateSecret(
                        keySpec );

            // The key reports the PBE algorithm name, so both ciphers are created for the same
            // scheme that produced the key.
            ecipher = Cipher.getInstance( key.getAlgorithm() );
            dcipher = Cipher.getInstance( key.getAlgorithm() );

            // Prepare the parameter to the ciphers
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec( salt, iterations );

            // Initialise the ciphers
            ecipher.init( Cipher.ENCRYPT_MODE, key, paramSpec );
            // The parameter spec repeats the salt and iteration count from the key spec.
            dcipher.init( Cipher.DECRYPT_MODE, key, paramSpec );

        } catch( Exception e ) {}
    }

    public String encrypt( String data )
    {
        String encryptedReturn;
        try {

            // Encode the string into bytes using utf-8
            byte[] utf8 = data.getBytes( "UTF8" );

            // Encrypt
            byte[] enc = this.ecipher.doFinal( utf8 );

            // Example: ciphertext bytes {0x1F, 0xA7} become "1FA7".
            encryptedReturn = bytesToHex( enc );

        } catch( Exception e ) {
            // On failure the caller gets readable text instead of hex.
            encryptedReturn = "Error encrypting: " + e.getMessage();
        }

        return encryptedReturn;
    }

    public String decrypt( String hexString )
    {
        String unencryptedReturn;
        try {

            // Expects text in the form bytesToHex produces: two hex digits per byte.
            byte[] enc = hexToBytes( hexString );

            // Decrypt
            byte[] utf8 = this.dcipher.doFinal( enc );

            // Decode using utf-8
            unencryptedReturn = new String( utf8, "UTF8" );

        } catch( Exception e ) {
            // On failure the returned string holds this message instead of the plaintext.
            unencryptedReturn = "Error encrypting: " + e.getMessage();
        }

        return unencryptedReturn;
    }

    /**
     * Parses each pair of characters as a base-16 number and keeps its low 8 bits. Example: "A7"
     * parses to 167, and byteValue gives -89, the same bits as 0xA7. For an odd length the final
     * character is ignored, because length is rounded down.
     */
    private static byte[] hexToBytes( String hex )
    {
        int length = hex.length() / 2;
        byte[] value = new byte[length];
        for( int i = 0; i < length; i++ ) {
            value[i] = Integer.valueOf( hex.substring( 2 * i, 2 * i + 2 ), 16 ).byteValue();
        }
        return value;
    }

    /**
     * Writes each byte as two uppercase digits: the high nibble comes from (b >> 4) & 0x0F, and
     * the mask removes sign extension. Example: -89 (0xA7) gives index 10 'A', then 7 '7', so
     * "A7". A null array gives the empty string.
     */
    private static String bytesToHex( byte[] data )
    {
        if( data == null ) {
            return "";
        } else {
            final String hexDigitsUC = "0123456789ABCDEF";
            int length = data.length;
            StringBuffer buf = new StringBuffer( 2 * length );
            for( int i = 0; i < length; ++i ) {
                buf.append( hexDigitsUC.charAt( ( data[i] >> 4 ) & 0x0F ) ).append( hexDigitsUC.charAt( data[i] & 0x0F ) );
            }
            return buf.toString();
        }
    }

}
