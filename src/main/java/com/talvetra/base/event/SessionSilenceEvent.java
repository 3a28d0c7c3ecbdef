/*
 * Pairs a session key with a mute flag; both public fields are set by the constructor.
 */
package com.talvetra.base.event;

/**
 * Description : 会话禁言/恢复事件
 */
public class SessionSilenceEvent {

    public boolean isSilence;

    public String sessionKey;
    public SessionSilenceEvent(boolean isSilence, String sessionKey) {
        this.isSilence = isSilence;
        this.sessionKey = sessionKey;
    }
}
