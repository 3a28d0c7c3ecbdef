package com.talvetra.base.event;

/**
 * Description : 下线事件
 */
public class OffLineEvent {
}
