package cn.briletia.gumpert.advertisment.model.bean

/**
 * Maps SatelLink ad layout styles to integer codes, with NONE as -1.
 */
enum class SatelLinkAdStyle(val value: Int) {
    NONE(-1),
    BIG_PIC_TEXT(1),
    MULTI_PIC_TEXT(2),
    LEFT_IMAGE_RIGHT_TEXT(3),
    PURE_PIC(4)
}
