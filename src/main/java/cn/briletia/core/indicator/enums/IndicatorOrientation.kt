package cn.briletia.core.indicator.enums

class IndicatorOrientation {
    companion object {
        //default horizontal from left to right ,the same as RecyclerView HORIZONTAL
        const val INDICATOR_HORIZONTAL = 0

        //default vertical from top to bottom, the same as RecyclerView VERTICAL
        const val INDICATOR_VERTICAL = 1

        //default horizontal from right to left, the same as RecyclerView HORIZONTAL
        const val INDICATOR_RTL = 3
    }

}
