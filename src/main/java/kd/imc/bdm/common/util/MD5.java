package kd.imc.bdm.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {

    /**
     * The lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5Hex(String text) {
        return DigestUtils.md5Hex(text);
    }
}
