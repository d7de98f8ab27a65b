package com.cymezo.pro.util

/**
 * For example, 1.0f gives "1" and 1.5f gives "1.5"; only a lone zero after the point is dropped.
 */
fun Float.stripTrailingZeros(): String {
    val decimals = this.toString().split(".")
    var decimal = decimals[1]
    // The range is empty unless the fractional part has a single digit
    for (index in decimals[1].lastIndex..0) {
        if (decimals[1][index] != '0') break
        decimal = decimal.substring(0, index)
    }
    return if (decimal.isEmpty()) decimals[0] else "${decimals[0]}.$decimal"
}

/**
 * Reads the value as hundredths, so 150 gives "1.5" and 200 gives "2".
 */
fun Int.stripTrailingZerosHundredths(): String {
    return (this / 100.0f).stripTrailingZeros()
}
