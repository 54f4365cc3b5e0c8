/*
 * Sends a ping message to the main server over TCP on a fixed period, using a java.util.Timer
 * started by start. The first send failure stops the timer and posts a PingFailedEvent on the
 * default EventBus for other code to react to.
 */
package com.vivo.nat.client.heartbeat;

import com.vivo.base.flags.PingFailedEvent;
import com.vivo.nat.client.util.MessageSender;
import com.vivo.nat.core.model.nat.NatMessageBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.greenrobot.eventbus.EventBus;

public class PingTask extends TimerTask
{
    private final static Logger log = LoggerFactory.getLogger(PingTask.class);

    private final long intervalSeconds;
    /**
     * Volatile because start checks it outside the lock. Once set it is never cleared, so calling
     * start after stop leaves the task stopped.
     */
    private volatile Timer timer;

    public PingTask(long intervalSeconds)
    {
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * Double-checked locking on the class lock lets only one Timer schedule this task; scheduling
     * the same TimerTask twice would throw IllegalStateException. Both the first delay and the
     * period are intervalSeconds * 1000 ms, so a value of 30 sends the first ping after 30 s and
     * then every 30 s.
     */
    public PingTask start()
    {
        if (timer == null)
        {
            synchronized (PingTask.class)
            {
                if (timer == null)
                {
                    timer = new Timer();
                    timer.schedule(this, intervalSeconds * 1000, intervalSeconds * 1000);
                }
            }
        }

        return this;
    }

    public void stop()
    {
        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    public void run()
    {
        try
        {
            MessageSender.sendToMainServer(NatMessageBuilder.buildPingReqMsg());
        } catch (Exception e)
        {
            log.error("ping error");
            stop();
            EventBus.getDefault().post(new PingFailedEvent());
        }
    }
}
