/*
 * Holds immutable grid layout data for one cell: position, spans, weights, label, color and an
 * item flag.
 */
package com.mx.renmera.sierrapdv.data.wrapper

data class BoardTest(val rowSpan: Int,
                     val columnSpan: Int,
                     val name: String,
                     val column: Int,
                     val row: Int,
                     val color: Int,
                     val hasItem: Boolean,
                     val columnWeight: Float,
                     val rowWeight: Float)
