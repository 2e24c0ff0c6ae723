/*
 * Every callback defaults to empty, so implementers override only what they use.
 */
package com.raltario.Salam.Fragments

interface ItemSelectionListener {
    fun onItemSelected(position: Int) {}
    fun onItemReselected(position: Int) {}
    fun onItemUnselected(position: Int) {}
}
