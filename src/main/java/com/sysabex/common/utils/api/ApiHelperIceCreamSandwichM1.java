package com.sysabex.common.utils.api;

/**
 * API 15 changes nothing over API 11.
 */
public class ApiHelperIceCreamSandwichM1 extends ApiHelperHoneycomb
{
}
