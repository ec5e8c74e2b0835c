/*
 * Stand-in for the ad service's request (com.google.ads.AdRequest), not the real SDK: it carries
 * nothing; AdView.loadAd only needs one.
 */
package com.google.ads;

public class AdRequest {
}
