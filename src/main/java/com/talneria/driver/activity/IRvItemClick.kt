/*
 * Callback through which a list adapter reports the position of a tapped row.
 */
package com.talneria.driver.activity

interface IRvItemClick {
    fun rvItemClick(position:Int)
}
