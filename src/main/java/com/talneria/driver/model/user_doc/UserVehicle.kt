/*
 * Vehicle id and display name; either may be null.
 */
package com.talneria.driver.model.user_doc

class UserVehicle(
    val id: String?,
    val name: String?
)
