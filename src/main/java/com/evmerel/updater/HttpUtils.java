/*
 * Builds the update-query URL by filling a fixed query template with device, build and SIM
 * details, each read from VersionUtils or system properties and URL-encoded as UTF-8. getUpdateUrl
 * picks one of four shapes based on two checks. The bootloader check decides the hboot value. The
 * model check decides whether the query is cut to its first eight parameters. CONTENT_URL is read
 * fresh on each call.
 */
package com.evmerel.updater;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class HttpUtils {
    /**
     * Public and not final, so a value assigned here is used by every later getUpdateUrl call; the
     * trailing question mark lets the template be appended directly.
     */
    public static String CONTENT_URL = "https://sysupgrade.example/update/query?";
    private static final String INITIAL_HBOOT_VERSION = "1.1.0";
    private static final String METHOD_ENCODE = "UTF-8";
    private static final String PROTOCAL_VERSION = "1.0";
    /**
     * Each {n} is replaced by element n-1 of the value array passed to TextUtils.replace; the
     * closing brace keeps {1} from matching inside {10} to {19}.
     */
    private static final String UPDATE_ARGS = "model={1}&imei={2}&version={3}&hboot={4}&protocalversion={5}&flag={6}&public_model={7}&elapsedtime={8}&st1={9}&st2={10}&sf={11}&sn1={12}&sn2={13}&nt={14}&sm1={15}&sm2={16}&srm1={17}&srm2={18}&autodl={19}&emmcid={20}";
    /**
     * Order must match the value arrays in getUpdateUrl, or data lands under the wrong parameter
     * name.
     */
    private static final String[] UPDATE_TAGS = {"{1}", "{2}", "{3}", "{4}", "{5}", "{6}", "{7}", "{8}", "{9}", "{10}", "{11}", "{12}", "{13}", "{14}", "{15}", "{16}", "{17}", "{18}", "{19}", "{20}"};

    /**
     * flag and isAutoDownload are sent as plain decimal text; the declared exception comes from
     * URLEncoder.encode with a named charset.
     */
    public static String getUpdateUrl(Context context, String imei, int flag, int isAutoDownload) throws UnsupportedEncodingException {
        // A null or empty IMEI becomes a fixed placeholder, so the imei parameter is never blank.
        if (TextUtils.isEmpty(imei)) {
            imei = "1234567890";
        }
        // When the bootloader property reads unknown, hboot is the constant INITIAL_HBOOT_VERSION,
        // sent unencoded; otherwise the property itself is encoded and sent.
        if (SystemProperties.get("ro.bootloader").equals("unknown")) {
            // These two model codes get a short query: the SIM, network, autodl and emmcid fields
            // are never read, and both model and public_model carry the general model property.
            if (SystemProperties.get("ro.product.model.bbk").equals("PD1209") || SystemProperties.get("ro.product.model.bbk").equals("PD1124T")) {
                // The substring keeps model through elapsedtime, eight placeholders, and
                // Arrays.copyOf(UPDATE_TAGS, 8) keeps {1} to {8}, matching the eight values one to
                // one.
                return TextUtils.replace(CONTENT_URL + UPDATE_ARGS.substring(0, UPDATE_ARGS.indexOf("&st1=")), Arrays.copyOf(UPDATE_TAGS, 8), new CharSequence[]{URLEncoder.encode(SystemProperties.get("ro.product.model"), METHOD_ENCODE), URLEncoder.encode(imei, METHOD_ENCODE), URLEncoder.encode(VersionUtils.composeVersionString(), METHOD_ENCODE), INITIAL_HBOOT_VERSION, PROTOCAL_VERSION, String.valueOf(flag), URLEncoder.encode(SystemProperties.get("ro.product.model"), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getElapsedTime(), METHOD_ENCODE)}).toString();
            }
            // Full twenty-value query, with the vendor model property as model and the general one
            // as public_model.
            return TextUtils.replace(CONTENT_URL + UPDATE_ARGS, UPDATE_TAGS, new CharSequence[]{URLEncoder.encode(SystemProperties.get("ro.product.model.bbk"), METHOD_ENCODE), URLEncoder.encode(imei, METHOD_ENCODE), URLEncoder.encode(VersionUtils.composeVersionString(), METHOD_ENCODE), INITIAL_HBOOT_VERSION, PROTOCAL_VERSION, String.valueOf(flag), URLEncoder.encode(SystemProperties.get("ro.product.model"), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getElapsedTime(), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1InsertTime(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2InsertTime(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSimInsertNum(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1OperatorName(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2OperatorName(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getConnectionType(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1Type(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2Type(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1NetState(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2NetState(context), METHOD_ENCODE), String.valueOf(isAutoDownload), URLEncoder.encode(VersionUtils.getEmmcId(), METHOD_ENCODE)}).toString();
        }
        if (SystemProperties.get("ro.product.model.bbk").equals("PD1209") || SystemProperties.get("ro.product.model.bbk").equals("PD1124T")) {
            return TextUtils.replace(CONTENT_URL + UPDATE_ARGS.substring(0, UPDATE_ARGS.indexOf("&st1=")), Arrays.copyOf(UPDATE_TAGS, 8), new CharSequence[]{URLEncoder.encode(SystemProperties.get("ro.product.model"), METHOD_ENCODE), URLEncoder.encode(imei, METHOD_ENCODE), URLEncoder.encode(VersionUtils.composeVersionString(), METHOD_ENCODE), URLEncoder.encode(SystemProperties.get("ro.bootloader"), METHOD_ENCODE), PROTOCAL_VERSION, String.valueOf(flag), URLEncoder.encode(SystemProperties.get("ro.product.model"), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getElapsedTime(), METHOD_ENCODE)}).toString();
        }
        return TextUtils.replace(CONTENT_URL + UPDATE_ARGS, UPDATE_TAGS, new CharSequence[]{URLEncoder.encode(SystemProperties.get("ro.product.model.bbk"), METHOD_ENCODE), URLEncoder.encode(imei, METHOD_ENCODE), URLEncoder.encode(VersionUtils.composeVersionString(), METHOD_ENCODE), URLEncoder.encode(SystemProperties.get("ro.bootloader"), METHOD_ENCODE), PROTOCAL_VERSION, String.valueOf(flag), URLEncoder.encode(SystemProperties.get("ro.product.model"), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getElapsedTime(), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1InsertTime(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2InsertTime(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSimInsertNum(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1OperatorName(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2OperatorName(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getConnectionType(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1Type(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2Type(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim1NetState(context), METHOD_ENCODE), URLEncoder.encode(VersionUtils.getSim2NetState(context), METHOD_ENCODE), String.valueOf(isAutoDownload), URLEncoder.encode(VersionUtils.getEmmcId(), METHOD_ENCODE)}).toString();
    }
}
