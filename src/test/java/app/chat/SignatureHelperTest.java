/*
 * Installs a test package whose only signature is built from a hex string and checks that
 * SignatureHelper answers the lowercase hex SHA-1 of that signature's bytes, or null for a package
 * the manager does not know.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureHelperTest {

    @Test
    public void hashesTheFirstSignatureAndAnswersNullForAnUnknownPackage() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "test.signed";
        info.signatures = new Signature[] {new Signature("616263")};
        shadowOf(pm).installPackage(info);

        // SHA-1 of "abc"
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                SignatureHelper.getSignatureHash(pm, "test.signed"));
        // Nothing is installed under this name, so the lookup fails and null comes back rather
        // than an exception.
        assertNull(SignatureHelper.getSignatureHash(pm, "test.unknown"));
    }
}
