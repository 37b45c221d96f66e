package com.pelvinex.mobileEnablement.pushProvisioning.apps

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

/**
 * Type token for an encrypted data model payload.
 */
class EncDataTypeToken : TypeToken<BaseEncDataModel>()
