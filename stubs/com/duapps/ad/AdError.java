package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK (not served here): the error a failed load reports.
 */
public class AdError {
}
