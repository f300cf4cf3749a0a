/*
 * Stand-in for React Native's MapBuilder: the one form the app calls.
 */
package com.facebook.react.common

object MapBuilder {
  @JvmStatic
  fun <K, V> of(k1: K, v1: V): MutableMap<K, V> = hashMapOf(k1 to v1)
}
