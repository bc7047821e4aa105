package cn.briletia.core.indicator.option

/**
 * Sizes of the page indicator, in px.
 */
class IndicatorOptions {
    var normalSliderWidth: Float = 0f
    var sliderGap: Float = 0f
}
