package com.pelvinex.mobileEnablement.pushProvisioningService.model

/**
 * The server's answer to a provisioning confirmation; the SDK reads none of its fields.
 */
class ConfirmProvisioningResponse
