/*
 * Encrypts and decrypts strings with one AES key held in the Android Keystore under a fixed alias.
 * The key must exist before encrypt or decrypt runs, since both look it up by alias and fail
 * without it; hasAesKey and initKeyStore exist to check for it and create it. encrypt returns the
 * random IV and the ciphertext as two Base64 fields joined by a delimiter, and decrypt splits that
 * string apart and reuses the IV. Keystore or cipher errors in encrypt and decrypt are rethrown
 * wrapped in RuntimeException.
 */
package com.honeywell.securechain

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class KeyStoreHelper {

  companion object {
    private const val TAG = "KeyStoreHelper"
    private const val KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore"
    private const val KEY_ALIAS_AES = "MyAesKeyAlias"
    private const val DELIMITER = "@@"
    /**
     * This transformation must match the block mode and padding given to the key spec in
     * initKeyStore, because the keystore key only permits CBC with PKCS7.
     */
    private val aesDefaultTransformation: String? =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        "AES/CBC/PKCS7Padding"
      } else {
        null
      }

    @Throws(Exception::class)
    private fun getCipher(): Cipher {
      return Cipher.getInstance(aesDefaultTransformation)
    }

    @Throws(Exception::class)
    fun initKeyStore() {
      val keyGen = KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER_ANDROID_KEYSTORE
      )
      // The key may only encrypt and decrypt with CBC and PKCS7, is 256 bits, and needs no user
      // authentication to be used.
      val specBuilder = KeyGenParameterSpec.Builder(
        KEY_ALIAS_AES,
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
      )
        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        .setKeySize(256)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        .setUserAuthenticationRequired(false)
      // setInvalidatedByBiometricEnrollment exists from API 24; if setting it throws, the error is
      // logged and the key is still generated.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
          specBuilder.setInvalidatedByBiometricEnrollment(true)
        } catch (e: Exception) {
          Log.d("RNSensitiveInfo", "Error setting setInvalidatedByBiometricEnrollment: " + e.message)
        }
      }
      keyGen.init(specBuilder.build())
      // The returned key is not kept; it stays inside the keystore, and encrypt and decrypt fetch
      // it again by alias.
      keyGen.generateKey()
    }

    fun hasAesKey(): Boolean {
      return try {
        val keystore: KeyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
        // AndroidKeyStore must be loaded before it is queried; any error here is logged and
        // reported as no key.
        keystore.load(null)
        keystore.containsAlias(KEY_ALIAS_AES)
      } catch (e: Exception) {
        Log.e(TAG, e.message, e)
        false
      }
    }

    fun encrypt(dataValue: String): String {
      return try {
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
        keyStore.load(null)
        val key = keyStore.getKey(KEY_ALIAS_AES, null) as SecretKey
        val cipher = getCipher()
        // No IV is given, so the cipher creates a random one; it is read back from cipher.iv and
        // stored with the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // The string is encoded with the platform default charset, which is the same one
        // String(bytes) uses in decrypt.
        val encodedBytes = cipher.doFinal(dataValue.toByteArray())
        // Stored form: Base64(IV) + "@@" + Base64(ciphertext)
        Base64.encodeToString(cipher.iv, Base64.DEFAULT) + DELIMITER +
          Base64.encodeToString(encodedBytes, Base64.DEFAULT)
      } catch (e: Exception) {
        throw RuntimeException(e)
      }
    }

    fun decrypt(cipherData: String?): String? {
      return if (cipherData != null) {
        try {
          val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
          keyStore.load(null)
          // Base64 output never contains '@', so the delimiter cannot appear inside either field;
          // input without it gives one field, and null is returned instead of an exception.
          val fields = cipherData.split(DELIMITER).toTypedArray()
          if (fields.size < 2) {
            return null
          }
          val iv = Base64.decode(fields[0], Base64.DEFAULT)
          val cipherBytes = Base64.decode(fields[1], Base64.DEFAULT)
          val key = keyStore.getKey(KEY_ALIAS_AES, null) as SecretKey
          val cipher = getCipher()
          // The IV must be the one encrypt stored in front of this ciphertext.
          val spec = IvParameterSpec(iv)
          cipher.init(Cipher.DECRYPT_MODE, key, spec)
          val encodedBytes = cipher.doFinal(cipherBytes)
          String(encodedBytes)
        } catch (e: Exception) {
          throw RuntimeException(e)
        }
      } else {
        // A null input yields null, so a key that was never stored comes back as null.
        null
      }
    }
  }
}
