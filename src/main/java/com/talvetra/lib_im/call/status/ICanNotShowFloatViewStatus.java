package com.talvetra.lib_im.call.status;

/**
 * 通话状态如果处于此接口下的子状态则暂停展示浮窗
 */
public interface ICanNotShowFloatViewStatus {
}
