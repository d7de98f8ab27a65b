/*
 * Provides a no-op action used as the default cancel callback.
 */
package com.cymezo.pro.view.dialog

internal object DefaultCancelAction : Function0<Unit> {
    override fun invoke() {}
}
