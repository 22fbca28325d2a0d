/*
 * Stand-in for the interface of the pinyin decoder, another app's service that predicts Chinese
 * phrases. It keeps AIDL's shape (a Stub that is the binder, and asInterface) with only the two
 * calls the input method makes.
 */
package com.motorola.inputmethod.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IPinyinDecoderService extends IInterface {

    /** The number of predictions that follow the prefix. */
    int imGetPredictsNumNoUADWithTcPrefix(String prefix) throws RemoteException;

    /** count predictions from the start-th on, in traditional characters where preferred. */
    List<String> imGetPredictListWithTcPreference(int start, int count, String prefix,
            boolean traditional) throws RemoteException;

    abstract class Stub extends Binder implements IPinyinDecoderService {
        private static final String DESCRIPTOR =
                "com.motorola.inputmethod.base.IPinyinDecoderService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when the binder is not a decoder. */
        public static IPinyinDecoderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike the asInterface that AIDL
            // generates, which wraps such a binder in a proxy.
            return iin instanceof IPinyinDecoderService ? (IPinyinDecoderService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
