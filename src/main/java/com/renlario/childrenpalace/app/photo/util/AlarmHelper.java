package com.renlario.childrenpalace.app.photo.util;

/**
 * 报警（ObjectPool.mAlarmHelper 的类型）
 */
public class AlarmHelper {
}
