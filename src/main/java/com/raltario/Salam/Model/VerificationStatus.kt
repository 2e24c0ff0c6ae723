/*
 * Verification states; CustomUser parses them by exact name with valueOf.
 */
package com.raltario.Salam.Model

enum class VerificationStatus {
    unverified,
    pending,
    failed,
    verified
}
