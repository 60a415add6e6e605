/*
 * Unit checks for small utilities: URL macro replacement, script injection into HTML, network type
 * on the test device, CCPA string parsing and VAST time offset parsing. Each test calls one static
 * helper or constructor and compares its output with a hand-worked value.
 */
package com.smartadserver.android.coresdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smartadserver.android.coresdk.network.SCSNetworkInfo;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SCSUtilityJobsTest {

    @Test
    public void replacesEveryOccurrenceOfEachMacroAndLeavesUnknownOnes() {
        Map<String, String> macros = new LinkedHashMap<>();
        macros.put("ERRORCODE", "405");
        macros.put("CACHEBUSTING", "42");
        // Every occurrence of a known macro is replaced, ERRORCODE twice here. [UNKNOWN] has no
        // entry in the map and is left as written.
        String url = SCSUrlUtil.replaceMacroInUrl(
                "http://t.example/e?c=[ERRORCODE]&r=[CACHEBUSTING]&again=[ERRORCODE]&u=[UNKNOWN]", macros);
        assertEquals("http://t.example/e?c=405&r=42&again=405&u=[UNKNOWN]", url);
    }

    @Test
    public void injectsAScriptOnceAfterTheOpeningHeadTagAsWritten() {
        // The script holds $1 and a backslash, which a regular-expression replacement string would
        // treat as a group reference and an escape. The expected output keeps them literally. The
        // script goes right after the head tag with its attribute, and the body's header tag is
        // not taken for it.
        String html = SCSHtmlUtil.injectJavascriptTagContent("<html><head lang=\"en\"></head><body><header>Title</header></body></html>",
                "var price = '$1\\n';", true);
        assertEquals("<html><head lang=\"en\"><script>var price = '$1\\n';</script></head><body><header>Title</header></body></html>", html);
    }

    @Test
    public void aMobileNetworkOfUnknownTypeIsReportedAsUnknown() {
        SCSUtil.initSDK(RuntimeEnvironment.getApplication());
        // On the test device the mobile network type is not recognised, so the type is UNKNOWN and
        // there is no radio access technology.
        assertEquals(SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN, SCSNetworkInfo.getNetworkType());
        assertNull(SCSNetworkInfo.getRadioAccessTechnology());
    }

    @Test
    public void ccpaStringDecidesWhetherIdsMaySend() {
        // Version 1 with Y in the third place, the opt-out of sale, is valid but denies ids. 1YNN,
        // with N there, allows them.
        SCSCcpaString optedOut = new SCSCcpaString("1YYN");
        assertTrue(optedOut.isValid());
        assertEquals(SCSCcpaString.CcpaVersion.CCPA_VERSION_1, optedOut.getVersion());
        assertFalse(optedOut.canSendIds());
        assertTrue(new SCSCcpaString("1YNN").canSendIds());

        // Only version 1 is recognised, so a version-2 string is invalid and also denies ids.
        SCSCcpaString unsupportedVersion = new SCSCcpaString("2YNN");
        assertFalse(unsupportedVersion.isValid());
        assertFalse(unsupportedVersion.canSendIds());
        assertFalse(new SCSCcpaString("garbage").isValid());
    }

    @Test
    public void parsesVastTimeOffsets() {
        // A percentage is taken of the 20000 ms duration, so 25% gives 5000.
        assertEquals(5000, SCSTimeUtil.parseTimeOffset("25%", 20000));
        // A duration is read as given, even past the 20000 ms length: 1 h + 2 min + 3.5 s =
        // 3600000 + 120000 + 3500 = 3723500 ms.
        assertEquals(3723500, SCSTimeUtil.parseTimeOffset("01:02:03.500", 20000));
        // A percentage above 100 and text that is not a time both give -1.
        assertEquals(-1, SCSTimeUtil.parseTimeOffset("150%", 20000));
        assertEquals(-1, SCSTimeUtil.parseTimeOffset("not a time", 20000));
        assertEquals(SCSTimeUtil.TimeOffsetType.PERCENTAGE, SCSTimeUtil.timeOffsetType("10%"));
        assertEquals(SCSTimeUtil.TimeOffsetType.DURATION, SCSTimeUtil.timeOffsetType("00:00:05"));
        assertEquals(SCSTimeUtil.TimeOffsetType.INVALID, SCSTimeUtil.timeOffsetType(""));
    }
}
