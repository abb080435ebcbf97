/*
 * Stand-in for Facebook Audience Network (not served, an ad service): the ad handed to listeners.
 */
package com.facebook.ads;

public interface Ad {
}
