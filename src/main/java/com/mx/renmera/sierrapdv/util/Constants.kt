/*
 * Groups shared constants in nested objects: a seconds count, a password string and integer
 * function codes.
 */
package com.mx.renmera.sierrapdv.util

object Constants {

    object Clock {
        const val segundos: Long = 20
    }

    object SierraConstants {
        const val SIERRA_PASSWORD: String = "<SIERRA_PASSWORD>"
    }

    object Functions {
      const val ASING_ACCOUNT_NAME = 1
      const val PRINT_ACCOUNT = 2
      const val PRINT_MORE_THAN_ONCE = 11
    }
}
