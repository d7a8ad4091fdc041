// Stand-in for the plug-in host (not in this repository): one call from the page to a plug-in command.
// The host gives it the arguments and hears the answer through Answer.
package app.tauri.plugin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Invoke {
    public interface Answer {
        /** data is null when the call was rejected, error null when it was resolved. */
        void answer(JSObject data, String error);
    }

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final JSObject args;
    private final Answer answer;

    public Invoke(JSObject args, Answer answer) {
        this.args = args;
        this.answer = answer;
    }

    public JSObject getArgs() {
        return args;
    }

    public <T> T parseArgs(Class<T> type) throws JsonProcessingException {
        return MAPPER.readValue(args.toString(), type);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        answer.answer(data, null);
    }

    public void reject(String message) {
        answer.answer(null, message);
    }
}
