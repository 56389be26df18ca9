package com.google.b;

import com.google.gson.Gson;

/** Stand-in for the JSON library's main class under its shrunk name: holds a Gson. */
public class j {
    final Gson gson = new Gson();
}
