/*
 * Checks that AESUtils.encrypt and AESUtils.decrypt turn an id into an invite code and back. The
 * checks cover punctuation in the code, case, and codes that were altered or are not codes at all.
 */
package com.norvirex.heroeseleven.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AESUtilsTest {

    /**
     * Any exception from decrypt becomes null, so bad codes can be checked with plain equality.
     */
    private static String decodeOrNull(String code) {
        try {
            return AESUtils.decrypt(code);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void inviteCodeDecodesBackToTheContestId() throws Exception {
        String code = AESUtils.encrypt("123");
        // The code contains none of the characters - + . ^ : or a comma.
        assertEquals(code, code.replaceAll("[-+.^:,]", ""));
        assertEquals("123", AESUtils.decrypt(code));
        // Decoding ignores case, so a code typed in lower case still gives the id.
        assertEquals("123", AESUtils.decrypt(code.toLowerCase()));
    }

    @Test
    public void mistypedCodeGivesNoContestId() throws Exception {
        String code = AESUtils.encrypt("123");
        char last = code.charAt(code.length() - 1);
        // The last character is changed to '0', or to '1' if it already was '0', so the code
        // always differs by exactly one character.
        String mistyped = code.substring(0, code.length() - 1) + (last == '0' ? '1' : '0');
        // A one-character change must not decode to the same id, whether it throws or gives other
        // text.
        assertNotEquals("123", decodeOrNull(mistyped));
        // Dropping the first character makes decoding throw, so the helper returns null.
        assertEquals(null, decodeOrNull(code.substring(1)));
        assertEquals(null, decodeOrNull("not a code"));
    }
}
