/*
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider of that name
 * with a KeyStore and an AES KeyGenerator that takes a KeyGenParameterSpec (its alias and key
 * size). Keys live in memory for the process; the JDK's AES does the work. As the platform does,
 * the runs install it before the app starts (Security.addProvider); the app never installs it.
 */
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the device keystore") {
  init {
    put("KeyStore.AndroidKeyStore", Store::class.java.name)
    put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
  }

  class Store : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    /**
     * Returns the raw SecretKeySpec, whose getEncoded gives the key bytes. Keys from the device
     * keystore give null there, because their material can't be exported.
     */
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
    override fun engineSize() = keys.size
    override fun engineDeleteEntry(alias: String) {
      keys.remove(alias)
    }
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
      throw UnsupportedOperationException("keys are only generated here")
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
      throw UnsupportedOperationException("keys are only generated here")
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
      throw UnsupportedOperationException("no certificates here")
    override fun engineStore(stream: OutputStream, password: CharArray?) =
      throw UnsupportedOperationException("keys stay in memory")
  }

  class AesKeyGenerator : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null
    private var random = SecureRandom()

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom) {
      spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec needed")
      this.random = random
    }
    override fun engineInit(random: SecureRandom) = throw InvalidAlgorithmParameterException("KeyGenParameterSpec needed")
    override fun engineInit(keysize: Int, random: SecureRandom) = throw InvalidAlgorithmParameterException("KeyGenParameterSpec needed")

    /**
     * Only the spec's alias and key size are used. Purposes, block modes and padding are not
     * enforced, unlike the device keystore, which refuses Cipher uses the spec doesn't allow.
     */
    override fun engineGenerateKey(): SecretKey {
      val spec = checkNotNull(spec) { "not initialised" }
      val key = SecretKeySpec(ByteArray(spec.keySize / 8).also { random.nextBytes(it) }, "AES")
      keys[spec.keystoreAlias] = key
      return key
    }
  }

  private companion object {
    val keys = ConcurrentHashMap<String, SecretKey>()
  }
}
