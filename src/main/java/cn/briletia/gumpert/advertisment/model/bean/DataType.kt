/*
 * Pairs each of the two data kinds with an integer code: DATA 0, SATELLINK 1.
 */
package cn.briletia.gumpert.advertisment.model.bean

enum class DataType(val value: Int) {
    DATA(0),
    SATELLINK(1),
}
