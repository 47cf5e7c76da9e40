/*
 * Collects view ids under one Kotlin object as compile-time constants, so callers can write
 * ViewIds.tvPrice in place of R.id.tvPrice. No member holds logic; each one copies the generated
 * id of the same name.
 */
package th.lanvifen.unliminet.net4

/**
 * The ids of the views that DetailActivity reads in activity_detail.
 */
object ViewIds {
    /**
     * Renaming or removing a view in the layout changes R.id, and the matching constant here then
     * fails to compile.
     */
    const val tvPrice = R.id.tvPrice
    const val tvDay = R.id.tvDay
    const val tvDescription = R.id.tvDescription
    const val tvDialCode = R.id.tvDialCode
    const val trHeader = R.id.trHeader
    const val tvData = R.id.tvData
    const val tvSpeed = R.id.tvSpeed
    const val tvLowSpeed = R.id.tvLowSpeed
    const val loDataTable = R.id.loDataTable
    const val tvPackageTypeLogo = R.id.tvPackageTypeLogo
    const val ivSocialLogo = R.id.ivSocialLogo
    const val timelimit = R.id.timelimit
    const val tvAutoRenewal = R.id.tvAutoRenewal
    const val tvCondition = R.id.tvCondition
    const val tvNotes = R.id.tvNotes
    const val tvInquiry = R.id.tvInquiry
    const val btnApply = R.id.btnApply
    const val scrollView = R.id.scrollView
    const val tvFreeCall = R.id.tvFreeCall
    const val ivDtacLocalCall = R.id.ivDtacLocalCall
    const val tvFreeInternet = R.id.tvFreeInternet
    const val tvFreeWifi = R.id.tvFreeWifi
}
