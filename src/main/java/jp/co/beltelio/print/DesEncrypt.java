package jp.co.beltelio.print;

import net.iharder.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts strings with a DES key built from keystr and carries the ciphertext as Base64 text.
 * decrypt reverses encrypt only when both use the same key.
 */
public class DesEncrypt {

  /**
   * DESKeySpec reads the first 8 bytes of this string, so it must encode to at least 8 bytes or
   * key creation throws.
   */
  private static String keystr = "CHANGEME";

  //-- DES String Encrypt Method.
  public String encrypt(String instr) {
    // Returned as is when any step throws, including on null input, so failure shows as an empty
    // string.
    String outstr = "";
    try {
      // Create SecretKey Object
      SecretKey seckey = generateKey(keystr);
      // Create Cipher Object
      Cipher cipher = Cipher.getInstance("DES");
      // Crypt Mode Encrypt Mode
      cipher.init(Cipher.ENCRYPT_MODE, seckey);
      // Do Crypt
      byte[] encdata = cipher.doFinal(instr.getBytes());
      // Convert to Base64 String
      outstr = Base64.encodeBytes(encdata, 0, encdata.length);

    } catch (Exception e) {
      // Do Nothing
    }
    return(outstr);
  }

  //-- DES String Decrypt Method.
  public String decrypt(String instr) {
    // Stays empty when Base64 decoding, key setup or decryption throws.
    String outstr = "";
    try {
      // Create SecretKey Object
      SecretKey seckey = generateKey(keystr);
      // Create Cipher Object
      Cipher cipher = Cipher.getInstance("DES");
      // Crypt Mode Decrypt Mode
      cipher.init(Cipher.DECRYPT_MODE, seckey);
      // Base64 To Byte Array
      byte[] u64data = Base64.decode(instr);
      // Do Decrypt
      byte[] decdata = cipher.doFinal(u64data, 0, u64data.length);
      // Convert to String
      outstr = new String(decdata);

    } catch (Exception e) {
      // Do Nothing
    }
    return(outstr);
  }

  //-- Create DES Secret Key.
  private SecretKey generateKey(String ks)
      throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {

    // Create Secret Key Specification from String.
    DESKeySpec keyspec = new DESKeySpec(ks.getBytes());
    // Create Key Factory Object.
    SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
    // Create SecretKey Object from SecretKeyFactory
    SecretKey seckey = kf.generateSecret(keyspec);
    return(seckey);
  }

}
