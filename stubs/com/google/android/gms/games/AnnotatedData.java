// Stand-in for Play Games services' loaded data wrapper (see EventsClient, PlayersClient).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
