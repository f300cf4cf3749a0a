package com.honeywell.honcrypto.utils

import android.util.Log

import com.honeywell.honcrypto.models.KeyParameterSpec

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.SignatureException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import java.util.Locale

import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Helper functions for hashing, hex conversion, keys and certificates.
 */
object CryptoHelper
{
    private const val HEX_ARRAY = "0123456789abcdef"
    private const val CAPS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private const val NUMBERS = "0123456789"

    private val TAG = CryptoHelper::class.java.name

    /**
     * Function for Convert array of byte to hexadecimal string
     * @param bytes byte array
     * @return String? hexadecimal representation of byte array.
     */
    fun bytesToHex(bytes: ByteArray): String?
    {
        // An empty array gives null rather than an empty string.
        if (bytes.isEmpty())
            return null
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices)
        {
            // Masking with 0xFF turns a negative byte into 0..255 before the nibbles are split.
            // For example, -1 becomes 255, which gives "ff".
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = HEX_ARRAY[v.ushr(4)]
            hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * To Convert encoded raw key bytes into a PublicKey Object.
     * @param pk encoded key bytes.
     * @param keyParameterSpec Key Parameter spec.
     * @return PublicKey public key object
     * @see KeyParameterSpec
     * @see PublicKey
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getPublicKey(pk: ByteArray?, keyParameterSpec: KeyParameterSpec): PublicKey? {
        var key: PublicKey? = null
        try {
            // Null or empty input returns null without touching KeyFactory. Malformed X.509 bytes
            // are logged and also give null, while an unknown algorithm is thrown to the caller.
            if (pk != null && pk.isNotEmpty()) {
                val publicKeySpec = X509EncodedKeySpec(pk)
                val keyFactory = KeyFactory.getInstance(keyParameterSpec.algorithm)
                key = keyFactory.generatePublic(publicKeySpec)
            }
        } catch (e: InvalidKeySpecException) {
            e.message?.let { Log.e(TAG, it) }
        }
        return key
    }

    /**
     * Function to Convert Hex string into byte array
     * @param hexString hexadecimal string.
     * @return ByteArray byte array
     * @see ByteArray
     */
    fun hexStringToByteArray(hexString: String?): ByteArray? {
        // Null, empty or odd-length input returns null, so every accepted string maps to exactly
        // len / 2 bytes.
        if (hexString.isNullOrEmpty() || hexString.length %2 != 0) {
            Log.e(TAG, "Not a valid Hex string");
            return null;
        }
        val len = hexString.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // Each pair is parsed as 0..255 and narrowed to a byte, so "ff" becomes -1. A pair
            // containing non-hex characters makes toInt throw instead of returning null.
            data[i / 2] = ((hexString.substring(i, i + 2).toInt(16)).toByte())
            i += 2
        }
        return data
    }

    /**
     * To Convert encoded raw key bytes into a PrivateKey Object.
     * @param privk encoded key bytes.
     * @param keyParameterSpec Key Parameter spec.
     * @return PrivateKey private key object
     * @see KeyParameterSpec
     * @see PrivateKey
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getPrivateKey(privk: ByteArray?, keyParameterSpec: KeyParameterSpec): PrivateKey? {
        var key: PrivateKey? = null
        try {
            // Null or empty input returns null without touching KeyFactory. Malformed PKCS#8 bytes
            // are logged and give null, while an unknown algorithm is thrown to the caller.
            if (privk != null && privk.isNotEmpty()) {
                val privateKeySpec = PKCS8EncodedKeySpec(privk)
                val keyFactory = KeyFactory.getInstance(keyParameterSpec.algorithm)
                key = keyFactory.generatePrivate(privateKeySpec)
            }
        } catch (e: InvalidKeySpecException) {
            e.message?.let { Log.e(TAG, it) }
        }
        return key
    }

    /**
     * Function returned 32 bytes hash using SHA256 hash algorithm
     * @param str input string
     * @return ByteArray byte array
     * @see ByteArray
     */
    fun getHash256(str: String): ByteArray? {
        var hash: ByteArray? = null
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.reset()
            // The string is hashed as its UTF-8 bytes, so the same text always gives the same
            // 32-byte digest.
            hash = digest.digest(str.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.message?.let { Log.e(TAG, it) }
        }
        return hash
    }

    /**
     * Function returned SHA hash using hash algorithm
     * @param str input string
     * @param length size of hash value in bits
     * @return ByteArray byte array
     * @see ByteArray
     */
    fun getHash(str: String, length: Int): ByteArray? {
        var hash: ByteArray? = null
        try {
            // The bit length is appended to "SHA-", so 256 selects "SHA-256". An unsupported
            // length is logged and gives null.
            val digest = MessageDigest.getInstance("SHA-" + length)
            digest.reset()
            hash = digest.digest(str.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.message?.let { Log.e(TAG, it) }
        }
        return hash
    }

    /**
     * Function returned 32 bytes hash using SHA256 hash algorithm
     * @param hexStr input hexadecimal string
     * @return ByteArray byte array
     * @see ByteArray
     */
    fun getHashFromHexStr(hexStr: String): ByteArray? {
        var hash: ByteArray? = null
        try {
            // Invalid hex returns null before any digest is created. Valid input is hashed as the
            // decoded bytes, not as the text.
            val byteArray: ByteArray = hexStringToByteArray(hexStr)?: return null
            val digest = MessageDigest.getInstance("SHA-256")
            digest.reset()
            hash = digest.digest(byteArray)
        } catch (e: NoSuchAlgorithmException) {
            e.message?.let { Log.e(TAG, it) }
        }
        return hash
    }

    /**
     * Function Convert string to hexadecimal string
     * @param str string
     * @return String hexadecimal string
     */
    fun convertStringToHex(str: String): String {
        val hex = StringBuilder()
        val chars = str.toCharArray()
        for (aChar in chars) {
            // Each character is written without zero padding, so 'A' gives "41" but '\n' gives
            // "a". The output therefore is not two characters per input character.
            hex.append(Integer.toHexString(aChar.code))
        }
        return hex.toString()
    }

    /**
     * Function to generate a random string.
     * @param length random string length.
     * @return String random string.
     */
    fun createRandomString(length: Int): String {
        val stringToReturn = StringBuilder()
        val alphabet = CAPS + CAPS.lowercase(Locale.ROOT) + NUMBERS
        val rnd = SecureRandom()
        while (stringToReturn.length < length) {
            // nextFloat() is in [0, 1), so the index always stays below the 62-character alphabet
            // length. A length of zero or less yields an empty string.
            val index = (rnd.nextFloat() * alphabet.length).toInt()
            stringToReturn.append(alphabet[index])
        }
        return stringToReturn.toString()
    }

    /**
     * Function to check certificate is expired or not.
     * @param certificate X509 Certificate that needs to be validated.
     * @return Boolean true if certificate is expired.
     */
    fun isCertificateExpired(certificate: X509Certificate): Boolean {
        val notBefore = certificate.notBefore
        val notAfter = certificate.notAfter
        val today = Calendar.getInstance().time
        // The certificate counts as expired whenever the current time falls outside the notBefore
        // to notAfter window. A certificate that is not yet valid also returns true.
        return if (today.after(notBefore) && today.before(notAfter)) {
            false
        } else {
            true
        }
    }

    /**
     * Function to perform authentication on the certificate and CA.
     * @param certificate X509 Certificate that needs to be validated.
     * @param rootCertificate CA Certificate.
     * @return Boolean true if certificate is authenticated.
     */
    fun isCertificateAuthentic(certificate: X509Certificate, rootCertificate: X509Certificate): Boolean {
        try {
            // This succeeds only if the certificate's signature verifies against the root's public
            // key. Every listed failure is logged and turned into false instead of being thrown.
            certificate.verify(rootCertificate.publicKey)
            return true
        } catch (e: CertificateException) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage, e)
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage, e)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage, e)
        } catch (e: NoSuchProviderException) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage, e)
        } catch (e: SignatureException) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage, e)
        }
        return false
    }

    /**
     * Function add root CA certificate to Trusted certificate store, and makes that store the one
     * HTTPS connections trust by default.
     * @param rootCertificate CA Certificate.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun addRootCAToTrustManager(rootCertificate: X509Certificate) {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty in-memory store, which must be done before an entry
        // can be set.
        keyStore.load(null, null)
        // The root certificate is stored under the alias "ca", replacing any entry already held
        // under that alias in this fresh store.
        keyStore.setCertificateEntry("ca", rootCertificate)
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManagerFactory.trustManagers, null)
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
    }

    /**
     * Function to Convert a hex encoded key into a SecretKey Object.
     * @param key hex encoded key.
     * @param algorithm crypto algorithm
     * @return SecretKey secret key object
     * @see SecretKey
     */
    fun getKeyFromHashString(key: String, algorithm: String): SecretKey? {
        // The decoded hex bytes are used whole as the key material. A 64-character hex string
        // gives a 32-byte key.
        val encodedKey = hexStringToByteArray(key) ?: return null
        return SecretKeySpec(encodedKey, 0, encodedKey.size, algorithm)
    }

    /**
     * Pads the string on the right with "0" until it reaches maxLen.
     */
    fun addPadUpToLength(maxLen: Int, str: String): String {
        // The string is padded on the right, so "12" with maxLen 4 becomes "1200". A string
        // already at or beyond maxLen is returned unchanged and never truncated.
        return if (str.length < maxLen) {
            val out = StringBuilder(str)
            while (out.length < maxLen) out.append("0")
            out.toString()
        } else str
    }

    /**
     * Encodes a raw r||s signature of at most 64 bytes as a DER sequence.
     */
    @Throws(IOException::class)
    fun createDERFormatForSignature(signatureBytes: ByteArray): ByteArray {

        // Empty input is returned unchanged rather than wrapped in a sequence.
        if(signatureBytes.isEmpty())
        {
            return signatureBytes
        }

        // Input is capped at 64 bytes so the whole sequence length stays at most 70, which fits
        // the single short-form DER length byte written here.
        if (signatureBytes.size > 64)
            return signatureBytes

        // The signature is split at the midpoint: the first half is r and the second half is s. A
        // 64-byte input gives r = bytes 0..31 and s = bytes 32..63.
        val r = signatureBytes.copyOfRange(0, signatureBytes.size / 2)
        val s = signatureBytes.copyOfRange(signatureBytes.size / 2, signatureBytes.size)

        // Write to ByteArrayOutputStream to handle writing single bytes as ints easily
        val outStream = ByteArrayOutputStream()
        var rLength = r.size
        var sLength = s.size
        outStream.write(0x30)

        // If the first byte of r or s is negative, it will be preceded with a 0x00
        if (r[0] < 0)
            ++rLength
        if (s[0] < 0)
            ++sLength
        // Each INTEGER adds a tag byte and a length byte, so the sequence length is rLength +
        // sLength + 4. With 32-byte halves that both start with a set high bit, this is 33 + 33 +
        // 4 = 70.
        outStream.write(rLength + sLength + 4) // length of whole sequence

        outStream.write(0x02) // Begin r
        outStream.write(rLength)
        if (rLength > r.size) // Prepend 0x00 if necessary to make the int positive
            outStream.write(0x00)
        outStream.write(r)

        outStream.write(0x02) // Begin s
        outStream.write(sLength)
        if (sLength > s.size)
            outStream.write(0x00)
        outStream.write(s)

        val seq = outStream.toByteArray()

        outStream.close() // Should do nothing

        return seq
    }
}
