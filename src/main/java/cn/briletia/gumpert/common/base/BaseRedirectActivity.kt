/*
 * Plain Activity base without BaseActivity's AppCompat setup.
 */
package cn.briletia.gumpert.common.base

import android.app.Activity

abstract class BaseRedirectActivity : Activity()
