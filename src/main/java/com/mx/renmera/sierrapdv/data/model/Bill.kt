package com.mx.renmera.sierrapdv.data.model

/**
 * The lines shown on the order screen. products is the very list passed in, not a copy, so
 * changes the fragment makes to that list show here.
 */
class Bill(val products: ArrayList<PLUv2>, quantities: ArrayList<Double>) {

    /**
     * Worked out again on every read: todaysPrice x quantity of each line, leaving out the
     * cancelled ("V") ones.
     */
    val totalAux: Double
        get() {
            var total = 0.0
            products.forEach {
                if (it.canceled != "V")
                    total += it.todaysPrice * it.quantity
            }
            return total
        }
}
