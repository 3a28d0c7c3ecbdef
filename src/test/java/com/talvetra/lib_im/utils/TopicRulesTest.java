/*
 * Checks the IMUtils topic helpers against the current user id, which UserInfoUtil holds globally,
 * so each test sets it before building topics. A one-to-one topic puts the two ids in numeric
 * order, so either side builds the same string. getIdFromTopic returns the other party's id for
 * single topics, the group id for group topics, and the trailing id for a server topic.
 */
package com.talvetra.lib_im.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The topic rules both clients and the broker rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicRulesTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bothSidesComputeTheSameOneToOneTopicAndThePeerFromIt() {
        UserInfoUtil.setUserId("10001");
        String topic = IMUtils.getSingleMsgTopic("9002");
        // Ids are ordered by value, not as text.
        assertEquals("im/single/9002_10001", topic);
        assertEquals("9002", IMUtils.getIdFromTopic(topic));
        assertEquals(topic, IMUtils.getSessionId("9002"));

        UserInfoUtil.setUserId("9002");
        assertEquals(topic, IMUtils.getSingleMsgTopic("10001"));
        assertEquals("10001", IMUtils.getIdFromTopic(topic));
    }

    @Test
    public void groupCloudAndSystemTopics() {
        UserInfoUtil.setUserId("10001");
        assertEquals("group/msg/77", IMUtils.getGroupMsgTopic("77"));
        assertEquals("77", IMUtils.getIdFromTopic(IMUtils.getGroupMsgSessionId("77")));
        // 10001 is below 999999, so here the current user comes first.
        assertEquals("im/single/10001_999999", IMUtils.getSingleMsgTopic("999999"));
        assertEquals("999999", IMUtils.getIdFromTopic(IMUtils.getSingleMsgTopic("999999")));
        // A topic to oneself still yields the user's own id.
        assertEquals("10001", IMUtils.getIdFromTopic(IMUtils.getSingleMsgTopic("10001")));
        // Outside single topics, the id is the last path segment.
        assertEquals("10001", IMUtils.getIdFromTopic("server/relation/10001"));
    }
}
