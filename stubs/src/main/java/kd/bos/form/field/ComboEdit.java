// Stand-in for the platform's combo editor: sends its items to the client.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        clientViewProxy.setFieldProperty(getKey(), "items", items);
    }
}
