package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.quanenia.mtroboassessment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The rule that stored question texts rest on: encrypted with the resource key and the question code as IV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCipherTest {

    @Test
    public void questionTextDecryptsWithTheKeysItWasStoredWith() throws Exception {
        byte[] text = "Which gas do plants take in?".getBytes(StandardCharsets.UTF_8);
        String questionCode = "Q-PHY-0001-2024-XYZ";

        byte[] stored = AesCipher.encrypt(text, "key", questionCode);

        assertNotEquals(new String(text, StandardCharsets.UTF_8), new String(stored, StandardCharsets.ISO_8859_1));
        // Keys are cut to 16 characters: the first 16 of the code decrypt what the whole code encrypted.
        assertArrayEquals(text, AesCipher.decrypt(stored, "key0000000000000", questionCode.substring(0, 16)));
    }

    @Test
    public void keysArePaddedWithZerosOrCutToSixteen() {
        assertEquals("abc0000000000000", AesCipher.padKey("abc"));
        assertEquals("0123456789abcdef", AesCipher.padKey("0123456789abcdefXYZ"));
        // The app's own manifest and merged resources are loaded.
        assertEquals("com.quanenia.mtroboassessment", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("RoboAssessment", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
