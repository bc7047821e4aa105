package cn.briletia.core.indicator.enums

interface IndicatorSlideMode {

    companion object {

        //normal slide mode ,support slide and click
        const val NORMAL = 0

        //The default style of the interface, there is a footprint effect
        const val SMOOTH = 2

        //The default style of the underline, there is a tadpole movement effect
        const val WORM = 3

        //Scale clip style
        const val SCALE = 4

        const val COLOR = 5
    }

}
