/*
 * Turns text into a Base64 string by XOR-ing its default-charset bytes with a repeating four-byte
 * key, and back again. Both directions call the same private encrypt, because XOR with the same
 * key undoes itself. Results go into the shared 256-byte encdata buffer, and the returned count
 * says how many of its bytes are valid.
 */
package jp.co.beltelio.print;

import net.iharder.Base64;

public class XspEncrypt {

  byte[] encdata;
  byte[] xspkey = {0x00, 0x00, 0x00, 0x00};

  public XspEncrypt() {

    encdata = new byte[256];
  }

  /*
   * --Encode Function--
   */
  public String encode(String instr) {
    String outstr = new String();

    int i = encrypt(instr);

    if (i == -1) {
      return(outstr);
    } else {
      outstr = Base64.encodeBytes(encdata, 0, i);
    }
    return(outstr);
  }

  /*
   * --Decode Function--
   */
  public String decode(String instr) {
    byte[] ba;

    try {
      ba = Base64.decode(instr);
    } catch (Exception e) {
      return(new String());
    }

    String wks = new String(ba);
    int i = encrypt(wks);

    if (i == -1) {
      return(new String());
    } else {
      return(new String(encdata, 0, i));
    }
  }

  /*
   * --XOR Encrypt Function--
   */
  private int encrypt(String instr) {
    byte[] indata;

    //-- Character Array
    indata = instr.getBytes();

    // Empty input or input over 256 bytes (the size of encdata) gives -1, which encode and decode
    // turn into an empty string.
    if (indata.length == 0 || indata.length > 256) {
      return(-1);
    }

    //-- calc setup
    int rcnt = indata.length / xspkey.length;
    // Example: 10 input bytes with the 4-byte key give rcnt 2 and m 2, so 8 bytes use whole key
    // cycles and the last 2 use key bytes 0 and 1.
    int m = indata.length % xspkey.length;

    //-- counter clear
    int i = 0;
    int k = 0;
    int j;

    //-- key length block
    for (i = 0; i < rcnt; i++) {
      for (j = 0; j < xspkey.length; j++) {
        encdata[k] = (byte) ((indata[k]) ^ (xspkey[j]));
        k++;
      }
    }

    //-- remain loop
    if (m != 0) {
      for (i = 0; i < m; i++) {
        encdata[k] = (byte) ((indata[k]) ^ (xspkey[i]));
        k++;
      }
    }
    return(k);
  }

}
