/*
 * Supplies an ad request callback whose success and error handlers do nothing.
 */
package ir.jalnomex.xinsta

import ir.tapsell.plus.AdRequestCallback

class StartupAdRequestCallback : AdRequestCallback() {

    override fun response() {
    }

    override fun error(message: String) {
    }
}
