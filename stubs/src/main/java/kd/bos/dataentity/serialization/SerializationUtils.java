// Stand-in for the platform's class kd.bos.dataentity.serialization.SerializationUtils, on Jackson.
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;

public class SerializationUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJsonString(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
