/*
 * Feeds hand-written home-screen responses to UserObject.parseHomeUserObject and checks which
 * fields come out for an approved account, a rejected one and a body lacking most counters.
 */
package com.zaldemex.beautician.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserObjectTest {
    /**
     * Every counter arrives as a string; the tests splice this fragment into the data object of
     * each response.
     */
    private static final String COUNTERS = "\"commission\":\"12.50\",\"myItemNum\":\"3\",\"promoteNum\":\"1\","
            + "\"recruitNum\":\"2\",\"newNum\":\"4\",\"reserveNum\":\"5\",\"completeNum\":\"6\",\"cancelNum\":\"7\","
            + "\"evalNum\":\"8\",\"customerNum\":\"9\",\"noticeNum\":\"10\"";

    private static UserObject parse(String json) throws Exception {
        // The string 400-800 passed here is what getService_tel() later returns; the other extra
        // arguments stay fixed so only the JSON varies between tests.
        return UserObject.parseHomeUserObject(new JSONObject(json), "400-800", "7", "k", null);
    }

    @Test
    public void approvedParsesCountersAdsAndPermission() throws Exception {
        UserObject user = parse("{\"status\":\"2\",\"data\":{" + COUNTERS + ",\"permission\":\"1\",\"ad\":["
                + "{\"id\":\"1\",\"img\":\"http://api.service.example/a.png\",\"jump_type\":\"2\","
                + "\"jump_location\":\"http://api.service.example/p\"}]}}");
        assertEquals("2", user.getStatus());
        assertEquals("12.50", user.getCommission());
        assertEquals("10", user.getNoticeNum());
        assertEquals("1", user.getPermission());
        assertEquals(1, user.getAdList().size());
        assertEquals("400-800", user.getService_tel());
    }

    @Test
    public void rejectedParsesTheReason() throws Exception {
        UserObject user = parse("{\"status\":\"3\",\"data\":{" + COUNTERS + ",\"reason\":\"照片不清晰\"}}");
        assertEquals("照片不清晰", user.getReason());
        // Permission is absent from this body, so it stays null rather than taking a default.
        assertNull(user.getPermission());
    }

    @Test
    public void malformedBodyKeepsOnlyTheStatus() throws Exception {
        UserObject user = parse("{\"status\":\"2\",\"data\":{\"commission\":\"1\"}}");
        assertEquals("2", user.getStatus());
        assertNull(user.getMyItemNum());
        // The ad list is expected to be empty but not null when the counters are incomplete, so
        // callers can take its size without a null check.
        assertEquals(0, user.getAdList().size());
    }
}
