package com.talvetra.base.event;

/**
 * Description : 无置顶消息
 */
public class NoTopMsgEvent {
}
