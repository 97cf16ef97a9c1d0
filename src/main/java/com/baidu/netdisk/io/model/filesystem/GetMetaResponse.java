/*
 * Holds an array of File entries beside the inherited errno. It gives a compact toString and moves
 * the array through a Parcel.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class GetMetaResponse extends Response implements Parcelable {

    public File[] info;

    public GetMetaResponse() {
    }

    @Override
    public String toString() {
        // Prints a form such as {'errno':0, 'info':[{...}, {...}]}. The info part is left out
        // entirely when info is null.
        return "{'errno':" + errno + (info == null ? "" : ", 'info':" + Arrays.toString(info)) + "}";
    }

    public GetMetaResponse(Parcel in) {
        // readArray always returns an Object[], so copy into a File[] instead of casting
        Object[] array = in.readArray(File.class.getClassLoader());
        // A null array stays null. Otherwise every element must be a File, or Arrays.copyOf throws
        // ArrayStoreException.
        info = array == null ? null : Arrays.copyOf(array, array.length, File[].class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(info);
    }

    public static final Parcelable.Creator<GetMetaResponse> CREATOR = new Parcelable.Creator<GetMetaResponse>() {
        public GetMetaResponse createFromParcel(Parcel in) {
            return new GetMetaResponse(in);
        }

        public GetMetaResponse[] newArray(int size) {
            return new GetMetaResponse[size];
        }
    };
}
