/*
 * Defines a Binder interface with one remote call, getLoginResult(int), which returns a string for
 * a login type. A service subclasses the stub to implement the call. A client passes the IBinder
 * it receives to asInterface and gets back either the local stub or a proxy. The proxy marshals
 * the int into a Parcel behind the descriptor token and transact sends it. The stub's onTransact
 * unmarshals the int, calls the implementation and writes the string back.
 */
package cn.lorvaria.phoneassist.shareThreePartLoginEvent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ThreePartLoginEventInterface extends IInterface {
    String getLoginResult(int loginType) throws RemoteException;

    abstract class ThreePartLoginEventStub extends Binder implements ThreePartLoginEventInterface {
        /**
         * Both sides must use the same descriptor: the proxy writes it as the interface token, and
         * enforceInterface on the stub side checks it.
         */
        private static final String DESCRIPTOR = "cn.lorvaria.phoneassist.shareThreePartLoginEvent.ThreePartLoginEvent";
        static final int TRANSACTION_LOGIN = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public ThreePartLoginEventStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ThreePartLoginEventInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the stub only when it lives in the caller's process, so
            // in-process calls skip marshalling; any other binder is wrapped in a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ThreePartLoginEventInterface)) {
                return new ThreePartLoginEventProxy(obj);
            }
            return (ThreePartLoginEventInterface) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_LOGIN:
                    // Reads follow the proxy's write order: token, then the int. The reply holds
                    // the no-exception marker before the string, and the proxy's readException and
                    // readString consume them in that order.
                    data.enforceInterface(DESCRIPTOR);
                    int logType = data.readInt();
                    String result = getLoginResult(logType);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ThreePartLoginEventProxy implements ThreePartLoginEventInterface {
            private IBinder remote;

            ThreePartLoginEventProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getLoginResult(int logType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(logType);
                    remote.transact(TRANSACTION_LOGIN, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 取得接口描述字符串
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

}
