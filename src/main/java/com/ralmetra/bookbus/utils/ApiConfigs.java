package com.ralmetra.bookbus.utils;

/**
 * Backend addresses. Everything is built from SERVER, which the system property bookbus.server
 * overrides.
 */
public class ApiConfigs {

    public static final String SERVER = System.getProperty("bookbus.server", "http://127.0.0.1:8080/");

    public static final String API_BASE_URL = SERVER + "api/";

    public static final String VERIFY_OTP_URL = API_BASE_URL + "verifyOtp";
    public static final String resendOtp = API_BASE_URL + "resendOtp";
    public static final String resendPasswordOtp = API_BASE_URL + "resendPasswordOtp";
    public static final String resetNewPassword = API_BASE_URL + "resetNewPassword";
    public static final String updateApiMobile = API_BASE_URL + "updateApiMobile";
    public static final String updateMobile = API_BASE_URL + "updateMobile";
    public static final String verifyMobileOtp = API_BASE_URL + "verifyMobileOtp";

    public static final String CCAVENUE_GET_RSA_KEY_URL = API_BASE_URL + "getRSAKey";
    // WebViewActivity ends the payment when a page URL contains "/getAvenueres".
    public static final String CCAVENUE_GET_REDIRECT_URL = API_BASE_URL + "getAvenueres";

    public static final String insurance_term_n_condition = SERVER + "insurance_terms";
}
