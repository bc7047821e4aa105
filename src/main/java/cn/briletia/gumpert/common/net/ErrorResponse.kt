package cn.briletia.gumpert.common.net

/**
 * HTTP 错误时响应体中的错误信息
 */
class ErrorResponse(val status: Int, val detail: String)
