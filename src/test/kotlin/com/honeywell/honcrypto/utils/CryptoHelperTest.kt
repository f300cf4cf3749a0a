/*
 * Exercises CryptoHelper's static helpers under Robolectric by calling them directly. Each test
 * checks the normal result and also the null, empty or unchanged result the helper gives on bad
 * input. Only the certificate test changes shared state: it installs a root for HTTPS connections.
 */
package com.honeywell.honcrypto.utils

import com.honeywell.honcrypto.models.KeyParameterSpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class CryptoHelperTest {
  /**
   * Known SHA-256 digest of the ASCII bytes of abc, in lowercase hex; the hashing checks compare
   * against it.
   */
  private val abcSha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"

  @Test
  fun hex() {
    // Bytes are taken as signed: -1 becomes ff and 16 becomes 10. Each byte gives two lowercase
    // digits, so a leading zero such as the one in 00 is kept.
    assertEquals("00ff107f", CryptoHelper.bytesToHex(byteArrayOf(0, -1, 16, 127)))
    assertArrayEquals(byteArrayOf(0, -1, 16, 127), CryptoHelper.hexStringToByteArray("00ff107f"))
    // Empty input gives null, not an empty string or array. An odd digit count, such as the three
    // digits of abc, also gives null.
    assertNull(CryptoHelper.bytesToHex(ByteArray(0)))
    assertNull(CryptoHelper.hexStringToByteArray(""))
    assertNull(CryptoHelper.hexStringToByteArray("abc"))
    assertNull(CryptoHelper.hexStringToByteArray(null))
    // No per-byte padding here: A is 41 and the newline, 10, becomes a rather than 0a, so the
    // result has three digits.
    assertEquals("41a", CryptoHelper.convertStringToHex("A\n"))
  }

  @Test
  fun hashing() {
    assertEquals(abcSha256, CryptoHelper.bytesToHex(CryptoHelper.getHash256("abc")!!))
    // Size 256 must give the same digest as getHash256.
    assertEquals(abcSha256, CryptoHelper.bytesToHex(CryptoHelper.getHash("abc", 256)!!))
    // Size 512 gives a 64-byte digest, checked by size only; an unsupported size such as 100 gives
    // null.
    assertEquals(64, CryptoHelper.getHash("abc", 512)!!.size)
    assertNull(CryptoHelper.getHash("abc", 100))
    // 616263 is the hex of abc, so this hash matches the one above; five digits can't be decoded
    // and give null.
    assertEquals(abcSha256, CryptoHelper.bytesToHex(CryptoHelper.getHashFromHexStr("616263")!!))
    assertNull(CryptoHelper.getHashFromHexStr("61626"))
  }

  @Test
  fun keys() {
    // Fresh P-256 pair. Its X.509 public and PKCS#8 private encodings must decode back to equal
    // keys.
    val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    val ec = KeyParameterSpec("EC")
    assertEquals(pair.public, CryptoHelper.getPublicKey(pair.public.encoded, ec))
    assertEquals(pair.private, CryptoHelper.getPrivateKey(pair.private.encoded, ec))
    // Empty, null and malformed encodings all give null. An unknown algorithm name is different:
    // KeyFactory's NoSuchAlgorithmException passes through instead of null.
    assertNull(CryptoHelper.getPublicKey(ByteArray(0), ec))
    assertNull(CryptoHelper.getPrivateKey(null, ec))
    assertNull(CryptoHelper.getPublicKey(byteArrayOf(1, 2, 3), ec))
    assertNull(CryptoHelper.getPrivateKey(byteArrayOf(1, 2, 3), ec))
    assertThrows(NoSuchAlgorithmException::class.java) {
      CryptoHelper.getPublicKey(pair.public.encoded, KeyParameterSpec("NoSuchAlgorithm"))
    }
    // 00ff decodes straight to the key bytes 0 and -1, with no hashing; three digits give null.
    assertArrayEquals(byteArrayOf(0, -1), CryptoHelper.getKeyFromHashString("00ff", "AES")!!.encoded)
    assertNull(CryptoHelper.getKeyFromHashString("0ff", "AES"))
  }

  @Test
  fun certificates() {
    // root, a leaf it signed, then a self-signed expired one and a not yet valid one
    val (root, leaf, expired, future) = javaClass.getResourceAsStream("/certs.pem")!!.use {
      // generateCertificates returns the PEM's certificates in file order, and the destructuring
      // above depends on that order.
      CertificateFactory.getInstance("X.509").generateCertificates(it).map { c -> c as X509Certificate }
    }
    assertFalse(CryptoHelper.isCertificateExpired(leaf))
    assertTrue(CryptoHelper.isCertificateExpired(expired))
    // A certificate not yet valid also counts as expired, so both ends of the validity window are
    // checked.
    assertTrue(CryptoHelper.isCertificateExpired(future))
    assertTrue(CryptoHelper.isCertificateAuthentic(leaf, root))
    // expired was not signed by root, so it must not verify against it.
    assertFalse(CryptoHelper.isCertificateAuthentic(expired, root))
    val before = HttpsURLConnection.getDefaultSSLSocketFactory()
    CryptoHelper.addRootCAToTrustManager(root)
    // Only identity is compared: adding the root must replace the default socket factory object.
    assertNotSame("root installed for HTTPS connections", before, HttpsURLConnection.getDefaultSSLSocketFactory())
  }

  @Test
  fun randomString() {
    // 300 characters, each a letter or digit; a length of 0 gives the empty string, not null.
    assertTrue(Regex("[A-Za-z0-9]{300}").matches(CryptoHelper.createRandomString(300)))
    assertEquals("", CryptoHelper.createRandomString(0))
  }

  @Test
  fun padding() {
    // Zeros go on the right until the length is 4. A string already longer than the target, 5
    // against 2, comes back whole, not cut.
    assertEquals("1200", CryptoHelper.addPadUpToLength(4, "12"))
    assertEquals("12345", CryptoHelper.addPadUpToLength(2, "12345"))
  }

  @Test
  fun derSignature() {
    // Each 32-byte half starts with -128 (0x80). Its top bit would make a DER INTEGER read as
    // negative, so each half gets a leading 00: 2+33 bytes per integer, 70 for the sequence, 72
    // with its header.
    val high = ByteArray(64) { if (it % 32 == 0) -128 else it.toByte() }
    val der = CryptoHelper.createDERFormatForSignature(high)
    // the sequence length is 70: each half gets a 00 before it
    assertEquals(72, der.size)
    assertArrayEquals(byteArrayOf(0x30, 70, 0x02, 33, 0) + high.copyOfRange(0, 32) + byteArrayOf(0x02, 33, 0) +
      high.copyOfRange(32, 64), der)

    // All bytes are 1, so no 00 is added: each integer is 2+32 bytes, 68 for the sequence.
    val low = ByteArray(64) { 1 }
    assertArrayEquals(byteArrayOf(0x30, 68, 0x02, 32) + low.copyOfRange(0, 32) + byteArrayOf(0x02, 32) +
      low.copyOfRange(32, 64), CryptoHelper.createDERFormatForSignature(low))

    // Empty input gives an empty array, and 65 bytes, which don't split into two 32-byte halves,
    // come back unchanged.
    assertEquals(0, CryptoHelper.createDERFormatForSignature(ByteArray(0)).size)
    val long = ByteArray(65) { -1 }
    assertArrayEquals(long, CryptoHelper.createDERFormatForSignature(long))
  }
}
