/*
 * Ownership roles, with UNKNOWN as a separate fifth value.
 */
package com.dalvero.map

enum class OwnershipType {
    OWNER,
    SHAREHOLDER,
    SHAREHOLDER_TSC,
    SUPERUSER,
    UNKNOWN
}
