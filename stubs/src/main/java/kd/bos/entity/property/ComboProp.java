// Stand-in for the platform's combo (choice list) property: its items, from the field spec {"combo"|"mulcombo": {value: name}}.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {

    @Override
    public String getFilterControlType() {
        return "enum";
    }

    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> items = new ArrayList<>();
        Map<?, ?> spec = (Map<?, ?>) getFieldSpec();
        Object values = spec == null ? null : spec.containsKey("combo") ? spec.get("combo") : spec.get("mulcombo");
        if (values instanceof Map) {
            ((Map<?, ?>) values).forEach((v, n) -> items.add(new ValueMapItem(String.valueOf(v), new LocaleString(String.valueOf(n)))));
        }
        return items;
    }
}
