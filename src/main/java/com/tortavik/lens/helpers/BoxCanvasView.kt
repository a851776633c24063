package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 * Overlay on the camera preview that draws the detected document as a filled outline. Colours
 * come from the settings: docDetectFillUIColor for the fill and, when set, docDetectStrokeUIColor
 * for the outline.
 */
class BoxCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor(TortavikLensHelper.getSettings().docDetectFillUIColor)
    }

    private val strokePaint: Paint? = TortavikLensHelper.getSettings().docDetectStrokeUIColor?.let {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = STROKE_WIDTH_DP * resources.displayMetrics.density
            color = Color.parseColor(it)
        }
    }

    private val path = Path()

    /**
     * Shows the detected corners, in this view's coordinates and in drawing order; fewer than
     * three corners clear the overlay.
     */
    fun setCorners(corners: List<PointF>) {
        path.reset()
        if (corners.size >= 3) {
            path.moveTo(corners[0].x, corners[0].y)
            for (i in 1 until corners.size) {
                path.lineTo(corners[i].x, corners[i].y)
            }
            path.close()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (path.isEmpty) return
        canvas.drawPath(path, fillPaint)
        strokePaint?.let { canvas.drawPath(path, it) }
    }

    private companion object {
        const val STROKE_WIDTH_DP = 3f
    }
}
