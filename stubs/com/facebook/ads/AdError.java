/*
 * Stand-in for Facebook Audience Network (not served, an ad service): the stand-in never fails,
 * so no error is ever made.
 */
package com.facebook.ads;

public class AdError {
}
