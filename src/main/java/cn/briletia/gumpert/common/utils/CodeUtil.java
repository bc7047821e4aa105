/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding under the shared static KEY and returns
 * Base64 text without line breaks. Decode reverses the steps, and it turns null input, malformed
 * Base64 or a decryption failure into an empty string instead of an exception.
 */
package cn.briletia.gumpert.common.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 代码
 */
public class CodeUtil
{
    public static String KEY = "YOUR_DES_KEY";
    
    public static String Encode(String en)
    {

        byte[] encryptCode = null;
        SecretKeySpec newKey = new SecretKeySpec(KEY.getBytes(), "DES");

        try
        {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey);
            // The null check runs only after the cipher is built, so a bad key still throws even
            // for null input; Decode(Encode(null)) yields "".
            if (en == null)
                return "";
            encryptCode = cipher.doFinal(en.getBytes());
        } catch (Exception e)
        {
            e.printStackTrace();
            // Encode rethrows any cipher failure as an unchecked exception, while Decode swallows
            // its failures.
            throw new RuntimeException(" CodeUtil Encode" + e.toString());
        }
        return Base64.encodeToString(encryptCode, Base64.NO_WRAP);
    }


    public static String Decode(String mi)
    {
        if (mi == null)
        {
            return "";
        }
        byte[] bytemi = null;
        try
        {
            bytemi = Base64.decode(mi, Base64.NO_WRAP);
        } catch (Exception e)
        {
            return "";
        }
        SecretKeySpec newKey = new SecretKeySpec(KEY.getBytes(), "DES");
        byte[] decryptCode = null;
        try
        {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey);
            decryptCode = cipher.doFinal(bytemi);
        } catch (Exception e)
        {
            return "";
        }

        // Bytes are read with the platform default charset, matching en.getBytes() in Encode.
        return new String(decryptCode);


    }
    
}
