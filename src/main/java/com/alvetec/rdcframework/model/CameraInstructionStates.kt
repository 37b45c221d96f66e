package com.alvetec.rdcframework.model

/**
 * The steps of the camera instruction animations. The ids number the steps of each instruction
 * list from 1 (front and back steps 1-2, preview steps 4-5).
 */
enum class CameraInstructionStates(val id: Int) {
    INSTRUCTION_STATE_NORMAL(0),
    INSTRUCTION_STATE_STEP1(1),
    INSTRUCTION_STATE_STEP2(2),
    INSTRUCTION_STATE_BW_NORMAL(3),
    INSTRUCTION_STATE_BW_PREVIEW_1(4),
    INSTRUCTION_STATE_BW_PREVIEW_2(5);

    companion object {
        /** The state with the given id; NORMAL for an id that names none. */
        fun valueOf(id: Int): CameraInstructionStates = values().firstOrNull { it.id == id } ?: INSTRUCTION_STATE_NORMAL
    }
}
