/*
 * Declares an empty singleton object with no members or state.
 */
package cn.briletia.gumpert.advertisment.util

object OaidHelper
