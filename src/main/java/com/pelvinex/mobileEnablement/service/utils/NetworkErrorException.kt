/*
 * Keeps the original NetworkError as error, with its getMessage() text as the exception message.
 */
package com.pelvinex.mobileEnablement.service.utils

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.getMessage

class NetworkErrorException(
    val error: NetworkError,
) : Exception(error.getMessage())
