package com.alvetec.rdcframework.activities

/**
 * What the camera preview reports to its activity once a picture is taken.
 */
interface CameraCallbacks {
    fun pictureTaken()
    fun pictureFailed()
}
