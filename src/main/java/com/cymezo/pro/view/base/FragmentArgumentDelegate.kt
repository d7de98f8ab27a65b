/*
 * Keeps fragment properties in the fragment's arguments Bundle, keyed by property name. Writing
 * picks a typed put for the value's runtime type. Reading casts the stored entry back to T.
 */
package com.cymezo.pro.view.base

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.BundleCompat
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import java.io.Serializable

class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val args = thisRef.arguments
            ?: error("Cannot read property ${property.name} if no arguments have been set")
        // A missing key or stored null throws. The cast is unchecked, so a wrong type fails only
        // where the caller uses the value.
        return args.get(property.name)?.let { it as T } ?:
            error("Property ${property.name} could not be read")
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Creates and attaches an empty Bundle on first write.
        val args = thisRef.arguments ?: Bundle().also(thisRef::setArguments)
        // First match wins: a String goes to putString, not putCharSequence or putSerializable,
        // and a Bundle goes to putBundle, not putParcelable.
        when (value) {
            is Boolean -> args.putBoolean(property.name, value)
            is String -> args.putString(property.name, value)
            is Int -> args.putInt(property.name, value)
            is Short -> args.putShort(property.name, value)
            is Long -> args.putLong(property.name, value)
            is Byte -> args.putByte(property.name, value)
            is ByteArray -> args.putByteArray(property.name, value)
            is Char -> args.putChar(property.name, value)
            is CharArray -> args.putCharArray(property.name, value)
            is CharSequence -> args.putCharSequence(property.name, value)
            is Float -> args.putFloat(property.name, value)
            is Bundle -> args.putBundle(property.name, value)
            is Binder -> BundleCompat.putBinder(args, property.name, value)
            is Parcelable -> args.putParcelable(property.name, value)
            is Serializable -> args.putSerializable(property.name, value)
            else -> error("Type ${value.javaClass.canonicalName} of property ${property.name} " +
                    "is not supported")
        }
    }
}
