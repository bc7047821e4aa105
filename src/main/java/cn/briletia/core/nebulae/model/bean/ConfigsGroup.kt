/*
 * A Serializable list of AdConfig entries that can be used wherever an ArrayList is expected.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable
import java.util.ArrayList

class ConfigsGroup : ArrayList<AdConfig>(), Serializable
