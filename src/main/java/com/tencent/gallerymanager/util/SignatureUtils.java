/*
 * Reads and compares app signatures. getApkSignatureHex hex-encodes the first certificate found in
 * an APK file, and getMySignature and getPackageSignatureHash read installed signatures through
 * PackageManager. verifyApkPackageAndSignature joins them for a downloaded APK: its package name
 * must equal this app's, its certificate is read with up to 10 attempts, and it is compared with
 * this app's signature. Every outcome after the package check sends a report event 80154.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import crypto.digest.DigestUtil;

import com.qq.taf.jce.HexUtil;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 签名相关
 */
public class SignatureUtils {

    /**
     * 获取签名字符串
     *
     * @param filePath
     * @return
     */
    public static String getApkSignatureHex(String filePath) {
        // Returns an empty string, not null, when no certificate is found or anything throws;
        // callers test it with TextUtils.isEmpty.
        String signatureString = "";
        try {
            Certificate certificate = getApkCertificate(filePath);
            if (certificate != null) {
                byte[] signature = certificate.getEncoded();
                signatureString = HexUtil.bytes2HexStr(signature);
            }
        } catch (Throwable e) {
            String msg = "exception = " + e.getMessage();
            e.printStackTrace();
        }
        return signatureString;
    }

    private static Certificate getApkCertificate(String apkPath) {
        // One 8 KB buffer is reused for draining every entry. Directories and META-INF entries are
        // skipped, and the first certificate of the first entry that yields any is returned;
        // otherwise null.
        byte[] readBuff = new byte[8192];
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkPath);
            Certificate[] jarCerts = null;
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry je = (JarEntry) entries.nextElement();
                if (je.isDirectory()) {
                    continue;
                }

                if (je.getName().startsWith("META-INF/")) {
                    continue;
                }

                jarCerts = readEntryCertificates(jarFile, je, readBuff);
                if (jarCerts != null && jarCerts.length > 0) {
                    break;
                }
                continue;
            }

            // jarCerts holds the last entry's result. If that is an empty array, jarCerts[0]
            // throws, and the catch turns it into null.
            if (jarCerts != null) {
                Certificate certificate = jarCerts[0];
                return certificate;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获得当前app的签名字串
     *
     * @param context
     * @return
     */
    public static String getMySignature(Context context) {
        // Scans every installed package for this app's name and returns the hex form of its first
        // signature, or null if it is not listed.
        List<PackageInfo> packages = PackageQuery.getInstalledPackages(context, PackageManager.GET_SIGNATURES);
        for (PackageInfo pack : packages) {
            if (pack.packageName.equals(AppContextHolder.appContext.getPackageName())) {
                String tmpMsg = "getMyAppSign:" + pack.signatures[0].toCharsString();
                return pack.signatures[0].toCharsString();
            }
        }
        return null;
    }


    @SuppressWarnings("deprecation")
    private static Signature[] getPackageSignatures(Context context, String packageName) {
        // Returns null for a null or empty name, when getPackageInfo throws (for example, package
        // not found), or when it returns null.
        Signature[] signatures = null;
        if (packageName != null && packageName.length() != 0) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (info == null) {
                    String errMsg = "info is null, packageName = " + packageName;
                    return null;
                }
                signatures = info.signatures;
            } catch (Exception e) {
                e.printStackTrace();
                String errorMsg = "getRawSignature():" + e.toString();
            }
        }

        return signatures;
    }

    /**
     * 获取某个APP的签名hash值
     *
     * @param context
     * @param packageName
     * @return 如果每个签名的16进制字符串是这样的： "aaa","bbb","ccc","ddd" 则最终返回为： "aaabbbcccddd"
     */
    public static String getPackageSignatureHash(Context context, String packageName) {
        Signature[] signatureArr = getPackageSignatures(context, packageName);
        if (signatureArr == null || signatureArr.length == 0)
            return null;

        // Each signature's bytes are MD5-hashed and hex-encoded, then concatenated in array order.
        // One signature gives a single 16-byte digest in hex; two give both hex digests joined.
        final int sigCount = signatureArr.length;
        if (sigCount == 1) {
            // 默认绝大部分是1个
            return DigestUtil.toHexString(DigestUtil.bytesMd5(signatureArr[0].toByteArray()));
        } else {
            StringBuilder hashBuilder = new StringBuilder(sigCount * 32);
            for (int i = 0; i < sigCount; i++) {
                String sdgHash = DigestUtil.toHexString(DigestUtil.bytesMd5(signatureArr[i].toByteArray()));
                hashBuilder.append(sdgHash);
            }
            return hashBuilder.toString();
        }
    }

    /**
     * 判断某app是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packgeName) {
        // Only NameNotFoundException means not installed. With GET_UNINSTALLED_PACKAGES, a package
        // removed with its data kept still counts as installed.
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packgeName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 判断当前Pack和application下载的包是否一致
     *
     * @param apkFilePath
     * @return
     */
    public static boolean verifyApkPackageAndSignature(String apkFilePath) {
        String strlog = "judgePackageNameAndSignature() path = " + apkFilePath;
        String myAppPackageName = AppContextHolder.appContext.getPackageName();
        strlog = "myAppPackageName = " + myAppPackageName;
        int repeatCount = 10;
        String apkSignatur = "";
        PackageManager pm = AppContextHolder.appContext.getPackageManager();

        // If the archive cannot be parsed, apkInfo is null, the package-name check is skipped and
        // only the signature decides.
        PackageInfo apkInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        String packageName;
        if (apkInfo != null) {
            ApplicationInfo applicationInfo = apkInfo.applicationInfo;
            packageName = applicationInfo.packageName;
            strlog = "apkPackageName = " + packageName;
            if (!myAppPackageName.equals(packageName)) {
                return false;
            }
        }

        // Up to 10 reads in a row with no delay between them, stopping at the first non-empty hex.
        do {
            apkSignatur = getApkSignatureHex(apkFilePath);
            strlog = "apkSignatur = " + apkSignatur;
            repeatCount--;

        } while (TextUtils.isEmpty(apkSignatur) && repeatCount > 0);
        if (TextUtils.isEmpty(apkSignatur)) {// 获取签名失败，按账户类型上报

            // The failure report value is 3 for QQ login, 4 for WeChat login and 2
            // otherwise.
            int user = 2;
            if (AccountInfoManager.getInstance().isQqLoggedIn()) {
                user = 3;
            } else if (AccountInfoManager.getInstance().isWxLoggedIn()) {
                user = 4;
            }
            ReportFacade.report(80154, ReportKeys.buildStatKey(10, user));
            return false;
        }

        String myAppSignature = getMySignature(AppContextHolder.appContext);
        strlog = "myAppSignature:apkSignatur = " + myAppSignature + " : " + apkSignatur;

        // The comparison ignores letter case, so the hex from HexUtil and from
        // Signature.toCharsString match whichever case each produces. A null from getMySignature
        // makes equalsIgnoreCase false.
        if (apkSignatur != null && myAppPackageName != null && apkSignatur.equalsIgnoreCase(myAppSignature)) {
            ReportFacade.report(80154, ReportKeys.buildStatKey(10, 0));
            return true;
        }
        // Key value 1 marks a readable APK whose certificate differs from this app's; 0 above
        // marks a match.
        ReportFacade.report(80154, ReportKeys.buildStatKey(10, 1));

        return false;
    }

    /**
     * Any Throwable while draining or reading certificates, such as a SecurityException from a
     * failed digest check, is printed to stderr and yields null.
     */
    private static Certificate[] readEntryCertificates(JarFile jarFile, JarEntry je, byte readBuff[]) {
        Certificate certs[] = null;
        InputStream is = null;
        try {
            is = jarFile.getInputStream(je);
            int n;
            while ((n = is.read(readBuff, 0, readBuff.length)) != -1) {
                // 读完整个条目后才能取到证书
            }
            if (je != null) {
                certs = je.getCertificates();
            }

        } catch (Throwable e) {
            System.err.println("Exception reading " + je.getName() + " in " + jarFile.getName() + ": " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return certs;
    }

}
