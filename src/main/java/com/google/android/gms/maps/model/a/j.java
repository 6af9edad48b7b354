/*
 * Relays each call on a polyline object to another process over Binder, one transaction per call.
 * Arguments are written into the parcel from d_() in call order. Calls without a result pass that
 * parcel to b with a fixed code. Calls that return something pass it to a, read the value out of
 * the reply, recycle the reply and return the value. Ints, floats and typed lists are written with
 * Parcel's own methods, while caps, booleans and other objects go through gu.a.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.gs;
import com.google.android.gms.internal.gu;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

// Binder proxy for the remote polyline delegate; each method sends its own transaction code.
public final class j extends gs implements a {
    /**
     * The descriptor string handed to the superclass identifies the remote interface and must
     * match what the receiving side expects.
     */
    j(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final void a() throws RemoteException {
        b(1, d_());
    }

    @Override
    public final void a(float f) throws RemoteException {
        Parcel data = d_();
        data.writeFloat(f);
        b(5, data);
    }

    /**
     * Both int setters send a single int and differ only in code: 7 here and 23 in b(int). The
     * code alone decides which remote value changes, so the pairing must be kept when editing.
     */
    @Override
    public final void a(int i) throws RemoteException {
        Parcel data = d_();
        data.writeInt(i);
        b(7, data);
    }

    @Override
    public final void a(com.google.android.gms.b.a object) throws RemoteException {
        Parcel data = d_();
        gu.a(data, object);
        b(27, data);
    }

    @Override
    public final void a(Cap cap) throws RemoteException {
        Parcel data = d_();
        gu.a(data, cap);
        b(19, data);
    }

    /**
     * writeTypedList writes the element count followed by each LatLng, so the receiver gets the
     * points in list order. A null list is written as a count of -1.
     */
    @Override
    public final void a(List<LatLng> list) throws RemoteException {
        Parcel data = d_();
        data.writeTypedList(list);
        b(3, data);
    }

    @Override
    public final void a(boolean z) throws RemoteException {
        Parcel data = d_();
        gu.a(data, z);
        b(11, data);
    }

    /**
     * The other polyline is written through gu.a. The reply, reassigned into data, supplies the
     * boolean before it is recycled.
     */
    @Override
    public final boolean a(a other) throws RemoteException {
        Parcel data = d_();
        gu.a(data, other);
        data = a(15, data);
        boolean result = gu.a(data);
        data.recycle();
        return result;
    }

    @Override
    public final String b() throws RemoteException {
        Parcel reply = a(2, d_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void b(float f) throws RemoteException {
        Parcel data = d_();
        data.writeFloat(f);
        b(9, data);
    }

    @Override
    public final void b(int i) throws RemoteException {
        Parcel data = d_();
        data.writeInt(i);
        b(23, data);
    }

    @Override
    public final void b(Cap cap) throws RemoteException {
        Parcel data = d_();
        gu.a(data, cap);
        b(21, data);
    }

    /**
     * Pattern items are sent the same way as points, but under code 25. List order is kept, so the
     * items arrive in the order given.
     */
    @Override
    public final void b(List<PatternItem> list) throws RemoteException {
        Parcel data = d_();
        data.writeTypedList(list);
        b(25, data);
    }

    @Override
    public final void b(boolean z) throws RemoteException {
        Parcel data = d_();
        gu.a(data, z);
        b(13, data);
    }

    /**
     * createTypedArrayList rebuilds the points with LatLng.CREATOR. If the remote side wrote a
     * null list, the result is null; an empty list comes back empty. Callers must handle both
     * cases.
     */
    @Override
    public final List<LatLng> c() throws RemoteException {
        Parcel reply = a(4, d_());
        List<LatLng> createTypedArrayList = reply.createTypedArrayList(LatLng.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void c(boolean z) throws RemoteException {
        Parcel data = d_();
        gu.a(data, z);
        b(17, data);
    }

    @Override
    public final float d() throws RemoteException {
        Parcel reply = a(6, d_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final int e() throws RemoteException {
        Parcel reply = a(8, d_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final float f() throws RemoteException {
        Parcel reply = a(10, d_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final boolean g() throws RemoteException {
        Parcel reply = a(12, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean h() throws RemoteException {
        Parcel reply = a(14, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int i() throws RemoteException {
        Parcel reply = a(16, d_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean j() throws RemoteException {
        Parcel reply = a(18, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    /**
     * k and l read a Cap the same way but from different codes, 20 and 22. Each reply is recycled
     * only after gu.a has returned the Cap.
     */
    @Override
    public final Cap k() throws RemoteException {
        Parcel reply = a(20, d_());
        Cap cap = gu.a(reply, Cap.CREATOR);
        reply.recycle();
        return cap;
    }

    @Override
    public final Cap l() throws RemoteException {
        Parcel reply = a(22, d_());
        Cap cap = gu.a(reply, Cap.CREATOR);
        reply.recycle();
        return cap;
    }

    @Override
    public final int m() throws RemoteException {
        Parcel reply = a(24, d_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final List<PatternItem> n() throws RemoteException {
        Parcel reply = a(26, d_());
        List<PatternItem> createTypedArrayList = reply.createTypedArrayList(PatternItem.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    /**
     * The strong binder from the reply is passed to a_2.a, and that result is returned. The reply
     * is recycled afterwards, and every call makes a fresh round trip.
     */
    @Override
    public final com.google.android.gms.b.a o() throws RemoteException {
        Parcel reply = a(28, d_());
        com.google.android.gms.b.a result = com.google.android.gms.b.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
