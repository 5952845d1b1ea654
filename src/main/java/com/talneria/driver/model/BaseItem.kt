/*
 * List items report an integer type code, with two fixed codes, 10001 and 10002, available for
 * comparison.
 */
package com.talneria.driver.model

interface BaseItem {
    val itemType: Int
    val EMPTY_ITEM: Int
        get() = 10001
     val DOC_ITEM: Int
     get() = 10002
}
