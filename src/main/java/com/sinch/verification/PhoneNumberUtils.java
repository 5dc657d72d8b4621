package com.sinch.verification;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneNumberUtils {

    /**
     * Country calling codes by ISO 3166 country code, for the countries the app is used in and
     * their neighbours.
     */
    private static final Map<String, String> CALLING_CODES = new HashMap<String, String>();

    static {
        CALLING_CODES.put("ID", "62");
        CALLING_CODES.put("MY", "60");
        CALLING_CODES.put("SG", "65");
        CALLING_CODES.put("US", "1");
        CALLING_CODES.put("GB", "44");
    }

    private PhoneNumberUtils() {} // non-constructable

    /**
     * The country of the SIM, else of the network, as an upper case ISO code; empty when neither is
     * known.
     */
    public static String getDefaultCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm.getSimCountryIso();
        if (countryIso == null || countryIso.isEmpty()) {
            countryIso = tm.getNetworkCountryIso();
        }
        return countryIso == null ? "" : countryIso.toUpperCase(Locale.US);
    }

    /**
     * Drops spaces, dashes, dots and brackets. A number starting with + is then already E.164;
     * otherwise a leading 0 (the trunk prefix) is dropped and the calling code of the country is put
     * in front. For a country not in the table the number comes back only cleaned.
     */
    public static String formatNumberToE164(String number, String countryIso) {
        String digits = number.replaceAll("[\\s\\-.()]", "");
        if (digits.startsWith("+")) {
            return digits;
        }
        String callingCode = countryIso == null ? null : CALLING_CODES.get(countryIso.toUpperCase(Locale.US));
        if (callingCode == null) {
            return digits;
        }
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return "+" + callingCode + digits;
    }
}
