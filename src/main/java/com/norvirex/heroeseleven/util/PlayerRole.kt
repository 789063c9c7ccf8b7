/*
 * Declares four fixed role constants: WK, BAT, AR and BOW.
 */
package com.norvirex.heroeseleven.util

enum class PlayerRole {
    WK, BAT, AR, BOW
}
