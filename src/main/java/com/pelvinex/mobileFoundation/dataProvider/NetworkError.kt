package com.pelvinex.mobileFoundation.dataProvider

sealed class NetworkError {
    /**
     * Server Error
     * @property httpStatusCode Int
     * @property headers Headers
     * @property message String?
     */
    class Server(
        val httpStatusCode: Int,
        val headers: Headers,
        val message: String?
    ) : NetworkError()

    /**
     * Custom Error Object
     * @property httpStatusCode  Int
     * @property headers Headers
     * @property errorObject Any
     */
    class CustomError(
        val httpStatusCode: Int,
        val headers: Headers,
        val errorObject: Any
    ) : NetworkError()

    /**
     * No Network Connectivity
     */
    class NoNetwork : NetworkError()

    /**
     * Network timeout
     */
    class Timeout : NetworkError()

    /**
     * Unknown error
     */
    class Unknown : NetworkError()
}
