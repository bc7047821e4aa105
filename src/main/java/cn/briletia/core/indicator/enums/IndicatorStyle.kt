package cn.briletia.core.indicator.enums

interface IndicatorStyle {
    companion object {
        //default and circle style
        const val CIRCLE = 0

        //dash style;underline
        const val DASH = 2

        //rounded rectangle style
        const val ROUND_RECT = 4
    }
}
