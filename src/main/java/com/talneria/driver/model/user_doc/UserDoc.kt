/*
 * Document entry for a typed list, reporting DOC_ITEM as its BaseItem item type.
 */
package com.talneria.driver.model.user_doc

import com.talneria.driver.model.BaseItem

class UserDoc(
    val name: String,
    val type: String,
    val url: String,
    val status: String
) : BaseItem {
    override val itemType: Int
        get() = DOC_ITEM
}
