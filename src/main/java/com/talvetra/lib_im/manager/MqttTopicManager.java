/*
 * Gathers the MQTT topics to subscribe to from system, friend and group responses into two shared
 * collections: a list of topic, QoS and access beans, and a map from topic to QoS. Only
 * addSystemTopic clears anything, and it clears only the list. Loading system topics after friend
 * or group topics therefore drops those from the list, while the map keeps them. getInstance
 * creates the instance lazily without locking.
 */
package com.talvetra.lib_im.manager;

import com.talvetra.lib_im.bean.MqttSubscribeTopicBean;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.SystemAclResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MqttTopicManager {

    private static MqttTopicManager instance;
    /**
     * Keyed by topic, so a topic added twice keeps the QoS of the last add, while the list keeps
     * both entries.
     */
    private HashMap<String, Integer> topicMap = new HashMap<>();
    private ArrayList<MqttSubscribeTopicBean> topicList = new ArrayList<>();

    public static MqttTopicManager getInstance() {
        if (instance == null) {
            instance = new MqttTopicManager();
        }
        return instance;
    }

    public void addSystemTopic(List<SystemAclResponse> topicList) {
        if (topicList == null || topicList.size() == 0) {
            return;
        }
        this.topicList.clear();
        for (SystemAclResponse info : topicList) {
            MqttSubscribeTopicBean bean = new MqttSubscribeTopicBean(info.topicId, info.qos, info.access);
            this.topicList.add(bean);
            this.topicMap.put(info.topicId, info.qos);
        }
    }

    public void addFriendTopic(List<FriendUserInfoResponse> topicList) {
        if (topicList == null || topicList.size() == 0) {
            return;
        }
        for (FriendUserInfoResponse info : topicList) {
            MqttSubscribeTopicBean bean = new MqttSubscribeTopicBean(info.topic, info.qos, info.access);
            this.topicList.add(bean);
            this.topicMap.put(info.topic, info.qos);
        }
    }

    public void addGroupTopic(List<GroupListResponse> topicList) {
        if (topicList == null || topicList.size() == 0) {
            return;
        }
        for (GroupListResponse info : topicList) {
            // Groups without ACL entries are skipped. Each entry of the remaining groups adds one
            // bean to the list and one entry to the map.
            if (info.emqAclList == null || info.emqAclList.size() == 0) {
                continue;
            }
            for (GroupListResponse.EmqAclListBean bean : info.emqAclList) {
                MqttSubscribeTopicBean topicBean = new MqttSubscribeTopicBean(bean.topicId, bean.qos, bean.access);
                this.topicList.add(topicBean);
                this.topicMap.put(bean.topicId, bean.qos);
            }
        }
    }

    public void addGroupTopicByEmq(List<GroupListResponse.EmqAclListBean> emqList) {
        if (emqList == null || emqList.size() == 0) {
            return;
        }
        for (GroupListResponse.EmqAclListBean info : emqList) {
            MqttSubscribeTopicBean bean = new MqttSubscribeTopicBean(info.topicId, info.qos, info.access);
            this.topicList.add(bean);
            this.topicMap.put(info.topicId, info.qos);
        }
    }

    public void addTopic(MqttSubscribeTopicBean info) {
        if (info == null) {
            return;
        }
        // Updates only the map; the bean is not added to the list.
        this.topicMap.put(info.topic, info.qos);
    }

    /**
     * Both getters return the live collections, so changes made by a caller alter this manager's
     * state.
     */
    public HashMap<String, Integer> getTopicMap() {
        return this.topicMap;
    }

    public ArrayList<MqttSubscribeTopicBean> getTopicList() {
        return this.topicList;
    }
}
