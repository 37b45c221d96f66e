/*
 * Stores the four corner points of a quadrilateral and offers a helper that measures, in degrees,
 * the angle at one point between the rays to two others.
 */
package com.alvetec.viplibrary

import android.graphics.Point
import kotlin.math.acos
import kotlin.math.hypot

class VIPQuadrilateral {
    var topLeft = Point()
    var topRight = Point()
    var bottomLeft = Point()
    var bottomRight = Point()
    constructor() {}
    constructor(topLeft: Point, topRight: Point, bottomLeft: Point, bottomRight: Point) {
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
    }

    companion object {
        fun getAngle(corePoint: Point, firstPoint: Point, secondPoint: Point): Double {
            // Dot product of the two rays leaving corePoint, computed in Int arithmetic.
            val cosineAngle = (((firstPoint.x - corePoint.x) * (secondPoint.x - corePoint.x))
                + ((firstPoint.y - corePoint.y) * (secondPoint.y - corePoint.y)))
            // Divides by both ray lengths, then turns acos radians into degrees: core (0,0), first
            // (1,0) and second (0,1) give 0/(1*1), so 90.
            return acos(cosineAngle /
                    (hypot((firstPoint.x - corePoint.x).toDouble(), (firstPoint.y - corePoint.y).toDouble())
                            * (hypot((secondPoint.x - corePoint.x).toDouble(), (secondPoint.y - corePoint.y).toDouble())))) *
                    (180 / Math.PI);
        }
    }
}
