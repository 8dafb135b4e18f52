// Stand-in for the platform's event of a confirm box answered: callback id, answer and the confirm's custom value.
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent {
    private final Object source;
    private final String callBackId;
    private final MessageBoxResult result;
    private final String customValue;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customValue) {
        this.source = source;
        this.callBackId = callBackId;
        this.result = result;
        this.customValue = customValue;
    }

    public Object getSource() {
        return source;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public String getCustomVaule() {
        return customValue;
    }
}
