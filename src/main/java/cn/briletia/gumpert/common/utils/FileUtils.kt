/*
 * Reads the whole stream into memory, so a \r\n line ending comes back as \n.
 */
package cn.briletia.gumpert.common.utils

import java.io.InputStream

/**
 * 按行读出全部文本，行之间以 \n 连接，末尾不带换行
 */
fun readFileContent(inputStream: InputStream): String {
    return inputStream.bufferedReader().readLines().joinToString("\n")
}
