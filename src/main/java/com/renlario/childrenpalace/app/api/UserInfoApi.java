/*
 * Adds nothing to PanLvApi and uses its POST helpers and empty-value check as they are.
 */
package com.renlario.childrenpalace.app.api;

public class UserInfoApi extends PanLvApi {
}
