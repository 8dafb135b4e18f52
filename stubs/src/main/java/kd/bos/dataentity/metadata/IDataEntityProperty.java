// Stand-in for the platform's property description: name, display name, column alias, value reading.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    String getAlias();

    Object getValueFast(Object dataEntity);
}
