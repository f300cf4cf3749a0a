/*
 * Lets JavaScript store, read and delete values through a React Native bridge module named
 * SecureChain. Values are encrypted by KeyStoreHelper and kept as strings in a private
 * SharedPreferences file under the caller's key. storeData creates the AES key on first use before
 * encrypting and writing; retrieveData reads and decrypts; deleteData removes the entry. Each
 * method settles its promise once, resolving a map with a "result" field or rejecting with the
 * caught exception.
 */
package com.honeywell.securechain

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

class SecureChainModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  private val TAG = "KeychainManager"

  /**
   * The file is opened again on every access, always by the same name, so all three methods see
   * the same entries.
   */
  private val sharedPreferences: SharedPreferences
    get() = reactApplicationContext.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

  /**
   * JavaScript finds this module by this name.
   */
  override fun getName(): String {
    return "SecureChain"
  }

  @ReactMethod
  fun storeData(dataKey: String, dataValue: String, promise: Promise) {
    try {
      // Initialize the key store if not already done
      if (!KeyStoreHelper.hasAesKey()) {
        Log.i(TAG, "creating new alias")
        KeyStoreHelper.initKeyStore()
      }
      val cipherData = KeyStoreHelper.encrypt(dataValue)
      // apply writes to disk in the background, but the in-memory preferences change at once, so a
      // retrieveData call right after storeData sees the new value.
      sharedPreferences.edit().putString(dataKey, cipherData).apply()
      // Resolve with success message
      val resultMap: WritableMap = WritableNativeMap()
      resultMap.putString("result", "success")
      promise.resolve(resultMap)
    } catch (e: Exception) {
      val errorMap: WritableMap = WritableNativeMap()
      errorMap.putString("result", "failed to write data: " + e.message)
      promise.reject(e)
    }
  }

  @ReactMethod
  fun retrieveData(dataForKey: String, promise: Promise) {
    try {
      // Retrieve the cipher data
      val cipherdata = sharedPreferences.getString(dataForKey, null)
      Log.d(TAG, "cipherdata: $cipherdata")
      // Decrypt the data
      val textData = KeyStoreHelper.decrypt(cipherdata)
      // Resolve with the decrypted data
      val resultMap: WritableMap = WritableNativeMap()
      resultMap.putString("result", textData)
      promise.resolve(resultMap)
    } catch (e: Exception) {
      val errorMap: WritableMap = WritableNativeMap()
      errorMap.putString("result", "failed to retrieve data: " + e.message)
      promise.reject(e)
    }
  }

  @ReactMethod
  fun deleteData(key: String, promise: Promise) {
    try {
      val editor = sharedPreferences.edit()
      // Removing a key that does not exist is not an error, so this still resolves with success.
      editor.remove(key).apply()
      val resultMap: WritableMap = WritableNativeMap()
      resultMap.putString("result", "success")
      promise.resolve(resultMap)
    } catch (e: Exception) {
      val errorMap: WritableMap = WritableNativeMap()
      errorMap.putString("result", "failed to delete: " + e.message)
      promise.reject(e)
    }
  }
}
