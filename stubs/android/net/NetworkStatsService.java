/*
 * Answers from counts kept in memory by addUsage, not from a recorded traffic history as on a
 * device; getSummaryForAllUid ignores includeTags and sums each matching count into one untagged
 * row per uid.
 */
package android.net;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's "netstats" system service (INetworkStatsService). It holds byte
 * counts, each of one uid on one network at one time, and a session answers the per-uid summary
 * of a network template over a time range from the counts that the template matches. The tests
 * and the start register it with the service manager (com.vivo.testing.HostServices); what it
 * holds is the run's input.
 */
public class NetworkStatsService extends INetworkStatsService.Default {
    private final List<Usage> usages = new ArrayList<>();

    private static class Usage {
        NetworkIdentity network;
        int uid;
        long time;
        long rxBytes;
        long txBytes;
    }

    /** Counts rxBytes received and txBytes sent by uid on network at time (ms since the epoch). */
    public void addUsage(NetworkIdentity network, int uid, long time, long rxBytes, long txBytes) {
        Usage usage = new Usage();
        usage.network = network;
        usage.uid = uid;
        usage.time = time;
        usage.rxBytes = rxBytes;
        usage.txBytes = txBytes;
        usages.add(usage);
    }

    @Override
    public INetworkStatsSession openSession() {
        return new INetworkStatsSession.Default() {
            @Override
            public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end,
                    boolean includeTags) {
                NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), usages.size());
                for (Usage usage : usages) {
                    if (template.matches(usage.network) && usage.time >= start && usage.time <= end) {
                        stats.combineValues(NetworkStats.IFACE_ALL, usage.uid, NetworkStats.SET_DEFAULT,
                                NetworkStats.TAG_NONE, usage.rxBytes, 0, usage.txBytes, 0, 0);
                    }
                }
                return stats;
            }
        };
    }
}
