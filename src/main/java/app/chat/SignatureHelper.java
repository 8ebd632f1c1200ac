/*
 * Computes a lowercase hex SHA1 digest of an installed package's first signing certificate. It
 * returns null when the package is not found, has no signatures, has a null first signature, or no
 * SHA1 digest is available.
 */
package app.chat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHelper {

    /**
     * Only the first signature is hashed. A missing package is caught and turned into the null
     * result.
     */
    public static String getSignatureHash(PackageManager pm, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;

                if (signatures != null && signatures.length != 0) {
                    Signature signature = signatures[0];

                    if (signature != null) {
                        return hashSignature(signature);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    /**
     * Returns null when the platform provides no SHA1 digest. Otherwise the digest bytes are
     * hex-encoded.
     */
    private static String hashSignature(Signature signature) {
        byte[] sigBytes = signature.toByteArray();

        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            byte[] digest = msgDigest.digest(sigBytes);

            // A SHA1 digest is 20 bytes, so the result is 40 hex characters.
            return BaseEncoding.base16().lowerCase().encode(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
