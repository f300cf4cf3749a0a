package com.honeywell.honcrypto.models

/**
 * Names the key algorithm, such as "EC" or "RSA", that CryptoHelper hands to KeyFactory.
 */
class KeyParameterSpec(val algorithm: String)
