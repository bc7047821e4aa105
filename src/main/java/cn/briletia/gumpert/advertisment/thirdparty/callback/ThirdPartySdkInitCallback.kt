/*
 * Receives the outcome of a platform SDK initialization as success or failure, with no details.
 */
package cn.briletia.gumpert.advertisment.thirdparty.callback

interface ThirdPartySdkInitCallback{
    fun initSuccess()

    fun initFailed()
}
