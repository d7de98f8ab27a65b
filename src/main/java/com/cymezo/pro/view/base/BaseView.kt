package com.cymezo.pro.view.base

/**
 * Because T is contravariant, a BaseView<Any> can stand where BaseView<SomePresenter> is expected.
 */
interface BaseView<in T> {
    fun setPresenter(presenter: T)
}
