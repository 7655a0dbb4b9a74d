// Stand-in for the ironSource (LevelPlay) SDK (not served here): the details of an ad event.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
