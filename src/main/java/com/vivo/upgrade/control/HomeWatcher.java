/*
 * Turns the system's close-system-dialogs broadcast into home-key and recent-apps callbacks for
 * registered listeners. A caller builds the watcher with a context, adds listeners, then calls
 * startWatching to register the inner receiver and stopWatching to unregister it. The registered
 * flag makes repeated start or stop calls harmless. The receiver reads the broadcast's reason
 * extra and sends the matching callback to every listener in the shared list.
 */
package com.vivo.upgrade.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeWatcher
{
  private Context context;
  private IntentFilter filter;
  /**
   * Listeners are called in insertion order. A listener added twice is called twice, and
   * removeListener drops only its first occurrence.
   */
  private ArrayList<HomeKeyListener> listeners = new ArrayList();
  private SystemDialogReceiver receiver;
  private boolean registered = false;
  
  public HomeWatcher(Context paramContext)
  {
    this.context = paramContext;
    this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    this.receiver = new SystemDialogReceiver();
  }
  
  public void addListener(HomeKeyListener paramHomeKeyListener)
  {
    this.listeners.add(paramHomeKeyListener);
  }
  
  public void removeListener(HomeKeyListener paramHomeKeyListener)
  {
    this.listeners.remove(paramHomeKeyListener);
  }
  
  public void startWatching()
  {
    // The registered check stops a second registerReceiver for the same receiver. The matching
    // check in stopWatching avoids calling unregisterReceiver on a receiver that is not
    // registered, which throws IllegalArgumentException.
    if ((this.receiver != null) && (!this.registered))
    {
      this.registered = true;
      this.context.registerReceiver(this.receiver, this.filter);
    }
  }
  
  public void stopWatching()
  {
    if ((this.receiver != null) && (this.registered))
    {
      this.registered = false;
      this.context.unregisterReceiver(this.receiver);
    }
  }
  
  public static abstract interface HomeKeyListener
  {
    public abstract void onHomeKey();
    
    public abstract void onRecentApps();
  }
  
  class SystemDialogReceiver
    extends BroadcastReceiver
  {
    SystemDialogReceiver() {}
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String action = paramIntent.getAction();
      if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
      {
        // Broadcasts without a reason extra are ignored. Only the reasons homekey and recentapps
        // reach listeners; any other reason is logged and dropped.
        String reason = paramIntent.getStringExtra("reason");
        if (reason != null)
        {
          Log.d("HostApp.HomeWatcher", "action:" + action + ",reason:" + reason);
          if (!HomeWatcher.this.listeners.isEmpty())
          {
            if (reason.equals("homekey"))
            {
              Iterator iterator = HomeWatcher.this.listeners.iterator();
              while (iterator.hasNext()) {
                ((HomeWatcher.HomeKeyListener)iterator.next()).onHomeKey();
              }
            }
            else if (reason.equals("recentapps"))
            {
              Iterator iterator = HomeWatcher.this.listeners.iterator();
              while (iterator.hasNext()) {
                ((HomeWatcher.HomeKeyListener)iterator.next()).onRecentApps();
              }
            }
          }
        }
      }
    }
  }
}
