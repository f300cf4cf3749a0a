/*
 * Stores, reads and deletes values through the SecureChain module and checks what lands in the
 * shared_preferences file. Each call resolves a map with a result entry: success for writes and
 * deletes, the plain text or null for reads. The AES key comes from the keystore provider that
 * startApp installs.
 */
package com.zensaza

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
class SecureChainTest {
  private lateinit var main: MainActivity
  private val success = mapOf("result" to "success")
  /**
   * The map holds the result key with a null value, so a resolved map that lacks the key does not
   * equal it.
   */
  private val none = mapOf("result" to null)

  @Before
  fun start() {
    main = startApp()
  }

  private fun secureChain(method: String, vararg args: String) = main.callFromJs("SecureChain", method, *args)

  private val prefs get() = main.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

  @Test
  fun storedValuesReadBackAndAreKeptEncrypted() {
    assertEquals(success, secureChain("storeData", "pin", "1234"))
    assertTrue(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("MyAesKeyAlias"))
    assertEquals(success, secureChain("storeData", "token", "abc"))
    val stored = prefs.getString("pin", null)!!
    // The stored form is two Base64 runs joined by @@, with newlines allowed, and the plain value
    // must not appear in it.
    assertTrue(Regex("[A-Za-z0-9+/=\\n]+@@[A-Za-z0-9+/=\\n]+").matches(stored))
    assertTrue(!stored.contains("1234"))
    // pin was stored before token's store, so it still reading back shows the key was kept.
    assertEquals(mapOf("result" to "1234"), secureChain("retrieveData", "pin"))
    assertEquals(mapOf("result" to "abc"), secureChain("retrieveData", "token"))
  }

  @Test
  fun keyNeverStoredReadsNull() {
    assertEquals(none, secureChain("retrieveData", "missing"))
  }

  @Test
  fun deletedKeyReadsNull() {
    secureChain("storeData", "pin", "1234")
    assertEquals(success, secureChain("deleteData", "pin"))
    assertEquals(none, secureChain("retrieveData", "pin"))
  }

  @Test
  fun storedTextWithoutDelimiterReadsNull() {
    // A value written straight to the file without the @@ form reads back as null rather than
    // throwing.
    prefs.edit().putString("pin", "1234").commit()
    assertEquals(none, secureChain("retrieveData", "pin"))
  }
}
