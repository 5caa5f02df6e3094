/*
 * Draws a repeating grid of rotated, semi-transparent text as a watermark. Property setters, fed
 * by XML attributes, rebuild a cached StaticLayout through updateLayout once text is non-empty.
 * onMeasure divides the measured size by that layout's size to get rows and columns, and onDraw
 * stamps the layout once per cell, which is why the text setter also requests layout.
 */
package com.lanrilor.login.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.lanrilor.core.StyleableIds
import ui.extensions.convertDpToPixel
import ui.extensions.isNightMode
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class AWWatermarkView : View {

    /**
     * With no attribute set, applyAttributes changes nothing, so text stays empty and the view
     * draws nothing until text is assigned.
     */
    constructor(context: Context) : super(context) {
        applyAttributes(context)
    }

    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        applyAttributes(context, attrSet)
    }

    constructor(context: Context, attrSet: AttributeSet?, defStyleAttr: Int) :
        super(context, attrSet, defStyleAttr) {
        applyAttributes(context, attrSet)
    }

    /**
     * Property initializers run before any secondary constructor body, so textPaint already exists
     * when applyAttributes triggers updateLayout.
     */
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)

    var color: Int = Color.parseColor("#0079B8")
        set(value) {
            field = value
            updateLayout()
            invalidate()
        }

    var textAlpha: Float = DEFAULT_ALPHA
        set(value) {
            // Clamped to 0.2..1.0, so 0.05 becomes 0.2 and 1.3 becomes 1.0.
            field = clampAlpha(value)
            updateLayout()
            invalidate()
        }

    var textSize: Int = DEFAULT_TEXT_SIZE
        set(value) {
            field = value
            updateLayout()
            invalidate()
        }

    var text: String = ""
        set(value) {
            field = value
            updateLayout()
            requestLayout()
            invalidate()
        }

    var textRotation: Int = DEFAULT_ROTATION
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Only updateLayout sets this, and only for non-empty text; onDraw reads it only after the
     * same emptiness check.
     */
    lateinit var textLayout: StaticLayout
    private var layoutHeight: Float = 0f
    private var layoutWidth: Float = 0f
    private var rows: Int = 0
    private var columns: Int = 0

    private fun clampAlpha(alpha: Float): Float {
        val min = 0.2f
        val max = 1.0f
        return min(max, max(min, alpha))
    }

    private fun applyAttributes(context: Context, attributeSet: AttributeSet? = null) {
        attributeSet?.let {

            val typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.AWWatermarkView)

            try {
                textAlpha = typedArray.getFloat(StyleableIds.watermarkAlpha, DEFAULT_ALPHA)
                // The += goes through the clamping setter, so the default 0.2 becomes 0.4 while
                // 0.9 would become 1.0.
                isNightMode(context).takeIf { it }?.apply {
                    //Raise the alpha in night mode
                    textAlpha += 0.20f
                }

                color = typedArray.getColor(
                    StyleableIds.watermarkColor,
                    Color.parseColor("#0079B8")
                )

                textSize = typedArray.getInt(StyleableIds.watermarkTextSize, DEFAULT_TEXT_SIZE)
                // Text is assigned last, so the earlier setters' updateLayout calls return early
                // on empty text and this one builds the layout with all of them.
                text = typedArray.getString(StyleableIds.watermarkText) ?: ""
                textRotation = typedArray.getInt(StyleableIds.watermarkRotation, DEFAULT_ROTATION)

            } finally {
                typedArray.recycle()
            }
        }
    }

    private fun updateLayout() {
        if (TextUtils.isEmpty(text)){
            return
        }

        textPaint.color = color
        // Maps the 0..1 fraction onto the paint's 0..255 alpha, so 0.2 gives 51.
        textPaint.alpha = (textAlpha * 255.0).roundToInt()

        textPaint.textSize = context.convertDpToPixel(textSize.toFloat())
        val width = context.convertDpToPixel(150f).roundToInt()
        textLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, 1.0f)
                .setIncludePad(false)
                .build()
        }else{
            StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        }

        layoutHeight = textLayout.height.toFloat()
        // A StaticLayout's width is the wrap width it was built with, so this is the converted 150
        // dp, not the text's own width.
        layoutWidth = textLayout.width.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (TextUtils.isEmpty(text)){
            return
        }

        //Translate to generate the next line
        //Translate width to generate the next column
        var translateRow = (0.1 * height).toFloat()
        var translateCol = context.convertDpToPixel(8f)
        // Rows advance by the larger layout dimension, so a 300 by 120 px layout advances 300 px
        // per row.
        val layoutUnit = max(layoutHeight, layoutWidth)

        for (i in 0 until rows) {
            for (j in 0 until columns) {
                canvas.save()
                // Rotates around the cell's own top-left corner, so each copy turns in place
                // rather than around the canvas origin.
                canvas.rotate(textRotation.toFloat(), translateCol, translateRow)
                canvas.translate(translateCol, translateRow)
                textLayout.draw(canvas)
                translateCol += layoutWidth
                canvas.restore()
            }
            translateRow += layoutUnit
            translateCol = context.convertDpToPixel(8f)
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the spec size whatever the mode, so 1080 px across a 300 px layout width rounds 3.6
        // up to 4 columns.
        this.columns = Math.round(MeasureSpec.getSize(widthMeasureSpec) / layoutWidth)
        this.rows = Math.round(MeasureSpec.getSize(heightMeasureSpec) / layoutHeight)
    }

    private companion object{
        const val DEFAULT_ALPHA = 0.20f
        const val DEFAULT_TEXT_SIZE = 17
        const val DEFAULT_ROTATION = -45
    }
}
