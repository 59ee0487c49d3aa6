// Stand-in for the core SDK's country helper (com.daltarel.core.locale).
package com.daltarel.core.locale;

import java.util.Locale;

public class CountryUtils {

    // The country of the default locale, e.g. "US".
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
