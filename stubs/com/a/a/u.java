package com.a.a;

/** Stand-in for the HTTP library's response listener under its shrunk name. */
public interface u<T> {
    void a(T response);
}
