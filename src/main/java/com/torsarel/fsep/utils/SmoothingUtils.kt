/*
 * Scales a low-resolution grid of ARGB ints up into a grid that is resolution times wider and
 * taller by adjusting the pixels of each cell's output block. Corner pixels take a neighbour's
 * colour where three surrounding cells agree, and the block's border pixels get alphas blended
 * with the adjacent cells. The output array is written in place, and the alpha pass keeps whatever
 * colour bits it already holds. Only inner cells are visited; the outermost ring of low-res cells
 * serves as neighbours but is never smoothed itself, and grids under three cells wide or tall are
 * left untouched.
 */
package com.torsarel.fsep.utils

/**
 * Utilities for smoothing data
 * The pixel arrays are one-dimensional, so neighbouring entries are reached through width offsets
 */
object SmoothingUtils {

    /**
     * Smooths out the sonar image
     *
     * @param resolution number of output pixels per low res entry in each direction
     * @param lowResColorAndIntensityData used to calculate the high res sonar colours and alphas
     * @param sonarColourAndIntensityData the sonar colours and alpha to set to our bitmap
     * @param lowResDataWidth width of the low res data
     * @param lowResDataHeight height of the low res data
     * @param smoothAlphas alpha smoothing can be disabled if desired
     */
    fun smoothColoursAndIntensities(
        resolution: Int,
        lowResColorAndIntensityData: IntArray,
        sonarColourAndIntensityData: IntArray,
        lowResDataWidth: Int,
        lowResDataHeight: Int,
        smoothAlphas: Boolean = true) {
        // Flat index of the current low-res cell, starting at (1, 1) and advancing by one per
        // column.
        var plane: Int = lowResDataWidth + 1

        //For each inner row
        for (y in 1 until lowResDataHeight - 1) {
            for (x in 1 until lowResDataWidth - 1) {

                // bPlane is the same column at row y-1 and tPlane at row y+1; with plus or minus
                // one they reach all eight neighbours.
                val bPlane = plane - lowResDataWidth
                val tPlane = plane + lowResDataWidth

                // Get plane allocations
                val c = lowResColorAndIntensityData[plane]
                val cHexCode = (c and 0x00FFFFFF)
                // -0x1000000 is the 0xFF000000 mask, so alpha comes out as 0 to 255 and the low 24
                // bits are the RGB colour.
                val cAlpha = (c and -0x1000000) ushr 24

                val b = lowResColorAndIntensityData[bPlane]
                val bHexCode = (b and 0x00FFFFFF)
                val bAlpha = (b and -0x1000000) ushr 24

                val t = lowResColorAndIntensityData[tPlane]
                val tHexCode = (t and 0x00FFFFFF)
                val tAlpha = (t and -0x1000000) ushr 24

                val l = lowResColorAndIntensityData[plane - 1]
                val lHexCode = (l and 0x00FFFFFF)
                val lAlpha = (l and -0x1000000) ushr 24

                val r = lowResColorAndIntensityData[plane + 1]
                val rHexCode = (r and 0x00FFFFFF)
                val rAlpha = (r and -0x1000000) ushr 24

                val tl = lowResColorAndIntensityData[tPlane - 1]
                val tlHexCode = (tl and 0x00FFFFFF)
                val tlAlpha = (tl and -0x1000000) ushr 24

                val tr = lowResColorAndIntensityData[tPlane + 1]
                val trHexCode = (tr and 0x00FFFFFF)
                val trAlpha = (tr and -0x1000000) ushr 24

                val br = lowResColorAndIntensityData[bPlane + 1]
                val brHexCode = (br and 0x00FFFFFF)
                val brAlpha = (br and -0x1000000) ushr 24

                val bl = lowResColorAndIntensityData[bPlane - 1]
                val blHexCode = (bl and 0x00FFFFFF)
                val blAlpha = (bl and -0x1000000) ushr 24

                //Colour mapping
                var pHexCode = 0

                // Index of the first pixel of this cell's block in the output, whose row stride is
                // lowResDataWidth * resolution; e.g. width 10, resolution 4, x 2, y 3 gives
                // (120+2)*4 = 488, which is output row 12, column 8.
                val first = (y * lowResDataWidth * resolution + x) * resolution

                // top left
                if (shouldChangeColor(cHexCode, bHexCode, blHexCode, lHexCode)) {
                    pHexCode = bHexCode
                    val pHexAlpha = cAlpha shl 24
                    sonarColourAndIntensityData[first] = pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + 1] = pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + lowResDataWidth * resolution] =
                        pHexAlpha or pHexCode
                }

                // TOP RIGHT
                if (shouldChangeColor(cHexCode, bHexCode, brHexCode, rHexCode)) {
                    pHexCode = bHexCode
                    val pHexAlpha = cAlpha shl 24
                    sonarColourAndIntensityData[first + resolution - 1] = pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + resolution - 1 - 1] =
                        pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + resolution - 1 + lowResDataWidth * resolution] =
                        pHexAlpha or pHexCode
                }

                // BOTTOM RIGHT
                if (shouldChangeColor(cHexCode, rHexCode, trHexCode, tHexCode)) {
                    pHexCode = tHexCode
                    val pHexAlpha = cAlpha shl 24
                    sonarColourAndIntensityData[first + resolution - 1 + (resolution - 1) * lowResDataWidth * resolution] =
                        pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + resolution - 1 + (resolution - 1) * lowResDataWidth * resolution - 1] =
                        pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + resolution - 1 + (resolution - 1) * lowResDataWidth * resolution - lowResDataWidth * resolution] =
                        pHexAlpha or pHexCode
                }

                // BOTTOM LEFT
                if (shouldChangeColor(cHexCode, tHexCode, tlHexCode, lHexCode)) {
                    pHexCode = tHexCode
                    val pHexAlpha = cAlpha shl 24
                    sonarColourAndIntensityData[first + (resolution - 1) * lowResDataWidth * resolution] =
                        pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + (resolution - 1) * lowResDataWidth * resolution + 1] =
                        pHexAlpha or pHexCode
                    sonarColourAndIntensityData[first + (resolution - 1) * lowResDataWidth * resolution - lowResDataWidth * resolution] =
                        pHexAlpha or pHexCode
                }


                //SMOOTHING
                //Alpha mapping
                if (smoothAlphas)
                    // Runs after the colour pass, so repainted corners still receive a blended
                    // alpha; interior pixels keep their alpha.
                    for (corner_y in 0 until resolution) {
                        for (corner_alpha_x in 0 until resolution) {
                            if (corner_alpha_x != 0 && corner_alpha_x != resolution - 1 && corner_y != 0 && corner_y != resolution - 1) continue
                            var pAlpha = 0f
                            val index = first + corner_y * lowResDataWidth * resolution + corner_alpha_x
                            if (corner_y == 0) {
                                // Corners weight the centre three times against the three cells
                                // meeting there, over 6, e.g. 255, 0, 0, 0 gives 127.5 and stores
                                // 127; edge pixels weight the centre twice against the one cell
                                // across that edge, e.g. 255 and 0 give 170.
                                if (corner_alpha_x == 0) pAlpha = getCornerIntensity(
                                    cAlpha, bAlpha, blAlpha, lAlpha
                                ) else if (corner_alpha_x == resolution - 1) pAlpha =
                                    getCornerIntensity(cAlpha, bAlpha, brAlpha, rAlpha)
                                else pAlpha = getMiddleIntensity(cAlpha, bAlpha)
                            } else if (corner_y == resolution - 1) {
                                if (corner_alpha_x == 0) pAlpha = getCornerIntensity(
                                    cAlpha, tAlpha, tlAlpha, lAlpha
                                ) else if (corner_alpha_x == resolution - 1) pAlpha =
                                    getCornerIntensity(cAlpha, rAlpha, trAlpha, tAlpha)
                                else pAlpha = getMiddleIntensity(cAlpha, tAlpha)
                            } else {
                                // Only column 0 or resolution-1 reaches this branch; for
                                // resolution above 1 the last column lies past the midpoint and
                                // blends with x+1, column 0 with x-1.
                                pAlpha =
                                    if (corner_alpha_x > (resolution - 1) / 2) getMiddleIntensity(
                                        cAlpha, rAlpha
                                    ) else getMiddleIntensity(cAlpha, lAlpha)
                            }
                            // Replaces only the top byte, leaving the colour bits already in the
                            // output.
                            sonarColourAndIntensityData[index] =
                                sonarColourAndIntensityData[index] and 0x00FFFFFF or (pAlpha.toInt() shl 24)
                        }
                    }

                plane++
            }
            // Skips the last column of this row and the first of the next, landing on (1, y+1).
            plane += 2
        }
    }

    private fun getCornerIntensity(
        centerIntensity: Int,
        surroundingA: Int,
        surroundingB: Int,
        surroundingC: Int
    ): Float =
        (centerIntensity * 3 + surroundingA + surroundingB + surroundingC) / 6f

    private fun getMiddleIntensity(centerIntensity: Int, intersectingIntensity: Int): Float =
        (centerIntensity * 2 + intersectingIntensity) / 3f

    /**
     * True only when the first neighbour differs from the centre and all three neighbours share
     * one colour; callers pass RGB with alpha masked off.
     */
    private fun shouldChangeColor(
        cColor: Int,
        surroundingA: Int,
        surroundingB: Int,
        surroundingC: Int
    ): Boolean = surroundingA != cColor && surroundingA == surroundingB && surroundingA == surroundingC
}
