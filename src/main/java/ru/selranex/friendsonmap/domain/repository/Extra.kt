/*
 * Holds one compile-time key constant shared by the code that reads or writes it.
 */
package ru.selranex.friendsonmap.domain.repository

object Extra {
    const val EXTRA_INFO = "initial_argument"
}
