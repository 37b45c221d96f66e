package com.alvetec.rdcframework.activities

/**
 * Which instructions CameraInstructionActivity shows; passed by name as an intent extra.
 */
enum class RDCInstructionKind {
    FRONT,
    BACK,
    PREVIEW
}
