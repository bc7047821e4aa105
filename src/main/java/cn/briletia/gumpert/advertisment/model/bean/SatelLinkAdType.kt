package cn.briletia.gumpert.advertisment.model.bean

/**
 * Maps SatelLink ad kinds to integer codes; NONE is -1, others 1 through 4.
 */
enum class SatelLinkAdType(val value: Int) {
    NONE(-1),
    PIC(1),
    DEEPLINK(2),
    H5_SOURCE(3),
    DOWNLOAD(4),
}
