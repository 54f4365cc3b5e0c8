/*
 * Plain holder for three NetworkStatsHistory series, with no behaviour of its own.
 */
package com.vivo.datausage;

import android.net.NetworkStatsHistory;

public class DetailData {
    public NetworkStatsHistory detail;
    public NetworkStatsHistory detailDefault;
    public NetworkStatsHistory detailForeground;
}
