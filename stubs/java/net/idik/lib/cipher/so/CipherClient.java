/*
 * Stand-in for the CipherClient class that the cipher.so build plugin generates at build time from
 * values kept out of the source. This one hands out the values of this project's own settings file,
 * stubs/resources/standin.properties (addresses on this machine, this project's own key). A name
 * the file does not set is handed out as itself (key names, extra names, JSON keys).
 * adtype(), adtypeold() and ip() are handed out encrypted, the way CipherUtil decrypts them.
 */
package net.idik.lib.cipher.so;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CipherClient {

    public static final Properties settings = new Properties();

    static {
        try (InputStream in = CipherClient.class.getResourceAsStream("/standin.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("standin.properties missing from the class path", e);
        }
    }

    private CipherClient() {}

    public static String get(String name) {
        return settings.getProperty(name, name);
    }

    static String encrypted(String name) {
        return encrypt(get(name));
    }

    /** Encrypts text as CipherUtil.decrypt expects it: AES with solcue(), Base64 lines of 76. */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(solcue().getBytes(), "AES"));
            byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String solcue() { return get("solcue"); }
    public static String adtype() { return encrypted("adtype"); }
    public static String adtypeold() { return encrypted("adtypeold"); }
    public static String ip() { return encrypted("ip"); }
    public static String mqtt() { return get("mqtt"); }
    public static String app_name() { return get("app_name"); }
    public static String login() { return get("login"); }
    public static String ncurlg() { return get("ncurlg"); }
    public static String ncurld() { return get("ncurld"); }
    public static String cturlg() { return get("cturlg"); }
    public static String cturld() { return get("cturld"); }
    public static String ru2() { return get("ru2"); }
    public static String iub2() { return get("iub2"); }
    public static String livetalk() { return get("livetalk"); }
    public static String vcptcc() { return get("vcptcc"); }
    public static String info_chat() { return get("info_chat"); }
    public static String info_rtc() { return get("info_rtc"); }
    public static String up_info() { return get("up_info"); }
    public static String version_cd() { return get("version_cd"); }
    public static String up_priority() { return get("up_priority"); }
    public static String servicefg() { return get("servicefg"); }
    public static String redir_key() { return get("redir_key"); }
    public static String redirect_key() { return get("redirect_key"); }
    public static String free_key() { return get("free_key"); }
    public static String trialcallcount() { return get("trialcallcount"); }
    public static String routine_check() { return get("routine_check"); }
    public static String blckedcheck() { return get("blckedcheck"); }
    public static String init() { return get("init"); }
    public static String cuid() { return get("cuid"); }
    public static String cuname() { return get("cuname"); }
    public static String cuimg() { return get("cuimg"); }
    public static String ivcall() { return get("ivcall"); }
    public static String rtcjsn() { return get("rtcjsn"); }
    public static String sdp() { return get("sdp"); }
    public static String lclsetlcl() { return get("lclsetlcl"); }
    public static String lclsetlcldes() { return get("lclsetlcldes"); }
}
