/*
 * Declares an empty class that has no fields, methods or behaviour.
 */
package com.mx.renmera.sierrapdv.data.model

class CardexExternalSyntheticBackport0 {
}
