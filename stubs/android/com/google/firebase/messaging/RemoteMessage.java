// Stand-in for Firebase's RemoteMessage: a push built from a data map (new RemoteMessage(map), or RemoteMessage.Builder as in Firebase).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this(null, data);
    }

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /**
         * In this stub, getFrom returns the Builder's destination; in Firebase, getTo reads that
         * value, and getFrom gives the sender.
         */
        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
