/*
 * Computes the app hash that the SMS Retriever API matches against incoming OTP messages, one
 * entry per signing certificate that the package manager reports. A failed package lookup gives an
 * empty list and a missing digest algorithm skips that certificate, so callers get a list and no
 * exception.
 */
package com.norvirex.heroeseleven;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app hash that the SMS Retriever API expects at the end of the OTP message: the first 11
 * base64 characters of SHA-256("packageName signature"), one per signing certificate.
 */
public class SmsVerification extends ContextWrapper {

    private static final String HASH_TYPE = "SHA-256";
    /**
     * Nine bytes are 72 bits, which base64 encodes as exactly 12 characters with no padding; the
     * first 11 of those are kept.
     */
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public SmsVerification(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appCodes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Unable to find package to obtain hash: %s", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // The hashed text is the package name, a single space, then the certificate in the hex
        // text form that toCharsString gives.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            Logger.e("hash: NoSuchAlgorithm %s", e);
            return null;
        }
    }
}
