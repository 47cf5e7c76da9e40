/*
 * Holds one package offer as a mutable data class with a code, type, length in days and price,
 * plus optional speed, data, feature list, call flags, renewal, cancel text, minimum version code
 * and flags such as hot or wifi.
 */
package th.lanvifen.unliminet.net4.model

/**
 * Only call and arrival have defaults (false), so every nullable property must still be passed,
 * even as null; equals, hashCode and copy cover all properties.
 */
data class PackageObject(
    var code: String, // Required
    var type: String, // Required
    var social: String?,
    var days: Int, // Required: อายุแพ็กเกจ
    var price: Int, // Required: ราคา
    var speed: String?,
    var low: String?,

    var data: String?,

    var features: List<String>?,
    var callTrue24: Boolean?,
    var callDtac24: Boolean?,
    var callAis24: Boolean?,
    var callAis5am5pm: Boolean?,
    var callAis5am6pm: Boolean?,
    var callAisAll24: Boolean?,
    var callMin: Int?,
    var call: Boolean = false,
    var autoRenewal: Boolean?,
    var cancel: String?,
    var arrival: Boolean = false,

    // Application
    var minVersionCode: Int?,

    var timelimit: String?,


    var hot: Boolean?,
    var oldsim2019: Boolean?,
    var only5g: Boolean?,
    var wifi: Boolean?
)
