/*
 * Reports an HTTP failure as an IOException whose message starts with the status code.
 */
package com.zalmevio.cloudconfig.exception

import java.io.IOException

class HttpException(code: Int, message: String) : IOException("[http code: $code] $message")
