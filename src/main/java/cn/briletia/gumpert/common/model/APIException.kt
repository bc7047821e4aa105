package cn.briletia.gumpert.common.model

// 错误对象
class APIException(val status: Int, val msg: String) : Exception()
