// Stand-in for the ironSource SDK 7.x's Placement: where a rewarded ad was shown. No ad shows here,
// so no Placement is ever made.
package com.ironsource.mediationsdk.model;

public class Placement {
}
