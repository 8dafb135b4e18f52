// Stand-in for the platform's receiver of a confirm box's answer.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
    default void confirmCallBack(MessageBoxClosedEvent event) {
    }
}
