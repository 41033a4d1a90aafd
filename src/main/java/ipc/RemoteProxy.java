/*
 * Client-side base for Binder IPC. Subclasses get a request parcel from newRequestParcel, fill it,
 * and send it with transactAndReadReply or transactVoid. Both rethrow any exception the remote
 * side wrote and always recycle the request.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    /**
     * The caller owns the returned reply and must recycle it. If a RuntimeException occurs, the
     * reply is recycled here before the exception is rethrown.
     */
    protected final Parcel transactAndReadReply(int code, Parcel args) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.binder.transact(code, args, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            args.recycle();
        }

        return reply;
    }

    protected final void transactVoid(int code, Parcel args) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, args, reply, 0);
            reply.readException();
        } finally {
            args.recycle();
            reply.recycle();
        }

    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token written first is what RemoteStub.onTransact checks with
        // enforceInterface.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
