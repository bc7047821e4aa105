/*
 * Collects the permission result callbacks that request reads once the DSL block has run. Each
 * setter replaces any earlier block.
 */
package cn.briletia.gumpert.common.utils.ext.permission

/**
 * 权限请求结果回调
 */
class PermissionsCallbackDSL {

    /**
     * Unset outcomes default to empty lambdas, so they are silent no-ops.
     */
    internal var granted: () -> Unit = {}
    internal var denied: (List<String>) -> Unit = {}
    /**
     * Nullable because whether it is set decides if request may detour through a rationale before
     * asking.
     */
    internal var showRationale: ((PermissionRequest) -> Unit)? = null
    internal var neverAskAgain: (List<String>) -> Unit = {}

    /** 全部权限已授予 */
    fun onGranted(block: () -> Unit) {
        granted = block
    }

    /** 被拒绝，下次仍可申请 */
    fun onDenied(block: (List<String>) -> Unit) {
        denied = block
    }

    /** 曾被拒绝过，申请前先向用户说明原因，由用户决定是否 retry */
    fun onShowRationale(block: (PermissionRequest) -> Unit) {
        showRationale = block
    }

    /** 被拒绝且不再询问 */
    fun onNeverAskAgain(block: (List<String>) -> Unit) {
        neverAskAgain = block
    }
}

/**
 * 待申请的权限，retry 发起申请
 */
class PermissionRequest(val permissions: List<String>, private val action: () -> Unit) {
    fun retry() {
        action()
    }
}
