/*
 * Forwards each call on a marker object to another process over Binder, one transaction per call.
 * Each method writes its arguments, in call order, into the parcel from d_() and sends it with a
 * constant code. Calls with no result pass the parcel to b. Calls that return something pass it to
 * a, read the value from the returned parcel, recycle that parcel and return the value. The class
 * declares no fields, so it keeps nothing of its own between calls beyond what the constructor
 * hands to the superclass.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.gs;
import com.google.android.gms.internal.gu;
import com.google.android.gms.maps.model.LatLng;

// Binder proxy for the remote marker delegate; each method sends its own transaction code.
public final class i extends gs implements g {
    /**
     * The descriptor string goes to the superclass with the binder; it names the remote interface
     * and has to match what the receiving side expects.
     */
    i(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    /**
     * Sends code 1 with no arguments and expects no reply. Every code in this class must stay in
     * step with the remote dispatch, since changing a number routes the call to a different
     * handler.
     */
    @Override
    public final void a() throws RemoteException {
        b(1, d_());
    }

    @Override
    public final void a(float f) throws RemoteException {
        Parcel data = d_();
        data.writeFloat(f);
        b(22, data);
    }

    /**
     * A parcel is read back in the order it was written, so the receiver reads first before
     * second. Swapping the two writes swaps the values seen remotely.
     */
    @Override
    public final void a(float first, float second) throws RemoteException {
        Parcel data = d_();
        data.writeFloat(first);
        data.writeFloat(second);
        b(19, data);
    }

    @Override
    public final void a(com.google.android.gms.b.a object) throws RemoteException {
        Parcel data = d_();
        gu.a(data, object);
        b(18, data);
    }

    @Override
    public final void a(LatLng latLng) throws RemoteException {
        Parcel data = d_();
        gu.a(data, latLng);
        b(3, data);
    }

    @Override
    public final void a(String str) throws RemoteException {
        Parcel data = d_();
        data.writeString(str);
        b(5, data);
    }

    @Override
    public final void a(boolean z) throws RemoteException {
        Parcel data = d_();
        gu.a(data, z);
        b(9, data);
    }

    /**
     * Uses a rather than b because a reply is needed. The other marker is written through gu.a,
     * the reply is reassigned into data, and the boolean is taken out before data is recycled.
     */
    @Override
    public final boolean a(g other) throws RemoteException {
        Parcel data = d_();
        gu.a(data, other);
        data = a(16, data);
        boolean result = gu.a(data);
        data.recycle();
        return result;
    }

    /**
     * A recycled parcel must not be read, so the string is copied out first. readString yields
     * null if the remote side wrote a null string.
     */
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
        b(25, data);
    }

    @Override
    public final void b(float first, float second) throws RemoteException {
        Parcel data = d_();
        data.writeFloat(first);
        data.writeFloat(second);
        b(24, data);
    }

    @Override
    public final void b(com.google.android.gms.b.a object) throws RemoteException {
        Parcel data = d_();
        gu.a(data, object);
        b(29, data);
    }

    @Override
    public final void b(String str) throws RemoteException {
        Parcel data = d_();
        data.writeString(str);
        b(7, data);
    }

    @Override
    public final void b(boolean z) throws RemoteException {
        Parcel data = d_();
        gu.a(data, z);
        b(14, data);
    }

    /**
     * The LatLng is read from the reply through gu.a with LatLng.CREATOR before the reply is
     * recycled. Each call makes a new round trip, and nothing is cached.
     */
    @Override
    public final LatLng c() throws RemoteException {
        Parcel reply = a(4, d_());
        LatLng latLng = gu.a(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final void c(float f) throws RemoteException {
        Parcel data = d_();
        data.writeFloat(f);
        b(27, data);
    }

    @Override
    public final void c(boolean z) throws RemoteException {
        Parcel data = d_();
        gu.a(data, z);
        b(20, data);
    }

    @Override
    public final String d() throws RemoteException {
        Parcel reply = a(6, d_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final String e() throws RemoteException {
        Parcel reply = a(8, d_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean f() throws RemoteException {
        Parcel reply = a(10, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void g() throws RemoteException {
        b(11, d_());
    }

    @Override
    public final void h() throws RemoteException {
        b(12, d_());
    }

    @Override
    public final boolean i() throws RemoteException {
        Parcel reply = a(13, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean j() throws RemoteException {
        Parcel reply = a(15, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    /**
     * The int is returned exactly as the remote side wrote it; no range check is made here.
     */
    @Override
    public final int k() throws RemoteException {
        Parcel reply = a(17, d_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean l() throws RemoteException {
        Parcel reply = a(21, d_());
        boolean result = gu.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final float m() throws RemoteException {
        Parcel reply = a(23, d_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final float n() throws RemoteException {
        Parcel reply = a(26, d_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final float o() throws RemoteException {
        Parcel reply = a(28, d_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    /**
     * The reply carries a binder rather than plain values. readStrongBinder takes it out and
     * passes it to a_2.a, whose result is returned after the reply is recycled.
     */
    @Override
    public final com.google.android.gms.b.a p() throws RemoteException {
        Parcel reply = a(30, d_());
        com.google.android.gms.b.a result = com.google.android.gms.b.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
