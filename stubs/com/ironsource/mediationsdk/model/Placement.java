// Stand-in for the ironSource (LevelPlay) SDK (not served here): the placement a reward is given for.
package com.ironsource.mediationsdk.model;

public class Placement {
}
