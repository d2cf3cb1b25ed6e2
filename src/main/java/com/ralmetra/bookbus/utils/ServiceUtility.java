package com.ralmetra.bookbus.utils;

import java.util.Random;

/**
 * Helpers for building the CCAvenue payment request.
 */
public class ServiceUtility {

    public static Object chkNull(Object pData) {
        return (pData == null) ? "" : pData;
    }

    /**
     * Gives "key=value&", or "" when the value is null.
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        if (paramValue == null) {
            return "";
        }
        return paramKey + AppConstants.PARAMETER_EQUALS + paramValue + AppConstants.PARAMETER_SEP;
    }

    /**
     * Uniformly random in [min, max], both ends included.
     */
    public static int randInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }
}
