/*
 * API error listener whose handler discards the error message it receives.
 */
package ir.jalnomex.xinsta

import ir.jalnomex.xinsta.api.API

internal object StartupCheckUpdateErrorListener : API.errorListener {

    override fun onErrorListener(message: String) {

    }
}
