/*
 * Pairs a ConfigsGroup with a mutable is_up flag that starts false, and both can be serialized
 * together.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

class AConfigsGroup(    var configsGroup: ConfigsGroup,
                        var is_up: Boolean = false
                    ) : Serializable {
}
