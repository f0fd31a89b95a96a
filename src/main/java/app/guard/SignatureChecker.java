/*
 * Checks that an APK file on disk declares the same package and carries the same signing
 * certificate as the running app. verifySignature compares package names through PackageManager.
 * It then reads the archive's certificate through JarFile, hex-encodes it, and compares it
 * case-insensitively with the installed package's first signature in char-string form.
 */
package app.guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import app.lanvalio.ErrorLogger;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.qq.taf.jce.HexUtil;
import com.tencent.gallerymanager.util.PackageQuery;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.List;

public class SignatureChecker {

    public static boolean verifySignature(String fName) {
        // 获取包名
        String packageName = AppContextHolder.appContext.getPackageName();
        // 获取 fName 的包名
        PackageInfo packageInfo = AppContextHolder.appContext.getPackageManager().getPackageArchiveInfo(fName, PackageManager.GET_ACTIVITIES);
        // If the archive cannot be parsed, packageInfo is null and the name check is skipped, but
        // the certificate comparison still has to pass.
        if ((packageInfo != null) && (!packageName.equals(packageInfo.applicationInfo.packageName))) {
            ErrorLogger.logCode(31);
            return false;
        }
        // 获取 fName 的签名
        String hex = "";
        // Tries up to 10 times and stops at the first non-empty hex. Each failed try yields "" and
        // logs code 32 or 33.
        int count = 10;
        while (count-- > 0) {
            hex = getCertHex(fName);
            if (!TextUtils.isEmpty(hex)) break;
        }
        if (TextUtils.isEmpty(hex)) {
            ErrorLogger.logCode(35);
            return false;
        }
        // 获取当前应用签名
        String origin = getInstalledSignature(AppContextHolder.appContext);
        // If the package is not among the installed ones, origin is null, equalsIgnoreCase returns
        // false, and the check fails with code 36.
        if ((hex != null) && (packageName != null) && (hex.equalsIgnoreCase(origin))) {
            return true;
        }
        ErrorLogger.logCode(36);
        return false;
    }

    /**
     * 获取签名证书的16进制形式
     */
    private static String getCertHex(String apkPath) {
        String certHex = "";
        try {
            Certificate cert = loadCertificate(apkPath);
            if (cert != null) {
                certHex = HexUtil.bytes2HexStr(cert.getEncoded());
            }
        } catch (Throwable th) {
            ErrorLogger.logCode(32);
        }
        return certHex;
    }

    /**
     * load apk-path Certificate
     */
    private static Certificate loadCertificate(String apkPath) {
        // Every entry outside META-INF must be signed and share its first certificate with the
        // others. A missing signature or a different certificate returns null, and so does an
        // archive with no such entries.
        Certificate retCert = null;
        // One 8 KB buffer is reused for all entries because their contents are discarded.
        byte[] readBuffer = new byte[8192];
        java.util.jar.JarFile jarFile = null;
        try {
            jarFile = new java.util.jar.JarFile(apkPath);
            java.util.Enumeration<java.util.jar.JarEntry> entries = jarFile.entries();
            Certificate[] certs = null;
            while (entries.hasMoreElements()) {
                java.util.jar.JarEntry entry = entries.nextElement();
                // Entries under META-INF hold the signature files themselves and are not covered
                // by the signature.
                if ((!entry.isDirectory()) && (!entry.getName().startsWith("META-INF/"))) {
                    certs = readCertificates(jarFile, entry, readBuffer);
                    if ((certs == null) || (certs.length <= 0)) {
                        return null;
                    } else if ((retCert != null) && (!retCert.equals(certs[0]))) {
                        return null;
                    } else {
                        retCert = certs[0];
                    }
                }
            }
            // Reached only when every checked entry matched, so this keeps the certificate already
            // in retCert.
            if (certs != null) {
                retCert = certs[0]; // Get first cert.
            }
        } catch (Throwable th) {
            ErrorLogger.logCode(33);
        } finally {
            if (jarFile != null)
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return retCert;
    }

    /**
     * 获取当前应用签名
     */
    private static String getInstalledSignature(Context context) {
        Signature[] signs;
        // Returns null when the app's own package is missing from the list; only the first
        // signature is used.
        List<PackageInfo> packageInfos = PackageQuery.getInstalledPackages(context, PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equals(AppContextHolder.appContext.getPackageName())) {
                signs = packageInfo.signatures;
                return signs[0].toCharsString();
            }
        }
        return null;
    }

    private static Certificate[] readCertificates(java.util.jar.JarFile jarFile,
                                                  java.util.jar.JarEntry jarEntry, byte[] readBuffer) {
        InputStream is = null;
        try {
            is = jarFile.getInputStream(jarEntry);
            // JarEntry.getCertificates has results only after the entry's data has been read to
            // the end, so the content is drained and discarded.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            return jarEntry != null ? jarEntry.getCertificates() : null;
        } catch (Throwable e) {
            // Any read or verification error logs code 34 and yields null, which makes
            // loadCertificate reject the archive.
            ErrorLogger.logCode(34);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

}
