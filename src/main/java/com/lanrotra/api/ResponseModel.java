/*
 * Holds an auth reply: a success flag, a message, a session id and user data. Nested Data is
 * Serializable too, so the whole object graph can be serialized.
 */
package com.lanrotra.api;

import java.io.Serializable;

public class ResponseModel implements Serializable {
    public boolean success;
    public String msg;
    public String session_id;
    public Data data;
    public static class Data implements Serializable {
        public String id;
        public String user_name;
        public String user_email;
        public String status;
    }
}
