/*
 * An empty subclass that inherits all of BaseActivity's behaviour unchanged.
 */
package com.renlario.childrenpalace.app.ui;

public class BaseRegisterActivity extends BaseActivity {
}
