/*
 * Maps the device manufacturer, read from a Koin-provided DeviceInfo, to a LanriLorEnum.OemId and
 * to a short OEM name. getOemId matches two manufacturers directly. It then walks a table of
 * lower-case substrings whose values come from per-vendor detectors. These probe for vendor
 * management classes through ClassLoaderHelper, read Build fields or ask KnoxInfo. getOemName
 * calls getOemId and turns the id into a string. Nothing is cached, so each call repeats every
 * lookup.
 */
package com.lanrilor.core

import android.os.Build
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ClassLoaderHelper
import com.lanrilor.util.DeviceInfo
import java.lang.reflect.Method
import java.util.Locale

class OemDetector {

    fun getOemId(): LanriLorEnum.OemId{
        var returnId = LanriLorEnum.OemId.NotDefined
        // DeviceInfo comes from the Koin container, so a definition must be registered before this
        // runs.
        val deviceManufacturer = org.koin.java.KoinJavaComponent.get(DeviceInfo::class.java).manufacturer
        // An empty manufacturer returns NotDefined before any detector runs.
        if (deviceManufacturer.isEmpty() ) { return returnId }

        val manufacturer = deviceManufacturer.lowercase(Locale.US)

        AppLogger.v("Manufacturer = $manufacturer")
        // Matching is by substring and happens before the table. Any manufacturer containing "ecs"
        // is reported as Intel even if it also contains a table key.
        if (manufacturer.lowercase(Locale.US).contains("ecs")) {
            return LanriLorEnum.OemId.Intel
        }else if (manufacturer.contains("google")){
            // For Google devices only the ro.build.product property is checked. A product without
            // "glass" returns NotDefined and the table is never consulted.
            val productProperty = LanriLorDevice.getSystemProperty("ro.build.product")
            if(productProperty.contains("glass") ) return LanriLorEnum.OemId.GOOGLEGLASS
            return returnId
        }

        // Keys are tried in the map's insertion order. The first key contained in the manufacturer
        // whose value is non-null wins. buildOemMap runs every detector each time it is called,
        // and it is called again for the lookup, so a matching key costs another full pass.
        // Example: "samsung electronics" matches "samsung". If detectSamsung returns null, the
        // loop carries on to the later keys and ends at NotDefined.
        buildOemMap().keys.forEach { key ->
            if(manufacturer.contains(key)){
                val value = buildOemMap()[key]
                if(value != null){
                    return value
                }
            }
        }

        return returnId

    }

    fun getOemName(): String{
        var oemName: String

        // KNOX and SAFE both give "samsung". NotDefined, and any id not listed here, falls to the
        // else branch and gives an empty string.
        when(getOemId()) {

            LanriLorEnum.OemId.HTC -> {
                oemName = "htc"
            }

            LanriLorEnum.OemId.Panasonic -> {
                oemName = "panasonic"
            }
            LanriLorEnum.OemId.Intel -> {
                oemName = "intel"
            }
            LanriLorEnum.OemId.MotorolaMXET1 -> {
                oemName = "motorolamxet1"
            }
            LanriLorEnum.OemId.MotorolaMXMC40 -> {
                oemName = "motorolamxmc40"
            }
            LanriLorEnum.OemId.Motorola -> {
                oemName = "motorola"
            }
            LanriLorEnum.OemId.LG -> {
                oemName = "lg"
            }
            LanriLorEnum.OemId.Amazon -> {
                oemName = "amazon"
            }
            LanriLorEnum.OemId.Nook -> {
                oemName = "bn llc"
            }
            LanriLorEnum.OemId.Lenovo -> {
                oemName = "lenovo"
            }
            LanriLorEnum.OemId.KNOX -> {
                oemName = "samsung"
            }

            LanriLorEnum.OemId.SAFE -> {
                oemName = "samsung"
            }
            LanriLorEnum.OemId.Rugged -> {
                oemName = "rugged"
            }
            LanriLorEnum.OemId.Sony -> {
                oemName = "sony"
            }
            LanriLorEnum.OemId.Asus -> {
                oemName = "asus"
            }
            LanriLorEnum.OemId.Aoc -> {
                oemName = "aoc"
            }

            LanriLorEnum.OemId.Unitech -> {
                oemName = "unitech"
            }

            LanriLorEnum.OemId.OEM -> {
                oemName = "awoem"
            }
            LanriLorEnum.OemId.Bluebird -> {
                oemName = "bluebird"
            }
            LanriLorEnum.OemId.KYOCERA -> {
                oemName = "kyocera"
            }
            LanriLorEnum.OemId.Huawei -> {
                oemName = "huawei"
            }
            LanriLorEnum.OemId.Honeywell -> {
                oemName = "honeywell"
            }
            LanriLorEnum.OemId.GOOGLEGLASS -> {
                oemName = "glass"
            }
            else -> {
                oemName = ""
            }
        }

        return oemName

    }

    /**
     * Returns null when neither EnterpriseDeviceManager class loads, so getOemId keeps scanning.
     * If the Knox manager class loads and isKnoxContainerAvailable is true, KnoxInfo decides: KNOX
     * when available, otherwise NotDefined. NotDefined is non-null, so it still ends the scan.
     * Every other case gives SAFE.
     */
    private fun detectSamsung(): LanriLorEnum.OemId?{
        val classLoaderHelper : ClassLoaderHelper =  org.koin.java.KoinJavaComponent.get(ClassLoaderHelper::class.java)

        val isExistDeviceManager: Boolean =
            classLoaderHelper.isClassAvailable("android.app.enterprise.EnterpriseDeviceManager")
        val isExistKnoxManager: Boolean =
            classLoaderHelper.isClassAvailable("com.samsung.android.knox.EnterpriseDeviceManager")
        val isExistKnoxKnoxManager: Boolean =
            classLoaderHelper.isClassAvailable("com.sec.enterprise.knox.EnterpriseKnoxManager")

        if (!isExistKnoxManager && !isExistDeviceManager) return null

        return if (isExistKnoxKnoxManager && isKnoxContainerAvailable()) {
            if (org.koin.java.KoinJavaComponent.get(KnoxInfo::class.java).isKnoxAvailable()) LanriLorEnum.OemId.KNOX else LanriLorEnum.OemId.NotDefined
        } else {
            LanriLorEnum.OemId.SAFE
        }
    }
    /**
     * Kyocera is reported only when the MDM policy class loads and has a public getVersion method.
     * A missing method or a SecurityException is swallowed and gives null.
     */
    fun detectKyocera(): LanriLorEnum.OemId? {
        var oemId: LanriLorEnum.OemId? = null
        val isExistKyoceraManager =
            org.koin.java.KoinJavaComponent.get(ClassLoaderHelper::class.java).loadClassOrNull("com.kyocera.mdm.MdmPolicyManager")
        var method: Method? = null
        try {
            if (isExistKyoceraManager != null) {
                method = isExistKyoceraManager.getMethod("getVersion")
                if (method != null) {
                    oemId = LanriLorEnum.OemId.KYOCERA
                }
            }
        } catch (e: SecurityException) {
        } catch (e: NoSuchMethodException) {
        }
        return oemId
    }

    /**
     * Either Huawei admin class is enough to report Huawei. With neither present, null lets the
     * scan continue.
     */
    private fun detectHuawei(): LanriLorEnum.OemId? {
        val classLoaderHelper : ClassLoaderHelper =  org.koin.java.KoinJavaComponent.get(ClassLoaderHelper::class.java)
        val HwDevicePolicyManager = classLoaderHelper.isClassAvailable(
            "com.huawei.android.app.admin.HwDevicePolicyManager")
        val DeviceApplicationManager = classLoaderHelper.isClassAvailable(
            "com.huawei.android.app.admin.DeviceApplicationManager")

        return if(HwDevicePolicyManager || DeviceApplicationManager){
            LanriLorEnum.OemId.Huawei
        }else null
    }

    private fun isKnoxContainerAvailable() : Boolean {
        val classLoaderHelper : ClassLoaderHelper =  org.koin.java.KoinJavaComponent.get(ClassLoaderHelper::class.java)
        val isSupportedKC = classLoaderHelper.isClassAvailable( "com.sec.enterprise.knox.container.KnoxContainerManager")

        // Any release above Lollipop counts as supporting the Knox container. On Lollipop and
        // below, the container manager class must be loadable.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP || isSupportedKC

    }

    private fun isAmazon(): Boolean {
        var isExistSystemFeature = false
        return isExistSystemFeature
    }

    private fun detectAmazon(): LanriLorEnum.OemId? {
        return if (isAmazon()) {
           LanriLorEnum.OemId.Amazon
        } else null
    }

    /**
     * Used for the "gigabyte" key. A model or product containing "tc55", case-insensitive, maps to
     * MotorolaMXMC40, and anything else gives null.
     */
    private fun detectMotorolaTc55(): LanriLorEnum.OemId? {
        var returnEnum: LanriLorEnum.OemId? = null
        if (Build.MODEL.lowercase(Locale.US).contains("tc55") || Build.PRODUCT.lowercase(Locale.US)
                .contains("tc55")
        ) {
            returnEnum = LanriLorEnum.OemId.MotorolaMXMC40
        }
        return returnEnum
    }

    /**
     * isMoto is true for the "motorola" key and false for "zebra". Only Motorola devices must have
     * "symbol" in the brand, matched case-sensitively, or the method returns null.
     */
    private fun detectMotorolaZebra(isMoto: Boolean): LanriLorEnum.OemId? {
        if (isMoto) {
            if (!Build.BRAND.contains("symbol")) {
                return null
            }
        }

        // checking if ET1N device
        if (Build.MODEL.lowercase(Locale.US).contains("et1n") ||
            Build.PRODUCT.lowercase(Locale.US).contains("et1n")) {
            return LanriLorEnum.OemId.MotorolaMXET1
        }

        // CC hub and CC50 models or products are grouped under MotorolaMXMC40.
        if (Build.MODEL.lowercase(Locale.US).contains("cchub") ||
            Build.MODEL.lowercase(Locale.US).contains("cc50") ||
            Build.PRODUCT.lowercase(Locale.US).contains("cchub") ||
            Build.PRODUCT.lowercase(Locale.US).contains("cc50")) {
            return LanriLorEnum.OemId.MotorolaMXMC40
        }

        // Zebra model names matched against the lower-cased MODEL and PRODUCT
        val models = arrayOf<String>(
            "mc40", "tc51", "tc55", "tc56", "tc70",
            "tc75", "mc67", "mc18", "mc92",
            "mc3", "tc8000", "wt6000", "vc80",
            "et5", "falcon", "tc2", "tc77",
            "tc72", "tc57", "tc52", "tc52hc",
            "ps20", "mc93", "tc8300", "vc8300", "ec30",
            "et51", "et56", "l10a", "l10aw", "cc605",
            "cc610", "ec5", "mc22", "mc27", "rzh271",
            "wt63", "mc20", "rzh270", "rz-h270", "tc5", "athena",
            "ws5"
        )


        for (model in models) {
            if (Build.MODEL.lowercase(Locale.US).contains(model) ||
                Build.PRODUCT.lowercase(Locale.US).contains(model)) {
                return LanriLorEnum.OemId.MotorolaMXMC40
            }
        }
        return LanriLorEnum.OemId.MotorolaMXMC40
    }

    private fun detectLg(): LanriLorEnum.OemId? {
         // LG counts only when its MDM manager class is loadable. Otherwise null lets the scan
         // continue.
         return if ( org.koin.java.KoinJavaComponent.get(ClassLoaderHelper::class.java).isClassAvailable("com.lge.mdm.LGMDMManager")){
            LanriLorEnum.OemId.LG
        }else {
            null
        }
    }

    /**
     * Works like detectKyocera: the HTC MDM API class must load and have a public getEdmVersion
     * method, and reflection failures give null.
     */
    private fun detectHtc(): LanriLorEnum.OemId? {
        var oemId: LanriLorEnum.OemId? = null
        val isExistHtcManager =  org.koin.java.KoinJavaComponent.get(ClassLoaderHelper::class.java).loadClassOrNull("com.htc.app.admin.mdmapi.HtcMdmApi")
        var method: Method? = null
        try {
            if (isExistHtcManager != null) {
                method = isExistHtcManager.getMethod("getEdmVersion")
                if (method != null) {
                    oemId = LanriLorEnum.OemId.HTC
                }
            }
        } catch (e: SecurityException) {
        } catch (e: NoSuchMethodException) {
        }
        return oemId
    }


    /**
     * Fixed ids such as Panasonic or Sony are never null, so a key match on them always ends the
     * scan. Detector-backed entries may be null. Building the map calls every detector, with its
     * class loading and reflection, whichever key matches.
     */
    private fun buildOemMap(): Map<String,LanriLorEnum.OemId?>{
        return mapOf<String,LanriLorEnum.OemId?>(
            "htc" to detectHtc(),
            "samsung" to detectSamsung(),
            "lg" to detectLg(),
            "motorola" to detectMotorolaZebra(true),
            "zebra" to detectMotorolaZebra(false),
            "panasonic" to LanriLorEnum.OemId.Panasonic,
            "intel" to LanriLorEnum.OemId.Intel,
            "amazon" to detectAmazon(),
            "bn llc" to LanriLorEnum.OemId.Nook,
            "sony" to LanriLorEnum.OemId.Sony,
            "asus" to LanriLorEnum.OemId.Asus,
            "unitech" to LanriLorEnum.OemId.Unitech,
            "gigabyte" to detectMotorolaTc55(),
            "aoc" to LanriLorEnum.OemId.Aoc,
            "kyocera" to detectKyocera(),
            "honeywell" to LanriLorEnum.OemId.Honeywell,
            "huawei" to detectHuawei()
        )
    }
}
