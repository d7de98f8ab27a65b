/*
 * Builds a fragment of type T via its no-argument constructor, with the pairs as its arguments.
 */
package com.cymezo.pro.view.base

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

inline fun <reified T : Fragment> instanceOf(vararg params: Pair<String, Any>) =
    T::class.java.newInstance().apply {
        arguments = bundleOf(*params)
    }
