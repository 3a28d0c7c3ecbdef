package com.talvetra.base.event;

/**
 * Description : 删除消息记录事件
 */
public class DeleteMsgRecordEvent {
}
