package cn.briletia.core.nebulae.net

/**
 * Error body of a failed HTTP response.
 */
class ErrorResponse(val status: Int, val detail: String)
