/*
 * Server-side base for Binder IPC. It checks the interface token on incoming user calls and hands
 * them to handleTransact, which subclasses override to serve their codes.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        // Attaching itself lets same-process callers get this object directly from
        // queryLocalInterface for the descriptor.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION lie outside the user call range and go to Binder's own
        // handling first.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Rejects calls whose parcel does not start with this stub's descriptor, as
            // RemoteProxy.newRequestParcel writes it.
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.handleTransact(code, data, reply, flags);
    }

    /**
     * The default returns false for every code, which marks the transaction as not handled.
     */
    protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
