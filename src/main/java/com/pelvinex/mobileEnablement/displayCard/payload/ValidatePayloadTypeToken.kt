package com.pelvinex.mobileEnablement.displayCard.payload

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel

/**
 * Type token for the encrypted response body.
 */
class ValidatePayloadTypeToken : TypeToken<BaseEncDataModel>()
