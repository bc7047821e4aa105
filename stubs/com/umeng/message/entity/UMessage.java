/* Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage, which no registry here serves: a push message
 * with its custom key/value pairs. */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<>();
}
