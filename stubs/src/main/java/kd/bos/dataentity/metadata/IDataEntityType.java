// Stand-in for the platform's data entity type: name and property collection, cloneable.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    Object clone() throws CloneNotSupportedException;
}
