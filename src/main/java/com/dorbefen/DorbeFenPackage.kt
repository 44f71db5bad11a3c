/*
 * Exposes the native speech module to React Native: createNativeModules returns one
 * DorbeFenAsrModule bound to the given context, and no view managers are registered.
 */
package com.dorbefen

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * DorbeFen 的 React Native 包，应用把它加入包列表即可注册 "DorbeFenAsr" 模块
 */
class DorbeFenPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DorbeFenAsrModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
