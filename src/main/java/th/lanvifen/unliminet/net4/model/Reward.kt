/*
 * Pairs a point count with a code and an optional day count.
 */
package th.lanvifen.unliminet.net4.model

data class Reward(
    var point: Int,
    var code: String,
    var day: Int?
)
