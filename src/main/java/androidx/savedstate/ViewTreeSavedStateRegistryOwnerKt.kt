package androidx.savedstate

import android.view.View

/**
 * Looks up the SavedStateRegistryOwner of the view tree this view belongs to.
 *
 * @return [SavedStateRegistryOwner] if any is found, `null` otherwise.
 */
fun View.findViewTreeSavedStateRegistryOwner(): SavedStateRegistryOwner? = ViewTreeSavedStateRegistryOwner.get(this)
