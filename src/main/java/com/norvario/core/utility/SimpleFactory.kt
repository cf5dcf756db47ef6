/*
 * Turns a plain lambda into a ViewModelProvider.Factory: each create call runs the lambda once and
 * returns its result if it fits the requested class.
 */
package com.norvario.core.utility

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class SimpleFactory<VM : ViewModel>(private val create: () -> VM) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        create.invoke().let { model ->
            return if (modelClass.isInstance(model)) {
                model as T
            } else {
                throw IllegalArgumentException("Can not create ViewModel for class: $modelClass")
            }
        }
    }
}

/**
 * A ViewModelProvider.Factory that builds its view model with the given function.
 */
fun <VM : ViewModel> viewModelProviderFactoryOf(create: () -> VM): ViewModelProvider.Factory = SimpleFactory(create)
