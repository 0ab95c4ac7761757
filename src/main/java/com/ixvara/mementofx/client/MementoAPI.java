/*
 * Calls the cloud server through the shared GET instance, building each address from the
 * memento.server setting and reading the JSON answers with Gson. getStorage asks for the current
 * user's storage. generateLibrary posts a free-text description and reads the answer as a new
 * library.
 */
package com.ixvara.mementofx.client;

import com.google.gson.Gson;
import com.ixvara.memento.client3.model.UserStorageModel3;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.io.IOException;
import java.net.URI;
import java.net.http.*;

// The cloud server's calls: plain HTTP and JSON.
public class MementoAPI {
    public static final MementoAPI GET = new MementoAPI();

    private final HttpClient http = HttpClient.newHttpClient();
    private final Gson gson = new Gson();

    public String getMementoServerUrl() {
        return System.getProperty("memento.server", "http://localhost:8090");
    }

    // Sign-in is a stand-in: this setting.
    public String getUserName() {
        // Without the memento.user setting, the operating system's user name is sent.
        return System.getProperty("memento.user", System.getProperty("user.name"));
    }

    public UserStorageModel3 getStorage() {
        return gson.fromJson(send(HttpRequest.newBuilder(URI.create(getMementoServerUrl() + "/api/storage?user=" + getUserName()))), UserStorageModel3.class);
    }

    // A library (title and fields) that the cloud designs from the description
    public LocalLibrary generateLibrary(String description) {
        return gson.fromJson(send(HttpRequest.newBuilder(URI.create(getMementoServerUrl() + "/api/ai/library"))
                .POST(HttpRequest.BodyPublishers.ofString(description))), LocalLibrary.class);
    }

    private String send(HttpRequest.Builder request) {
        try {
            // The body is returned whatever the status code, and the call blocks until it arrives.
            return http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException | InterruptedException e) {
            // Both checked failures become one unchecked IllegalStateException that carries the
            // cause.
            throw new IllegalStateException(e);
        }
    }
}
