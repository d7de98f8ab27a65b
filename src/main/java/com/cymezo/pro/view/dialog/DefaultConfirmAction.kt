/*
 * Provides a no-op action used as the default confirm callback.
 */
package com.cymezo.pro.view.dialog

internal object DefaultConfirmAction : Function0<Unit> {
    override fun invoke() {}
}
