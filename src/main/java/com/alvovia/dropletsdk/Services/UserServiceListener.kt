/*
 * Declares three no-argument callbacks, none with a default body, that every implementer must
 * provide.
 */
package com.alvovia.dropletsdk.Services

interface UserServiceListener {
    fun finishedLoadingUsers()
    fun outOfUsers()
    fun usersDidReset()
}
