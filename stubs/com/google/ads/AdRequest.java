package com.google.ads;

/**
 * Stand-in for the ad service's request; ads are not rebuilt here.
 */
public class AdRequest {
}
