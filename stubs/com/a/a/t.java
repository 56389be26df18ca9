package com.a.a;

/** Stand-in for the HTTP library's error listener under its shrunk name. */
public interface t {
    void a(z error);
}
