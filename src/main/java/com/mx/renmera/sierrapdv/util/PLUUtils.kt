/*
 * Declares the PLUUtils singleton object, which has no members or behavior.
 */
package com.mx.renmera.sierrapdv.util

object PLUUtils
