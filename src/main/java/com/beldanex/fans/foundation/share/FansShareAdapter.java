/*
 * Empty subclass of FansAdapter that adds no behavior of its own.
 */
package com.beldanex.fans.foundation.share;

import com.beldanex.fans.basic.listcontrol.FansAdapter;

public class FansShareAdapter extends FansAdapter {
}
