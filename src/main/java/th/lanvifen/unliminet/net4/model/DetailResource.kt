/*
 * Groups fourteen mutable fields, Int ids and String texts, into one data class, so equality,
 * hashing and copy cover all of them.
 */
package th.lanvifen.unliminet.net4.model

data class DetailResource(
    var backgroundColorId: Int,
    var packageTypeDrawableId: Int,
    var freeCallDrawableId: Int,
    var freeWifiDrawableId: Int,
    var freeDataDrawableId: Int,
    var socialDrawableId: Int,
    var defaultCancel: String,
    var contact: String,
    var description: String,
    var applyTitle: String,
    var applyMessage: String,
    var noteWifiId: Int,
    var priceWithCurrency: String,
    var priceWithVAT: String
)
