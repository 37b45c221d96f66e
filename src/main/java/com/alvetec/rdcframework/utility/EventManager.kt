package com.alvetec.rdcframework.utility

import android.content.Intent
import com.alvetec.rdcframework.RDCConstants
import com.alvetec.rdcframework.model.DepositModel

/**
 * Tells the host app about each user action: a broadcast within the app's package with the
 * event's name in the extra "userEvent".
 */
object EventManager {
    enum class RDCUserEvents {
        addItem, deleteHistoryItem, deleteItem, deleteUndoHistoryItem, selectAccount,
        setBackInstructionDoNotShowOff, setBackInstructionDoNotShowOn, setCameraFlashAuto, setCameraFlashOff,
        setCameraFlashOn, setCameraModeAutomatic, setCameraModeManual, setFrontInstructionDoNotShowOff,
        setFrontInstructionDoNotShowOn, submitDeposit, submitDepositCancel, takePhotos, takePhotosAccept,
        takePhotosBack, takePhotosCancel, takePhotosDelete, takePhotosFront, viewCameraInstructionBack,
        viewCameraInstructionFront, viewCameraPreview, viewHistory, viewHistoryItem, viewItemErrors, viewTerms,
        viewTermsAccept, viewTermsDecline
    }

    fun sendUserEventNotification(event: RDCUserEvents) {
        val context = DepositModel.sharedInstance().applicationContext ?: return
        val intent = Intent(RDCConstants.RDC_INTENT_ACTION_USER_EVENT_NOTIFICATION).setPackage(context.packageName)
        intent.putExtra("userEvent", event.name)
        context.sendBroadcast(intent)
    }
}
