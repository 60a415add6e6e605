/*
 * Checks the guards that SASAdElementJSONParser applies before it returns an ad element. An
 * expired time budget, a served format that differs from the requested one, broken JSON, an
 * unacceptable price object and an unreadable VAST document each raise their own exception. Two
 * answers pass despite a format mismatch: a native answer made only of mediation candidates, and
 * an answer flagged as in-app bidding.
 */
package com.smartadserver.android.library.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.model.SASFormatType;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SASAdElementJSONParserTest {

    @Test
    public void refusesExpiredWrongFormatBadJsonAndUnreadableVastAnswers() throws Exception {
        SASRemoteLoggerManager logger = new SASRemoteLoggerManager();
        String banner = "{\"format\":0,\"html\":\"<p>ad</p>\"}";
        // A time budget of 0 leaves no time to parse, so the call fails with SASAdTimeoutException
        // even though the JSON is valid and BANNER is the right format.
        assertThrows(SASAdTimeoutException.class, () -> SASAdElementJSONParser.adFromJsonString(banner, 0, logger, SASFormatType.BANNER));
        // With a budget of 1000 the same answer parses as a banner, so asking for INTERSTITIAL, or
        // for a native ad, makes the format check throw SASInvalidFormatTypeException.
        assertThrows(SASInvalidFormatTypeException.class, () -> SASAdElementJSONParser.adFromJsonString(banner, 1000, logger, SASFormatType.INTERSTITIAL));
        assertThrows(SASInvalidFormatTypeException.class,
                () -> SASAdElementJSONParser.nativeAdFromJsonString(RuntimeEnvironment.getApplication(), banner, 1000, logger));
        // a native answer of mediation candidates alone carries no format of its own
        assertEquals(1, SASAdElementJSONParser.nativeAdFromJsonString(RuntimeEnvironment.getApplication(),
                "{\"mediation\":[{\"adapterClassName\":\"com.example.NativeAdapter\"}]}", 1000, logger).getCandidateMediationAds().length);
        // an in-app bidding answer leaves the format check to the bidding manager
        assertEquals(SASFormatType.BANNER, SASAdElementJSONParser.adFromJsonString(banner, 1000, true, logger, SASFormatType.INTERSTITIAL).getFormatType());

        // JSON that stops after its first field makes parsing fail with JSONException.
        assertThrows(JSONException.class, () -> SASAdElementJSONParser.adFromJsonString("{\"format\":0,", 1000, logger, SASFormatType.BANNER));
        // Well-formed JSON is still rejected with JSONException when its price object holds a cpm
        // of 0 in EUR.
        assertThrows(JSONException.class, () -> SASAdElementJSONParser.adFromJsonString("{\"format\":0,\"price\":{\"cpm\":0,\"currency\":\"EUR\"}}",
                1000, logger, SASFormatType.BANNER));
        // A VAST root with no content is well-formed XML, yet the parser must report it as
        // SASVASTParsingException instead of returning an element.
        assertThrows(SASVASTParsingException.class, () -> SASAdElementJSONParser.adFromJsonString("{\"format\":2,\"vast\":\"<VAST version='3.0'/>\"}",
                1000, logger, SASFormatType.REWARDED_VIDEO));
    }
}
