/*
 * Persists the app's flags, per-product prices, version markers and login identity as properties
 * of a singleton, each backed by one PreferenceHelper key. Every getter reads storage and every
 * setter writes it on each access, with no caching in this object, so the next read sees whatever
 * was last written. Only two properties keep state in memory instead: the default beauty level,
 * and the online-beauty flag, whose getter compares the local Beauty engine version against the
 * stored server version.
 */
package com.cymezo.pro.util

import com.idphoto.Beauty
import com.cymezo.pro.network.model.bean.apiV2.FairLevel

/**
 * Property names and stored keys are independent. A key string must stay exactly as written, even
 * where it differs from its property name, or values already saved under it stop being read.
 */
object AppSettings {

    /**
     * Passes true as the fallback, unlike the camera and storage flags, which fall back to false.
     */
    var isHavePay: Boolean
        get() = PreferenceHelper.instance.getBoolean("have_pay", true)
        set(value) = PreferenceHelper.instance.putBoolean("have_pay", value)

    /**
     * Like most Int properties here, it passes no fallback, so a value that was never written
     * comes from PreferenceHelper's own getInt default.
     */
    var ignoreVersion: Int
        get() = PreferenceHelper.instance.getInt("ignore_version")
        set(value) = PreferenceHelper.instance.putInt("ignore_version", value)

    var sharePromotionPrice: Int
        get() = PreferenceHelper.instance.getInt("share_promotion_price")
        set(value) = PreferenceHelper.instance.putInt("share_promotion_price", value)


    /**
     * The price properties only store numbers. Nothing in this object relates one price to
     * another, so any combined or discounted total has to be worked out by the caller.
     */
    var cutPrice: Int
        get() = PreferenceHelper.instance.getInt("cut_price")
        set(value) = PreferenceHelper.instance.putInt("cut_price", value)

    var changeClotheMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("change_clothe_multi_background_price")
        set(value) = PreferenceHelper.instance.putInt("change_clothe_multi_background_price", value)

    var changeClotheMultiBackgroundOriginalPrice: Int
        get() = PreferenceHelper.instance.getInt("change_clothe_multi_background_original_price")
        set(value) = PreferenceHelper.instance.putInt("change_clothe_multi_background_original_price", value)

    /**
     * Unlike the plain intensive beauty price, the multi-background intensive beauty price and the
     * change-clothe intensive beauty price, this property passes no explicit 0 fallback.
     */
    var changeClotheIntensiveBeautyMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("change_clothe_intensive_beauty_multi_background_price")
        set(value) = PreferenceHelper.instance.putInt("change_clothe_intensive_beauty_multi_background_price", value)


    /**
     * 多背景保存
     */
    var multiBackgroundOriginalPrice: Int
        get() = PreferenceHelper.instance.getInt("multi_background_origina_price")
        set(value) = PreferenceHelper.instance.putInt("multi_background_origina_price", value)


    /**
     * 多背景美颜保存
     */
    var intensiveBeautyMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("intensive_beauty_multi_background_price", 0)
        set(value) = PreferenceHelper.instance.putInt("intensive_beauty_multi_background_price", value)


    /**
     * 单背景打印
     */

    var changeClothePrintPrice: Int
        get() = PreferenceHelper.instance.getInt("change_clothe_print_price")
        set(value) = PreferenceHelper.instance.putInt("change_clothe_print_price", value)

    var elePrice: Int
        get() = PreferenceHelper.instance.getInt("ele_price")
        set(value) = PreferenceHelper.instance.putInt("ele_price", value)



    /**
     * 透明多背景
     */

    var hyalineMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("hyaline_multi_background_price")
        set(value) = PreferenceHelper.instance.putInt("hyaline_multi_background_price", value)


    /**
     * The single-background transparent price uses a key separate from the multi-background one
     * above it, so writing one leaves the other unchanged.
     */
    var hyalineBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("hyaline_background_price")
        set(value) = PreferenceHelper.instance.putInt("hyaline_background_price", value)

    /**
     * 透明多背景去水印
     */

    var hyalineChangeClotheMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("hyaline_change_clothe_multi_background_price")
        set(value) = PreferenceHelper.instance.putInt("hyaline_change_clothe_multi_background_price", value)

    var hyalineChangeClothePrice: Int
        get() = PreferenceHelper.instance.getInt("hyaline_change_clothe_price")
        set(value) = PreferenceHelper.instance.putInt("hyaline_change_clothe_price", value)

    /**
     * 换底价
     */

    var changeMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("change_multi_background_price")
        set(value) = PreferenceHelper.instance.putInt("change_multi_background_price", value)

    /**
     * Single- and multi-background change prices are likewise independent keys, and each needs its
     * own write.
     */
    var changeBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("change_background_price")
        set(value) = PreferenceHelper.instance.putInt("change_background_price", value)

    /**
     * 单背景美颜
     */

    var intensiveBeautyPrice: Int
        get() = PreferenceHelper.instance.getInt("intensive_beauty_price", 0)
        set(value) = PreferenceHelper.instance.putInt("intensive_beauty_price", value)

    /**
     * 单背景美颜无水印下载
     */
    var changeClotheIntensiveBeautyPrice: Int
        get() = PreferenceHelper.instance.getInt("change_clothe_intensive_beauty_price", 0)
        set(value) = PreferenceHelper.instance.putInt("change_clothe_intensive_beauty_price", value)

    var changeBgAndCutPrice: Int
        get() = PreferenceHelper.instance.getInt("change_bg_and_cut_price")
        set(value) = PreferenceHelper.instance.putInt("change_bg_and_cut_price", value)



    /**
     * The half-body price has its multi-background and single variants as two separate keys,
     * following the same pattern as the transparent and change-background pairs.
     */
    var halfBodyMultiBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("half_body_multi_background_price")
        set(value) = PreferenceHelper.instance.putInt("half_body_multi_background_price", value)



    var halfBodyPrice: Int
        get() = PreferenceHelper.instance.getInt("half_body_price")
        set(value) = PreferenceHelper.instance.putInt("half_body_price", value)


    var multipleBackgroundPrice: Int
        get() = PreferenceHelper.instance.getInt("multiple_background_price")
        set(value) = PreferenceHelper.instance.putInt("multiple_background_price", value)


    /**
     * Reads false until true is written.
     */
    var isShowCameraSetting: Boolean
        get() = PreferenceHelper.instance.getBoolean("show_camera_setting", false)
        set(value) = PreferenceHelper.instance.putBoolean("show_camera_setting", value)

    var isShowStorageSetting: Boolean
        get() = PreferenceHelper.instance.getBoolean("show_storage_setting", false)
        set(value) = PreferenceHelper.instance.putBoolean("show_storage_setting", value)

    /**
     * Reads true until false is written, so a caller that never clears it sees a first show on
     * every check.
     */
    var isFirstShowTicketDialog: Boolean
        get() = PreferenceHelper.instance.getBoolean("firstShowTicketDialog", true)
        set(value) = PreferenceHelper.instance.putBoolean("firstShowTicketDialog", value)

    var isFirstShowChangeFileSizeDialog: Boolean
        get() = PreferenceHelper.instance.getBoolean("firstShowChangeFileSizeDialog", true)
        set(value) = PreferenceHelper.instance.putBoolean("firstShowChangeFileSizeDialog", value)


    var modifyFilePrice: Int
        get() = PreferenceHelper.instance.getInt("modify_file_price")
        set(value) = PreferenceHelper.instance.putInt("modify_file_price", value)

    /**
     * Falls back to -1 rather than to the helper default, so an unwritten value cannot equal any
     * stored version of 0 or higher. For example, comparing it against a current version of 1
     * gives a mismatch on a fresh install.
     */
    var privacyAgreementsVersion: Int
        get() = PreferenceHelper.instance.getInt("privacy_agreements_version", -1)
        set(value) = PreferenceHelper.instance.putInt("privacy_agreements_version", value)

    var changeClothePrice: Int
        get() = PreferenceHelper.instance.getInt("change_clothe_price")
        set(value) = PreferenceHelper.instance.putInt("change_clothe_price", value)

    var insuranceServicePrice: Int
        get() = PreferenceHelper.instance.getInt("insurance_service_price")
        set(value) = PreferenceHelper.instance.putInt("insurance_service_price", value)

    /**
     * Declared nullable, so callers have to handle an absent message.
     */
    var workTimeMessage: String?
        get() = PreferenceHelper.instance.getString("work_time_message")
        set(value) = PreferenceHelper.instance.putString("work_time_message", value)

    /**
     * Read by the onLineBeauty getter below, so writing it changes that getter's result on its
     * next read.
     */
    var serverBeautyVersion: Int
        get() = PreferenceHelper.instance.getInt("server_beauty_version")
        set(value) = PreferenceHelper.instance.putInt("server_beauty_version", value)

    var printPlatformId: Int
        get() = PreferenceHelper.instance.getInt("print_platform_id")
        set(value) = PreferenceHelper.instance.putInt("print_platform_id", value)

    var intensiveBeautyAllPrice: Int
        get() = PreferenceHelper.instance.getInt("intensive_beauty_all_price")
        set(value) = PreferenceHelper.instance.putInt("intensive_beauty_all_price", value)

    /**
     * Falls back to 100 instead of the helper default, unlike the neighbouring intensive beauty
     * prices.
     */
    var intensiveBeautyAllDiscount: Int
        get() = PreferenceHelper.instance.getInt("intensive_beauty_all_discount", 100)
        set(value) = PreferenceHelper.instance.putInt("intensive_beauty_all_discount", value)

    var intensiveBeautyAllClothePrice: Int
        get() = PreferenceHelper.instance.getInt("intensive_beauty_all_clothe_price")
        set(value) = PreferenceHelper.instance.putInt("intensive_beauty_all_clothe_price", value)

    var userId: String
        get() = PreferenceHelper.instance.getString("user_id")
        set(value) = PreferenceHelper.instance.putString("user_id", value)

    var userKey: String
        get() = PreferenceHelper.instance.getString("user_key")
        set(value) = PreferenceHelper.instance.putString("user_key", value)


    /**
     * Falls back to false. Writing it does not touch userId or userKey, which keep their stored
     * values until they are written separately.
     */
    var isLogin: Boolean
        get() = PreferenceHelper.instance.getBoolean("is_login", false)
        set(value) = PreferenceHelper.instance.putBoolean("is_login", value)


    /**
     * Held only in memory and set to a fresh FairLevel when this object is first accessed. Changes
     * to it are lost when the process ends, unlike every preference-backed property above.
     */
    var defaultBeautyLevel = FairLevel()

    // Logs the stored flag, then reports whether the local beauty engine version differs from the server's
    var onLineBeauty = false
        get() {
            // Values assigned through the default setter land in the backing field and show up
            // only in this log line.
            Logger.d("线上美颜 = $field")
            // Gives true whenever the two versions differ in either direction and is recomputed on
            // every read. For example, local 3 with stored 3 gives false, while local 3 with
            // stored 4 gives true.
            return Beauty.BeautyVersion() != serverBeautyVersion
        }


}
