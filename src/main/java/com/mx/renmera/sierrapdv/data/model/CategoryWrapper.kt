/*
 * Pairs one PLUv2 category with its BoardItemv2 list, mapped by Gson from the categoria and
 * items_tablero keys.
 */
package com.mx.renmera.sierrapdv.data.model

import com.google.gson.annotations.SerializedName

data class CategoryWrapper(
    @SerializedName("categoria")
    val category: PLUv2,
    @SerializedName("items_tablero")
    val items: List<BoardItemv2>
)
