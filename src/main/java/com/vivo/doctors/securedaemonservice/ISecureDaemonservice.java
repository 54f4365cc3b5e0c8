/*
 * Binder interface for a process-management service, through which callers ask for running or
 * recent tasks, protected or background app lists, memory figures and background app kills. The
 * nested stub decodes each transaction code, reads the arguments in a fixed order, calls the
 * matching abstract method and writes the result back. SecureDaemonservice supplies the
 * implementations. Any client proxy must use the same codes, descriptor and argument order.
 */
package com.vivo.doctors.securedaemonservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISecureDaemonservice extends IInterface {
	
	public void setTaskPriority(int taskId, int priority) ;
	/**
	 * Results are written with Parcel.writeList, so every element must be a type that a Parcel can
	 * write.
	 */
	public List getRunningTasks(int maxNum) ;
	public List getRecentTasks(int maxNum, int flags) ;
    public List getAppList();
    /**
     * includeWhiteapps travels as an int followed by pkgName as a string, and the same holds for
     * the three methods below.
     */
    public List getBgAppList(boolean includeWhiteapps, String pkgName);
    public long getAvailableMemory();
    public int killAndCountApps(boolean includeWhiteapps, String pkgName);
    public void killApps(boolean includeWhiteapps, String pkgName); 
    public long getReleasedRamSize(boolean includeWhiteapps, String pkgName);
    public long cleanMemory();
    /**
     * Server side of the interface: subclasses implement only the methods, and the transaction
     * switch below is shared.
     */
    public static abstract class ISecureDaemonserviceStub extends Binder
            implements ISecureDaemonservice {
        /**
         * Every call checks this token with enforceInterface, and it is the reply to
         * INTERFACE_TRANSACTION. A caller that writes a different token is rejected before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.vivo.doctors.securedaemonservice.ISecureDaemonservice";

        public ISecureDaemonserviceStub() {
            // Registers this object as the local implementation, so queryLocalInterface with
            // DESCRIPTOR returns it directly in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

      

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Stays false only for unknown codes that the Binder superclass also declines.
            boolean _result = false;
            // Codes map to methods: 1 getRunningTasks, 2 getRecentTasks, 3 getBgAppList, 4
            // killAndCountApps, 5 killApps, 6 getAvailableMemory, 7 cleanMemory, 8
            // getReleasedRamSize, 9 setTaskPriority, 10 getAppList.
            switch (code) {
            	 case 1: {//getRunningTasks
                 {
                     // enforceInterface throws SecurityException on a token mismatch, so nothing
                     // below it runs for a wrong caller token.
                     data.enforceInterface(DESCRIPTOR);
                     _result = true;
                     int _arg0 = data.readInt();
                     List result = getRunningTasks(_arg0);
                     // The no-exception header goes before the result so that the proxy's
                     // readException finds it first.
                     reply.writeNoException();
                     reply.writeList(result);
                     break;
                 }
            	 } 
            	 case 2: {//getRecentTasks
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         int _arg0 = data.readInt();
                         int _arg1 = data.readInt();
                         List result = getRecentTasks(_arg0, _arg1);
                         reply.writeNoException();
                         reply.writeList(result);
                         break;
                     }
            	 }
            	 case 3: {//getBgAppList
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         // Booleans travel as ints: any nonzero value reads as true, so the caller
                         // writes 1 or 0 before the package string.
                         boolean _arg0 = (0 != data.readInt());
                         String _arg1 = data.readString();
                         List result = getBgAppList(_arg0,_arg1);
                         reply.writeNoException();
                         reply.writeList(result);
                         break;
                     }
                 }
            	 case 4: {//killAndCountApps
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         boolean _arg0 = (0 != data.readInt());
                         String _arg1 = data.readString();
                         int KillAndCountApps = killAndCountApps(_arg0,_arg1);
                         reply.writeNoException();
                         reply.writeInt(KillAndCountApps);
                         break;
                     }
            	 }
            	 case 5: {//killApps
            		 {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         boolean _arg0 = (0 != data.readInt());
                         String _arg1 = data.readString();
                         // Void methods reply with only the no-exception header.
                         killApps(_arg0,_arg1);
                         reply.writeNoException();
                         break;
                     }
            	 }
            	 case 6: {//getAvailableMemory
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         long result = getAvailableMemory();
                         reply.writeNoException();
                         reply.writeLong(result);
                         break;
                     }
            	 }
            	 case 7: {//cleanMemory
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         long result = cleanMemory();
                         reply.writeNoException();
                         reply.writeLong(result);
                         break;
                     }
            	 }
            	 case 8: {//getReleasedRamSize
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         boolean _arg0 = (0 != data.readInt());
                         String _arg1 = data.readString();
                         long result = getReleasedRamSize(_arg0,_arg1);
                         reply.writeNoException();
                         reply.writeLong(result);
                         break;
                     }
            	 }
            	 case 9: {//setTaskPriority
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         int taskId = data.readInt();
                         int priority = data.readInt();
                         setTaskPriority(taskId,priority);
                         reply.writeNoException();
                         break;
                     }
            	 }
            	 case 10: {//getAppList
                     {
                         data.enforceInterface(DESCRIPTOR);
                         _result = true;
                         List result = getAppList();
                         reply.writeNoException();
                         reply.writeList(result);
                         break;
                     }
            	 }
                // Standard probe for the interface name. It is answered without enforceInterface
                // because the caller is asking which descriptor to use.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    _result = true;
                    break;
                }
                default:
                    // Binder's own handler deals with system codes and returns false for
                    // everything else.
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }
 
    }
    
}
