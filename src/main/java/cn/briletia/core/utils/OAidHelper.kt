/*
 * Declares an empty singleton object with no members or behaviour.
 */
package cn.briletia.core.utils

object OAidHelper
