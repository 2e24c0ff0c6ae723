/*
 * Declares four no-argument callbacks with no defaults, so implementers must provide every one.
 */
package com.alvovia.dropletsdk.Services

interface StoreServiceListener {
    fun productDetailsUpdated()
    fun validatingPurchase()
    fun errorValidatingPurchase()
    fun purchaseValidated()
}
