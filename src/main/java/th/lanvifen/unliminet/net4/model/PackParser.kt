/*
 * Turns one JSON package record into a PackageObject, then builds the texts and drawables for that
 * package's detail page. parse reads the fields with Gson, fills display defaults for missing
 * data, speed and low-speed values, and decodes the call field into flags or a minute count.
 * resources takes such an object plus a provider code, picks the description, apply title and
 * confirm message by package type, then sets the color, icons, cancel code and contact by
 * provider. resources compares fields against the exact strings parse writes (the unlimited,
 * maximum and as_main_pro texts, and "-"), so objects should come from parse first.
 */
package th.lanvifen.unliminet.net4.model

import android.content.Context

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import th.lanvifen.unliminet.net4.R

class PackParser(private val ctx: Context) {

    /**
     * Multiplier for the VAT-inclusive price; a price of 100 formats as 107.0 in priceWithVAT.
     */
    private val VAT = 1.07

    /**
     * Chooses the plural form by quantity, then formats it with the remaining arguments, which the
     * spread operator passes on unchanged.
     */
    private fun quantityFromRes(id: Int, quantity: Int, vararg format: Any) =
            ctx.resources.getQuantityString(id, quantity, *format)

    fun parse(str: String): PackageObject {
        // The cast throws if the top-level JSON value is not an object.
        val obj: JsonObject = JsonParser().parse(str) as JsonObject
        // code, type, day and price are required: when a key is absent, the lookup yields null and
        // the following accessor call throws. Every other field uses ?. and may stay null.
        val code = obj["code"].asString!!
        val type = obj["type"].asString!!
        val social = obj["social"]?.asString
        val days = obj["day"].asInt
        val price = obj["price"].asInt
        val high = obj["high"]?.asString
        val low = obj["low"]?.asString
        val data = obj["data"]?.asString
        // Splits on bare commas with no trimming, so any spaces around items are kept.
        val features = obj["features"]?.asString?.split(",")
        val renewal = obj["renewal"]?.asBoolean
        val cancel = obj["cancel"]?.asString
        val minversion = obj["minversion"]?.asInt
        val timelimit = obj["timelimit"]?.asString
        val hotdeal = obj["hot"]?.asBoolean
        val old2019 = obj["oldsim2019"]?.asBoolean
        val g5only = obj["5g_only"]?.asBoolean
        val wifi = obj["wifi"]?.asBoolean
        // Arguments are positional, so their order must match PackageObject's constructor; the
        // literal false and 0 values are starting values for fields that may be set further down.
        val pack = PackageObject(
                code, type,
                social, days, price,
                high, low, data,
                features, false, false,
                false, false, false,
                false, 0, false,
                renewal, cancel,
                false, minversion, timelimit,
                hotdeal, old2019,
                g5only, wifi
        )

        // These defaults are the localized strings that resources later compares against, so
        // changing them here changes its branches.
        if (pack.data == null)
            pack.data = ctx.getString(R.string.unlimited)
        if (pack.speed == null)
            pack.speed = ctx.getString(R.string.maximum)
        // A null low speed becomes "-", a value containing the marker text becomes the as_main_pro
        // string, and any other value is kept.
        if (pack.low == null)
            pack.low = "-"
        else if (pack.low!!.contains("ตาม"))
            pack.low = ctx.getString(R.string.as_main_pro)

        val call = obj["call"]?.asString
        if (call != null) {
            // Each exact known string sets one flag and then falls through to call = true.
            when (call) {
                "ais,5am-5pm" -> pack.callAis5am5pm = true
                "ais,5am-6pm" -> pack.callAis5am6pm = true
                "dtac,24hrs" -> pack.callDtac24 = true
                "ais,24hrs" -> pack.callAis24 = true
                "ais,all,24hrs" -> pack.callAisAll24 = true
                "true,24hrs" -> pack.callTrue24 = true
                else -> {
                    // Any other string without "all" returns at once, leaving call unset and
                    // callMin at its starting value.
                    if (!call.contains("all"))
                        return pack
                    // second field holds the minutes followed by a 3-character unit
                    val minStr = call.split(',')[1]
                    // For "all,100min", minStr is "100min" and mins is "100", so callMin becomes
                    // 100. A string with no comma, or a count that is not digits, throws here.
                    val mins = minStr.substring(0, minStr.length - 3)
                    pack.callMin = mins.toInt()
                }
            }
            // Only reached for a known call string or a parsed minute count.
            pack.call = true
        }

        return pack
    }

    fun resources(obj: PackageObject, provider: String): DetailResource {
        // Starting values, overwritten below by package type and then by provider; the empty
        // strings are later replaced by prices and texts.
        val result = DetailResource(
                android.R.drawable.screen_background_light,
                R.drawable.social_pack_logo,
                R.drawable.ais_free_call, R.drawable.ais_free_wifi, R.drawable.ais_free_wifi,
                R.drawable.social_logo,
                "", "http://line.me/ti/p/@example1",
                "", "", "",
                R.string.note_internet_x_days_excess,
                "", ""
        )

        // Shows the bare price as a float, with no VAT added.
        result.priceWithCurrency =
                String.format(ctx.getString(R.string.price_with_currency), obj.price.toFloat())
        result.priceWithVAT =
                String.format(ctx.getString(R.string.price_with_vat), obj.price * VAT)

        // The maximum default from parse is shown as an empty speed, so the description prints no
        // speed.
        val internetSpeed = if (obj.speed == ctx.getString(R.string.maximum)) "" else obj.speed
        if (obj.type == "internet" || obj.type == "months") {
            // generate internet description
            result.packageTypeDrawableId = R.drawable.internet_logo
            // Low speed is shown only when it holds a real value, not the "-" or as_main_pro
            // defaults.
            result.description = if (obj.low != "-" && obj.low != ctx.getString(R.string.as_main_pro))
                ctx.getString(R.string.internet_description, obj.data, internetSpeed, obj.low)
            else
                ctx.getString(R.string.internet_description_no_low, obj.data, internetSpeed)
            result.applyTitle = quantityFromRes(R.plurals.internet_x_days, obj.days, obj.days)
            result.applyMessage = ctx.getString(R.string.confirm_internet_promotion, obj.days, result.priceWithVAT)
            // "-" has length 1, so a monthly package without a low speed keeps the plain
            // description. On provider "true" the confirm message uses the price without VAT.
            if (obj.type == "months" && (obj.low?.length ?: 0) > 1) {
                result.description = ctx.getString(R.string.internet_description_monthly, obj.data, internetSpeed, obj.low)
                if (provider == "true")
                    result.applyMessage =
                            ctx.getString(R.string.confirm_internet_promotion, obj.days, result.priceWithCurrency)
            }

        } else if (obj.type == "social") {
            // generate social description
            var socialName = R.string.facebook_line_whatsapp
            // A known social code sets both drawables. A null or unknown code keeps the combined
            // name and leaves the drawables at their starting values.
            if (obj.social != null) socialName = when(obj.social) {
                "line" -> {
                    result.packageTypeDrawableId = R.drawable.social_pack_logo
                    result.socialDrawableId = R.drawable.line_logo
                    R.string.line
                }
                "facebook" -> {
                    result.packageTypeDrawableId = R.drawable.social_pack_logo
                    result.socialDrawableId = R.drawable.facebook_logo
                    R.string.facebook
                }
                "whatsapp" -> {
                    result.packageTypeDrawableId = R.drawable.social_pack_logo
                    result.socialDrawableId = R.drawable.whatsapp_logo
                    R.string.whatsapp
                }
                "trueid" -> {
                    result.packageTypeDrawableId = R.drawable.internet_logo
                    result.socialDrawableId = R.drawable.trueid_logo
                    R.string.trueid
                }
                else -> R.string.facebook_line_whatsapp
            }
            // Arguments fill the social_description format in order: social name, price, days.
            result.description = ctx.getString(R.string.social_description, ctx.getString(socialName),
                    obj.price, obj.days)
            // generate social apply page title
            // TRICKY: change `socialName` from resource id to string for `quantityFromRes`
            result.applyTitle =
                    quantityFromRes(R.plurals.social_x_days, obj.days,
                            if (socialName == R.string.facebook_line_whatsapp) ctx.getString(R.string.social) else ctx.getString(socialName),
                            obj.days)
            // generate social apply page message
            result.applyMessage = ctx.getString(R.string.confirm_promotion, ctx.getString(socialName), obj.days, result.priceWithVAT)

        } else if (obj.type == "freefire") {
            // Features ["a","b"] become "★ a<br/>★ b"; null features give an empty string.
            val featureDes = obj.features?.joinToString(prefix = "★ ", separator = "<br/>★ ") ?: ""
            result.packageTypeDrawableId = R.drawable.freefire
            // generate freefire description
            result.description =
                    if (obj.data != ctx.getString(R.string.unlimited))
                        // When data holds the unlimited text, the description is the feature list
                        // alone.
                        ctx.getString(R.string.freefire_description, obj.data, featureDes)
                    else
                        featureDes
            // generate freefire apply page title
            result.applyTitle = quantityFromRes(R.plurals.social_x_days, obj.days, "Free Fire ", obj.days)
            // This message uses the price without VAT.
            result.applyMessage =
                    ctx.getString(R.string.confirm_promotion, " FreeFire ", obj.days, result.priceWithCurrency)
        } else if (obj.type == "youtube") {
            // Built the same way as the freefire branch, including reuse of the
            // freefire_description format.
            val featureDes = obj.features?.joinToString(prefix = "★ ", separator = "<br/>★ ") ?: ""
            result.packageTypeDrawableId = R.drawable.youtube_logo
            // generate youtube description
            result.description =
                    if (obj.data != ctx.getString(R.string.unlimited))
                        ctx.getString(R.string.freefire_description, obj.data, featureDes)
                    else
                        featureDes
            // generate youtube apply page title
            result.applyTitle = quantityFromRes(R.plurals.social_x_days, obj.days, "YouTube ", obj.days)
            // Unlike freefire, this message uses the VAT-inclusive price.
            result.applyMessage =
                    ctx.getString(R.string.confirm_promotion, " YouTube ", obj.days, result.priceWithVAT)
        } else {
            // internet booster description
            result.packageTypeDrawableId = R.drawable.internet_booster
            // generate internet description
            result.description = ctx.getString(R.string.internet_description_no_low, obj.data, "")
            // generate internet apply page title
            result.applyTitle = quantityFromRes(R.plurals.booster_title, obj.days, obj.data!!, obj.days)
            // generate internet apply page message
            result.applyMessage =
                    ctx.getString(R.string.confirm_promotion, ctx.getString(R.string.internet_booster), obj.days, result.priceWithVAT)
        }

        // Provider settings are applied after the type branches. Any provider other than the three
        // listed changes only the background color, and every other field keeps its starting
        // value.
        when (provider) {
            "ais" -> {
                result.backgroundColorId = R.color.colorPrimaryAis
                result.freeCallDrawableId = R.drawable.ais_free_call
                result.freeWifiDrawableId = R.drawable.ais_free_wifi
                result.noteWifiId = R.string.note_ais_wifi
                result.defaultCancel = "*777"
                result.contact = "http://line.me/ti/p/@example1"
            }
            "dtac" -> {
                result.backgroundColorId = R.color.colorPrimaryDtac
                result.freeCallDrawableId = R.drawable.dtac_free_call
                result.freeWifiDrawableId = R.drawable.dtac_free_wifi
                result.noteWifiId = R.string.note_dtac_wifi
                result.defaultCancel = "1678"
                result.contact = "http://line.me/ti/p/@example2"
            }
            "true" -> {
                result.backgroundColorId = R.color.colorPrimaryTrue
                result.freeCallDrawableId = R.drawable.true_free_call
                result.freeWifiDrawableId = R.drawable.true_free_wifi
                result.noteWifiId = R.string.note_true_wifi
                result.defaultCancel = "*190#"
                result.contact = "http://line.me/ti/p/@example3"
            }
            else ->
                result.backgroundColorId = R.color.colorPrimaryMy
        }

        // The returned object combines the type-based texts with the provider-based colors, icons
        // and contact.
        return result
    }

}
